/*
 * Runs a three-stage analysis of one experiment through Hibernate sessions: normalize per-lane raw
 * counts, average the normalized lanes of each condition into combined data, then divide each
 * condition by its baseline condition to build ratios. Raw counts are loaded as a probe-by-lane
 * matrix, scaled in place by positive and housekeeping passes per set, and each lane's column is
 * written to a file whose path is stored on a persisted holder. Each stage reads what the stage
 * before it stored, so invoke must run them in this order. The session, transaction and progress
 * value are shared fields, and refreshTransaction replaces the session and transaction many times
 * during a run.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.Entity;
import com.lorrivik.model.Gender;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Single-use worker for one experiment: fields hold the active session and transaction plus a
 * running progress value that several methods add to.
 */
class ExperimentAnalysisPerformer {
	/**
	 * Used both to build new folder paths and to split stored paths back into folder and file
	 * name.
	 */
	private static final String FILE_SEPARATOR = System.getProperty("file.separator");
	/**
	 * Flags passed to FileUtil.loadSerializedDoubleData, where true selects probe-level data and
	 * false selects gene-level data.
	 */
	private static final boolean PROBE_LEVEL = true;
	private static final boolean NOT_PROBE_LEVEL = false;
	/**
	 * Flags passed to FileAndFolderNames and saveDataStrideInternally, where true selects
	 * gene-level paths.
	 */
	private static final boolean GENE_LEVEL = true;
	private static final boolean NOT_GENE_LEVEL = false;
	/**
	 * Equals 0.25 + 0.0625, which is the stage start plus one normalization pass. With one set and
	 * both passes enabled, progress runs 0.25 → 0.3125 (positive) → 0.375 (housekeeping) → 0.4375
	 * (gene averaging) → 0.5 (lane saving).
	 */
	private static final float NORMALIZATION_QUARTER = 0.3125f;

	private Experiment experiment;
	private SessionProvider sessionProvider;
	private Session session;
	private Transaction transaction;
	private ProgressMonitor monitor;
	/**
	 * Increased by normalizeSetByParameter and the saving loops in small steps; invoke overwrites
	 * it at each stage boundary.
	 */
	private float currentProgress = 0f;

	public ExperimentAnalysisPerformer(Experiment experiment, SessionProvider hibernateSessionProvider, ProgressMonitor monitor) {
		this.experiment = experiment;
		this.sessionProvider = hibernateSessionProvider;
		this.monitor = monitor;
	}

	/**
	 * Any exception rolls back and is rethrown wrapped in a RuntimeException, and the session is
	 * always closed. Because refreshTransaction commits along the way, the rollback and close act
	 * on the latest session and reach only work done after the most recent refresh.
	 */
	public void invoke() {
		session = sessionProvider.openSession();
		transaction = session.beginTransaction();
		try {
			// NORMALIZATION
			currentProgress = 0.25f;
			monitor.setProgress(currentProgress);
			monitor.setMessage("Normalize Experiment data");
			calculateNormalizedData();
			// DATA GROUPING
			currentProgress = 0.5f;
			monitor.setProgress(currentProgress);
			monitor.setMessage("Combine Experiment data");
			combineData();
			// RATIO BUILDING
			currentProgress = 0.75f;
			monitor.setProgress(currentProgress);
			monitor.setMessage("Build Ratios");
			calculateRatio();

			currentProgress = 1f;
			monitor.setProgress(currentProgress);
			transaction.commit();
		} catch (Exception e) {
			transaction.rollback();
			throw new RuntimeException(e);
		} finally {
			session.close();
		}

	}

