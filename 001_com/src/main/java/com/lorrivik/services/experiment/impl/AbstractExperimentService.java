package com.lorrivik.services.experiment.impl;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.SubcodeNormalizationParameter;
import com.lorrivik.model.entity.pipeline.PipelineRun;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Base class for application services. 
 * 
 */
abstract class AbstractExperimentService extends AbstractService {

	/**
	 * Record class names used by the normalization logic.
	 */
	private static final String HOUSEKEEPING = "housekeeping";
	private static final String INVARIANT = "invariant";
	private static final String ENDOGENOUS = "endogenous";
	private static final String POSITIVE = "positive";
	private static final String NEGATIVE = "negative";
	private static final String SPIKEIN = "spikein";
	private static final String LIGATION = "ligation";
	private static final String PROTEIN = "protein";
	private static final String PROTEIN_NEG = "protein_neg";
	private static final String PROTEIN_CELL_NORM = "protein_cell_norm";

	/**
	 * Constructor with session factory instance passing.
	 * 
	 * @param sessionProvider
	 *            session factory for hibernate usage
	 */
	protected AbstractExperimentService(SessionProvider sessionProvider) {
		super(sessionProvider);
	}

	/**
	 * Returns number of sets for experiment
	 * 
	 * @param experiment
	 *            experiment to calculate number of sets
	 * @return 1 for a merged experiment, otherwise the set count of the
	 *         first Codeset of the experiment
	 */
	public int getNumberOfSets(Experiment experiment) {
		// A merged experiment is treated as a single set. Otherwise the first codeset's set count
		// is used, which requires at least one codeset.
		if (experiment.isMerged()) {
			return 1;
		} else {
			return experiment.getCodeset().get(0).getSetCount();
		}
	}

	/**
	 * The method that warm up experiment for future usage.
	 * 
	 * @param experiment
	 *            experiment to be populated
	 */
	@SuppressWarnings("unchecked")
	public void populateExperiment(Experiment experiment) {
		Session session = openSession();
		try {
			// Reattach the possibly detached experiment to this new session so that its lazy
			// collections can be loaded below.
			session.refresh(experiment);

			// Each getter call here forces a lazy association to load while the session is open.
			// Callers can then walk these graphs after the session is closed.
			for (Codeset codeset : experiment.getCodeset()) {

				// populate LaneSample
				for (LaneSample laneSample : codeset.getLaneSamples()) {
					// The result of these calls is not used; each call is made only so the
					// association gets initialized.
					laneSample.getId();
					laneSample.getCodesetSample().getSetIndex();
					laneSample.getCodesetSample().getCodeset().getCodesetName();
					Iterator<CodesetRecord> iterator = laneSample
							.getCodesetSample().getCodesetRecords().iterator();
					while (iterator.hasNext()) {
						CodesetRecord next = iterator.next();
						next.getId();
					}
					// The codeset's full record list is loaded again for every lane sample. The
					// result is the same each time, so doing it once per codeset would give the
					// same graph.
					iterator = codeset.getRecords().iterator();
					while (iterator.hasNext()) {
						CodesetRecord next = iterator.next();
						next.getId();
					}
				}

			}

			// populate Condition
			for (Condition condition : experiment.getConditions()) {
				for (LaneSample laneSample : condition.getLanes()) {
					laneSample.getId();
				}
			}

			// populate CodesetRecord
			for (BackgroundParameter backgroundParameter : experiment
					.getBackgroundParameters()) {
				for (CodesetRecord codesetRecord : backgroundParameter
						.getCodesetRecords()) {
					for (CodesetRecord codesetRecord2 : codesetRecord
							.getProbe().getRecords()) {
						codesetRecord2.getId();
					}
				}
				for (Lane lane : backgroundParameter.getLanes()) {
					lane.getId();
				}
			}

			// populate NormalizationParameter
			for (NormalizationParameter normalizationParameter : experiment
					.getNormalizationParameters()) {
				for (CodesetRecord codesetRecord : normalizationParameter
						.getCodesetRecords()) {
					for (CodesetRecord codesetRecord2 : codesetRecord
							.getProbe().getRecords()) {
						codesetRecord2.getId();
					}
				}
			}

			// populate SubcodeNormalizationParameter
			for (SubcodeNormalizationParameter subcodeNormalizationParameter : experiment
					.getSubcodeParameters()) {
				for (LaneSample laneSample : subcodeNormalizationParameter
						.getLanes()) {
					laneSample.getId();
				}
			}

			// populate RatioParameter
			for (RatioParameter ratioParameter : experiment
					.getRatioParameters()) {
				for (LaneSample laneSample : ratioParameter.getLanes()) {
					laneSample.getId();
				}
			}
		} finally {
			session.close();
		}
	}

