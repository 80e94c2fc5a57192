/*
 * Supplies shared data access for experiment services. Fetch methods run one named query each,
 * bound to the experiment through ExperimentQueryCustomizer. Record lookups find codeset records
 * of a control class for a zero-based set index through CodesetAndClassNameQueryCustomizer, which
 * binds the experiment's codeset and a class name. calculateStatistic then fills each record's
 * average, median and standard deviation from the lanes' expression counts.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;

abstract class AbstractExperimentService extends AbstractService {

	/**
	 * Class-name stems for record lookups; a one-based set number may be appended, so set index 1
	 * of the housekeeping class is searched as "housekeeping2".
	 */
	private static final String HOUSEKEEPING = "housekeeping";
	private static final String INVARIANT = "invariant";
	private static final String ENDOGENOUS = "endogenous";
	private static final String POSITIVE = "positive";
	private static final String NEGATIVE = "negative";

	protected AbstractExperimentService(SessionProvider sessionProvider) {
		super(sessionProvider);
	}

	public int getNumberOfSets(Experiment experiment) {
		Codeset codeset = experiment.getCodeset();
		return codeset.getSetCount();
	}

	/**
	 * Counts sets by probing suffixed names from className + "2" upward until a query returns null
	 * or an empty list. It starts at 1 without checking set 1, so if "x2" and "x3" exist but "x4"
	 * does not, the loop runs twice and returns 3.
	 */
	private int getSetCountByName(Experiment experiment, String className) {
		int result = 1;

		List<Entity> list = selectList("findRecordByCodesetAndClassName", new CodesetAndClassNameQueryCustomizer(experiment, className + (result + 1)));
		while (list != null && list.size() > 0) {
			result++;
			list = selectList("findRecordByCodesetAndClassName", new CodesetAndClassNameQueryCustomizer(experiment, className + (result + 1)));
		}
		return result;
	}

	/**
	 * Also stores the fetched conditions on the experiment as a side effect. Only lanes of
	 * non-baseline conditions are collected.
	 */
	protected List<Lane> fetchExperimentRawData(Experiment experiment) {
		List<Condition> conditions = fetchConditions(experiment);
		experiment.setConditions(conditions);

		// The HashSet keeps a lane shared by several conditions from appearing twice, but the
		// order of the returned list is not defined.
		Set<Lane> lanesSet = new HashSet<Lane>();
		for (Condition condition : conditions) {
			if (!condition.getBaselineFlag())
				lanesSet.addAll(condition.getLanes());
		}
		List<Lane> experimentLanes = new ArrayList<Lane>(lanesSet);

		return experimentLanes;
	}

	/**
	 * This and the following fetch methods each run one named query with the "experiment"
	 * parameter bound to the given experiment.
	 */
	protected List<NormalizedData> fetchNormalizedData(Experiment experiment) {
		return selectList("findNormalizedDataByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<CombinedData> fetchCombinedData(Experiment experiment) {
		return selectList("findCombinedDataByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<BackgroundParameter> fetchBgParameters(Experiment experiment) {
		return selectList("findBGParameterByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<NormalizationParameter> fetchNormParameters(Experiment experiment) {
		return selectList("findNormParametersByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<Condition> fetchConditions(Experiment experiment) {
		return selectList("findConditionsByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<Factor> fetchFactors(Experiment experiment) {
		return selectList("findFactorsByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<RatioParameter> fetchRatioParameters(Experiment experiment) {
		return selectList("findRatioParameterByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<RatioData> fetchRatioData(Experiment experiment) {
		return selectList("findRatioDataByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	protected List<RatioData> fetchBuiltRatioData(Experiment experiment) {
		return selectList("findBuiltRatioDataByExperiment", new ExperimentQueryCustomizer(experiment));
	}

	/**
	 * These helpers differ only in the class-name stem passed to getRecordsByName.
	 */
	protected List<CodesetRecord> getHousekeepingControls(Experiment experiment, int index) {
		return getRecordsByName(experiment, HOUSEKEEPING, index);
	}

	protected List<CodesetRecord> getInvariantControls(Experiment experiment, int index) {
		return getRecordsByName(experiment, INVARIANT, index);
	}

	protected List<CodesetRecord> getEndogenous(Experiment experiment, int index) {
		return getRecordsByName(experiment, ENDOGENOUS, index);
	}

	protected List<CodesetRecord> getNegControls(Experiment experiment, int index) {
		return getRecordsByName(experiment, NEGATIVE, index);
	}

	protected List<CodesetRecord> getPositiveControls(Experiment experiment, int index) {
		return getRecordsByName(experiment, POSITIVE, index);
	}

	/**
	 * Tries the suffixed name first, then the bare stem. For example, setIndex 0 with "negative"
	 * queries "negative1", and only if that returns no rows it queries "negative".
	 */
	protected List<CodesetRecord> getRecordsByName(Experiment experiment, String className, int setIndex) {
		List<CodesetRecord> records;

		// Both branches run the same two queries.
		CodesetType codesetType = experiment.getCodeset().getCodesetType();
		if (codesetType == CodesetType.Other || codesetType == CodesetType.miRGE) {
			records = selectList("findRecordByCodesetAndClassName", new CodesetAndClassNameQueryCustomizer(experiment, className + (setIndex + 1)));
			// Calls size() on the query result, so it expects a non-null list.
			if (records.size() == 0)
				records = selectList("findRecordByCodesetAndClassName", new CodesetAndClassNameQueryCustomizer(experiment, className));
		} else {
			int currentIndex = setIndex + 1;
			records = selectList("findRecordByCodesetAndClassName", new CodesetAndClassNameQueryCustomizer(experiment, className + currentIndex));
			if (records.size() == 0) // Try searching without the index
				records = selectList("findRecordByCodesetAndClassName", new CodesetAndClassNameQueryCustomizer(experiment, className));
		}

		return records;
	}

	/**
	 * Loads all lanes' counts into one matrix and then sets the statistics on each record in
	 * place. Checked IO and class-loading failures are rethrown unchecked, so callers see a
	 * RuntimeException.
	 */
	protected static void calculateStatistic(Collection<CodesetRecord> records, Collection<Lane> lanes) {
		try {
			int[][] counts = FileUtil.loadExpressionData(lanes.toArray(new Lane[lanes.size()]));
			for (CodesetRecord record : records) {
				// The record's order number selects its row, so it must be a valid row index in
				// the loaded matrix, or an ArrayIndexOutOfBoundsException escapes.
				int[] recordCounts = counts[record.getOrderNumber()];

				double avg = ExperimentUtil.getAverage(recordCounts);
				double median = ExperimentUtil.getMedian(recordCounts);
				// The standard deviation reuses the average computed above, so the two must be
				// computed in this order.
				double stdDev = ExperimentUtil.getStandardDeviation(recordCounts, avg);

				record.setAverageCount(avg);
				record.setMedian(median);
				record.setStandardDeviation(stdDev);
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Binds the query parameter named "experiment". The class is protected so subclasses can pass
	 * it to their own named queries.
	 */
	protected class ExperimentQueryCustomizer implements QueryCustomizer {

		private Experiment queryExperiment;

		public ExperimentQueryCustomizer(Experiment queryExperiment) {
			this.queryExperiment = queryExperiment;
		}

		@Override
		public void setParameters(Query query) {
			query.setParameter("experiment", queryExperiment);
		}

	}

	/**
	 * Binds the experiment's current codeset as "codeset" and the full class name, with any set
	 * suffix already appended, as the string parameter "className".
	 */
	private class CodesetAndClassNameQueryCustomizer implements QueryCustomizer {

		private final Experiment experiment;
		private final String className;

		private CodesetAndClassNameQueryCustomizer(Experiment experiment, String className) {
			this.experiment = experiment;
			this.className = className;
		}

		@Override
		public void setParameters(Query query) {
			query.setParameter("codeset", experiment.getCodeset());
			query.setString("className", className);
		}
	}

}