	/**
	 * Loads raw counts for every lane, applies the positive pass and then the housekeeping pass
	 * for each set, averages probes into genes, and stores one NormalizedData per lane. Column i
	 * of every array and flag belongs to lanes[i], so lane order must stay fixed throughout.
	 */
	private void calculateNormalizedData() throws Exception {
		Lane[] lanes = getAllExperiemntLanes(experiment);

		List<NormalizationParameter> normalizationParameters = experiment.getNormalizationParameters();
		Map<Integer, NormalizationParameter> positiveMap = new HashMap<Integer, NormalizationParameter>();
		Map<Integer, NormalizationParameter> housekeepingMap = new HashMap<Integer, NormalizationParameter>();
		// Every parameter that is not POSITIVE goes to the housekeeping map, keyed by set number,
		// and a later parameter with the same set number replaces an earlier one.
		for (NormalizationParameter normalizationParameter : normalizationParameters) {
			Integer setNumber = normalizationParameter.getSetNumber();
			NormalizationType normalizationType = normalizationParameter.getNormalizationType();
			if (normalizationType == NormalizationType.POSITIVE) {
				positiveMap.put(setNumber, normalizationParameter);
			} else {
				housekeepingMap.put(setNumber, normalizationParameter);
			}
		}

		// Rows are indexed by codeset record order number and columns by lane, as the indexing
		// below shows; rawData[0] gives the lane count.
		int[][] rawData = FileUtil.loadExpressionData(lanes);
		boolean[] flags = new boolean[rawData[0].length];
		boolean[] excludedFlags = new boolean[rawData[0].length];
		// Converted to doubles so that factor scaling keeps fractions; normalizeSetByParameter
		// multiplies this array in place.
		double[][] normalizedData = copyArray(rawData);
		int numberOfSets = experiment.getNumberOfSets();
		// A set's row stays null when its pass is disabled, and addNormalizationFactors skips null
		// rows.
		double[][] posFactors = new double[numberOfSets][];
		double[][] hkFactors = new double[numberOfSets][];

		for (int i = 0; i < numberOfSets; i++) {
			List<CodesetRecord> endogenousRecords = experiment.getEndogenousMap().get(i);
			if (i == 0) { // all endogenous records including housekeeping and
							// invariant sets are assigned to the first set
				endogenousRecords.addAll((Collection<CodesetRecord>) experiment.getHousekeepingMap().get(Integer.valueOf(i)));
				endogenousRecords.addAll((Collection<CodesetRecord>) experiment.getInvariantMap().get(Integer.valueOf(i)));
			}

			// The positive pass runs first, so the housekeeping factors are computed from counts
			// that are already positive-normalized.
			NormalizationParameter normalizationParameter = positiveMap.get(i);
			if (normalizationParameter.isEnabled()) {
				NormalizedDataResult normalizedDataResult = normalizeSetByParameter(normalizationParameter, normalizedData,
						endogenousRecords);
				normalizedData = normalizedDataResult.getData();
				posFactors[i] = normalizedDataResult.getFactors();
				// These flags are ORed into the running flags, so flags raised by earlier sets are
				// kept. The housekeeping pass below does the same.
				boolean[] posResultFlags = normalizedDataResult.getFlags();
				boolean[] posResultExcludedFlags = normalizedDataResult.getExcludedFlags();
				for (int j = 0; j < flags.length; j++) {
					flags[j] = flags[j] || posResultFlags[j];
					excludedFlags[j] = excludedFlags[j] || posResultExcludedFlags[j];
				}
			}
			// Reset rather than increased, so the housekeeping pass of every set reports progress
			// within the same 0.3125–0.375 range.
			currentProgress = NORMALIZATION_QUARTER;
			monitor.setProgress(currentProgress);

			normalizationParameter = housekeepingMap.get(i);
			if (normalizationParameter.isEnabled()) {
				NormalizedDataResult normalizedDataResult = normalizeSetByParameter(normalizationParameter, normalizedData,
						endogenousRecords);
				normalizedData = normalizedDataResult.getData();
				hkFactors[i] = normalizedDataResult.getFactors();
				// house keeping also affect flag
				for (int j = 0; j < flags.length; j++) {
					boolean[] resultFlags = normalizedDataResult.getFlags();
					flags[j] = flags[j] || resultFlags[j];
					boolean[] resultExcludedFlags = normalizedDataResult.getExcludedFlags();
					excludedFlags[j] = excludedFlags[j] || resultExcludedFlags[j];
				}
			}
		}

		monitor.setMessage("Saving Normalized Data");

		// Stays null when there are no genes; in that case only probe-level files are written.
		// Each gene value is the mean of its records in that lane, e.g. records with 100 and 200
		// give 150.
		double[][] normalizedGeneData = null;
		List<Gene> genes = ExperimentDesignUtil.getGenesWithCodesetRecords(experiment.getCodeset());
		if (genes != null) {
			normalizedGeneData = new double[genes.size()][lanes.length];
			// The 0.0625 slice for gene averaging is spread evenly over the genes.
			float geneProgressStep = 0.0625f / genes.size();
			for (int geneIndex = 0; geneIndex < genes.size(); geneIndex++) {
				Gene gene = genes.get(geneIndex);
				Set<CodesetRecord> records = gene.getRecords();
				for (int i = 0; i < lanes.length; i++) {
					double sum = 0;
					for (CodesetRecord codesetRecord : records) {
						sum += normalizedData[codesetRecord.getOrderNumber()][i];
					}
					double avg = sum / records.size();

					normalizedGeneData[geneIndex][i] = avg;
				}
				currentProgress += geneProgressStep;
				monitor.setProgress(currentProgress);
				// Commits the work done so far and continues in a fresh session and transaction.
				refreshTransaction();
			}
		}

		float step = 0.0625f / lanes.length;
		List<ProbeGeneLevelsDataHolder> dataList = new ArrayList<ProbeGeneLevelsDataHolder>();
		for (int i = 0; i < lanes.length; i++) {
			// An existing row for the lane is reused, so a rerun updates it instead of adding
			// another; its old factor values are cleared and rebuilt.
			NormalizedData data = fetchNormalizedData(lanes[i]);
			if (data == null) {
				data = new NormalizedData();
			}
			data.setExperiment(experiment);
			data.setLane(lanes[i]);
			data.setNormQCFlag(flags[i] ? QCFlag.YES : QCFlag.NO);
			data.setExcluded(excludedFlags[i]);
			data.setNormalizedDataName(lanes[i].getRccFileName());
			data.getFactorValues().clear();

			// Factors are first staged in the temporary list and persisted only after the data
			// files are written below.
			if (posFactors != null) {
				addNormalizationFactors(posFactors, i, data, NormalizationType.POSITIVE);
			}

			if (hkFactors != null) {
				addNormalizationFactors(hkFactors, i, data, NormalizationType.CONTENT);
			}

			dataList.add(data);
			currentProgress += step;
			monitor.setProgress(currentProgress);
			refreshTransaction();
		}
		// Writes column i of both matrices for dataList[i] and stores the resulting paths on the
		// holders; this must come before saveOrUpdate so that the paths are persisted.
		serializeDataInternally(dataList, normalizedData, normalizedGeneData);
		// Each staged factor value is saved and attached before its holder is saved or updated.
		for (ProbeGeneLevelsDataHolder data : dataList) {
			NormalizedData normalizedData2 = (NormalizedData) data;
			normalizedData2.getFactorValues().clear();
			List<NormalizationFactorValue> factorValues = normalizedData2.getTempFactorValues();
			for (NormalizationFactorValue normalizationFactorValue : factorValues) {
				session.save(normalizationFactorValue);
				normalizedData2.getFactorValues().add(normalizationFactorValue);
			}
			session.saveOrUpdate(data);
			refreshTransaction();
		}
	}

