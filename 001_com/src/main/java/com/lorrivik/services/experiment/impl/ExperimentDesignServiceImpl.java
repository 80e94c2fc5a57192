/*
 * Keeps one experiment's design in memory, lets callers edit it, and writes it back to the
 * database. A saved experiment is loaded through populateFromDB; setCodeset,
 * setExperimentLaneSamples, setFactorsAndValues and setRatioParameter then rebuild the lanes,
 * factor value columns, levels, conditions and ratios, which must stay aligned by lane position.
 * populateStatisticValues turns the lanes' expression counts into per-record average, standard
 * deviation and CV arrays, and the record getters copy those onto CodesetRecords. save deletes the
 * experiment's old rows, writes the whole design and new pipeline runs in one transaction, and
 * then runs the analysis; build only replaces normalized data and pipeline runs before running it.
 */
package com.lorrivik.services.experiment.impl;

import com.google.common.collect.Lists;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentCopyVisitor;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithm;
import com.lorrivik.model.entity.pipeline.PipelineAlgorithmRun;
import com.lorrivik.model.entity.pipeline.PipelineData;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.experiment.ExpressedGenesContainer;
import com.lorrivik.services.experiment.SelectedGenes;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.services.util.PreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.prefs.Preferences;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Every list field below is a live, shared list: most getters return the field itself, so callers
 * see later rebuilds and any edits they make change this service's state.
 */
@SuppressWarnings("unchecked")
public class ExperimentDesignServiceImpl extends AbstractExperimentService implements ExperimentDesignService {
	private static final Logger logger = Logger.getLogger(ExperimentDesignServiceImpl.class);
	
	/**
	 * Ordered lane samples of the experiment; position i is column i of every factorValues array
	 * and of defaultData, and lane i is assigned to conditions.get(i) before duplicate conditions
	 * are merged.
	 */
	private final List<LaneSample> experimentLanes = new ArrayList<LaneSample>();
	
	/**
	 * Can also hold the generated "Default" factor from createConditionsByLanes; getFactors and
	 * getDefaultFactors split the list by that default flag.
	 */
	private final List<Factor> factors = new ArrayList<Factor>();
	/**
	 * One array per factor, each as long as the lane list, so factorValues.get(k)[i] is the value
	 * of factor k for lane i; String values are trimmed in setFactorsAndValues.
	 */
	private final List<Object[]> factorValues = new ArrayList<Object[]>();
    /**
     * Filled with at most 100 unused level combinations by createLevelsAndConditions and read only
     * when ratios are built with useEmptyConditions.
     */
    private final List<Condition> emptyConditions = new ArrayList<Condition>();//condition with levels combinations without lanes 
    /**
     * One condition per distinct level combination once duplicates are merged;
     * createReferenceLanesRatios appends a baseline "Reference" condition, which setRatioParameter
     * removes again before rebuilding.
     */
    private final List<Condition> conditions = new ArrayList<Condition>();
    
	private final List<NormalizedData> normalizedDataList = new ArrayList<NormalizedData>();
	/**
	 * Written and linked to the experiment in save, and also handed to deleteExperiments before
	 * that save starts.
	 */
	private final List<NormalizedData> mergedNormalizedDataList = new ArrayList<NormalizedData>();
	
	/**
	 * Current ratios; each RatioData key equals its generated ratio name, such as "A vs. B".
	 */
	private final List<RatioData> ratioDataList = new ArrayList<RatioData>();
	/**
	 * Snapshot of the previous ratios, used by populateRatioData to carry the build flag, name and
	 * description over to regenerated ratios with the same key.
	 */
	private final List<RatioData> oldRatioDataList = new ArrayList<RatioData>();
	/**
	 * Replaced by the provider's list on load, so setBackgroundParameters then clears and refills
	 * that same list object.
	 */
	private List<BackgroundParameter> backgroundParameters = new ArrayList<BackgroundParameter>();
	private final List<NormalizationParameter> normalizationParameters = new ArrayList<NormalizationParameter>();
	/**
	 * Parallel to factors: save writes factorLevels[i] as the levels of factors.get(i), so both
	 * must have the same length and order.
	 */
	private List<Level>[] factorLevels;
	private RatioParameter ratioParameter;

	/**
	 * Indexed [row][codeset index]; a row is a record's sample order number for one codeset, or
	 * its position in crossRLFRecords when there are several codesets, as recorded in
	 * classAndGeneNameToIndexMap.
	 */
	private float[][] averageValues;
	private float[][] stdValues;
	private float[][] cvValues;
	/**
	 * Raw count matrix, rows as in averageValues and one column per experiment lane;
	 * getExpressedGenesContainer reads reference lane columns from it.
	 */
	private int[][] defaultData;
	/**
	 * Cache for getActualRecordsForSet, keyed by set-specific class name plus gene name.
	 */
	private final Map<String, CodesetRecord> classAndGeneNameToRecord = new HashMap<String, CodesetRecord>();
	/**
	 * Key is the class name without set number followed by the gene name; value is the row in the
	 * statistic arrays.
	 */
	private final Map<String, Integer> classAndGeneNameToIndexMap = new HashMap<String, Integer>();
	/**
	 * Key is the class name without set number followed by the probe name; value holds one sample
	 * order number per codeset in which the probe occurs, in codeset order.
	 */
	private final Map<String, List<Integer>> classAndCrossRLFProbeNameToIndexMap = new HashMap<String, List<Integer>>();
	/**
	 * Records of the first codeset whose probe occurs in every codeset; only these get statistics
	 * when several codesets are used.
	 */
	private final List<CodesetRecord> crossRLFRecords = new ArrayList<CodesetRecord>();
	/**
	 * Filled by setExperimentLaneSamples only when there is more than one codeset;
	 * getSubcodeSamples prefers it over scanning the lanes.
	 */
	private final Map<Codeset, List<LaneSample>> laneSamplesToCodeset = new HashMap<Codeset, List<LaneSample>>();
	private final Map<String, Integer> nameCodesetToIndex = new HashMap<String, Integer>(); // Codeset.getName -> index

	private Experiment experiment;
	/**
	 * Replaced by createPipelineRuns during save or build and handed to
	 * ExperimentAnalysisPerformer in runAnalysis.
	 */
	private List<PipelineRun> pipelineRuns = new ArrayList<PipelineRun>();
	private int baseSubcode;    // index of baseline subcode
	private List<LaneSample>[] referenceSamples; // index - is subcode index
	/**
	 * Null until loaded from the first stored subcode parameter or set by a caller; save writes
	 * null as false.
	 */
	Boolean enableSubcodeParameter = null;
	/**
	 * One row per lane and one column per factor, holding the index of the lane's level in that
	 * factor; populateEmptyConditions skips these combinations.
	 */
	private short[][] usedCombinations;

	/**
	 * Only a saved experiment is loaded here; a new one starts with empty design lists, and
	 * setCodeset must run before anything that reads referenceSamples or the statistic arrays.
	 */
	public ExperimentDesignServiceImpl(SessionProvider sessionProvider, Experiment experiment) {
		super(sessionProvider);

		this.experiment = experiment;
		if (experiment.isSaved()) {
			populateFromDB();
		}
	}

	public Experiment getExperiment() {
		return experiment;
	}
	
	/**
	 * Type Other takes the count computed by the superclass for this experiment, miRGE and
	 * GeneProtein always use two sets, and every other type uses one.
	 */
	public int getNumberOfSets() {
        CodesetType codesetType = experiment.getCodesetType();
        int numberOfSets = 1;
        if (codesetType == CodesetType.Other) {
        	numberOfSets = getNumberOfSets(experiment);
        }
		if (codesetType == CodesetType.miRGE || codesetType == CodesetType.GeneProtein) {
			numberOfSets = 2;
		}

        return numberOfSets;
    }

	@Override
	public List<Codeset> getCodeset() {
		return experiment.getCodeset();
	}

	/**
	 * Stores the new codesets, resets the reference samples when the codeset list changed, loads
	 * lazy data inside a transaction, and rebuilds the key-to-row map that the statistics and
	 * record getters depend on.
	 */
	public void setCodeset(final List<Codeset> codesets) {
		List<Codeset> oldCodeset = experiment.getCodeset();
		experiment.setCodeset(codesets);
		if (codesets != null && codesets.size() > 0 && codesets.get(0) != null) {
			Codeset firstCodeset = codesets.get(0);
			boolean codesetChanged = (firstCodeset.isMultiplexedFlag() || codesets.size() > 0) &&
					(oldCodeset == null || oldCodeset.size() != codesets.size());
			// When the count is unchanged, the lists are compared element by element; any
			// differing codeset also counts as a change.
			if (!codesetChanged) {
				for (int i = 0; i < codesets.size(); i++) {
					Codeset newCodeset = codesets.get(i);
					if (!newCodeset.equals(oldCodeset.get(i))) {
						codesetChanged = true; //need to clear referenceSamples
					}
				}
			}
			if (codesetChanged) {
				// Several codesets give one reference list per codeset; a single codeset gives one
				// per set, so a single codeset with four sets yields four empty lists.
				int setCount = codesets.size() > 1 ? codesets.size() : firstCodeset.getSetCount();
				referenceSamples = new ArrayList[setCount];
				for (int i = 0; i < referenceSamples.length; i++) {
					referenceSamples[i] = new ArrayList<LaneSample>();
				}
				// nameCodesetToIndex lets populateStatisticValues find each lane's codeset
				// position from its codeset name.
				if (codesets.size() > 1) {
					for (int i = 0; i < codesets.size(); i++) {
						nameCodesetToIndex.put(codesets.get(i).getCodesetName(), i);
					}
				}
			}


			//fetch lazy data

			wrapWithTransaction(new DatabaseOperation() {
				public void run(Session session) {
					for (Codeset currentCodeset : codesets) {
						session.refresh(currentCodeset);
						List<CodesetRecord> records = currentCodeset.getRecords();
						for (CodesetRecord codesetRecord : records) {
							codesetRecord.getId();
						}
						List<Lane> lanes = currentCodeset.getLanes();
						for (Lane lane : lanes) {
							lane.getId();
						}
						List<CodesetSamplePattern> sets = currentCodeset.getSets();
						for (CodesetSamplePattern samplePattern : sets) {
							List<CodesetRecord> codesetRecords = samplePattern.getCodesetRecords();
							for (CodesetRecord record : codesetRecords) {
								record.getProbe();
							}
						}
						session.clear();
					}
				}
			});
			// With one codeset the rows come from its first sample pattern, and a record's sample
			// order number is its row in the expression matrix; several codesets need the common
			// cross-codeset rows instead.
			if (codesets.size() == 1) {
				CodesetSamplePattern codesetSamplePattern = codesets.get(0).getSets().get(0);
				List<CodesetRecord> codesetRecords = codesetSamplePattern.getCodesetRecords();
				classAndGeneNameToIndexMap.clear();
				for (CodesetRecord codesetRecord : codesetRecords) {
					Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
					String geneName = codesetRecord.hasProbe() ? codesetRecord.getProbe().getGeneNameByCodesets(codesetArray) : codesetRecord.getGeneName();
					String uniqueName = codesetRecord.getCodeClass().getNameWithoutSetNumber() + geneName;
					classAndGeneNameToIndexMap.put(uniqueName, codesetRecord.getSampleOrderNumber());
				}
			} else {
				populateCommonCrossRLFRecords(codesets);
			}
		}
	}
	
	/**
	 * Builds the rows shared by all codesets in two passes. The first pass gathers, for each class
	 * and probe key, the sample order numbers from every codeset. The second keeps only
	 * first-codeset records whose key was seen once per codeset and numbers them consecutively.
	 * For example, with three codesets a probe found in all three gets a list such as [5, 12, 7]
	 * and takes the next row, while a probe found in only two is dropped.
	 */
	private void populateCommonCrossRLFRecords(List<Codeset> codesets) {
		classAndGeneNameToIndexMap.clear();
		crossRLFRecords.clear();
		classAndCrossRLFProbeNameToIndexMap.clear();
		Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
		for (Codeset tempCodeset : codesets) {
			List<CodesetRecord> records = tempCodeset.getRecords();
			for (CodesetRecord record : records) {
				Probe probe = record.getProbe();
				String probeName = probe.getProbeName();
				String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + probeName;
				List<Integer> listOrderNumber;
				if (!classAndCrossRLFProbeNameToIndexMap.containsKey(uniqueName)) {
					listOrderNumber = new ArrayList<Integer>();
				} else {
					listOrderNumber = classAndCrossRLFProbeNameToIndexMap.get(uniqueName);
				}
				listOrderNumber.add(record.getSampleOrderNumber());
				classAndCrossRLFProbeNameToIndexMap.put(uniqueName, listOrderNumber);
			}
		}
		int codesetCount = codesets.size();
		List<CodesetRecord> records = codesets.get(0).getRecords();
		int i = 0;
		for (CodesetRecord record : records) {
			Probe probe = record.getProbe();
			String probeName = probe.getProbeName();
			String geneName = probe.getGeneNameByCodesets(codesetArray);
			String uniqueProbeName = record.getCodeClass().getNameWithoutSetNumber() + probeName;
			String uniqueGeneName = record.getCodeClass().getNameWithoutSetNumber() + geneName;
			
			// The lookup always finds an entry, because the first pass also covered every record
			// of codesets.get(0).
			if (classAndCrossRLFProbeNameToIndexMap.get(uniqueProbeName).size() == codesetCount) {
				crossRLFRecords.add(record);
				classAndGeneNameToIndexMap.put(uniqueGeneName, i++);
			}
		}
	}
	