	/**
	 * The method that collects the distinct LaneSamples of all conditions of
	 * the experiment, sorted by RCC file name.
	 * 
	 * @param experiment
	 *            experiment whose lane samples are collected
	 */
	public List<LaneSample> fetchExperimentRawData(final Experiment experiment) {
		List<LaneSample> result = new ArrayList<LaneSample>();

		for (Condition condition : experiment.getConditions()) {
			for (LaneSample laneSample : condition.getLanes()) {
				// The same lane sample can belong to several conditions. It is kept only once, at
				// its first position, before sorting.
				if (!result.contains(laneSample)) {
					result.add(laneSample);
				}
				laneSample.getId();
			}
		}
		// Sorting by RCC file name gives a stable column order across calls. Two lanes with equal
		// file names keep their collection order, because Collections.sort is stable.
		Collections.sort(result, new Comparator<LaneSample>() {
			public int compare(LaneSample o1, LaneSample o2) {
				return o1.getLane().getRccFileName()
						.compareTo(o2.getLane().getRccFileName());
			}
		});

		return result;
	}

	/**
	 * The method that fetch all data from NormalizedData table
	 * 
	 * @param experiment
	 *            experiment whose data is fetched
	 */
	@SuppressWarnings("unchecked")
	public List<NormalizedData> fetchNormalizedData(Experiment experiment) {
		Session session = openSession();

		List<NormalizedData> result = null;
		try {
			// DISTINCT_ROOT_ENTITY removes the duplicate roots that joined collections can
			// produce, so each NormalizedData appears once.
			Criteria criteria = session.createCriteria(NormalizedData.class)
					.setResultTransformer(
							Criteria.DISTINCT_ROOT_ENTITY);
			criteria.add(Restrictions.eq("experiment", experiment));
			
			result = criteria.list();
			// This must run before the session is closed in the finally block, or the experiment's
			// codesets could not be loaded later.
			preloadCodeset(result);
		} finally {
			session.close();
		}
		return result;
	}

	private void preloadCodeset(List<NormalizedData> result) {
		for (NormalizedData data : result) {
			for (Codeset codeset : data.getExperiment().getCodeset()) {
				codeset.getId();
			}
		}
	}

	/**
	 * The method that fetch all data from CombinedData table
	 * 
	 * @param experiment
	 *            experiment whose data is fetched
	 */
	@SuppressWarnings("unchecked")
	public List<CombinedData> fetchCombinedData(Experiment experiment) {
		Session session = openSession();
		List<CombinedData> result = null;
		try {
			Criteria criteria = session.createCriteria(CombinedData.class).setResultTransformer(
					Criteria.DISTINCT_ROOT_ENTITY);
			criteria.add(Restrictions.eq("experiment", experiment));
			
			result = criteria.list();
		} finally {
			session.close();
		}
		return result;
	}

	/**
	 * The method that fetch all data from RatioData table.
	 * 
	 * @param experiment
	 *            experiment whose data is fetched
	 */
	@SuppressWarnings("unchecked")
	public List<RatioData> fetchRatioData(Experiment experiment) {
		Session session = openSession();
		List<RatioData> result = null;
		try {
			Criteria criteria = session.createCriteria(RatioData.class).setResultTransformer(
					Criteria.DISTINCT_ROOT_ENTITY);
			criteria.add(Restrictions.eq("experiment", experiment));
			result = criteria.list();
		} finally {
			session.close();
		}
		return result;
	}