	/**
	 * Adds one value per set that has factors for lane i, holding factors[set][i] and that set's
	 * number. For example, if sets 0 and 1 both ran, lane 2 receives two values.
	 */
	private void addNormalizationFactors(double[][] factors, int i, NormalizedData data, NormalizationType normalizationType) {
		if (factors != null) {
			for (int j = 0; j < factors.length; j++) {
				double[] factor = factors[j];
				if (factor != null) {
					NormalizationFactorValue value = new NormalizationFactorValue();
					value.setNormalizedData(data);
					value.setSetNumber(j);
					value.setValue(factor[i]);
					value.setType(normalizationType);
					data.getTempFactorValues().add(value);
				}
			}
		}
	}

	/**
	 * Builds one column per condition by averaging the stored per-lane normalized vectors of that
	 * condition's lanes, skipping excluded lanes. It then writes probe and gene files for each
	 * condition and persists CombinedData.
	 */
	private void combineData() throws Exception {
		List<NormalizedData> normalizedDataList = fetchNormalizedData();
		Map<Long, NormalizedData> laneId2NormalizedData = new HashMap<Long, NormalizedData>();
		for (NormalizedData normalizedData : normalizedDataList) {
			laneId2NormalizedData.put(normalizedData.getLane().getId(), normalizedData);
		}
		List<Condition> conditions = fetchConditions();

		Codeset codeset = experiment.getCodeset();
		// Rows cover every codeset record, so the probe order numbers used to write the lane files
		// index straight into these rows.
		double[][] combinedData = new double[codeset.getRecords().size()][conditions.size()];
		boolean flags[] = new boolean[conditions.size()];
		double[][] combinedGeneData = null;
		List<Gene> genes = ExperimentDesignUtil.getGenesWithCodesetRecords(codeset);
		if (genes != null) {
			combinedGeneData = new double[genes.size()][conditions.size()];
		}

		for (int currentConditionIndex = 0; currentConditionIndex < conditions.size(); currentConditionIndex++) {
			Condition condition = conditions.get(currentConditionIndex);
			List<Lane> lanes = condition.getLanes();
			// A condition with no lanes keeps a zero column and a NO QC flag.
			if (lanes.size() == 0) {
				continue;
			}

			List<NormalizedData> conditionNormData = new ArrayList<NormalizedData>();
			for (Lane lane : lanes) {
				NormalizedData normalizedData = laneId2NormalizedData.get(lane.getId());
				conditionNormData.add(normalizedData);
				// The condition is flagged if any of its lanes was flagged, including excluded
				// lanes.
				if (normalizedData.getNormQCFlag() == QCFlag.YES) {
					flags[currentConditionIndex] = true;
				}
			}
			NormalizedData[] normalizedDatas = conditionNormData.toArray(new NormalizedData[conditionNormData.size()]);
			// Column j of the result belongs to conditionNormData[j], as the loop below expects.
			double[][] probeNormData = FileUtil.loadSerializedDoubleData(PROBE_LEVEL, normalizedDatas);
			for (int i = 0; i < probeNormData.length; i++) {
				double sum = 0;
				double[] normalizedLanesValues = probeNormData[i];
				double count = 0;
				for (int j = 0; j < normalizedLanesValues.length; j++) {
					NormalizedData normalizedData = conditionNormData.get(j);
					if (!normalizedData.isExcluded()) {
						sum += normalizedLanesValues[j];
						count++;
					}
				}
				// Only non-excluded lanes count, e.g. values 10, 20 and 30 with the middle lane
				// excluded give (10 + 30) / 2 = 20. If every lane is excluded, the value stays 0.
				if (count != 0) {
					sum = sum / count;
				}
				combinedData[i][currentConditionIndex] = sum;
			}

			if (genes != null) {
				double[][] geneNormData = FileUtil.loadSerializedDoubleData(NOT_PROBE_LEVEL, normalizedDatas);
				for (int i = 0; i < geneNormData.length; i++) {
					double sum = 0;
					double[] normalizedLanesValues = geneNormData[i];
					double count = 0;
					for (int j = 0; j < normalizedLanesValues.length; j++) {
						NormalizedData normalizedData = conditionNormData.get(j);
						if (!normalizedData.isExcluded()) {
							sum += normalizedLanesValues[j];
							count++;
						}
					}
					if (count != 0) {
						sum /= count;
					}
					combinedGeneData[i][currentConditionIndex] = sum;
				}
			}
		}

		List<ProbeGeneLevelsDataHolder> combinedDataList = new ArrayList<ProbeGeneLevelsDataHolder>();
		monitor.setMessage("Saving Grouped Data");
		for (int i = 0; i < conditions.size(); i++) {
			Condition condition = conditions.get(i);
			// An existing CombinedData on the condition is reused, so its stored file paths carry
			// over into serializeDataInternally.
			CombinedData data = condition.getCombinedData();
			if (data == null) {
				data = new CombinedData(condition.getConditionName(), condition);
			}
			data.setQcFlag(flags[i] ? QCFlag.YES : QCFlag.NO);
			combinedDataList.add(data);
			condition.setCombinedData(data);
		}
		// Files are written first so that the holders carry their paths when saved below.
		serializeDataInternally(combinedDataList, combinedData, combinedGeneData);
		for (Condition condition : conditions) {
			session.update(condition);
		}
		for (ProbeGeneLevelsDataHolder probeGeneLevelsDataHolder : combinedDataList) {
			session.save(probeGeneLevelsDataHolder);
		}
		// The whole grouping stage is committed in one refresh.
		refreshTransaction();
	}