	/**
	 * Fills averageValues, stdValues, cvValues and defaultData from the lanes' stored expression
	 * counts, giving per codeset statistics for each row; with no lanes the arrays keep their
	 * previous values.
	 */
	private void populateStatisticValues() {
		
		try {
		if (experimentLanes.size() > 0) {
			List<Codeset> codesets = experiment.getCodeset();
			int[] laneToCodesetIndex = new int[experimentLanes.size()];
			int[] countLaneOfCodeset = new int[codesets.size()];
			int[][] counts;
			// Several codesets: each lane's own row for a probe is found at that lane's codeset
			// position in the probe's order number list, so every lane contributes to the common
			// crossRLFRecords rows.
			if (codesets.size() > 1) {
				// Builds the common rows on first use when setCodeset has not done so, for example
				// after loading from the database.
				if (crossRLFRecords.size() == 0) {
					populateCommonCrossRLFRecords(codesets);
					for (int i = 0; i < codesets.size(); i++) {
						nameCodesetToIndex.put(codesets.get(i).getCodesetName(), i);
					}
				}
				int size = crossRLFRecords.size();
				averageValues = new float[size][codesets.size()];
				stdValues = new float[size][codesets.size()];
				cvValues = new float[size][codesets.size()];
				counts = new int[size][experimentLanes.size()];
				
				for (int i = 0; i < experimentLanes.size(); i++) {
					try {
						int indexCodeset = nameCodesetToIndex.get(experimentLanes.get(i).getCodesetSample().getCodeset().getCodesetName());
						laneToCodesetIndex[i] = indexCodeset;
						countLaneOfCodeset[indexCodeset]++;
						// Loads the expression matrix of this one lane; its counts are in column
						// 0.
						int[][] allCounts = FileUtil.loadExpressionData(null, experimentLanes.get(i));
						for (int j = 0; j < crossRLFRecords.size(); j++) {
							CodesetRecord record = crossRLFRecords.get(j);
							String probeName = record.getProbe().getProbeName();
							String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + probeName;
							Integer rowIndex = classAndCrossRLFProbeNameToIndexMap.get(uniqueName).get(indexCodeset);
							counts[j][i] = allCounts[rowIndex][0];
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Single codeset: the rows are the records of the first lane's sample pattern, and
				// one call loads all lanes as columns; every lane belongs to codeset 0, which the
				// zero-initialised laneToCodesetIndex already states.
				averageValues = new float[experimentLanes.get(0).getCodesetSample().getCodesetRecords().size()][codesets.size()];
				counts = FileUtil.loadExpressionData(null, experimentLanes.toArray(new LaneSample[experimentLanes.size()]));
				laneToCodesetIndex[0] = 0;
				countLaneOfCodeset[0] = experimentLanes.size();
			}
			defaultData = counts;

			// Guards the row alignment between record statistics and counts; a mismatch means the
			// expression files do not match the codeset.
			if (averageValues.length != counts.length) {
				throw new RuntimeException("Codeset records count does not match to expression data count (" + averageValues.length + " != " + counts.length + ")");
			}
			// Sums each row per codeset and then divides by that codeset's lane count; for example
			// counts 10 and 20 in codeset 0 and 30 in codeset 1 give averages 15 and 30.
			for (int i = 0; i < counts.length; i++) {
				int[] laneCounts = counts[i];
				for (int j = 0; j < laneCounts.length; j++) {
					averageValues[i][laneToCodesetIndex[j]] += counts[i][j];
				}
			}
			for (int i = 0; i < averageValues.length; i++) {
				for (int j = 0; j < codesets.size(); j++) {
					averageValues[i][j] = (averageValues[i][j] / countLaneOfCodeset[j]);
				}
			}

			// Standard deviation is taken over only the lanes of one codeset, and CV is standard
			// deviation divided by average, so a zero average yields a non-finite float.
			stdValues = new float[averageValues.length][codesets.size()];
			cvValues = new float[averageValues.length][codesets.size()];
			for (int i = 0; i < averageValues.length; i++) {
				for (int indexCodeset = 0; indexCodeset < codesets.size(); indexCodeset++) {
					// The array is sized for all lanes, but only the first index entries are
					// filled with this codeset's lanes; only those entries are passed on.
					int[] laneCounts = new int[experimentLanes.size()];
					int index = 0;
					for (int j = 0; j < counts[i].length; j++) {
						if (laneToCodesetIndex[j] == indexCodeset) {
							laneCounts[index++] = counts[i][j];
						}
					}
					stdValues[i][indexCodeset] = ExperimentUtil.getStandardDeviation(Arrays.copyOf(laneCounts, index), averageValues[i][indexCodeset]);
					cvValues[i][indexCodeset] = stdValues[i][indexCodeset] / averageValues[i][indexCodeset];
				}
			}
		}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Loads the experiment and its design within one transaction; the provider hands back the
	 * experiment's own collections and touches their lazy parts so they stay readable after the
	 * session ends.
	 */
	private void populateFromDB() {
		wrapWithTransaction(new DatabaseOperation() {
			  public void run(Session session) {
					refreshExperiment(session, experiment);
					populateExperimentDesignData(session, new ExperimentDesignDataProvider() {
						public Experiment getExperiment() {
							return experiment;
						}
						public Collection<Condition> getConditions() {
							return experiment.getConditions();
						}
						public List<NormalizationParameter> getNormalizationParameters() {
							List<NormalizationParameter> parameters = experiment.getNormalizationParameters();
							for (NormalizationParameter normalizationParameter : parameters) {
								//fetch lazy data
								List<CodesetRecord> codesetRecords = normalizationParameter.getCodesetRecords();
								for (CodesetRecord record : codesetRecords) {
									record.getId();
								}
							}
							return parameters;
						}
						public List<SubcodeNormalizationParameter> getSubsetParameters() {
							List<SubcodeNormalizationParameter> parameters = experiment.getSubcodeParameters();
							for (SubcodeNormalizationParameter normalizationParameter : parameters) {
								//fetch lazy data
								List<LaneSample> lanes = normalizationParameter.getLanes();
								for (LaneSample sample : lanes) {
									sample.getId();
								}
							}
							return parameters;
						}
						public List<BackgroundParameter> getBackgroundParameters() {
							return experiment.getBackgroundParameters();
						}
						public RatioParameter getRatioParameter() {
							// Only the first stored ratio parameter is used; this is called only
							// when the experiment has more than one lane.
							RatioParameter parameter = experiment.getRatioParameters().get(0);
							List<RatioData> dataList = parameter.getRatioDataList();
							for (RatioData ratioData : dataList) {
								ratioData.getId();    //fetch lazy conditions data
							}
							return parameter;
						}
						public List<RatioData> getRatioData() {
							return experiment.getRatioParameters().get(0).getRatioDataList();
						}
					});

					// Stored per-set or per-codeset normalization parameters are collapsed to one
					// per type, the form in which they are edited; save expands them again.
					if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
						createCommonNormalizationParameter();
					}
			  }
		  });
	}
	
	/**
	 * Each entry is the factor's own level list rather than a copy, so changing factorLevels[i]
	 * changes that factor's levels.
	 */
	private void factorLevelsRestore() {
		factorLevels = new List[factors.size()];
		for (int i = 0; i < factors.size(); i++) {
			Factor factor = factors.get(i);
			List<Level> levelList = factor.getLevels();
			factorLevels[i] = levelList;
		}
	}	

	/**
	 * Refreshes the experiment and touches its lazy collections so factors, levels, parameters,
	 * analyses, ratios and condition lanes can be read outside this session.
	 */
	private void refreshExperiment(Session session,  Experiment staleExperiment) {
		//fetch lazy data
		session.refresh(staleExperiment);
		List<Factor> factors = staleExperiment.getFactors();
		for (Factor factor : factors) {
			session.refresh(factor);
			List<Level> levels = factor.getLevels();
			for (Level level : levels) {
				session.refresh(level);
				level.getId();
			}
		}
		List<NormalizationParameter> normalizationParameters = staleExperiment.getNormalizationParameters();
		for (NormalizationParameter normalizationParameter : normalizationParameters) {
			//fetch lazy data
			normalizationParameter.getId();
		}
		List<Analysis> analyzes = staleExperiment.getAnalyzes();
		for (Analysis analysis : analyzes) {
			analysis.getId();
		}
		for (BackgroundParameter backgroundParameter : staleExperiment.getBackgroundParameters()) {
			session.refresh(backgroundParameter);
			backgroundParameter.getId();
		}
		List<RatioParameter> ratioParameters = staleExperiment.getRatioParameters();
		for (RatioParameter ratioParameter : ratioParameters) {
			//fetch lazy data
			List<RatioData> dataList = ratioParameter.getRatioDataList();
			for (RatioData ratioData : dataList) {
				ratioData.getId();    //fetch lazy conditions data
			}
		}
		for (Condition expCondition : staleExperiment.getConditions()) {
			for (LaneSample lane : expCondition.getLanes()) {
				lane.getId();
			}
		}
	}
	
	/**
	 * Loads the design through ExperimentCopyVisitor instead of the stored collections and then
	 * renames the experiment to a "Copy of" name that generateNewName derives from the names of
	 * all stored experiments.
	 */
	public void copyExperiment() {
		wrapWithTransaction(new DatabaseOperation() {
			  public void run(Session session) {
				 refreshExperiment(session, experiment);
				ExperimentCopyVisitor copier = new ExperimentCopyVisitor(experiment, session); 
				 populateExperimentDesignData(session, copier);

				if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
					createCommonNormalizationParameter();
				}

				 List<Experiment> experiments = selectAllEntities(Experiment.class);
				 String newName = ExperimentUtil.generateNewName(experiments, "Copy of " + experiment.getName());
				 experiment.setExperimentName(newName);
			  }
		  });    
	}
	
	public void refreshExperiment() {
		wrapWithTransaction(new DatabaseOperation() {
			  public void run(Session session) {
					refreshExperiment(session, experiment);
			  }
		  });    
	}
	
	/**
	 * Order matters: factors and their level lists come first, then conditions, from which
	 * lanesRestore and factorValuesRestore rebuild the lanes and factor columns; statistics need
	 * the lanes and are skipped for merged experiments, and ratio and subcode data are read only
	 * when there is more than one lane.
	 */
	private void populateExperimentDesignData(final Session session, ExperimentDesignDataProvider experimentDesignData) {
		experiment = experimentDesignData.getExperiment();

		factors.clear();
		factors.addAll(experiment.getFactors());
		factorLevelsRestore();

		conditions.clear();
		conditions.addAll(experimentDesignData.getConditions());
		
		// lanesRestore clears experimentLanes and returns the number of lanes outside baseline
		// conditions, which factorValuesRestore uses to size each factor column before appending
		// those lanes.
		int lanesCount = lanesRestore(session);
		factorValuesRestore(lanesCount);
		if (!experiment.isMerged()) {
			populateStatisticValues();
			populateRecords();
		}

		normalizationParameters.clear();
		normalizationParameters.addAll(experimentDesignData.getNormalizationParameters());
		
		backgroundParameters = experimentDesignData.getBackgroundParameters();

		if (experimentLanes.size() > 1) {
			ratioParameter = experimentDesignData.getRatioParameter();
			ratioDataList.clear();
			ratioDataList.addAll(experimentDesignData.getRatioData());

			if (experiment.isMultiplexed() || experiment.isCrossRLF()) {

				if (experiment.isMultiplexed()) {
					// Multiplexed experiments get one reference list per set, and cross-codeset
					// experiments one per codeset.
					referenceSamples = new ArrayList[experiment.getSetCount()];
				} else if (experiment.getCodeset().size() > 1) {
					referenceSamples = new ArrayList[experiment.getCodeset().size()];
				}
				List<SubcodeNormalizationParameter> subcodeNormalizationParameters = experimentDesignData.getSubsetParameters();
				Map<Long, Integer> idToIndex = new HashMap<Long, Integer>(); // codeset id => index in codeset list
				List<Codeset> codesetList = experiment.getCodeset();
				for (int i = 0; i < codesetList.size(); i++) {
					Codeset codeset = codesetList.get(i);
					idToIndex.put(codeset.getId(), i);
				}
				// The enabled flag of the first stored subcode parameter stands for all of them,
				// so at least one must exist here.
				enableSubcodeParameter = subcodeNormalizationParameters.get(0).isEnabled();
				for (SubcodeNormalizationParameter parameter : subcodeNormalizationParameters) {
					// For multiplexed experiments the stored subcode number is the set index; for
					// cross-codeset experiments it is the codeset id written by save, which
					// idToIndex maps back to the codeset's position.
					int subcodeNumber = experiment.isMultiplexed() ? (int) parameter.getSubcodeNumber() : idToIndex.get(parameter.getSubcodeNumber());
					ArrayList<LaneSample> laneSamples = new ArrayList<LaneSample>();
					laneSamples.addAll(parameter.getLanes());
					referenceSamples[subcodeNumber] = laneSamples;
					if (parameter.getBaselineFlag()) {
						baseSubcode = subcodeNumber;
					}
				}

			}

			// The loaded ratios become the snapshot whose names and flags a later
			// populateRatioData carries over.
			oldRatioDataList.clear();
			oldRatioDataList.addAll(ratioDataList);
		}

		refreshCodeset(session);
	}
	
	private void refreshCodeset(Session session) {
		List<Codeset> codesets = experiment.getCodeset();
		for (Codeset codeset : codesets) {
			session.refresh(codeset);
			List<CodesetRecord> records = codeset.getRecords();
			for (CodesetRecord codesetRecord : records) {
				codesetRecord.getId();
			}
		}
	}
	
	/**
	 * Rebuilds the lane order and factor columns from the conditions: each lane of a non-baseline
	 * condition is appended, and level i of its condition is cast by its factor type and stored in
	 * column factorValues.get(i). A condition with levels "A" and 10 and two lanes fills the next
	 * two columns with "A" and 10. Baseline conditions are skipped, which keeps the synthetic
	 * "Reference" condition's lanes out of the lane list.
	 */
	private void factorValuesRestore(int lanesCount) {
		factorValues.clear();
		for (int i = 0; i < factors.size(); i++) {
			factorValues.add(new Object[lanesCount]);
		}
		for (Condition condition : conditions) {
			if (condition.getBaselineFlag()) continue;
			List<Level> levels = condition.getLevels();
			List<LaneSample> lanes = condition.getLanes();
			for (LaneSample lane : lanes) {
				experimentLanes.add(lane);
				for (int i = 0; i < levels.size(); i++) {
					Level level = levels.get(i);
					factorValues.get(i)[experimentLanes.size() - 1] = FactorUtil.getCastedFactorValue(level.getFactor().getFactorType(), level.getLevelName());
				}
			}
		}
	}
	
	/**
	 * Conditions with a database id are refreshed first; unsaved ones have id 0 and are left as
	 * they are.
	 */
	private int lanesRestore(Session session) {
		experimentLanes.clear();
		int lanesCount = 0;
		for (Condition condition : conditions) {
			if (condition.getId() != 0) {
				session.refresh(condition);
			}
			// Counts the same lanes that factorValuesRestore will append, so the column length
			// matches.
			if (!condition.getBaselineFlag()) {
				lanesCount += condition.getLanes().size();
			}
			
			for (LaneSample lane : condition.getLanes()) {
				lane.getId(); //lazy load
			}
		}
		return lanesCount;
	}
	
	/**
	 * Several samples can share one physical lane, so duplicates are dropped while keeping
	 * first-seen order.
	 */
	public List<Lane> getExperimentLanes() {
		List<Lane> lanes = new ArrayList<Lane>();
		for (LaneSample laneSample : experimentLanes) {
			if (!lanes.contains(laneSample.getLane())) {
				lanes.add(laneSample.getLane());
			}
		}
		return lanes;
	}
	
	public List<LaneSample> getExperimentLaneSamples() {
		List<LaneSample> lanes = new ArrayList<LaneSample>();
		lanes.addAll(experimentLanes);
		return lanes;
	}    
	
	/**
	 * Replace lane samples without updating factor values.
	 */
	public void setExperimentLaneSamplesWithoutUpdatingFactors(List<LaneSample> laneSamples) {
		// Factor columns are not touched, so the new list must keep the old lane positions for
		// values to stay with their lanes.
		experimentLanes.clear();
		experimentLanes.addAll(laneSamples);
	}
	
	/**
	 * Set new lane samples sequence without changing of factor values
	 */
	public void rewriteExperimentLaneSamples(List<LaneSample> experimentLaneSamples) {
		experimentLanes.clear();
		experimentLanes.addAll(experimentLaneSamples);
	}

	/**
	 * Replaces the sample patterns of the given lane samples by entities fetched from DB
	 * and keeps factor values of lanes that were already in the experiment.
	 * @param newExperimentLanes - new lane samples of the experiment
	 */
	public void setExperimentLaneSamples(List<LaneSample> newExperimentLanes) {
		// Old lanes are kept so factor values can follow their lanes into the new order.
		List<LaneSample> oldLanes = new ArrayList<LaneSample>();
		oldLanes.addAll(experimentLanes);
			experimentLanes.clear();
			// Each sample pattern is fetched once per id and shared by all lanes using it.
			Map<Long, CodesetSamplePattern> idToSamplePattern = new HashMap<Long, CodesetSamplePattern>();
			for (LaneSample sample : newExperimentLanes) {
				final long id = sample.getCodesetSample().getId();
				if (!idToSamplePattern.containsKey(id)) {
					CodesetSamplePattern entity = selectObject("fetchSamplePatternById", new LaneSampleIdQueryCustomizer(sample.getCodesetSample().getId()));
					idToSamplePattern.put(entity.getId(), entity);
				}
				sample.setCodesetSample(idToSamplePattern.get(sample.getCodesetSample().getId()));
				experimentLanes.add(sample);
			}

			// Remaps factor values by lane equality: old lanes [A, B] with values ["x", "y"] and
			// new lanes [B, C] give ["y", null], since a new lane has no value yet.
			if (!factorValues.isEmpty()) {
				List<Object[]> oldFactorValues = new ArrayList<Object[]>();
				for (Object[] values : factorValues) {
					oldFactorValues.add(values);
				}

				factorValues.clear();
				for (int i = 0; i < factors.size(); i++) {
					factorValues.add(new Object[experimentLanes.size()]);
				}
				for (int i = 0; i < experimentLanes.size(); i++) {
					LaneSample lane  = experimentLanes.get(i);
					for (int j = 0; j < oldLanes.size(); j++) {
						LaneSample oldLane = oldLanes.get(j);
						if (oldLane.equals(lane)) {
							for (int k = 0; k < factors.size(); k++) {
								factorValues.get(k)[i] = oldFactorValues.get(k)[j];
							}
						}
					}
				}
			}
		List<Codeset> codesetList = experiment.getCodeset();
		// With several codesets the lanes are grouped per codeset for getSubcodeSamples.
		if (codesetList.size() > 1) {
			laneSamplesToCodeset.clear();
			for (Codeset codeset : codesetList) {
				List<LaneSample> codesetSamples = new ArrayList<LaneSample>();
				for (LaneSample sample : experimentLanes) {
					if (sample.getCodesetSample().getCodeset().equals(codeset)) {
						codesetSamples.add(sample);
					}
				}
				laneSamplesToCodeset.put(codeset, codesetSamples);
			}
		}
			// Statistics depend on the lane set, so they are recomputed and copied onto the
			// records after every change.
			populateStatisticValues();
			populateRecords();
	}
	
	/**
	 * Builds levels, one condition per lane, up to 100 unused level combinations and then the lane
	 * assignment with merging of equal conditions, in that order.
	 */
	private void createLevelsAndConditions() {
		factorLevels = new ArrayList[factors.size()];
		if (factors.size() > 0) {
			createLevels();

			conditions.clear();
			emptyConditions.clear();
			populateConditions();
			populateEmptyConditions(100);
			assignLanesToConditions();
		}
	}
	
	/**
	 * For each factor, distinct values become levels in first-seen order, and
	 * usedCombinations[j][i] gets the position that indexOf reports for lane j's level in factor
	 * i.
	 */
	private void createLevels() {
		// Sized from the first factor's column, so every factor column must have one entry per
		// lane.
		usedCombinations = new short[factorValues.get(0).length][factorValues.size()];
		for (int i = 0; i < factorValues.size(); i++) {
			Object[] factorValue = factorValues.get(i);
			factorLevels[i] = new ArrayList<Level>();
			factors.get(i).setLevels(factorLevels[i]);
			List<Object> levelUniqueValues = new ArrayList<Object>();
			for (int j = 0; j < factorValue.length; j++) {
				Object levelName = factorValue[j];
				Level level = new Level();
				level.setLevelName(levelName.toString());
				if (!levelUniqueValues.contains(levelName)) {
					levelUniqueValues.add(levelName);
					level.setLevelName(levelName.toString());
					level.setFactor(factors.get(i));
					factorLevels[i].add(level);
				}
				
				usedCombinations[j][i] = (short) factorLevels[i].indexOf(level);
			}
		}
	}
	
	/**
	 * Creates one lane-less condition per lane, in lane order, with levels looked up by name in
	 * each factor, so conditions.get(i) belongs to lane i until duplicates are merged.
	 */
	private void populateConditions() {
		for (int i = 0; i < factorValues.get(0).length; i++) {
			List<Level> levels = new ArrayList<Level>();
			for (int j = 0; j < factors.size(); j++) {
				Factor factor = factors.get(j);
				Object[] factorValue = factorValues.get(j);
				String levelName = factorValue[i].toString();
				for (Level level : factor.getLevels()) {
					if (level.getLevelName().equals(levelName)) {
						levels.add(level);
						break;
					}
				}
			}
			// Create temp condition without lanes
			Condition condition = new Condition();
			condition.setExperiment(experiment);
			condition.setLevels(levels);
			condition.setConditionName(getConditionKey(levels));
			conditions.add(condition);
		}
	}
	
	/**
	 * Enumerates every combination of level indexes in mixed-radix order, skips those used by
	 * lanes and stops once the given number of conditions exists. With factors of 2 and 3 levels,
	 * rowCount is 6, the first column is 0,0,0,1,1,1 and the second 0,1,2,0,1,2.
	 */
	private void populateEmptyConditions(int numberOfEmptyConditions) {
		int rowCount = 1;
		for (Factor factor : factors) {
			rowCount *= factor.getLevels().size();
		}

		short[][] allCombinations = new short[rowCount][factors.size()];
		int numberOfRepeats = rowCount;
		for (byte i = 0; i < factors.size(); i++) {
			Factor factor = factors.get(i);
			int numberOfLevels = factor.getLevels().size();
			numberOfRepeats /= numberOfLevels;
			int rowPosition = 0;
			for (byte j = 0; j < numberOfLevels; j++) {
				for (int k = 0; k < numberOfRepeats; k++) {
					allCombinations[rowPosition][i] = j;
					rowPosition++;
				}
				// Restarts the level cycle while rows remain; for the 3-level factor above with
				// one repeat each, j goes 0,1,2 and then starts again at 0 for rows 3 to 5.
				if (j == numberOfLevels - 1 && rowPosition != rowCount) {
					j = -1;
				}
			}
		}
		for (int i = 0; i < rowCount; i++) {
			short[] combination = allCombinations[i];
			boolean used = false;
			for (short[] usedCombination : usedCombinations) {
				if (Arrays.equals(usedCombination, combination)) {
					used = true;
					break;
				}
			}
			if (!used) {
				List<Level> levels = new ArrayList<Level>();
				for (int j = 0; j < factors.size(); j++) {
					Level level = factors.get(j).getLevels().get(combination[j]);
					levels.add(level);
				}
				// Create temp condition without lanes
				Condition condition = new Condition();
				condition.setExperiment(experiment);
				condition.setLevels(levels);
				condition.setConditionName(getConditionKey(levels));
				emptyConditions.add(condition);
			}
			if (emptyConditions.size() == numberOfEmptyConditions) {
				break;
			}
		}
	}

	/**
	 * Relies on populateConditions having made exactly one condition per lane in the same order.
	 */
	private void assignLanesToConditions() {
		for (int i = 0; i < experimentLanes.size(); i++) {
			LaneSample laneSample = experimentLanes.get(i);
			Condition condition = conditions.get(i);
			condition.getLanes().add(laneSample);
		}
		removeConditionDuplicates();
	}
	
	/**
	 * Keeps the first condition of each name in original order and moves later lanes of the same
	 * name into it; names [A, B, A] with lanes 1, 2, 3 become A with lanes 1 and 3, and B with
	 * lane 2.
	 */
	private void removeConditionDuplicates() {
		List<Condition> conditionList = new ArrayList<Condition>(conditions);
		List<String> uniqueNames = new ArrayList<String>();
		conditions.clear();
		for (int i = 0; i < conditionList.size(); i++) {
			Condition condition = conditionList.get(i);
			String conditionName = condition.getConditionName();
			if (!uniqueNames.contains(conditionName)) {
				for (int j = i + 1; j < conditionList.size(); j++) {
					Condition condition1 = conditionList.get(j);
					if (conditionName.equals(condition1.getConditionName())) {
						condition.getLanes().addAll(condition1.getLanes());
					}
				}
				conditions.add(condition);
				uniqueNames.add(conditionName);
			}
		}
	}
	
	/**
	 * Returns the live columns only when user factors exist; with only the default factor an empty
	 * list is returned.
	 */
	public List<Object[]> getFactorValues() {
		if (getFactors().size() > 0) {
			return factorValues;
		}
		return new ArrayList<Object[]>();
	}
	
	public List<Condition> getConditions() {
		return conditions;
	}

    /**
     * Joins level names with " : " and appends the unit after numeric levels, for example "Drug :
     * 10 mg"; levels must be given in factor order and one per factor.
     */
    private String getConditionKey(List<Level> levels) {
		if (levels.size() != factors.size()) {
			throw new RuntimeException("Wrong condition keys, should correspond to factors amount.");
		}
		StringBuilder result = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < levels.size(); i++) {
			String key = levels.get(i).getLevelName();
			if (!first) {
				result.append(" : ");
			}
			Factor factor = factors.get(i);
			result.append(key);
			if (factor.getFactorType() == FactorType.Number) {
				String unitName = factor.getUnitName();
				if (unitName != null) {
					result.append(" ").append(unitName);
				}
			}
			first = false;
		}
		return result.toString().trim();
    }

	public List<Factor> getFactors() {
		return FactorUtil.getFactorsByDefaultFlag(factors, false);
	}

	public List<Factor> getDefaultFactors() {
		return FactorUtil.getFactorsByDefaultFlag(factors, true);
	}

	/**
	 * @param factors - actual factors
	 * @param factorValues - actual factor values
	 */
	public void setFactorsAndValues(List<Factor> factors, List<Object[]> factorValues) {
		for (int i = 0; i < factors.size(); i++) {
			Factor factor = factors.get(i);
			if (factor.getFactorType() == FactorType.String) {
				Object[] objects = factorValues.get(i);
				for (int j = 0; j < objects.length; j++) {
					String str = (String) objects[j];
					objects[j] = str != null ? str.trim() : null;
				}
			}
		}
		this.factors.clear();
		this.factors.addAll(factors);

		this.factorValues.clear();
		this.factorValues.addAll(factorValues);

		if (factors.size() > 0) {
			experiment.setAdditionalAnnotationFlag(true);
			createLevelsAndConditions();
		} else {
			experiment.setAdditionalAnnotationFlag(false);
			createConditionsByLanes();
		}

		if (ratioParameter != null) {
			RatioType ratioType = ratioParameter.getRatioType();
			switch (ratioType) {
				case PARTITIONING:
					Level level = ratioParameter.getLevel();
					if (level != null) {
						// Swaps in the new level with the same factor name, factor type and level
						// name.
						ratioParameter.setLevel(getSimilarLevelForRatioParameter(this.factors, level));
					}
					break;
				case REFERENCE_LANES:
					// Keeps only reference lanes still in the experiment, in their old order;
					// merged experiments compare merged lane lists and keep the experiment's own
					// lane object, others compare lanes and keep the old object.
					Set<LaneSample> lanes = ratioParameter.getLanes();
					Set<LaneSample> newLanes = new LinkedHashSet<LaneSample>();
					for (LaneSample lane : lanes) {
						for (LaneSample experimentLane : experimentLanes) {
							//Compare listMergedLaneSample for merged lanes
							if (experiment.isMerged()) {
								if (ObjectUtil.isSame(lane.getMergedLaneSamples(), experimentLane.getMergedLaneSamples())) {
									newLanes.add(experimentLane);
								}
							} else {
								if (lane.equals(experimentLane)) {
									newLanes.add(lane);
								}
							}
						}
					}
					ratioParameter.setLanes(newLanes);

					break;
			}
		}
	}

	/**
	 * Searches the new factors for one with the same name and type, then for a level with the same
	 * name.
	 */
	private Level getSimilarLevelForRatioParameter(List<Factor> factors, Level level) {
		Factor factor = level.getFactor();
		for (Factor newFactor : factors) {
			if (newFactor.getFactorName().equals(factor.getFactorName()) && newFactor.getFactorType() == factor.getFactorType()) {
				List<Level> newLevels = newFactor.getLevels();
				for (Level newLevel1 : newLevels) {
					String levelName = level.getLevelName();
					String levelName1 = newLevel1.getLevelName();
					if (levelName1 != null && levelName1.equals(levelName)) {
						return newLevel1;
					}
				}
			}
		}
		// if nothing found, fall back to the first level of the first factor
		return factors.get(0).getLevels().get(0);
	}

	/**
	 * Adds a String "Default" factor and makes one level and one condition per lane, named after
	 * the lane; unlike createLevelsAndConditions, equal names are not merged here. A lane with
	 * several samples, set index 1, sample name "S1" and file "a.RCC" gives "Set 2 (S1) a.RCC"; a
	 * single-sample lane is named after its file alone.
	 */
	private void createConditionsByLanes() {
		Factor factor = new Factor("Default", FactorType.String);
		factor.setDefaultFactor(true);
		factors.add(factor);
		factorLevels = new ArrayList[factors.size()];
		conditions.clear();
		//noinspection unchecked
		factorLevels[0] = new ArrayList();
		for (LaneSample lane : experimentLanes) {
			Level level = new Level();
			level.setFactor(factor);
			if (lane.getLane().getLaneSamples().size() > 1) {
				level.setLevelName("Set " + (lane.getCodesetSample().getSetIndex() + 1) + " (" + (lane.getName() == null ? "" : lane.getName().trim()) + ") "  + lane.getLane().getRccFileName());
			} else {
				level.setLevelName(lane.getLane().getRccFileName());
			}
			factor.getLevels().add(level);

			Condition condition = new Condition();
			condition.getLanes().add(lane);
			condition.setExperiment(experiment);
			condition.getLevels().add(level);
			List<Level> levels = Lists.newArrayList(level);
			// The factor list holds only the default factor here, so the one-level key passes the
			// size check in getConditionKey.
			condition.setConditionName(getConditionKey(levels));
			conditions.add(condition);

			factorLevels[0].add(level);
		}
	}
	
	/**
	 * A multiplexed experiment that is not the 32-set kind folds the records into set-1 copies
	 * without the set suffix, a cross-codeset experiment keeps the first codeset's records, and
	 * any other experiment returns them all.
	 */
	public List<CodesetRecord> getPositiveControls(long index) {
		List<CodesetRecord> positiveControls = getPositiveControls(experiment, (int) index);
		if (experiment.isMultiplexed32()) {
			return positiveControls;
		}
		if (experiment.isMultiplexed()) {
			return getOneSetMultiplexedControls(positiveControls);
		} else if (experiment.isCrossRLF()) {
			return getOneCodesetControls(positiveControls, experiment.getCodeset().get(0));
        } else {
			return positiveControls;
        }
	}
	
	public List<CodesetRecord> getHousekeepingControls(int index) {
		return getHousekeepingControls(experiment, index);
	}
	
	public List<CodesetRecord> getInvariantControls(int index) {
		return getInvariantControls(experiment, index);
	}
	
	public List<CodesetRecord> getNegControls(int index) {
		return getNegControls(experiment, index);
	}
	
	public List<CodesetRecord> getEndogenous(int index) {
		return getEndogenous(experiment, index);
	}
	
	public List<CodesetRecord> getSpikeIn(int index) {
		return getSpikeIn(experiment, index);
	}
	
	public List<CodesetRecord> getLigation(int index) {
		return getLigation(experiment, index);
	}
	
	/**
	 * Protein records come first, then cell normalization controls, then negative controls.
	 */
	public List<CodesetRecord> getAllProtein(int index) {
		List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
		codesetRecords.addAll(getProtein(index));
		codesetRecords.addAll(getProteinCellNormControls(index));
		codesetRecords.addAll(getProteinNegControls(index));
		return codesetRecords;
	}

	@Override
	public List<CodesetRecord> getProtein(int index) {
		return getProtein(experiment, index);
	}

	public List<CodesetRecord> getProteinNegControls(int index) {
		return getProteinNegative(experiment, index);
	}
	
	public List<CodesetRecord> getProteinCellNormControls(int index) {
		return getProteinCellNorm(experiment, index);
	}


	/**
	 * Set 0 holds the protein records; any other set holds every record whose class does not
	 * contain "protein" and is not "positive" or "negative", ignoring case.
	 */
	public List<CodesetRecord> getGeneProtein(int index) {
		if (index == 0)
			return getAllProtein(index);
		List<CodesetRecord> setRecords = new ArrayList<CodesetRecord>();
		List<CodesetRecord> allRecords = getAllRecords();
		for (CodesetRecord record : allRecords) {
			String className = record.getCodeClass().getName();
			if (!className.toLowerCase().contains("protein") && !className.equalsIgnoreCase("positive") && !className.equalsIgnoreCase("negative"))
				setRecords.add(record);
		}
		return setRecords;
	}


	/**
	 * Queries the records of all the experiment's codesets and fills them with statistics averaged
	 * over codesets.
	 */
	public List<CodesetRecord> getAllRecords() {
		List<CodesetRecord> findRecordByCodeset = selectList("findRecordByCodeset", new CodesetQueryCustomizer());
		return populateRecordsCommonWithAverageValues(findRecordByCodeset);
	}
	
	/**
	 * Sorts the endogenous records by average count, highest first, and keeps at most 100; miRNA
	 * also includes the set 1 endogenous records, and the result can be a subList view.
	 */
	public List<CodesetRecord> getTop100(int index) {
		List<CodesetRecord> records = getEndogenous(experiment, index);
		if (experiment.getCodesetType() == CodesetType.miRNA) {
			records.addAll(getEndogenous(1));
		}
		Collections.sort(records, new AverageCountsComparator());
        return records.size() > 100 ? records.subList(0, 100) : records;
	}
	
	/**
	 * Starts from invariant controls for CNV or housekeeping controls otherwise and adds
	 * endogenous records; miRNA adds set 1 endogenous, spike-in and ligation records, while
	 * Protein and GeneProtein replace the list. Multiplexed experiments fold it to one set, and
	 * cross-codeset experiments return the common non-control records of the first codeset.
	 */
	public List<CodesetRecord> getRecordsForNormalization(int index) {
		CodesetType codesetType = experiment.getCodesetType();
		List<CodesetRecord> result;
		switch (codesetType) {
		case CNV:
			result = getInvariantControls(index);
			break;
			default: 
				result = getHousekeepingControls(index);
				break;
		}
		result.addAll(getEndogenous( index));
		if (codesetType == CodesetType.miRNA) {
			result.addAll(getEndogenous(1));
			result.addAll(getSpikeIn(index));
			result.addAll(getLigation(index));
		}
		if (codesetType == CodesetType.Protein) {
			result.clear();
			result.addAll(getAllProtein(index));
		}
		if (codesetType == CodesetType.GeneProtein) {
			result.clear();
			result.addAll(getGeneProtein(index));
		}
		if (experiment.isMultiplexed()) {
			return getOneSetMultiplexedControls(result);
		} else if (experiment.isCrossRLF()) {
			List<Codeset> codesets = experiment.getCodeset();
			LaneSample laneSample = codesets.get(0).getLaneSamples().get(0);
			return LaneUtil.getCommonRecordsWithoutControls(codesets, codesets.get(0), laneSample);
        } else {
			return result;
        }
	}

	
	/**
	 * Keeps records whose class name ends in "1" or is "positive" and copies each into a new
	 * record with that trailing "1" removed, so "Endogenous1" becomes "Endogenous"; CV is
	 * recalculated as standard deviation over average count.
	 */
	private List<CodesetRecord> getOneSetMultiplexedControls(List<CodesetRecord> initialList) {
		List<CodesetRecord> result = new ArrayList<CodesetRecord>();
		for (CodesetRecord codesetRecord : initialList) {
			String className = codesetRecord.getCodeClass().getName();
			if (className.endsWith("1") || className.equalsIgnoreCase("positive")) {
				CodesetRecord commonTempRecord = new CodesetRecord();
				commonTempRecord.setId(codesetRecord.getId());
				commonTempRecord.setGeneName(codesetRecord.getGeneName());
				commonTempRecord.setAccession(codesetRecord.getAccession());
				commonTempRecord.setProbe(codesetRecord.getProbe());
				commonTempRecord.setAverageCount(codesetRecord.getAverageCount());
				commonTempRecord.setCv(codesetRecord.getStandardDeviation() / codesetRecord.getAverageCount());
				CodeClass tempCodeclass = new CodeClass();
				if (className.endsWith("1")) {
					className = className.substring(0, className.length() - 1);
				}
				tempCodeclass.setName(className);
				commonTempRecord.setCodeClass(tempCodeclass);
				commonTempRecord.setOrderNumber(codesetRecord.getOrderNumber());
				commonTempRecord.setSampleOrderNumber(codesetRecord.getSampleOrderNumber());
				result.add(commonTempRecord);
			}
		}
		return result;
	}

	/**
	 * Keeps only the records that belong to the given codeset.
	 */
	private List<CodesetRecord> getOneCodesetControls(List<CodesetRecord> initialList, Codeset codeset) {
		List<CodesetRecord> result = new ArrayList<CodesetRecord>();
		for (CodesetRecord codesetRecord : initialList) {
			if (codesetRecord.getCodeset().equals(codeset)) {
				result.add(codesetRecord);
			} 
		}
		return result;
	}
	
	/**
	 * Keeps the first parameter of each normalization type; for multiplexed experiments it is
	 * replaced by a set 0 copy holding the folded records, while cross-codeset experiments keep
	 * the stored object.
	 */
	private void createCommonNormalizationParameter() {
		List<NormalizationParameter> newNormParameters = new ArrayList<NormalizationParameter>();
		Set<NormalizationType> addedTypes = new HashSet<NormalizationType>();
		for (NormalizationParameter parameter : normalizationParameters) {
			//For set experiment we use only one normalization parameter of each type for all sets
			if (!addedTypes.contains(parameter.getNormalizationType())) {
				if (experiment.isMultiplexed()) {
					NormalizationParameter newParameter = createParameterCopy(parameter, 0, getOneSetMultiplexedControls(parameter.getCodesetRecords()));
					newNormParameters.add(newParameter);
				} else {
					newNormParameters.add(parameter);
				}
				addedTypes.add(parameter.getNormalizationType());
			}
		}
		normalizationParameters.clear();
		normalizationParameters.addAll(newNormParameters);
	}
	
	/**
	 * CNV defaults to invariant controls, miRNA to its top 100, GX, Other and miRGE to
	 * housekeeping controls, and every other type to no records.
	 */
	public List<CodesetRecord> getDefaultSelectedControls(int index) {
		CodesetType codesetType = experiment.getCodesetType();
		List<CodesetRecord> result;
		switch (codesetType) {
		case CNV:
			result = getInvariantControls(index);
			break;
		case miRNA:
			result = getTop100(index);
			break;
			
		case GX:
		case Other:
		case miRGE:
			result = getHousekeepingControls(index);
			break;
		default:
			result = new ArrayList<CodesetRecord>();
			break;
		}
		return result;
	}
	
	public void setNormalizationParameters(List<NormalizationParameter> parameters) {
		normalizationParameters.clear();
		normalizationParameters.addAll(parameters);
	}
	
	public void setBackgroundParameters(List<BackgroundParameter> parameters) {
		backgroundParameters.clear();
		backgroundParameters.addAll(parameters);
	}
	
	public List<NormalizationParameter> getNormalizationParameters() {
		return normalizationParameters;
	}
	
	public List<BackgroundParameter> getBackgroundParameters() {
		return backgroundParameters;
	}
	
	/**
	 * A previous "Reference" baseline condition is removed first, because regenerating
	 * reference-lane ratios appends a new one.
	 */
	public void setRatioParameter(RatioParameter parameter) {
		this.ratioParameter = parameter;
		removeBaselineCondition(conditions);
		populateRatioData();
	}

	private void removeBaselineCondition(List<Condition> conditionList) {
		List<Condition> newConditions = new ArrayList<Condition>();
		for (Condition condition : conditionList) {
			if (!condition.getBaselineFlag()) {
				newConditions.add(condition);
			}
		}
		conditionList.clear();
		conditionList.addAll(newConditions);
	}
	
	/**
	 * Rebuilds the ratios for the current parameter; a disabled parameter leaves the list empty. A
	 * new ratio whose key matches an old one keeps that old ratio's build flag, name and
	 * description.
	 */
	private void populateRatioData() {
		oldRatioDataList.clear();
		oldRatioDataList.addAll(ratioDataList);
		ratioDataList.clear();

		if (ratioParameter.isEnabled()) {
			RatioType ratioType = ratioParameter.getRatioType();
            switch (ratioType) {
                case PARTITIONING: createPartitioningRatios(ratioParameter, ratioDataList, false); break;
                case REFERENCE_LANES: createReferenceLanesRatios(ratioParameter, ratioDataList, false); break;
                case ALL: createAllRatios(ratioDataList, false); break;
                default: throw new RuntimeException("Unknown Ratio Type: " + ratioType);
            }
			for (RatioData ratioData : ratioDataList) {
				for (RatioData oldData : oldRatioDataList) {
					if (ratioData.getKey().equals(oldData.getKey())) {
						ratioData.setBuildFlag(oldData.isBuildFlag());
						ratioData.setRatioName(oldData.getRatioName());
						ratioData.setDescription(oldData.getDescription());
					}
				}
			}
		}
	}
	
	/**
	 * Sorts the conditions in place by name, ignoring case, and pairs each with every later one as
	 * its baseline, so A, B, C give "A vs. B", "A vs. C" and "B vs. C", that is n(n-1)/2 ratios.
	 * With empty conditions the baseline is dropped, lane-less combinations are added and only
	 * ratios touching one of them are kept.
	 */
	private List<RatioData> createAllRatios(List<RatioData> dataList, boolean useEmptyConditions) {
		
		Collections.sort(conditions, new Comparator<Condition>() {
			@Override
			public int compare(Condition o1, Condition o2) {
				return o1.getConditionName().compareToIgnoreCase(o2.getConditionName());
			}
		});
		List<Condition> conditionsForRatioExperiment = new ArrayList<Condition>(conditions);
		if (useEmptyConditions) {
			removeBaselineCondition(conditionsForRatioExperiment);
			conditionsForRatioExperiment.addAll(emptyConditions);
		}
		for (int i = 0; i < conditionsForRatioExperiment.size(); i++) {
			Condition condition = conditionsForRatioExperiment.get(i);
			for (int j = i + 1; j < conditionsForRatioExperiment.size(); j++) {
				Condition base = conditionsForRatioExperiment.get(j);
				RatioData ratio = new RatioData();
				ratio.setBuildFlag(true);
				ratio.setBaselineCondition(base);
				ratio.setCondition(condition);
				
				String ratioName = generateRatioName(condition, base);
				ratio.setRatioName(ratioName);
				ratio.setKey(ratioName);
				
				dataList.add(ratio);
			}
		}
		if (useEmptyConditions) {
			removeNonEmptyRatios(dataList);
		}
		return dataList;
	}

	private String generateRatioName(Condition condition, Condition base) {
		return condition.getConditionName() + " vs. " + base.getConditionName();
	}

	/**
	 * Baselines are the conditions at the chosen base level; each is paired with every condition
	 * that differs from it only in the base level's factor. With factors Drug (ctrl, X) and Time
	 * (1, 2) and base level ctrl, this gives "X : 1 vs. ctrl : 1" and "X : 2 vs. ctrl : 2". No
	 * base level gives an empty list.
	 */
	private List<RatioData> createPartitioningRatios(final RatioParameter parameter, List<RatioData> dataList, boolean useEmptyConditions) {
		Level baseLevel = parameter.getLevel();
		if (baseLevel == null) return new ArrayList<RatioData>();
        Factor baseFactor = baseLevel.getFactor();
		int factorIndex = -1;
		for (int i = 0; i < factors.size(); i++) {
			Factor factor = factors.get(i);
			if (factor.getFactorName().equals(baseFactor.getFactorName())) {
				factorIndex = i;
				break;
			}
		}
		Collections.sort(conditions, new Comparator<Condition>() {
			@Override
			public int compare(Condition o1, Condition o2) {
				return o1.getConditionName().compareToIgnoreCase(o2.getConditionName());
			}
		});
		List<Condition> conditionsForRatioExperiment = new ArrayList<Condition>(conditions);
		if (useEmptyConditions) {
			removeBaselineCondition(conditionsForRatioExperiment);
			conditionsForRatioExperiment.addAll(emptyConditions);
		}
        List<Condition> baseConditions = new ArrayList<Condition>();
		for (Condition condition : conditionsForRatioExperiment) {
			Level level = condition.getLevels().get(factorIndex);
			if (level.getLevelName().equals(baseLevel.getLevelName())) {
				baseConditions.add(condition);
			}
		}
		for (Condition baseCondition : baseConditions) {
			for (Condition condition : conditionsForRatioExperiment) {
				if (baseCondition != condition) {
					boolean createRatio = true;
					for (int i = 0; i < factors.size(); i++) {
						String baseLevelName = baseCondition.getLevels().get(i).getLevelName();
						String levelName = condition.getLevels().get(i).getLevelName();
						// Rejects the pair when both have the same level at the chosen factor or
						// differ at any other factor.
						if ((i == factorIndex && baseLevelName.equals(levelName)) || (i != factorIndex && !baseLevelName.equals(levelName))) {
							createRatio = false;
						}
					}
					if (createRatio) {
						RatioData ratio = new RatioData();
						ratio.setBuildFlag(true);
						ratio.setBaselineCondition(baseCondition);
						ratio.setCondition(condition);

						String ratioName = generateRatioName(condition, baseCondition);
						ratio.setRatioName(ratioName);
						ratio.setKey(ratioName);
						
						dataList.add(ratio);
					}
				}
			}
		}
		if (useEmptyConditions) {
			removeNonEmptyRatios(dataList);
		}
		return dataList;
	}

	/**
	 * Keeps only ratios in which at least one side has no lanes, which is what getEmptyRatios
	 * lists.
	 */
	private void removeNonEmptyRatios(List<RatioData> dataList) {
		List<RatioData> emptyRatios = new ArrayList<RatioData>();
		for (RatioData ratioData : dataList) {
			Condition condition = ratioData.getCondition();
			Condition baselineCondition = ratioData.getBaselineCondition();
			if (condition.getLanes().size() != 0 && baselineCondition.getLanes().size() != 0) continue;
			emptyRatios.add(ratioData);
		}
		dataList.clear();
		dataList.addAll(emptyRatios);
	}

	/**
	 * A synthetic baseline "Reference" condition holds the reference lanes, and every condition is
	 * compared with it; for real ratios it is appended to the conditions so it is saved, while
	 * loading skips it as a baseline condition.
	 */
	private List<RatioData> createReferenceLanesRatios(final RatioParameter parameter, List<RatioData> dataList, boolean useEmptyConditions) {
		Condition baseCondition = new Condition();
		baseCondition.setExperiment(experiment);
		baseCondition.setBaselineFlag(true);
		baseCondition.getLanes().addAll(parameter.getLanes());
		
		baseCondition.setConditionName("Reference");
				
		Collections.sort(conditions, new Comparator<Condition>() {
			@Override
			public int compare(Condition o1, Condition o2) {
				return o1.getConditionName().compareToIgnoreCase(o2.getConditionName());
			}
		});
		List<Condition> conditionsForRatioExperiment = new ArrayList<Condition>(conditions);
		if (useEmptyConditions) {
			removeBaselineCondition(conditionsForRatioExperiment);
			conditionsForRatioExperiment.addAll(emptyConditions);
		}
		for (Condition condition : conditionsForRatioExperiment) {
			RatioData ratio = new RatioData();
			ratio.setBuildFlag(true);
			ratio.setBaselineCondition(baseCondition);
			ratio.setCondition(condition);

			String ratioName = generateRatioName(condition, baseCondition);
			ratio.setRatioName(ratioName);
			ratio.setKey(ratioName);

			dataList.add(ratio);
		}
		if (!useEmptyConditions) {
			conditions.add(baseCondition);
		} else {
			removeNonEmptyRatios(dataList);
		}
		return dataList;
	}

	/**
	 * Builds lane-less ratios for the given parameter without touching ratioDataList, although the
	 * conditions list is still re-sorted in place.
	 */
	public List<RatioData> getEmptyRatios(final RatioParameter parameter) {
		RatioType ratioType = parameter.getRatioType();
		List<RatioData> data = new ArrayList<RatioData>();
		if (parameter.isEnabled()) {
			switch (ratioType) {
				case PARTITIONING: data = createPartitioningRatios(parameter, data, true); break;
				case REFERENCE_LANES: data = createReferenceLanesRatios(parameter, data, true); break;
				case ALL: data = createAllRatios(data, true); break;
				default: throw new RuntimeException("Unknown Ratio Type: " + ratioType);
			}
		}
		return data;
	}
	
	public RatioParameter getRatioParameter() {
		return ratioParameter;
	}
	
	public List<RatioData> getRatioData() {
		return ratioDataList;
	}
	
	public List<NormalizedData> getNormalizedDataList() {
		return normalizedDataList;
	}
	
	public void setNormalizedDataList(List<NormalizedData> normalizedDataList) {
		this.normalizedDataList.clear();
		this.normalizedDataList.addAll(normalizedDataList);
	}

	public List<NormalizedData> getMergedNormalizedDataList() {
		return mergedNormalizedDataList;
	}

	public void setMergedNormalizedDataList(List<NormalizedData> mergedNormalizedDataList) {
		this.mergedNormalizedDataList.clear();
		this.mergedNormalizedDataList.addAll(mergedNormalizedDataList);
	}

	/**
	 * When the experiment was saved before, its old rows are first deleted in dependency order:
	 * ratios, parameters, conditions, factors and levels, analyses, then normalized data, together
	 * with their files. The design is then written, normalization parameters expanded per set or
	 * codeset, pipeline runs replaced and everything committed. A runtime failure rolls the
	 * transaction back and rethrows, and the analysis runs afterwards only if the monitor was not
	 * cancelled.
	 */
	public void save(final ProgressMonitor monitor) {
            //remove merged experiments before saving
            final ExperimentDataService experimentDataService = ServiceFactory.getInstance().createExperimentDataService();
            final List<Experiment> mergedExperiments = experimentDataService.findMergedExperiments(experiment);
            // Merged experiments are removed through their own service before this session and
            // transaction begin.
            experimentDataService.deleteExperiments(mergedNormalizedDataList, mergedExperiments);
            
		// Counter for periodic flush and clear; with the "> 20" check the session is flushed on
		// every 22nd save.
		int flashIndex = 0;
		monitor.setProgress(0);
		final Session session = openSession();
		final Transaction transaction = session.beginTransaction();
		try {
			final GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
			final GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
			final GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
			final GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
			final GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
			final GenericDao<NormalizationParameter> normalizationDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
			final GenericDao<SubcodeNormalizationParameter> subsetParameterDao = new GenericDao<SubcodeNormalizationParameter>(session, SubcodeNormalizationParameter.class);
			final GenericDao<BackgroundParameter> backgroundDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
			final GenericDao<RatioParameter> ratioParameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
			final GenericDao<RatioData> ratioDataDao = new GenericDao<RatioData>(session, RatioData.class);
			final GenericDao<CombinedData> combinedDataDao = new GenericDao<CombinedData>(session, CombinedData.class);
			final GenericDao<NormalizedData> normalizedDataGenericDao = new GenericDao<NormalizedData>(session, NormalizedData.class);
			final GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<NormalizationFactorValue>(session, NormalizationFactorValue.class);
			final GenericDao<PipelineData> pipelineDao = new GenericDao<PipelineData>(session, PipelineData.class);
			final GenericDao<PipelineRun> pipelineRunDao = new GenericDao<PipelineRun>(session, PipelineRun.class);
			final GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao = new GenericDao<PipelineAlgorithmRun>(session, PipelineAlgorithmRun.class);

			boolean newOne = !experiment.isSaved();
			if (!newOne) {
				monitor.setProgress(0.1f);
				monitor.setMessage("Remove old Experiment data...");

				List<RatioData> dbRatioDataList = fetchRatioData(experiment);
				for (RatioData ratioData : dbRatioDataList) {
					tryToRemoveFile(ratioData.getProbeLevelFilePath());
					tryToRemoveFile(ratioData.getGeneLevelFilePath());
					ratioDataDao.remove(ratioData);
				}
				// Each group is flushed and cleared before the next is removed, so rows are
				// deleted before the rows they refer to.
				session.flush();
				session.clear();

				List<RatioParameter> dbRatioParameterList = fetchRatioParameters(experiment);
				for (RatioParameter ratioParameter : dbRatioParameterList) {
					ratioParameterDao.remove(ratioParameter);
				}
				session.flush();
				session.clear();

				final List<NormalizationParameter> dbNormalizationParameterList = fetchNormParameters(experiment);
				for (final NormalizationParameter normalizationParameter : dbNormalizationParameterList) {
					normalizationDao.remove(normalizationParameter);
					session.flush();
				}
				session.flush();
				session.clear();

				List<SubcodeNormalizationParameter> dbSubcodeNormalizationParameters = fetchSubsetParameters(experiment);
				for (SubcodeNormalizationParameter parameter : dbSubcodeNormalizationParameters) {
					subsetParameterDao.remove(parameter);
				}
				session.flush();
				session.clear();

				List<BackgroundParameter> dbBackgroundParameterList = fetchBgParameters(experiment);
				for (BackgroundParameter backgroundParameters : dbBackgroundParameterList) {
					backgroundDao.remove(backgroundParameters);
				}
				session.flush();
				session.clear();

				Set<Condition> dbConditions = new HashSet<Condition>(fetchConditions(experiment));
				for (Condition condition : dbConditions) {
					CombinedData combinedData = condition.getCombinedData();
					if (combinedData != null) {
						tryToRemoveFile(combinedData.getProbeLevelFilePath());
						tryToRemoveFile(combinedData.getGeneLevelFilePath());
						combinedDataDao.remove(combinedData);
					}
					conditionDao.remove(condition);
				}
				session.flush();
				session.clear();

				List<Factor> dbFactors = fetchFactors(experiment);
				for (Factor factor : dbFactors) {
					List<Level> levelList = factor.getLevels();
					for (Level level : levelList) {
						levelDao.remove(level);
					}
					factorDao.remove(factor);
				}
				session.flush();
				session.clear();
				
				final AnalysisDataService analysisDataService = ServiceFactory.getInstance().createAnalysisDataService();
				final List<Analysis> analyzes = analysisDataService.findAnalyzesByExperiment(experiment);
				analysisDataService.deleteAnalyzes(analyzes);
				session.flush();
				session.clear();

				List<NormalizedData> dbNormalizedDataList = fetchNormalizedData(experiment);
				for (NormalizedData normalizedData : dbNormalizedDataList) {
					tryToRemoveFile(normalizedData.getProbeLevelFilePath());
					tryToRemoveFile(normalizedData.getGeneLevelFilePath());
					Set<NormalizationFactorValue> normalizedDataFactorValues = normalizedData.getFactorValues();
					for (NormalizationFactorValue value : normalizedDataFactorValues) {
						normalizedFactorGenericDao.remove(value);
					}
					normalizedDataGenericDao.remove(normalizedData);
				}
				session.flush();
				session.clear();
			}
			
			// Only a merged experiment keeps its list of merged experiments.
			if (!experiment.isMerged()) { //reset merge data if it's simple experiment
				experiment.setMergedExperiments(new ArrayList<>());
			}
			
			studyDao.saveOrUpdate(experiment.getStudy());
			monitor.setMessage("Saving Experiment data...");
			monitor.setProgress( 0.2f);

			// The in-memory parameters are kept one per type; here they are expanded to copies per
			// set or per codeset.
			if (experiment.isMultiplexed32()) {
				createNormalizationParametersForSets32();
			} else if (experiment.isMultiplexed()) {
				createNormalizationParametersForSets();
			} else if (experiment.isCrossRLF()) {
				createNormalizationParametersForCodesets();
			}

			experiment.getNormalizationParameters().clear();
			experiment.getNormalizationParameters().addAll(normalizationParameters);
			experiment.setBackgroundParameters(backgroundParameters);
			experiment.getRatioParameters().clear();
			experiment.getRatioParameters().add(ratioParameter);
			experiment.setBuild(false);
			// Stores the set count so that prepareExperiment can later loop over getNumberOfSets.
			experiment.setNumberOfSets(experiment.getSetCount());
			experiment.setConditions(conditions);
			experimentDao.saveOrUpdate(experiment);

			for (NormalizedData normalizedData : mergedNormalizedDataList) {
				normalizedData.setExperiment(experiment);
				normalizedDataGenericDao.saveOrUpdate(normalizedData);
			}
			experiment.setNormalizedDataList(mergedNormalizedDataList);

			for (BackgroundParameter backgroundParameter : backgroundParameters) {
				backgroundParameter.setExperiment(experiment);
				backgroundDao.save(backgroundParameter);
			}

			monitor.setProgress(0.4f);
			for (int i = 0; i < factors.size(); i++) {
				Factor factor = factors.get(i);
				factor.setExperiment(experiment);
				factorDao.save(factor);
				// Levels come from factorLevels, so it must line up with the factors list.
				List<Level> levelList = factorLevels[i];
				for (Level level : levelList) {
					levelDao.save(level);
				}
				if (flashIndex++ > 20) {
					session.flush();
					session.clear();
					flashIndex = 0;
				}
			}
            session.flush();
            session.clear();
			monitor.setProgress(0.5f);
			// Writes one subcode parameter per set, numbered by set index or codeset id, marks
			// baseSubcode as baseline and takes its lanes from referenceSamples, which must hold
			// an entry for every set.
			if (experiment.isMultiplexed() || experiment.isCrossRLF()) {
				List<SubcodeNormalizationParameter> subcodeNormalizationParameterList = new ArrayList<SubcodeNormalizationParameter>();
				for (int i = 0; i < experiment.getSetCount(); i++) {
					SubcodeNormalizationParameter parameter = new SubcodeNormalizationParameter();
					parameter.setSubcodeNumber(experiment.isMultiplexed() ? i : experiment.getCodeset().get(i).getId());
					parameter.setExperiment(experiment);
					parameter.setBaselineFlag(i == baseSubcode);
					parameter.setEnabled(enableSubcodeParameter != null ? enableSubcodeParameter : false);
					parameter.setLanes(getReferenceSamples(i));
					subcodeNormalizationParameterList.add(parameter);
				}
				for (SubcodeNormalizationParameter parameter : subcodeNormalizationParameterList) {
					parameter.setExperiment(experiment);
					subsetParameterDao.save(parameter);
				}
				experiment.setSubcodeParameters(subcodeNormalizationParameterList);
			}
            session.flush();
            session.clear();
			monitor.setProgress(0.6f);
			// Owning references on user-defined factors are set before saving so they point to
			// this parameter.
			for (final NormalizationParameter normalizationParameter : normalizationParameters) {
				normalizationParameter.setExperiment(experiment);
				final List<NormalizationFactor> userDefinedFactors = normalizationParameter.getUserDefinedFactors();
				for (final NormalizationFactor factor : userDefinedFactors) {
					factor.setNormalizationParameter(normalizationParameter);
				}
				normalizationDao.save(normalizationParameter);
			}
            session.flush();
            session.clear();
			monitor.setProgress(0.7f);
			// The parameter's ratio list is replaced with the current ratios before it is saved.
			if (ratioParameter != null) {
				ratioParameter.setExperiment(experiment);
				ratioParameter.getRatioDataList().clear();
				ratioParameter.getRatioDataList().addAll(ratioDataList);
				ratioParameterDao.save(ratioParameter);
			}
			monitor.setProgress(0.8f);
			// Conditions are saved in name order, ignoring case.
			Collections.sort(conditions, new Comparator<Condition>() {
				@Override
				public int compare(Condition o1, Condition o2) {
					return o1.getConditionName().compareToIgnoreCase(o2.getConditionName());
				}
			});

			for (Condition condition : conditions) {
				condition.setExperiment(experiment);
				conditionDao.save(condition);
				if (flashIndex++ > 20) {
					session.flush();
					session.clear();
					flashIndex = 0;
				}
			}
            monitor.setProgress(0.9f);
			Collections.sort(ratioDataList, new Comparator<RatioData>() {
				@Override
				public int compare(RatioData o1, RatioData o2) {
					return o1.getRatioName().compareToIgnoreCase(o2.getRatioName());
				}
			});

			for (RatioData ratioData : ratioDataList) {
				ratioData.setRatioParameter(ratioParameter);
				// A disabled ratio parameter saves all its ratios with the build flag off.
				if (!ratioParameter.isEnabled()) {
					ratioData.setBuildFlag(false); //set build flag false for ratio when ratio parameter is "Disable"
				}
				ratioDataDao.save(ratioData);
                session.flush();
                session.clear();
				if (flashIndex++ > 20) {
					session.flush();
					session.clear();
					flashIndex = 0;
				}
			}

            monitor.setProgress(0.95f);
            monitor.setMessage("Preparing Pipeline...");
			// PROBE_ANALYSIS is always run; CNV codesets add GENE_ANALYSIS, plus
			// GENE_RATIO_ANALYSIS when a ratio parameter is enabled.
			List<PipelineData> pipelines = new ArrayList<PipelineData>();
			pipelines.add(pipelineDao.findByProperty("code", "PROBE_ANALYSIS"));
                                   boolean isRatioEnable = false;
                                   for (RatioParameter ratioParameter : experiment.getRatioParameters()) {
                                      if (ratioParameter != null && ratioParameter.isEnabled())
                                          isRatioEnable = true;
                                   }
			if (!experiment.getCodeset().isEmpty() && experiment.getCodeset().get(0).getCodesetType() == CodesetType.CNV) {
                pipelines.add(pipelineDao.findByProperty("code", "GENE_ANALYSIS"));
                if (isRatioEnable)
                    pipelines.add(pipelineDao.findByProperty("code", "GENE_RATIO_ANALYSIS"));
            }
                           // A new experiment gets fresh pipeline runs; a saved one first loses
                           // its old runs, their algorithm runs and result files.
                           if (newOne) {
                               createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
                           } else {
                               List<PipelineRun> runs = (List) pipelineRunDao.listByProperty("experiment", experiment);
                               for (PipelineRun run : runs) {
                                   List<PipelineAlgorithmRun> algorithmRuns = run.getAlgorithms();
                                   for (PipelineAlgorithmRun algorithmRun : algorithmRuns) {
                                       if (!StringUtils.isBlank(algorithmRun.getFilePath()))
                                           new File(algorithmRun.getFilePath()).delete();
                                       pipelineAlgorithmRunDao.remove(algorithmRun);
                                   }
                                   pipelineRunDao.remove(run);
                               }
			pipelineRunDao.listByProperty("experiment", experiment);
                               createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
                           }
			monitor.setProgress(1);
			transaction.commit();
		} catch (RuntimeException e) {
			transaction.rollback();
			throw e;
		} finally {
			session.close();
		}
		if (monitor.isCancelled()) {
			return;
		}

		runAnalysis(monitor);
	}
	
	/**
	 * Rebuilds results without rewriting the design: removes the normalized data of a saved,
	 * non-merged experiment, replaces the pipeline runs, commits, then calls setCodeset to reload
	 * codeset data and key maps before running the analysis unless cancelled.
	 */
	public void build(final ProgressMonitor monitor) {
		final Session session = openSession();
		GenericDao<NormalizedData> normalizedDataGenericDao = new GenericDao<NormalizedData>(session, NormalizedData.class);
		GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<NormalizationFactorValue>(session, NormalizationFactorValue.class);
		GenericDao<PipelineData> pipelineDao = new GenericDao<PipelineData>(session, PipelineData.class);
		GenericDao<PipelineRun> pipelineRunDao = new GenericDao<PipelineRun>(session, PipelineRun.class);
		GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao = new GenericDao<PipelineAlgorithmRun>(session, PipelineAlgorithmRun.class);

		Transaction transaction = session.beginTransaction();
		if (experiment.isSaved() && !experiment.isMerged()) {
			monitor.setProgress(0.1f);
			monitor.setMessage("Remove old Experiment data...");
			List<NormalizedData> normalizedDatas = fetchNormalizedData(experiment);
			for (NormalizedData normalizedData : normalizedDatas) {
				tryToRemoveFile(normalizedData.getProbeLevelFilePath());
				tryToRemoveFile(normalizedData.getGeneLevelFilePath());
				Set<NormalizationFactorValue> normalizedDataFactorValues = normalizedData.getFactorValues();
				for (NormalizationFactorValue value : normalizedDataFactorValues) {
					normalizedFactorGenericDao.remove(value);
				}
				normalizedDataGenericDao.remove(normalizedData);
			}
			session.flush();
		}

		monitor.setProgress(0.95f);
		monitor.setMessage("Preparing Pipeline...");
		List<PipelineData> pipelines = new ArrayList<PipelineData>();
		pipelines.add(pipelineDao.findByProperty("code", "PROBE_ANALYSIS"));
		
		boolean isRatioEnable = false;
		for (RatioParameter ratioParameter : experiment.getRatioParameters()) {
			if (ratioParameter != null && ratioParameter.isEnabled())
				isRatioEnable = true;
		}
		if (!experiment.getCodeset().isEmpty() && experiment.getCodeset().get(0).getCodesetType() == CodesetType.CNV) {
			pipelines.add(pipelineDao.findByProperty("code", "GENE_ANALYSIS"));
			if (isRatioEnable)
				pipelines.add(pipelineDao.findByProperty("code", "GENE_RATIO_ANALYSIS"));
		}
		
		if (!experiment.isSaved()) {
			createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
		} else {
			List<PipelineRun> runs = (List) pipelineRunDao.listByProperty("experiment", experiment);
			for (PipelineRun run : runs) {
				List<PipelineAlgorithmRun> algorithmRuns = run.getAlgorithms();
				for (PipelineAlgorithmRun algorithmRun : algorithmRuns) {
					if (!StringUtils.isBlank(algorithmRun.getFilePath()))
						new File(algorithmRun.getFilePath()).delete();
					pipelineAlgorithmRunDao.remove(algorithmRun);
				}
				pipelineRunDao.remove(run);
			}
			pipelineRunDao.listByProperty("experiment", experiment);
			session.flush();
			createPipelineRuns(pipelines, pipelineRunDao, pipelineAlgorithmRunDao);
		}
		
		transaction.commit();
		session.close();
		
		if (monitor.isCancelled()) {
			return;
		}
		setCodeset(experiment.getCodeset());
		runAnalysis(monitor);
	}

        /**
         * All runs created together share one timestamp, and the list replaces the runs that
         * runAnalysis hands on.
         */
        private void createPipelineRuns(List<PipelineData> pipelines, GenericDao<PipelineRun> pipelineRunDao, GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao) {
            pipelineRuns.clear();
            Date now = new Date();
            for (PipelineData pipeline : pipelines) {
                pipelineRuns.add(createPipelineRun(pipeline, now, pipelineRunDao, pipelineAlgorithmRunDao));
            }
	}

        /**
         * Algorithm runs come from the pipeline's algorithms, and the run is saved before its
         * algorithm runs.
         */
        private PipelineRun createPipelineRun(PipelineData pipeline, Date date, GenericDao<PipelineRun> pipelineRunDao, GenericDao<PipelineAlgorithmRun> pipelineAlgorithmRunDao) {
            PipelineRun pipelineRun = new PipelineRun(pipeline, experiment, date);
            for (PipelineAlgorithm algorithm : pipeline.getAlgorithms()) {
                pipelineRun.addAlgorithm(algorithm);
            }
		pipelineRunDao.saveOrUpdate(pipelineRun);
            for (PipelineAlgorithmRun algorithmRun : pipelineRun.getAlgorithms()) {
                pipelineAlgorithmRunDao.save(algorithmRun);
		}
            return pipelineRun;
        }
        
	/**
	 * Makes one copy of each parameter per set, with records switched to that set's classes; two
	 * parameters and three sets give six parameters numbered 0 to 2.
	 */
	private void createNormalizationParametersForSets() {
		int numberOfSet = experiment.getSetCount();
		List<NormalizationParameter> newNormParameters = new ArrayList<NormalizationParameter>();
		for (NormalizationParameter parameter : normalizationParameters) {
			for (int i = 0; i < numberOfSet; i++) {
				List<CodesetRecord> actualRecordsForSet = getActualRecordsForSet(parameter.getCodesetRecords(), i + 1);
				NormalizationParameter newParameter = createParameterCopy(parameter, i, actualRecordsForSet);
				newNormParameters.add(newParameter);
			}
		}
		normalizationParameters.clear();
		normalizationParameters.addAll(newNormParameters);
	}	
	/**
	 * CONTENT parameters get records matched by order number; other types get an empty record list
	 * for every set.
	 */
	private void createNormalizationParametersForSets32() {
		int numberOfSet = experiment.getSetCount();
		List<NormalizationParameter> newNormParameters = new ArrayList<NormalizationParameter>();
		for (NormalizationParameter parameter : normalizationParameters) {
			for (int i = 0; i < numberOfSet; i++) {
				List<CodesetRecord> actualRecordsForSet = parameter.getNormalizationType() == NormalizationType.CONTENT ?
						getActualRecordsForSet32(parameter.getCodesetRecords()) : new LinkedList<CodesetRecord>();
				NormalizationParameter newParameter = createParameterCopy(parameter, i, actualRecordsForSet);
				newNormParameters.add(newParameter);
			}
		}
		normalizationParameters.clear();
		normalizationParameters.addAll(newNormParameters);
	}	
	
	/**
	 * Makes one copy per codeset with the codeset id as set number and the same records.
	 */
	private void createNormalizationParametersForCodesets() {
		List<Codeset> codesetList = experiment.getCodeset();
		List<NormalizationParameter> newNormParameters = new ArrayList<NormalizationParameter>();
		for (NormalizationParameter parameter : normalizationParameters) {
			for (Codeset codeset : codesetList) {
				NormalizationParameter newParameter = createParameterCopy(parameter, codeset.getId(), parameter.getCodesetRecords());
				newNormParameters.add(newParameter);
			}
		}
		normalizationParameters.clear();
		normalizationParameters.addAll(newNormParameters);
	}

	
	/**
	 * The record list is copied into a new ArrayList, and the index becomes the set number.
	 */
	private NormalizationParameter createParameterCopy(NormalizationParameter parameter, long index, List<CodesetRecord> actualRecordsForSet) {
		NormalizationParameter newParameter = new NormalizationParameter();
		newParameter.setCodesetRecords(new ArrayList<CodesetRecord>(actualRecordsForSet));
		newParameter.setEnabled(parameter.isEnabled());
		newParameter.setExperiment(parameter.getExperiment());
		newParameter.setHousekeepingGenesOption(parameter.getHousekeepingGenesOption());
		newParameter.setMeanType(parameter.getMeanType());
		newParameter.setNormalizationType(parameter.getNormalizationType());
		newParameter.setNormRangeMax(parameter.getNormRangeMax());
		newParameter.setNormRangeMin(parameter.getNormRangeMin());
		newParameter.setRemoveNotInRangeFlag(parameter.isRemoveNotInRangeFlag());
		newParameter.setScalingAvgBrightness(parameter.getScalingAvgBrightness());
		newParameter.setSetNumber(index);
		newParameter.setUseScaling(parameter.getUseScaling());
		return newParameter;
	}

	/**
	 * Maps each common record to the first codeset's record with class name plus set number and
	 * the same gene name; "positive" and "negative" keep their class name. For set 2, a record of
	 * class "Endogenous" maps to class "Endogenous2". Matches are cached, a later match overwrites
	 * an earlier one, and a missing match throws.
	 */
	private List<CodesetRecord> getActualRecordsForSet(List<CodesetRecord> commonRecords, int setNumber) {
		List<CodesetRecord> result = new ArrayList<CodesetRecord>();

		List<CodesetRecord> allRecords = experiment.getCodeset().get(0).getRecords();
		for (CodesetRecord codesetRecord : commonRecords) {
			String name = codesetRecord.getCodeClass().getName();
			if (!(name.equalsIgnoreCase("positive") || name.equalsIgnoreCase("negative"))) {
				name = name + setNumber;
			}
			String geneName = codesetRecord.getGeneName();
			String key = name + geneName;
			CodesetRecord actualRecord = classAndGeneNameToRecord.get(key);
			if (actualRecord == null) {
				for (CodesetRecord record : allRecords) {
					String name1 = record.getCodeClass().getName();
					String geneName1 = record.getGeneName();
					if (name.equals(name1) &&  geneName.equals(geneName1)) {
						actualRecord = record;
						classAndGeneNameToRecord.put(key, record);
					}
				}
			}
			if (actualRecord == null) {
				throw new RuntimeException("Can not find record with geneName: '" + geneName + "' and class: '" + name + "'");
			} else {
				result.add(actualRecord);
			}
		}
		return result;
	}
		
	/**
	 * Every first-codeset record with the same order number is added, so one common record can
	 * give several.
	 */
	private List<CodesetRecord> getActualRecordsForSet32(List<CodesetRecord> commonRecords) {
		List<CodesetRecord> result = new ArrayList<CodesetRecord>();

		List<CodesetRecord> allRecords = experiment.getCodeset().get(0).getRecords();
		for (CodesetRecord codesetRecord : commonRecords) {
			for (CodesetRecord record : allRecords) {
				if (record.getOrderNumber() == codesetRecord.getOrderNumber()) {
					result.add(record);
				}
			}
		}
		return result;
	}
	
	/**
	 * Null names are ignored; a file that cannot be deleted now is scheduled for deletion when the
	 * JVM exits.
	 */
	private void tryToRemoveFile(String fileName) {
		if (fileName != null) {
			File file = new File(fileName);
			if (file.exists() && !file.delete()) {
				file.deleteOnExit();
			}
		}
	}
	
	/**
	 * Fills the experiment's control maps and then runs the pipeline runs through
	 * ExperimentAnalysisPerformer.
	 */
	private void runAnalysis(final ProgressMonitor monitor) {
		monitor.setProgress(0);
		monitor.setMessage("Prepare Experiment");
		prepareExperiment();
		ExperimentAnalysisPerformer performer = new ExperimentAnalysisPerformer(experiment, pipelineRuns, getSessionProvider(), monitor);
		performer.invoke();
	}
	
	/**
	 * Stores housekeeping, positive, endogenous, invariant and negative records per set index; for
	 * miRNA, key 1 of the endogenous map also gets the set 1 records.
	 */
	private void prepareExperiment() {
        int numberOfSets = experiment.getNumberOfSets();
        for (int i = 0; i < numberOfSets; i++) {
            experiment.getHousekeepingMap().put(i, getHousekeepingControls(i));

            experiment.getPositiveMap().put(i, getPositiveControls(i));

            experiment.getEndogenousMap().put(i, getEndogenous(i));

            experiment.getInvariantMap().put(i, getInvariantControls(i));

            experiment.getNegativeMap().put(i, getNegControls(i));

        }
        if (experiment.getCodesetType() == CodesetType.miRNA) {
            experiment.getEndogenousMap().put(1, getEndogenous(1));       
        }
	}

	/**
	 * With several codesets, only records whose class and gene key is a common row are kept; the
	 * list from the superclass is changed in place and filled with statistics.
	 */
	protected List<CodesetRecord> getRecordsByName(Experiment experiment, String className, int setIndex) {
		List<CodesetRecord> codesetRecords = super.getRecordsByName(experiment, className, setIndex);
		List<Codeset> codesets = experiment.getCodeset();
		Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
		//return only common crossRLF records:
		if (codesets.size() > 1) {
			List<CodesetRecord> commonRecords = new ArrayList<CodesetRecord>();
			for (CodesetRecord record : codesetRecords) {
				Probe probe = record.getProbe();
				String geneName = probe.getGeneNameByCodesets(codesetArray);
				String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + geneName;
				if (classAndGeneNameToIndexMap.containsKey(uniqueName))	 {
					commonRecords.add(record);
				}
			}
			codesetRecords.clear();
			codesetRecords.addAll(commonRecords);
		}
		
		return populateRecordsCommonWithAverageValues(codesetRecords);
	}
	
	/**
	 * Sets each record's statistics to the mean over codesets of its row's values; for two
	 * codesets with averages 100 and 50 the record gets 75. Records without a row keep their
	 * values, and the statistic arrays must already be filled.
	 */
	private List<CodesetRecord> populateRecordsCommonWithAverageValues(List<CodesetRecord> records) {
		List<Codeset> codesets = getCodeset();
		Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
		
		for (CodesetRecord record : records) {
			String geneName = record.hasProbe() ? record.getProbe().getGeneNameByCodesets(codesetArray) : record.getGeneName();
			String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + geneName;
			Integer index = classAndGeneNameToIndexMap.get(uniqueName);
			if (index != null) {
				float commonAverageValue = 0;
				float commonStdValue = 0;
				float commonCvValue = 0;
				for (int i = 0; i < codesets.size(); i++) {
					int size = codesets.size();
					commonAverageValue += (averageValues[index][i] / size);
					commonStdValue += (stdValues[index][i] / size);
					commonCvValue += (cvValues[index][i] / size);
				}
				record.setAverageCount(commonAverageValue);
				record.setStandardDeviation(commonStdValue);
				record.setCv(commonCvValue);
			}
		}
		return records;
		
	}
	
	/**
	 * Unlike the averaged variant, each codeset's records get that codeset's own column of the
	 * statistic arrays.
	 */
	private void populateRecords() {

		if (experimentLanes.size() > 0) {
			List<Codeset> codesets = getCodeset();
			Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
			for (int codesetIndex = 0; codesetIndex < codesets.size(); codesetIndex++) {
				for (CodesetRecord record : codesets.get(codesetIndex).getRecords()) {
					String geneName = record.hasProbe() ? record.getProbe().getGeneNameByCodesets(codesetArray) : record.getGeneName();
					String uniqueName = record.getCodeClass().getNameWithoutSetNumber() + geneName;
					if (classAndGeneNameToIndexMap.containsKey(uniqueName)) {
						Integer index = classAndGeneNameToIndexMap.get(uniqueName);
						record.setAverageCount(averageValues[index][codesetIndex]);
						record.setStandardDeviation(stdValues[index][codesetIndex]);
						record.setCv(cvValues[index][codesetIndex]);
					}
				}
			}
		}
	}
	
	/**
	 * Binds the experiment's codeset list to the query's "codeset" parameter.
	 */
	private class CodesetQueryCustomizer implements QueryCustomizer {

		public void setParameters(Query query) {
			query.setParameterList("codeset", experiment.getCodeset());
		}
		
	}
	
	/**
	 * Orders records by average count, highest first; equal counts compare as 0.
	 */
	private class AverageCountsComparator implements Comparator<CodesetRecord> {

		@Override
		public int compare(CodesetRecord o1, CodesetRecord o2) {
			int result = 0;
			double doubleResult = o1.getAverageCount() - o2.getAverageCount();
			if (doubleResult > 0) {
				result = -1;
			} else if (doubleResult < 0) {
				result = 1;
			}
			return result;
		}
	}

    /**
     * For each set, stores the CONTENT parameter's housekeeping option and class and gene keys in
     * the preferences under the concatenated codeset names plus the set index;
     * getNormalizationParameters reads the same key back.
     */
    public void saveSelectedGenes(Preferences preferences) {
        for (int setIndex = 0; setIndex < getNumberOfSets(); setIndex++) {
            NormalizationParameter parameterCustom = getNormalizationParameters(NormalizationType.CONTENT, setIndex, preferences);
            List<String> classAndGeneNames = new ArrayList<String>();
            List<CodesetRecord> codesetRecords = parameterCustom.getCodesetRecords();
            for (CodesetRecord codesetRecord : codesetRecords) {
                String uniqueName = codesetRecord.getCodeClass().getNameWithoutSetNumber() + codesetRecord.getGeneName();
                classAndGeneNames.add(uniqueName);
            }
            SelectedGenes selectedGenes = new SelectedGenes(parameterCustom.getHousekeepingGenesOption(), classAndGeneNames);
            PreferencesUtil.put(preferences, getCodesetNames()  + setIndex, selectedGenes);
        }
    }
    
    /**
     * Returns the existing parameter of this type and set, or builds defaults and appends them, so
     * the next call returns the same object.
     */
    public NormalizationParameter getNormalizationParameters(NormalizationType type, long setIndex, Preferences preferences) {
        List<NormalizationParameter> normalizationParameters = getNormalizationParameters();
        for (NormalizationParameter parameter : normalizationParameters) {
            if (parameter.getNormalizationType() == type && parameter.getSetNumber() == setIndex) {
                return parameter;
            }
        }
        NormalizationParameter parameter = new NormalizationParameter();
        parameter.setNormalizationType(type);
        parameter.setSetNumber(setIndex);
        CodesetType codesetType = experiment.getCodesetType();
        // Positive controls default to a 0.3 to 3.0 range; they are disabled for CNV and miRNA.
        if (type == NormalizationType.POSITIVE) {
        	parameter.getCodesetRecords().clear();
        	parameter.getCodesetRecords().addAll(getPositiveControls(setIndex));
        	parameter.setNormRangeMin(0.3);
        	parameter.setNormRangeMax(3.0);
        	Codeset codeset = getCodeset().get(0);
        	if (codeset.isMultiplexed32Flag()) {
				// For 32-set codesets only positive controls whose gene names are in the stored
				// selection stay; without a stored selection none stay.
				Object o = PreferencesUtil.get(preferences, "Plex32" + codeset.getCodesetName() + "selected_pos_controls");
				Set<String> selection = new HashSet<String>();
				if (o != null) {
					selection.addAll((Set<String>) o);
				}
				List<CodesetRecord> codesetRecords = new LinkedList<CodesetRecord>(parameter.getCodesetRecords());
				parameter.getCodesetRecords().clear();
				for (CodesetRecord record : codesetRecords) {
					if (selection.contains(record.getGeneName())) {
						parameter.getCodesetRecords().add(record);
					}
				}
			}
            if (!codeset.isMultiplexed32Flag())
            	if ((codesetType == CodesetType.GX || codesetType == CodesetType.Other || (codesetType == CodesetType.miRGE && setIndex == 0))) {
            		parameter.setMeanType(MeanType.GeometricMean);
            	}
            if (codesetType == CodesetType.CNV ||
                    codesetType == CodesetType.miRNA) {
                parameter.setEnabled(false);
            }
        } else if (type == NormalizationType.CONTENT) {
            // With a stored selection, the normalization candidates whose class and gene key is in
            // it are kept in candidate order, and copyOf trims the unused array slots.
            SelectedGenes selectedGenes = (SelectedGenes)PreferencesUtil.get(preferences, getCodesetNames() + setIndex);
            parameter.getCodesetRecords().clear();
            if (selectedGenes != null) {
                parameter.setHousekeepingGenesOption(selectedGenes.getHousekeepingGenesOption());
                List<String> classAndGeneNames = selectedGenes.getClassAndGeneNames();
                CodesetRecord[] customRecords = new CodesetRecord[classAndGeneNames.size()];
                List<CodesetRecord> recordsForNormalization = getRecordsForNormalization((int)setIndex);
                int index = 0;
                for (CodesetRecord codesetRecord : recordsForNormalization) {
                    String uniqueName = codesetRecord.getCodeClass().getNameWithoutSetNumber() + codesetRecord.getGeneName();
                    if (classAndGeneNames.contains(uniqueName)) {
                        customRecords[index++] = codesetRecord;
                    }
                }
                parameter.getCodesetRecords().addAll(Arrays.asList(Arrays.copyOf(customRecords, index)));
            } else {
            	parameter.getCodesetRecords().addAll(getDefaultSelectedControls((int)setIndex));
                if (codesetType == CodesetType.miRNA) {
                    parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Top100);
						} else if (codesetType == CodesetType.Other) {
							parameter.setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption.Housekeeping);
                    }
            }
            // Content normalization defaults to a 0.1 to 10.0 range and is disabled for miRGE set
            // 1.
            parameter.setNormRangeMin(0.1);
            parameter.setNormRangeMax(10.0);
            if (codesetType == CodesetType.miRGE && setIndex == 1) {
            	parameter.setEnabled(false);
            }
            if (codesetType == CodesetType.GX || codesetType == CodesetType.Protein || codesetType == CodesetType.GeneProtein) {
            	parameter.setMeanType(MeanType.GeometricMean);
            }
        } 

				// Applies to every parameter type, so miRNA and miRGE set 1 always default to the
				// geometric mean.
				if (codesetType == CodesetType.miRNA || (codesetType == CodesetType.miRGE && setIndex == 1)) {
					parameter.setMeanType(MeanType.GeometricMean);
				}

        // The list is built before setNormalizationParameters clears the field, so existing
        // parameters are kept.
        List<NormalizationParameter> parameters = new ArrayList<NormalizationParameter>(normalizationParameters);
        parameters.add(parameter);
        setNormalizationParameters(parameters);
        return parameter;
    }