	protected List<BackgroundParameter> fetchBgParameters(Experiment experiment) {
		return selectList("findBGParameterByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<NormalizationParameter> fetchNormParameters(
			Experiment experiment) {
		return selectList("findNormParametersByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<SubcodeNormalizationParameter> fetchSubsetParameters(
			Experiment experiment) {
		return selectList("findSubsetParametersByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<Condition> fetchConditions(Experiment experiment) {
		return selectList("findConditionsByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<Factor> fetchFactors(Experiment experiment) {
		return selectList("findFactorsByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<RatioParameter> fetchRatioParameters(Experiment experiment) {
		return selectList("findRatioParameterByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<RatioData> fetchBuiltRatioData(Experiment experiment) {
		return selectList("findBuiltRatioDataByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<Analysis> fetchAnalyzesData(Experiment experiment) {
		return selectList("findAnalyzesByExperiment",
				new ExperimentQueryCustomizer(experiment));
	}

	protected List<PipelineRun> fetchPipelineRuns(Experiment experiment) {
		return selectList("findPipelineRuns",
				new ExperimentQueryCustomizer(experiment));
	}


	// ////////////////////////////////////////////////////////////////////////////
	// methods for normalization logic
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * This method returns all 'housekeeping' records of Codeset with given
	 * index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'housekeeping'.
	 */
	protected List<CodesetRecord> getHousekeepingControls(
			final Experiment experiment, final int index) {
		return getRecordsByName(experiment, HOUSEKEEPING, index);
	}

	/**
	 * This method returns all 'invariant' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'invariant'.
	 */
	protected List<CodesetRecord> getInvariantControls(
			final Experiment experiment, final int index) {
		return getRecordsByName(experiment, INVARIANT, index);
	}

	/**
	 * This method returns all 'endogenous' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'endogenous'.
	 */
	protected List<CodesetRecord> getEndogenous(final Experiment experiment,
			final int index) {
		return getRecordsByName(experiment, ENDOGENOUS, index);
	}

	/**
	 * This method returns all 'spikein' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'spikein'.
	 */
	protected List<CodesetRecord> getSpikeIn(final Experiment experiment,
			final int index) {
		return getRecordsByName(experiment, SPIKEIN, index);
	}

	/**
	 * This method returns all 'ligation' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'ligation'.
	 */
	protected List<CodesetRecord> getLigation(final Experiment experiment,
			final int index) {
		return getRecordsByName(experiment, LIGATION, index);
	}

	/**
	 * This method returns all 'protein' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'protein'.
	 */
	protected List<CodesetRecord> getProtein(final Experiment experiment,
			final int index) {
		return getRecordsByName(experiment, PROTEIN, index);
	}

	/**
	 * This method returns all 'protein_neg' records of Codeset with given
	 * index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'protein_neg'.
	 */
	protected List<CodesetRecord> getProteinNegative(
			final Experiment experiment, final int index) {
		return getRecordsByName(experiment, PROTEIN_NEG, index);
	}

	/**
	 * This method returns all 'protein_cell_norm' records of Codeset with given
	 * index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'protein_cell_norm'.
	 */
	protected List<CodesetRecord> getProteinCellNorm(
			final Experiment experiment, final int index) {
		return getRecordsByName(experiment, PROTEIN_CELL_NORM, index);
	}

	/**
	 * This method returns all 'negative' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'negative'.
	 */
	protected List<CodesetRecord> getNegControls(final Experiment experiment,
			final int index) {
		return getRecordsByName(experiment, NEGATIVE, index);
	}

	/**
	 * This method returns all 'positive' records of Codeset with given index.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param index
	 *            of CodesetSample for Codeset.
	 * @return list of CodesetRecord entities of type 'positive'.
	 */
	protected List<CodesetRecord> getPositiveControls(
			final Experiment experiment, final int index) {
		return getRecordsByName(experiment, POSITIVE, index);
	}

	/**
	 * This method returns all CodesetRecord entities for specified Experiment,
	 * which type is equals to className.
	 * 
	 * @param experiment
	 *            specified experiment.
	 * @param className
	 *            record class name without set suffix.
	 * @param setIndex
	 *            zero-based set index.
	 * @return list of matching CodesetRecord entities.
	 */
	protected List<CodesetRecord> getRecordsByName(
			final Experiment experiment, final String className,
			final int setIndex) {
		List<CodesetRecord> records;
		CodesetType codesetType = experiment.getCodesetType();

		// Other, miRGE and GeneProtein codesets fall back to the plain class
		// name for any set; others only for the first set
		if (codesetType == CodesetType.Other || codesetType == CodesetType.miRGE
				|| codesetType == CodesetType.GeneProtein) {
			// Set suffixes are one-based while setIndex is zero-based. For example, setIndex 0
			// with "positive" queries "positive1", and setIndex 2 queries "positive3".
			records = selectList(
					"findRecordByCodesetAndClassName",
					new CodesetAndClassNameQueryCustomizer(experiment,
							className + (setIndex + 1)));
			// For these codeset types the unsuffixed name is tried for any set when no suffixed
			// records exist, so every set can share the same records.
			if (records.size() == 0) {
				records = selectList("findRecordByCodesetAndClassName",
						new CodesetAndClassNameQueryCustomizer(experiment,
								className));
			}
		} else {
			records = selectList("findRecordByCodesetAndClassName",
					new CodesetAndClassNameQueryCustomizer(experiment, className
							+ (setIndex + 1)));
			// For other codeset types the unsuffixed name stands in only for the first set. For
			// later sets the result may stay empty.
			if (records.size() == 0 && setIndex == 0) {
				records = selectList("findRecordByCodesetAndClassName",
						new CodesetAndClassNameQueryCustomizer(experiment,
								className));
			}
		}

		// The records come from selectList's session. Refreshing them in a fresh session lets each
		// probe's record list load before that session closes.
		Session session = ServiceFactory.getInstance().openSession();
		for (CodesetRecord codesetRecord : records) {
			session.refresh(codesetRecord);
			for (CodesetRecord codesetRecord2 : codesetRecord.getProbe()
					.getRecords()) {
				codesetRecord2.getId();
			}
		}
		session.close();

		return records;
	}

	/**
	 * 
	 * @param rawDataCube
	 * @param ctrlCodesetRecords
	 * @return List of rows info data for calculated statistics
	 */
	protected static List<RowAnnotation> calculateStatistic(
			final DataCube rawDataCube,
			final List<CodesetRecord> ctrlCodesetRecords,
			final List<LaneSample> laneSamples) {
		// The cube's ROW_TYPE attribute decides the kind of row id. Rows are keyed either by
		// codeset record id or by probe id, so the ids collected below must be of the same kind.
		RowType rowType = RowType.getEnum(rawDataCube.getAttributes()
				.get(DataCubeAttribute.ROW_TYPE.toString()).toString());
		/* Getting rows IDs for trim DataCube operation */
		ArrayLongList rowIDs = new ArrayLongList();
		for (CodesetRecord codesetRecord : ctrlCodesetRecords) {
			if (rowType == RowType.CODESET_RECORD) {
				rowIDs.add(codesetRecord.getId());
			} else {
				rowIDs.add(codesetRecord.getProbe().getId());
			}
		}
		/*
		 * Creating Map of codeset ID to lane sample IDs in order to track
		 * samples linked to a specific codeset
		 */
		Map<Long, List<Long>> codesetIDToLaneSampleIDsMap = new HashMap<Long, List<Long>>();
		for (LaneSample laneSample : laneSamples) {
			/*
			 * nCartridgeSample should not be empty and control record should be
			 * not positive/negative
			 */
			CodesetSamplePattern nCartridgeSample = laneSample
					.getCodesetSample();
			// Lanes with no codeset sample share the null key, which HashMap permits. When the
			// first control row is a Positive or Negative control, every lane shares that key, and
			// one statistics pass covers all lanes together.
			if (nCartridgeSample == null
					|| isSpecialControl(rowIDs, rawDataCube)) {
				if (codesetIDToLaneSampleIDsMap.get(null) == null) {
					codesetIDToLaneSampleIDsMap.put(null, new ArrayLongList());
				}
				codesetIDToLaneSampleIDsMap.get(null)
						.add(laneSample.getId());
			} else {
				long codesetId = nCartridgeSample.getCodeset().getId();
				if (codesetIDToLaneSampleIDsMap.get(codesetId) == null) {
					codesetIDToLaneSampleIDsMap.put(codesetId,
							new ArrayLongList());
				}
				codesetIDToLaneSampleIDsMap.get(codesetId).add(
						laneSample.getId());
			}
		}
		List<RowAnnotation> rowsInfos = new ArrayList<RowAnnotation>();
		// One statistics pass runs per codeset group. The same control row therefore yields one
		// RowAnnotation per group, each computed over only that group's lanes.
		for (Long codesetID : codesetIDToLaneSampleIDsMap.keySet()) {
			/*
			 * calculating statistics for specified codeset IDs (for RAW DATA
			 * sheet)
			 */
			ArrayLongList laneSampleIDs = (ArrayLongList) codesetIDToLaneSampleIDsMap
					.get(codesetID);
			// The trimmed cube keeps only the control rows and the group's lane columns. The loop
			// below takes its rows to be in the same order as rowIDs.
			DataCube trimmedCube = rawDataCube.trim(rowIDs, laneSampleIDs);
			float[][] rawData = DataCubeService.getFloatMatrix(trimmedCube,
					MatrixName.RAW_DATA_SHEET.getName());
			for (int i = 0; i < rowIDs.size(); i++) {
				RowAnnotation rowsInfo = (RowAnnotation) trimmedCube
						.getRowsInfo().getEntities().get(i);
				// Each row holds one control's raw counts across the group's lanes. For example,
				// counts 8, 10 and 12 give an average of 10 and a median of 10.
				float[] data = rawData[i];
				float average = ExperimentUtil.getAverage(data);
				float median = ExperimentUtil.getMedian(data);
				float standardDeviation = ExperimentUtil
						.getStandardDeviation(data, average);
				rowsInfo.setAverageCount(average);
				rowsInfo.setMinCount(ExperimentUtil.getMin(data));
				rowsInfo.setMaxCount(ExperimentUtil.getMax(data));
				rowsInfo.setMedian(median);
				rowsInfo.setStDev(standardDeviation);
				// The coefficient of variation is the standard deviation divided by the mean. For
				// example, a deviation of 2 over an average of 10 gives 0.2. In float arithmetic a
				// zero average gives an infinite or NaN result rather than an exception.
				rowsInfo.setCv(standardDeviation / average);
				rowsInfos.add(rowsInfo);
			}
		}

		return rowsInfos;
	}

	private static boolean isSpecialControl(
			final ArrayLongList selectedRowIDs, final DataCube dataCube) {
		// Only the first selected row is inspected, so the whole control list is classified by its
		// first record. An empty list is never special.
		if (!selectedRowIDs.isEmpty()) {
			DataContainer rowsInfo = dataCube.getRowsInfo();
			ArrayLongList rowIDs = (ArrayLongList) rowsInfo.getIdColumn();
			long id = selectedRowIDs.get(0);
			int indexOfID = rowIDs.indexOf(id);
			RowAnnotation row = (RowAnnotation) rowsInfo
					.getEntity(indexOfID);
			String className = row.getClassName();
			// The match is case-sensitive and by substring, so any class name containing
			// "Positive" or "Negative" counts.
			if (className.contains("Positive")
					|| className.contains("Negative")) {
				return true;
			}
		}
		return false;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// Query customizers
	// ////////////////////////////////////////////////////////////////////////////

	/**
	 * Query customizer for queries which have 'experiment' parameter.
	 */
	protected class ExperimentQueryCustomizer implements QueryCustomizer {
		private Experiment queryExperiment;

		/**
		 * Constructor, which set experiment to be queried.
		 * 
		 * @param queryExperiment
		 *            report criteria.
		 */
		public ExperimentQueryCustomizer(Experiment queryExperiment) {
			this.queryExperiment = queryExperiment;
		}

		public void setParameters(Query query) {
			// The named queries used with this customizer must declare a parameter called
			// "experiment".
			query.setParameter("experiment", this.queryExperiment);
		}
	}

	/**
	 * Query customizer for queries which have 'codeset' and 'className'
	 * parameters.
	 */
	private class CodesetAndClassNameQueryCustomizer implements
			QueryCustomizer {
		private final Experiment experiment;
		private final String className;

		/**
		 * Constructor, which set experiment and className to be queried.
		 * 
		 * @param queryExperiment
		 *            report criteria.
		 * @param queryClassName
		 *            report criteria for className.
		 */
		private CodesetAndClassNameQueryCustomizer(
				final Experiment queryExperiment, final String queryClassName) {
			this.experiment = queryExperiment;
			this.className = queryClassName;
		}

		public void setParameters(final Query query) {
			// The query is always bound to the experiment's first codeset, whatever the set index.
			// The set is chosen only through the class name suffix.
			query.setParameter("codeset", experiment.getCodeset().get(0));
			query.setString("className", className);
		}
	}

	/**
	 * Query customizer for queries which have 'sampleId' parameter.
	 */
	protected class LaneSampleIdQueryCustomizer implements QueryCustomizer {
		private final Long id;

		/**
		 * Constructor, which set id to be queried.
		 * 
		 * @param queryId
		 *            report criteria.
		 */
		public LaneSampleIdQueryCustomizer(final Long queryId) {
			this.id = queryId;
		}

		public void setParameters(final Query query) {
			query.setParameter("sampleId", id);
		}
	}
}