	/**
	 * For each RatioData marked to build, divides the condition's combined probe vector by its
	 * baseline's, stores the result, and then derives per-gene mean ratios and standard
	 * deviations.
	 */
	private void calculateRatio() throws Exception {
		List<RatioData> ratioDatas = fetchRatioData();

		ratioDatas: for (RatioData ratioData : ratioDatas) {
			if (!ratioData.isBuildFlag()) {
				continue ratioDatas;
			}
			Condition condition = ratioData.getCondition();
			Condition baselineCondition = ratioData.getBaselineCondition();
			CombinedData combinedData = condition.getCombinedData();
			CombinedData baselineCombinedData = baselineCondition.getCombinedData();
			// The ratio is flagged when either side's combined data was flagged.
			boolean qcFlag = (baselineCombinedData.getQcFlag() == QCFlag.YES) || (combinedData.getQcFlag() == QCFlag.YES);
			ratioData.setQcFlag(qcFlag ? QCFlag.YES : QCFlag.NO);

			double[] counts = FileUtil.loadSerializedRatioData(combinedData.getProbeCombFilePath());
			double[] baselineCounts = FileUtil.loadSerializedRatioData(baselineCombinedData.getProbeCombFilePath());
			double[] ratioCounts = new double[counts.length];
			for (int i = 0; i < counts.length; i++) {
				// A zero count gives 0 whatever the baseline, e.g. 0/0 becomes 0, while 50 over a
				// baseline of 25 gives 2. A nonzero count over a zero baseline yields Infinity
				// under double division.
				ratioCounts[i] = counts[i] == 0 ? 0 : counts[i] / baselineCounts[i];
			}

			// When a stored path already exists, its folder and file name are reused.
			FileAndFolderNames fileAndFolderNames = new FileAndFolderNames(ratioData, ratioData.getProbeRatioFilePath(), NOT_GENE_LEVEL).invoke();
			String folderName = fileAndFolderNames.getFolderName();
			String fileName = fileAndFolderNames.getFileName();

			String storedName = FileUtil.saveRatioData(ratioCounts, folderName, fileName);
			ratioData.setProbeRatioFilePath(storedName);

			Codeset codeset = experiment.getCodeset();

			List<Gene> genes;
			// For a multiplexed codeset, genes are limited to the ratio's set, labelled as the set
			// number plus one, so set 0 asks for "1".
			if (codeset.isMultiplexedFlag()) {
				genes = ExperimentDesignUtil.getGenesWithCodesetRecords(codeset, "" + (ratioData.getSetNumber() + 1));
			} else {
				genes = ExperimentDesignUtil.getGenesWithCodesetRecords(codeset);
			}
			if (genes != null) {
				double[] ratioGeneData = new double[genes.size()];
				double[] ratioGeneStdDev = new double[genes.size()];

				// The gender adjustment applies only to the values used for the standard
				// deviation; the stored gene ratio is the mean of the unadjusted values.
				Gender gender = ExperimentUtil.getDenominatorGender(ratioData, null);
				for (int i = 0; i < genes.size(); i++) {
					Gene gene = genes.get(i);
					Set<CodesetRecord> records = gene.getRecords();
					double[] values = new double[records.size()];
					double[] valuesForStDev = new double[records.size()];
					{
						// calculate the average
						int j = 0;
						for (CodesetRecord codesetRecord : records) {
							double ratioCount = ratioCounts[codesetRecord.getOrderNumber()];
							values[j] = ratioCount;
							valuesForStDev[j] = ExperimentUtil.getAdjustedToGender(gender, codesetRecord.getProbe().getChromosome(), ratioCount);
							j++;
						}
						double average = ExperimentUtil.getAverage(values);
						ratioGeneData[i] = average;
						// calculate the standard deviation
						ratioGeneStdDev[i] = ExperimentUtil.getStandardDeviation(valuesForStDev, ExperimentUtil.getAverage(valuesForStDev));
					}
				}
				{
					// standard deviation
					FileAndFolderNames geneStdDevFileAndFolderNames = new FileAndFolderNames(ratioData, ratioData.getGeneStdDevFilePath(),
							GENE_LEVEL).invoke();
					String geneStdDevFolderName = geneStdDevFileAndFolderNames.getFolderName();
					// The suffix separates this file from the gene ratio file, which is built from
					// the same initial name in the same gene folder.
					String geneStdDevFileName = geneStdDevFileAndFolderNames.getFileName()+"_stdev";

					String geneStdDevStoredName = FileUtil.saveRatioData(ratioGeneStdDev, geneStdDevFolderName, geneStdDevFileName);
					ratioData.setGeneStdDevFilePath(geneStdDevStoredName);
				}
				
				{
					// gene level data
					FileAndFolderNames geneFileAndFolderNames = new FileAndFolderNames(ratioData, ratioData.getGeneRatioFilePath(), GENE_LEVEL).invoke();
					String geneFolderName = geneFileAndFolderNames.getFolderName();
					String geneFileName = geneFileAndFolderNames.getFileName();

					String geneStoredName = FileUtil.saveRatioData(ratioGeneData, geneFolderName, geneFileName);

					ratioData.setGeneRatioFilePath(geneStoredName);
				}
			}

			// Each ratio is committed on its own.
			session.update(ratioData);
			refreshTransaction();
		}
	}