    /**
     * Names are joined without a separator; codesets "A" and "B" give "AB", so set 0 is stored
     * under "AB0".
     */
    private String getCodesetNames() {
        List<Codeset> codeset = getCodeset();
        StringBuilder sb = new StringBuilder();
        for (Codeset nameProvider : codeset) {
            sb.append(nameProvider.getCodesetName());
        }
        return sb.toString();
    }

	@Override
	public int getBaseSubcode() {
		return baseSubcode;
	}

	@Override
	public void setBaseSubcode(int baseSubcode) {
		this.baseSubcode = baseSubcode;
	}

	/**
	 * Multiplexed experiments select lanes by set index; otherwise the index is the codeset
	 * position, taken from the cached map or found by scanning the lanes.
	 */
	@Override
	public List<LaneSample> getSubcodeSamples(int subcodeIndex) {
		List<LaneSample> result = new ArrayList<LaneSample>();
		if (experiment.isMultiplexed()) {
			for (LaneSample sample : experimentLanes) {
				if (sample.getCodesetSample().getSetIndex() == subcodeIndex) {
					result.add(sample);
				}
			}
		} else {
			Codeset codeset = experiment.getCodeset().get(subcodeIndex);
			List<LaneSample> codesetSamples = laneSamplesToCodeset.get(codeset);
			if (codesetSamples != null) {
				result.addAll(codesetSamples);
			} else {
				for (LaneSample sample : experimentLanes) {
					if (sample.getCodesetSample().getCodeset().equals(codeset)) {
						result.add(sample);
					}
				}
			}
		}
		return result;
	}

