/*
 * Stores, updates, finds and deletes studies, experiments and their design and analysis entities
 * through Hibernate sessions supplied by the inherited base service. Each create or update builds
 * a typed GenericDao on the session it is given and hands the work to wrapWithTransaction as a
 * DatabaseOperation, while lookups run named queries through selectObject or selectList with a
 * QueryCustomizer that binds the parameters. Two methods manage their own session instead:
 * findExperimentById touches the codeset before closing, and deleteExperiment removes an
 * experiment with all its dependent rows in a fixed order. deleteExperiment then removes the data
 * files of those rows from disk only after the database commit succeeds.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.FileUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Concrete implementation of {@link AbstractService} class to provide data
 * manipulation on {@link Experiment} objects.
 */
public class ExperimentDataServiceImpl extends AbstractExperimentService implements ExperimentDataService {

    /**
     * The provider is passed straight to the base class; this class keeps no state of its own, so
     * every method works only through the inherited session helpers.
     */
    public ExperimentDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#findExperimentLanes(com.lorrivik.model.entity.Experiment)
     */
    public List<Lane> findExperimentLanes(final Experiment experiment) {
    	// The loaded conditions are also set back on the experiment, so a caller holding the same
    	// object sees them after this call without another query.
    	List<Condition> conditions = fetchConditions(experiment);
    	experiment.setConditions(conditions);
        // A set is used because one lane can belong to several conditions and should appear once;
        // for example, conditions with lanes {1,2} and {2,3} plus a baseline with lane {4} give
        // {1,2,3}.
        Set<Lane> experimentLanes = new HashSet<Lane>();
        for (Condition condition : conditions) {
            // Baseline conditions are skipped, so their lanes appear in the result only if a
            // non-baseline condition also holds them.
            if(!condition.getBaselineFlag()){
                experimentLanes.addAll(condition.getLanes());
            }
        }

        // The copy's order comes from hash iteration, not from the order of the conditions or
        // their lanes.
        return new ArrayList<Lane>(experimentLanes);
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#loadStudies()
     */
    public List<Study> loadStudies() {
        // Returns every stored row of the type, with no filter or paging.
        return selectAllEntities(Study.class);
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#loadExperiments()
     */
    public List<Experiment> loadExperiments() {
        return selectAllEntities(Experiment.class);
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#findExperimentById(long)
     */
    public Experiment findExperimentById(long id) {
    	Experiment result;
    	// The session is opened here rather than through a DatabaseOperation so the codeset can be
    	// reached while it is still open.
    	Session session = openSession();
    	try {
    		GenericDao<Experiment> genericDao = new GenericDao<Experiment>(session, Experiment.class);
    		result = genericDao.findById(id);
    		// Only the codeset is touched; any other lazily mapped association of the returned
    		// experiment cannot be loaded once the session closes.
    		Codeset codeset = result.getCodeset();
    		if (codeset != null) {
    			// Just initialize the lazy-loaded data
    			codeset.getId();
			}
    	} finally {
    		// Closed in finally so the session is released even when the lookup throws.
    		session.close();
    	}
        return result;
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createStudy(com.lorrivik.model.entity.Study)
     */
    public void createStudy(final Study study) {
    	// The anonymous operation captures the study and gets its Session from
    	// wrapWithTransaction, so no session is opened or closed here.
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
	    		studyDao.save(study);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateStudy(com.lorrivik.model.entity.Study)
     */
    public void updateStudy(final Study study) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
	    		studyDao.update(study);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#deleteStudy(com.lorrivik.model.entity.Study[])
     */
    public void deleteStudy(final Study ... studies) {
       	// All given studies are removed inside one operation; with an empty array the loop body
       	// never runs.
       	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
	    		for (Study study : studies) {
	    			studyDao.remove(study);
	    		}
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createExperiment(com.lorrivik.model.entity.Experiment)
     */
    public void createExperiment(final Experiment experiment) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
	    		experimentDao.save(experiment);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateExperiment(com.lorrivik.model.entity.Experiment)
     */
    public void updateExperiment(final Experiment experiment) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
	    		experimentDao.update(experiment);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#findStudyByName(java.lang.String)
     */
    public Study findStudyByName(final String name) {
        // The named query "findStudyByName" must declare a parameter called "name"; its single
        // result comes back as Object and is cast to Study.
        Object result = selectObject("findStudyByName", new QueryCustomizer() {
			public void setParameters(Query query) {
				query.setString("name", name);
			}
		});
        return (Study) result;
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#findExperimentByName(java.lang.String)
     */
    public Experiment findExperimentByName(final String name) {
        Object result = selectObject("findExperimentByName", new QueryCustomizer() {
			public void setParameters(Query query) {
				query.setString("name", name);
			}
		});
        return (Experiment) result;
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#findExperimentsByCodeset(com.lorrivik.model.entity.Codeset)
     */
    public List<Experiment> findExperimentsByCodeset(final Codeset codeset) {
        // setParameter binds the codeset entity itself, letting Hibernate take its type from the
        // object rather than from a typed setter.
        return selectList("findExperimentByCodeset", new QueryCustomizer() {
			public void setParameters(Query query) {
				query.setParameter("codeset", codeset);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createFactor(com.lorrivik.model.entity.Factor)
     */
    public void createFactor(final Factor factor) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
	    		factorDao.save(factor);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateFactor(com.lorrivik.model.entity.Factor)
     */
    public void updateFactor(final Factor factor) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
	    		factorDao.update(factor);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createLevel(com.lorrivik.model.entity.Level)
     */
    public void createLevel(final Level level) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
	    		levelDao.save(level);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateLevel(com.lorrivik.model.entity.Level)
     */
    public void updateLevel(final Level level) {
    	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
	    		levelDao.update(level);
			}
		});  	
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createCondition(com.lorrivik.model.entity.Condition)
     */
    public void createCondition(final Condition condition) {
      	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
	    		conditionDao.save(condition);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateCondition(com.lorrivik.model.entity.Condition)
     */
    public void updateCondition(final Condition condition) {
       	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
	    		conditionDao.update(condition);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createNormalizationParameter(com.lorrivik.model.entity.NormalizationParameter)
     */
    public void createNormalizationParameter(final NormalizationParameter parameter) {
        // Same save pattern as the other create methods, typed for NormalizationParameter.
        wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<NormalizationParameter> parameterDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
	    		parameterDao.save(parameter);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateNormalizationParameter(com.lorrivik.model.entity.NormalizationParameter)
     */
    public void updateNormalizationParameter(final NormalizationParameter parameter) {
     	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<NormalizationParameter> parameterDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
	    		parameterDao.update(parameter);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createBackgroundParameter(com.lorrivik.model.entity.BackgroundParameter)
     */
    public void createBackgroundParameter(final BackgroundParameter parameter) {
     	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<BackgroundParameter> parameterDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
	    		parameterDao.save(parameter);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateBackgroundParameter(com.lorrivik.model.entity.BackgroundParameter)
     */
    public void updateBackgroundParameter(final BackgroundParameter parameter) {
     	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<BackgroundParameter> parameterDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
	    		parameterDao.update(parameter);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#createRatioParameter(com.lorrivik.model.entity.RatioParameter)
     */
    public void createRatioParameter(final RatioParameter parameter) {
       	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<RatioParameter> parameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
	    		parameterDao.save(parameter);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#updateRatioParameter(com.lorrivik.model.entity.RatioParameter)
     */
    public void updateRatioParameter(final RatioParameter parameter) {
       	wrapWithTransaction(new DatabaseOperation() {
			public void run(Session session) {
	    		GenericDao<RatioParameter> parameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
	    		parameterDao.update(parameter);
			}
		});
    }

    /* (non-Javadoc)
     * @see com.lorrivik.services.experiment.ExperimentDataService#findLastCreatedStudy()
     */
    public Study findLastCreatedStudy() {
        // No parameters are bound; limiting to one row keeps only the first result, so which study
        // counts as last created is decided by the ordering inside the named query.
        Object result = selectObject("findLastCreatedStudy", new QueryCustomizer() {
			public void setParameters(Query query) {
				query.setMaxResults(1);
			}
		});
        return (Study) result;
    }

	/* (non-Javadoc)
	 * @see com.lorrivik.services.experiment.ExperimentDataService#deleteExperiment(com.lorrivik.model.entity.Experiment[])
	 */
	public void deleteExperiment(Experiment ... experiments) {
    	// One session serves every experiment in the array, but each experiment gets its own
    	// transaction, so experiments processed before a failure stay deleted.
    	Session session = openSession();
    	try {
    		for (Experiment experiment : experiments) {
		    	// A fresh transaction per experiment; the file list below is also per experiment,
		    	// so files are only ever deleted for an experiment whose rows were committed.
		    	Transaction transaction = session.beginTransaction();
		    	// The list to hold the names of the files to get deleted.
		    	List<String> filesToDelete = new ArrayList<String>();
		    	// All DAOs share this session and therefore this transaction.
		    	try {
		    		GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
		    		GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
		    		GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
		    		GenericDao<NormalizationParameter> normalizationDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
		    		GenericDao<BackgroundParameter> backgroundDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
		    		GenericDao<RatioParameter> ratioParameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
		    		GenericDao<RatioData> ratioDataDao = new GenericDao<RatioData>(session, RatioData.class);
		    		GenericDao<CombinedData> combinedDataDao = new GenericDao<CombinedData>(session, CombinedData.class);
					GenericDao<NormalizedData> normalizedDataGenericDao = new GenericDao<NormalizedData>(session, NormalizedData.class);
		    		GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
		    		GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<NormalizationFactorValue>(session, NormalizationFactorValue.class);

		    		// Normalized data goes first: each row's factor values are removed before the
		    		// row that holds them, and its probe-level and gene-level file paths are
		    		// queued for later deletion.
		    		List<NormalizedData> normalizedDatas = fetchNormalizedData(experiment);
		    		for (NormalizedData normalizedData : normalizedDatas) {
		    			// Paths are queued even when null; the null check happens only when files
		    			// are deleted.
		    			filesToDelete.add(normalizedData.getProbeLevelFilePath());
		    			filesToDelete.add(normalizedData.getGeneLevelFilePath());

		    			Set<NormalizationFactorValue> normalizedDataFactorValues = normalizedData.getFactorValues();
		    			for (NormalizationFactorValue value : normalizedDataFactorValues) {
		    				normalizedFactorGenericDao.remove(value);
		    			}

						normalizedDataGenericDao.remove(normalizedData);
					}

		    		// fetch the ratio data for the Experiment and delete the associated files of RatioData and delete gene and probe level of RatioData
					List<RatioData> dbRatioDataList = fetchRatioData(experiment);
					// Ratio data rows are removed after the normalized data, and their two file
					// paths are queued the same way.
					for (RatioData ratioData : dbRatioDataList) {
						filesToDelete.add(ratioData.getProbeLevelFilePath());
						filesToDelete.add(ratioData.getGeneLevelFilePath());
						
						ratioDataDao.remove(ratioData);
					}
					
					// delete normalization paramters
					List<NormalizationParameter> dbNormParams = fetchNormParameters(experiment);
					// Normalization parameters are removed only after the data rows above are
					// gone.
					for (NormalizationParameter normalizationParameter : dbNormParams) {
						normalizationDao.remove(normalizationParameter);
					}
					
					// delete background parameters
					List<BackgroundParameter> dbBackgroundParameters = fetchBgParameters(experiment);
					// Background parameters are removed next, before the conditions.
					for (BackgroundParameter backgroundParameter : dbBackgroundParameters) {
						backgroundDao.remove(backgroundParameter);
					}
					
					// delete the conditions and the conditions combined data
					// files along with combined data probe level
					List<Condition> dbConditions = fetchConditions(experiment);
					// For each condition its combined data, if present, is removed and its files
					// queued before the condition itself; a condition without combined data is
					// removed alone.
					for (Condition condition : dbConditions) {
						CombinedData combinedData = condition.getCombinedData();
						if (combinedData != null) {
							filesToDelete.add(combinedData.getProbeLevelFilePath());
							filesToDelete.add(combinedData.getGeneLevelFilePath());
							combinedDataDao.remove(combinedData);
						}
						conditionDao.remove(condition);
					}
					
					// delete ratio paramters
					List<RatioParameter> dbRatioParams = fetchRatioParameters(experiment);
					// Ratio parameters are removed after the conditions.
					for (RatioParameter ratioParameter : dbRatioParams) {
						ratioParameterDao.remove(ratioParameter);
					}
					
					// delete Factors and levels
					List<Factor> dbFactors = fetchFactors(experiment);
					// Levels of each factor are removed before the factor, and all factors before
					// the experiment, which is removed last.
					for (Factor factor : dbFactors) {
						List<Level> levelList = factor.getLevels();
						for (Level level : levelList) {
							levelDao.remove(level);
						}
						factorDao.remove(factor);
					}

					// delete the experiment
		    		experimentDao.remove(experiment);
		    		// Commit happens only after every remove has succeeded, so the database change
		    		// for this experiment is all or nothing.
		    		transaction.commit();
				} catch (Exception e) {
					// Any failure rolls back this experiment's removes and rethrows as a
					// RuntimeException, which ends the loop: later experiments are not touched and
					// no queued files for this one are deleted.
					transaction.rollback();
					throw new RuntimeException(e);
				}
		    	// delete all the files in the cached list
		    	for (String fileName : filesToDelete) {
		    		// Null paths are skipped because entities without a probe-level or gene-level
		    		// file add null entries above.
		    		if (fileName != null) {
			    		// Files are removed only after the commit, so a rolled-back experiment
			    		// never loses files that its rows still name.
			    		FileUtil.deleteFile(fileName);
		    		}
		    	}
    		}
    	} finally {
    		// The shared session is closed once, after all experiments or on the first exception.
    		session.close();
    	}
	}

}