	@SuppressWarnings("unchecked")
	protected List<Condition> fetchConditions() {
		return (List<Condition>) selectList("findConditionsByExperiment");
	}

	/**
	 * Matches on both experiment and lane; when no row exists, the caller gets null and creates a
	 * new one.
	 */
	protected NormalizedData fetchNormalizedData(Lane lane) {
		return (NormalizedData) selectObject("findNormalizedDataByExperimentAndLane", lane);
	}

	@SuppressWarnings("unchecked")
	protected List<NormalizedData> fetchNormalizedData() {
		return (List<NormalizedData>) selectList("findNormalizedDataByExperiment");
	}

	@SuppressWarnings("unchecked")
	protected List<RatioData> fetchRatioData() {
		return (List<RatioData>) selectList("findRatioDataByExperiment");
	}

	/**
	 * Extracts column i across all rows, e.g. [[1,2],[3,4]] with i = 1 gives [2,4].
	 */
	private double[] getArrayColumnData(double[][] probleLevelDaata, int i) {
		double[] dataToSave = new double[probleLevelDaata.length];
		for (int j = 0; j < dataToSave.length; j++) {
			dataToSave[j] = probleLevelDaata[j][i];
		}
		return dataToSave;
	}

	/**
	 * A lane shared by several conditions appears only once. The order comes from HashSet
	 * iteration and fixes the lane column order for the whole normalization stage.
	 */
	private Lane[] getAllExperiemntLanes(Experiment experiment) {
		Set<Lane> laneSet = new HashSet<Lane>();
		List<Condition> conditions = fetchConditions();
		for (Condition condition : conditions) {
			laneSet.addAll(condition.getLanes());
		}
		return laneSet.toArray(new Lane[laneSet.size()]);
	}