	@Override
	public List<LaneSample> getReferenceSamples(int subcodeIndex) {
		// Returns the stored list itself; referenceSamples is set by setCodeset or by loading an
		// experiment with more than one lane.
		return referenceSamples[subcodeIndex];
	}

	@Override
	public void setReferenceSamples(int subcodeIndex, List<LaneSample> samples) {
		referenceSamples[subcodeIndex] = samples;
	}

	@Override
	public List<SubcodeNormalizationParameter> getSubsetParameters() {
		return experiment.getSubcodeParameters();
	}

	public Boolean isEnableSubcodeParameter() {
		return enableSubcodeParameter;
	}

	public void setEnableSubcodeParameter(Boolean enableSubcodeParameter) {
		this.enableSubcodeParameter = enableSubcodeParameter;
	}
	
	/**
	 * For each row, averages the reference lanes' counts per reference group; a row with any
	 * average below the threshold is reported when its class contains Endogenous or Housekeeping.
	 * Rows are the common records or the first lane's records and must match defaultData. For
	 * example, groups of lanes with counts 4 and 6, and 20, give [5, 20], which is low for a
	 * threshold of 10.
	 */
	public ExpressedGenesContainer getExpressedGenesContainer(float threshold) {
		long startTime = System.currentTimeMillis();
		List<String> lowCountGeneNames = new ArrayList<String>();
		SortedMap<String, List<Float>> genesMap = new TreeMap<String, List<Float>>();
		List<CodesetRecord> codesetRecords;
		if (experiment.isCrossRLF()) {
			codesetRecords = crossRLFRecords;
		} else {
			codesetRecords = experimentLanes.get(0).getCodesetSample().getCodesetRecords();
		}
		int[][] matrix = defaultData;
		for (int i = 0; i < codesetRecords.size(); i++) {
			boolean isRowWithLowCount = false;
			List<Float> values = new ArrayList<Float>();
			for (List<LaneSample> referenceLaneSamples : referenceSamples) {
				float sum = 0;
				for (LaneSample laneSample : referenceLaneSamples) {
					// A lane's column in defaultData is its position in experimentLanes.
					int columnIndex = experimentLanes.indexOf(laneSample);
					sum += matrix[i][columnIndex];
				}
				float average = sum / referenceLaneSamples.size();
				values.add(average);
				if (average < threshold) {
					isRowWithLowCount = true;
				}
			}
			
			if (isRowWithLowCount) {
				CodesetRecord codesetRecord = codesetRecords.get(i);
				String className = codesetRecord.getCodeClass().getName();
				List<Codeset> codesets = experiment.getCodeset();
				Codeset[] codesetArray = codesets.toArray(new Codeset[codesets.size()]);
				if (className.contains("Endogenous") || className.contains("Housekeeping")) {
					String geneName = codesetRecord.hasProbe() ? codesetRecord.getProbe().getGeneNameByCodesets(codesetArray) : codesetRecord.getGeneName();
					// Genes are kept sorted by name, and a repeated gene name keeps the last row's
					// values.
					genesMap.put(geneName, values);
				}
			}

		}
		
		// One row per reported gene in name order and one column per reference group.
		float[][] result = new float[genesMap.keySet().size()][referenceSamples.length];
		int rowIndex = 0;
		for (String key : genesMap.keySet()) {
			lowCountGeneNames.add(key);
			int columnIndex = 0;
			for (Float value : genesMap.get(key)) {
				result[rowIndex][columnIndex] = value;
				columnIndex++;
			}
			rowIndex++;
		}
		long endTime = System.currentTimeMillis();
		logger.info("---Time--- Prepare ExpressedGenesContainer: " + (endTime - startTime) + "ms");
		return new ExpressedGenesContainer(getNameSample(), lowCountGeneNames, result);
	}

	/**
	 * Column labels are "Set 1" up to the set count for multiplexed experiments and codeset names
	 * for cross-codeset experiments.
	 */
	private List<String> getNameSample() {
		List<String> result = new ArrayList<String>();
		if (experiment.isMultiplexed()) {
			for (int i = 1; i <= experiment.getSetCount() ; i++) {
				result.add("Set " + i);
			}
		}
		if (experiment.isCrossRLF()) {
			for (Codeset codeset : experiment.getCodeset()) {
				result.add(codeset.getCodesetName());
			}
		}
		return result;
	}

}