	/**
	 * Computes one factor per lane from the parameter's codeset records, flags lanes whose factor
	 * is out of range, and multiplies recordsToNormalize in place. The returned data is the same
	 * array that was passed in.
	 */
	private NormalizedDataResult normalizeSetByParameter(NormalizationParameter normalizationParameter, double[][] normalizedData,
			List<CodesetRecord> recordsToNormalize) {
		List<CodesetRecord> codesetRecords = normalizationParameter.getCodesetRecords();
		boolean[] flags = new boolean[normalizedData[0].length];
		boolean[] excludedFlags = new boolean[normalizedData[0].length];
		double[] posSumValues = new double[normalizedData[0].length];
		double[] factors = new double[posSumValues.length];

		// Scaling mode gives each lane the target brightness divided by the sum of its parameter
		// records, e.g. 1000 / 500 = 2.
		if (normalizationParameter.getUseScaling()) {
			for (int j = 0; j < posSumValues.length; j++) {
				for (CodesetRecord record : codesetRecords) {
					posSumValues[j] += normalizedData[record.getOrderNumber()][j];
				}
				double total = posSumValues[j];
				factors[j] = normalizationParameter.getScalingAvgBrightness() / total;
			}
		} else {
			// The mean type keeps raw sums; dividing them by the record count would cancel out in
			// avg / sum, so the factors would not change.
			if (normalizationParameter.getMeanType() == MeanType.Mean) {
				for (int j = 0; j < posSumValues.length; j++) {
					for (CodesetRecord record : codesetRecords) {
						posSumValues[j] += normalizedData[record.getOrderNumber()][j];
					}
				}
			} else { // Geometric mean
				// Multiplies the size-th roots of the values to get the geometric mean, e.g.
				// records 4 and 16 give 2 × 4 = 8.
				Arrays.fill(posSumValues, 1.0);
				for (int j = 0; j < posSumValues.length; j++) {
					int size = codesetRecords.size();
					for (CodesetRecord record : codesetRecords) {
						posSumValues[j] *= Math.pow(normalizedData[record.getOrderNumber()][j], 1.0 / size);
					}
				}
			}

			double avg = 0;
			double count = 0;
			for (double sum : posSumValues) {
				// Infinite lane values are left out of the cross-lane average.
				if (!Double.isInfinite(sum)) {
					avg += sum;
					count++;
				}
			}
			avg = avg / count;

			// calculate the normalization factors
			for (int j = 0; j < posSumValues.length; j++) {
				// Lanes below the average are scaled up, e.g. sums 100 and 300 average to 200 and
				// give factors 2 and about 0.667.
				factors[j] = avg / posSumValues[j];
			}
		}

		// check the specified normalization ranges
		for (int j = 0; j < posSumValues.length; j++) {
			// A missing bound falls back to the extreme positive double, so that side never flags
			// a lane.
			Double normRangeMin = normalizationParameter.getNormRangeMin() != null ? normalizationParameter.getNormRangeMin().doubleValue() : Double.MIN_VALUE;
			Double normRangeMax = normalizationParameter.getNormRangeMax() != null ? normalizationParameter.getNormRangeMax().doubleValue() : Double.MAX_VALUE;
			flags[j] = factors[j] < normRangeMin || factors[j] > normRangeMax;
			if (flags[j] && normalizationParameter.isRemoveNotInRangeFlag()) {
				excludedFlags[j] = true;
			}
		}

		// recalculate the factors leaving out the lanes outside the range
		if (normalizationParameter.isRemoveNotInRangeFlag() && !normalizationParameter.getUseScaling()) {
			double avg = 0;
			double count = 0;
			for (int j = 0; j < posSumValues.length; j++) {
				if (!flags[j]) {
					avg += posSumValues[j];
					count++;
				}
			}
			avg = avg / count;
			// calculate the normalization factors
			for (int j = 0; j < posSumValues.length; j++) {
				factors[j] = avg / posSumValues[j];
			}
		}

		// Spreads one 0.0625 progress slice over the lanes.
		float step = 0.0625f / normalizedData[0].length;
		// normalize
		for (int j = 0; j < factors.length; j++) {
			for (CodesetRecord record : recordsToNormalize) {
				normalizedData[record.getOrderNumber()][j] = normalizedData[record.getOrderNumber()][j] * factors[j];
			}
			currentProgress += step;
			monitor.setProgress(currentProgress);
		}

		NormalizedDataResult result = new NormalizedDataResult(normalizedData, factors, flags, excludedFlags);
		return result;
	}

	/**
	 * Holder i receives column i of each matrix, and the gene-level file is written only when gene
	 * data exists.
	 */
	private void serializeDataInternally(List<ProbeGeneLevelsDataHolder> dataHolders, double[][] probleLevelDaata, double[][] geneLevelData)
			throws IOException {
		for (int i = 0; i < dataHolders.size(); i++) {
			ProbeGeneLevelsDataHolder dataHolder = dataHolders.get(i);
			saveDataStrideInternally(probleLevelDaata, i, dataHolder, NOT_GENE_LEVEL);

			if (geneLevelData != null) {
				saveDataStrideInternally(geneLevelData, i, dataHolder, GENE_LEVEL);
			}
		}
	}

	/**
	 * Picks the stored path for the requested level, writes the holder's column, and records the
	 * path that FileUtil returns.
	 */
	private void saveDataStrideInternally(double[][] data, int i, ProbeGeneLevelsDataHolder dataHolder, boolean isGeneLevel) throws IOException {
		String filePath = isGeneLevel ? dataHolder.getGeneLevelFilePath() : dataHolder.getProbeLevelFilePath();
		FileAndFolderNames fileAndFolderNames = new FileAndFolderNames(dataHolder, filePath, isGeneLevel).invoke();
		String folderName = fileAndFolderNames.getFolderName();
		String fileName = fileAndFolderNames.getFileName();

		double[] dataToSave = getArrayColumnData(data, i);
		String storedName = FileUtil.saveNormalizedData(dataToSave, folderName, fileName);

		if (isGeneLevel) {
			dataHolder.setGeneLevelFilePath(storedName);
		} else {
			dataHolder.setProbeLevelFilePath(storedName);
		}

	}

	/**
	 * Widens each int to double row by row, keeping each row's own length.
	 */
	private double[][] copyArray(int[][] rawData) {
		double[][] normalizedData = new double[rawData.length][];
		for (int i = 0; i < rawData.length; i++) {
			normalizedData[i] = new double[rawData[i].length];
			for (int j = 0; j < normalizedData[i].length; j++) {
				normalizedData[i][j] = rawData[i][j];
			}
		}
		return normalizedData;
	}

	/**
	 * Carries the data array, the per-lane factors, the range flags and the exclusion flags from
	 * one normalization pass back to its caller.
	 */
	private class NormalizedDataResult {
		private double[][] data;
		private double[] factors;
		private boolean[] flags;
		private boolean[] excludedFlags;

		private NormalizedDataResult(double[][] data, double[] factors, boolean[] flags, boolean[] excludedFlags) {
			this.data = data;
			this.factors = factors;
			this.flags = flags;
			this.excludedFlags = excludedFlags;
		}

		public double[][] getData() {
			return data;
		}

		public boolean[] getFlags() {
			return flags;
		}

		public boolean[] getExcludedFlags() {
			return excludedFlags;
		}

		public double[] getFactors() {
			return factors;
		}
	}

	/**
	 * Resolves the folder and file name for a holder's file; invoke must be called before the
	 * getters, which return null until then.
	 */
	private class FileAndFolderNames {
		private ProbeGeneLevelsDataHolder dataHolder;
		private String filePath;
		private String folderName;
		private String fileName;
		private boolean geneLevel;

		public FileAndFolderNames(ProbeGeneLevelsDataHolder dataHolder, String filePath, boolean geneLevel) {
			this.dataHolder = dataHolder;
			this.filePath = filePath;
			this.geneLevel = geneLevel;
		}

		public String getFolderName() {
			return folderName;
		}

		public String getFileName() {
			return fileName;
		}

		public FileAndFolderNames invoke() {
			// The pattern produces separator, four-digit year, separator, two-digit month,
			// separator, taken from the current date.
			String yyyyMM = new SimpleDateFormat(FILE_SEPARATOR + "yyyy" + FILE_SEPARATOR + "MM" + FILE_SEPARATOR).format(new Date());
			// Non-word characters are removed, e.g. "Lane 1.rcc" becomes "Lane1rcc".
			fileName = dataHolder.getInitialFileName().replaceAll("\\W+", "");
			if (filePath == null) {
				// A new file goes under data, then the holder's data type, then a gene subfolder
				// for gene level, then the year and month folders.
				folderName = "data" + FILE_SEPARATOR + dataHolder.getDataType() + (geneLevel ? FILE_SEPARATOR + "gene" : "") + yyyyMM;
			} else {
				// A stored path is split at its last separator, and the folder keeps the trailing
				// separator. If the path has no separator, the folder is empty and the whole path
				// becomes the file name.
				int endIndex = filePath.lastIndexOf(FILE_SEPARATOR);
				folderName = filePath.substring(0, endIndex + 1);
				fileName = filePath.substring(endIndex + 1);
			}
			return this;
		}
	}

	/**
	 * Binds both the current experiment and the lane; the named query must declare both
	 * parameters.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Entity> T selectObject(String queryName, Lane lane) {
		Query query = session.getNamedQuery(queryName);
		query.setParameter("experiment", experiment);
		query.setParameter("lane", lane);
		return (T) query.uniqueResult();
	}

	/**
	 * Binds only the current experiment to the named query.
	 */
	@SuppressWarnings("unchecked")
	protected <T extends Entity> List<T> selectList(String queryName) {
		Query query = session.getNamedQuery(queryName);
		query.setParameter("experiment", experiment);
		return (List<T>) query.list();
	}

	/**
	 * Commits and closes the current session, then opens a new one with a new transaction, so each
	 * stretch of work between calls is committed separately.
	 */
	private void refreshTransaction() {
		if (transaction != null) {
			transaction.commit();
			session.close();
		}

		session = sessionProvider.openSession();
		transaction = session.beginTransaction();
	}

}
