package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDesignDataProvider;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentCopyVisitor;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSetAnnotation;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentDesignService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Each instance carries the editing state of one experiment. Getters such as getConditions,
 * getNormalizationParameters and getRatioData return the internal lists themselves, so a caller
 * that changes them changes this object's state.
 */
public class ExperimentDesignServiceImpl extends AbstractExperimentService implements ExperimentDesignService {

    /**
     * Lanes in the order used as the column index of every factor value array; lanesRestore clears
     * it, factorValuesRestore refills it from the non-baseline conditions, and setExperimentLanes
     * replaces it.
     */
    private final List<Lane> experimentLanes = new ArrayList<Lane>();
    /**
     * May end with the generated "Default" factor from createConditionsByLanes; getFactors filters
     * that one out and getDefaultFactors returns it.
     */
    private final List<Factor> factors = new ArrayList<Factor>();
    /**
     * One Object[] per factor, each sized to the lane count. Values restored from the database are
     * Boolean, Double or String according to the factor type; values from setFactorsAndValues are
     * whatever the caller passed, with String values trimmed.
     */
    private final List<Object[]> factorValues = new ArrayList<Object[]>();
    /**
     * Level combinations that received no lane in assignLanesToConditions; they are kept out of
     * conditions and used only when getEmptyRatios asks for ratios involving them.
     */
    private final List<Condition> emptyConditions = new ArrayList<Condition>();
    /**
     * Non-empty conditions, plus the "User selected lanes set" baseline while a reference-lanes
     * ratio parameter is active; removeBaselineCondition takes that baseline out again.
     */
    private final List<Condition> conditions = new ArrayList<Condition>();
    /**
     * For a multiplexed codeset this holds one common parameter per normalization type (set number
     * 0) until save expands each one into four per-set copies.
     */
    private final List<NormalizationParameter> normalizationParameters = new ArrayList<NormalizationParameter>();
    /**
     * Ratios built for the current ratio parameter; for a multiplexed codeset there are four
     * entries per condition pair, one per set.
     */
    private final List<RatioData> ratioDataList = new ArrayList<RatioData>();
    /**
     * Snapshot of the previous ratio list, taken by populateRatioData and
     * populateExperimentDesignData, so rebuilt ratios whose key matches can keep their build flag,
     * name and description.
     */
    private final List<RatioData> oldRatioDataList = new ArrayList<RatioData>();
    /**
     * Cache from class name concatenated with gene name to the actual codeset record, filled
     * lazily by getActualRecordsForSet; entries stay for the lifetime of this instance.
     */
    private final Map<String, CodesetRecord> classAndGeneNameToRecord = new HashMap<String, CodesetRecord>();

    private List<BackgroundParameter> backgroundParameters = new ArrayList<BackgroundParameter>();
    /**
     * Parallel to factors: element i is the level list of factor i, and save writes the levels
     * from here, not from the factor.
     */
    private List<Level>[] factorLevels;
    private RatioParameter ratioParameter;
    /**
     * Mean raw count per codeset record across the experiment lanes, indexed by the record's order
     * number; it stays null until lanes exist.
     */
    private double[] averageValues;
    /**
     * Not final, because populateExperimentDesignData replaces it with the provider's experiment;
     * after copyExperiment it refers to whatever the copier returns.
     */
    private Experiment experiment;


    /**
     * An id above zero means the experiment is already stored and its design is loaded at once;
     * any other id leaves every list empty and ratioParameter null.
     */
    public ExperimentDesignServiceImpl(SessionProvider sessionProvider, Experiment experiment) {
        super(sessionProvider);
        this.experiment = experiment;
        if (experiment.getId() > 0) {
            populateFromDB();
        }
    }

    public Experiment getExperiment() {
        return experiment;
    }

    /**
     * Only Other and miRGE codesets ask the base class for a set count; every other codeset type
     * reports a single set.
     */
    public int getNumberOfSets() {
        Codeset codeset = experiment.getCodeset();
        CodesetType codesetType = codeset.getCodesetType();
        int numberOfSets = 1;
        if (codesetType == CodesetType.Other || codesetType == CodesetType.miRGE) {
            numberOfSets = getNumberOfSets(experiment);
        }
        return numberOfSets;
    }

    public Codeset getCodeset() {
        return experiment.getCodeset();
    }

    /**
     * The codeset is assigned even when null. A non-null codeset is refreshed in a transaction and
     * each record and lane id is touched so that both lazy collections are loaded before the
     * session closes and can be read afterwards.
     */
    public void setCodeset(Codeset codeset) {
        experiment.setCodeset(codeset);
        if (codeset != null) {
            wrapWithTransaction(new DatabaseOperation() {
                public void run(Session session) {
                    session.refresh(codeset);
                    List<CodesetRecord> records = codeset.getRecords();
                    for (CodesetRecord codesetRecord : records) { // avoid LazyInitializationError
                        codesetRecord.getId();
                    }
                    List<Lane> lanes = codeset.getLanes();
                    for (Lane lane : lanes) {
                        lane.getId();
                    }
                }
            });
        }
    }

    /**
     * Sums row i of the loaded count matrix and divides by the number of lanes; for example,
     * counts 10, 20 and 30 for one record in three lanes give 60 / 3 = 20. With no lanes nothing
     * is recomputed and the previous array, or null, stays in place. Checked I/O and class-loading
     * exceptions are rethrown unchecked.
     */
    private void populateAverageValues() {
        try {
            if (experimentLanes.size() > 0) {
                // A new array on every call, so the sums always start from zero and the length
                // follows the current record count.
                averageValues = new double[getCodeset().getRecords().size()];
                int[][] counts = FileUtil.loadExpressionData(experimentLanes.toArray(new Lane[experimentLanes.size()]));
                // Each row of the loaded matrix must correspond to one codeset record, in the same
                // order as the order numbers used to index averageValues.
                if (averageValues.length != counts.length) {
                    throw new RuntimeException("Codeset records count does not match to expression data count (" +
                            averageValues.length + " != " + counts.length + ")");
                }
                for (int i = 0; i < counts.length; i++) {
                    int[] laneCounts = counts[i];
                    for (int count : laneCounts) {
                        averageValues[i] += count;
                    }
                }
                for (int i = 0; i < averageValues.length; i++) {
                    // The divisor is the number of lanes in experimentLanes, not the length of the
                    // row.
                    averageValues[i] = averageValues[i] / experimentLanes.size();
                }
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
        catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs in one transaction: refresh the experiment graph, copy it into the fields, and, for a
     * multiplexed codeset, collapse the stored per-set normalization parameters into common ones.
     */
    private void populateFromDB() {
        wrapWithTransaction(new DatabaseOperation() {
            public void run(Session session) {
                refreshExperiment(session, experiment);
                // The provider forces lazy collections to load while the session is still open,
                // because the lists are used after the transaction ends.
                populateExperimentDesignData(session, new ExperimentDesignDataProvider() {
                    public Experiment getExperiment() {
                        return experiment;
                    }

                    public Collection<Condition> getConditions() {
                        // The LinkedHashSet keeps the experiment's condition order and adds each
                        // ratio's condition and baseline only once, so a condition that appears
                        // only in a ratio is still included.
                        Set<Condition> conditions = new LinkedHashSet<Condition>(experiment.getConditions());
                        List<RatioData> ratioData = getRatioData();
                        for (RatioData data : ratioData) {
                            conditions.add(data.getCondition());
                            conditions.add(data.getBaselineCondition());
                        }
                        return conditions;
                    }

                    public List<NormalizationParameter> getNormalizationParameters() {
                        List<NormalizationParameter> parameters = experiment.getNormalizationParameters();
                        for (NormalizationParameter normalizationParameter : parameters) {
                            List<CodesetRecord> codesetRecords = normalizationParameter.getCodesetRecords();
                            for (CodesetRecord record : codesetRecords) { // NOSONAR
                                record.getId(); // to avoid 'org.hibernate.LazyInitializationException'
                            }
                        }
                        return parameters;
                    }

                    public List<BackgroundParameter> getBackgroundParameters() {
                        return experiment.getBackgroundParameters();
                    }

                    public RatioParameter getRatioParameter() {
                        // Only the first ratio parameter is used; the experiment is expected to
                        // have at least one, otherwise get(0) throws.
                        RatioParameter parameter = experiment.getRatioParameters().get(0);
                        List<RatioData> dataList = parameter.getRatioDataList();
                        for (RatioData ratioData : dataList) {
                            ratioData.getId();
                        }
                        return parameter;
                    }

                    public List<RatioData> getRatioData() {
                        return experiment.getRatioParameters().get(0).getRatioDataList();
                    }
                });
                // Stored multiplexed parameters are per set; the editor works on one common
                // parameter per normalization type.
                if (experiment.getCodeset().isMultiplexedFlag()) {
                    createCommonNormalizationParameter();
                }
            }});
    }

    /**
     * Points factorLevels[i] at factor i's own level list rather than a copy, so a change through
     * either reference is seen by the other.
     */
    private void factorLevelsRestore() {
        factorLevels = new List[factors.size()];
        Map<Long, Integer> factorToIndex = new HashMap<Long, Integer>();
        for (int i = 0; i < factors.size(); i++) {
            Factor factor = factors.get(i);
            List<Level> levelList = factor.getLevels();
            factorLevels[i] = levelList;
            factorToIndex.put(factor.getId(), i);
        }
    }

    /**
     * Refreshes the experiment, its factors and their levels from the session, and touches the ids
     * of the parameters, ratio data and condition lanes so every collection is initialized while
     * the session is open.
     */
    private void refreshExperiment(Session session, Experiment staleExperiment) {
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
            normalizationParameter.getId();
        }
        List<BackgroundParameter> backgroundParameters = staleExperiment.getBackgroundParameters();
        for (BackgroundParameter backgroundParameter : backgroundParameters) {
            backgroundParameter.getId();
        }
        List<RatioParameter> ratioParameters = staleExperiment.getRatioParameters();
        for (RatioParameter ratioParameter : ratioParameters) {
            List<RatioData> dataList = ratioParameter.getRatioDataList();
            for (RatioData ratioData : dataList) {
                ratioData.getId();
            }
        }
        List<Condition> expConditions = staleExperiment.getConditions();
        for (Condition expCondition : expConditions) {
            List<Lane> lanes = expCondition.getLanes();
            for (Lane lane : lanes) {
                lane.getId();
            }
        }
    }

    /**
     * Loads the stored design through a copier, collapses multiplexed normalization parameters
     * like a normal load, then renames the experiment using the names of all stored experiments
     * and the prefix "Copy of ".
     */
    public void copyExperiment() {
        wrapWithTransaction(new DatabaseOperation() {
            public void run(Session session) {
                refreshExperiment(session, experiment);

                ExperimentCopyVisitor copier = new ExperimentCopyVisitor(experiment, session);
                populateExperimentDesignData(session, copier);

                if (experiment.getCodeset().isMultiplexedFlag()) {
                    createCommonNormalizationParameter();
                }

                List<Experiment> experiments = selectAllEntities(Experiment.class);
                String newName = ExperimentUtil.generateNewName(experiments, "Copy of " + experiment.getExperimentName());
                experiment.setExperimentName(newName);
            }});
    }

    public void refreshExperiment() {
        wrapWithTransaction(new DatabaseOperation() {
            public void run(Session session) {
                refreshExperiment(session, experiment);
            }
        });
    }

    /**
     * The order of steps matters: factors feed factorLevelsRestore; conditions must be set before
     * lanesRestore counts their lanes; factorValuesRestore rebuilds experimentLanes, which
     * populateAverageValues then reads. Ratio keys are recomputed from the condition names, and
     * the ratio list is copied to oldRatioDataList so a later setRatioParameter can keep user
     * edits.
     */
    private void populateExperimentDesignData(Session session, ExperimentDesignDataProvider experimentDesignData) {
        experiment = experimentDesignData.getExperiment();
        factors.clear();
        factors.addAll(experiment.getFactors());
        factorLevelsRestore();

        conditions.clear();
        conditions.addAll(experimentDesignData.getConditions());
        int lanesCount = lanesRestore(session);
        factorValuesRestore(lanesCount);
        populateAverageValues();

        normalizationParameters.clear();
        normalizationParameters.addAll(experimentDesignData.getNormalizationParameters());
        backgroundParameters.clear();
        backgroundParameters.addAll(experimentDesignData.getBackgroundParameters());

        ratioParameter = experimentDesignData.getRatioParameter();
        ratioDataList.clear();
        ratioDataList.addAll(experimentDesignData.getRatioData());
        for (RatioData ratioData : ratioDataList) {
            // Key format is "<condition name> vs. <baseline name>", the same as produced when
            // ratios are built, so old and new entries can be matched by key.
            String ratioName = generateRatioName(ratioData.getCondition(), ratioData.getBaselineCondition());
            ratioData.setKey(ratioName);
        }

        oldRatioDataList.clear();
        oldRatioDataList.addAll(ratioDataList);

        // Runs last so the codeset records are loaded for later record lookups outside the
        // session.
        refreshCodeset(session);
    }

    private void refreshCodeset(Session session) {
        Codeset codeset = experiment.getCodeset();
        session.refresh(codeset);
        List<CodesetRecord> records = codeset.getRecords();
        for (CodesetRecord codesetRecord : records) { // NOSONAR
            codesetRecord.getId(); // needed to avoid LazyInitializationError
        }
    }

    /**
     * Allocates one array per factor sized to lanesCount, then walks the non-baseline conditions
     * in order, appending each lane to experimentLanes and writing the condition's level values
     * into that lane's column. Level i of a condition goes into the array of factor i, so
     * condition levels must be in factor order. For example, condition A with two lanes and
     * condition B with one fill columns 0 and 1 with A's values and column 2 with B's.
     */
    private void factorValuesRestore(int lanesCount) {
        factorValues.clear();
        int size = factors.size();
        for (int i = 0; i < size; i++) {
            factorValues.add(new Object[lanesCount]);
        }
        for (Condition condition : conditions) {
            if (!condition.getBaselineFlag()) {
                List<Level> levels = condition.getLevels();
                List<Lane> lanes = condition.getLanes();
                for (Lane lane : lanes) {
                    experimentLanes.add(lane);
                    for (int i = 0; i < levels.size(); i++) {
                        Level level = levels.get(i);
                        FactorType factorType = level.getFactor().getFactorType();
                        Object val;
                        switch (factorType) {
                            case Boolean:
                                // Boolean.valueOf gives true only for "true" in any letter case;
                                // every other name becomes false.
                                val = Boolean.valueOf(level.getLevelName());
                                break;
                            case Number:
                                // A level name that is not a number throws NumberFormatException
                                // here.
                                val = new Double(level.getLevelName());
                                break;
                            default:
                                val = level.getLevelName();
                        }
                        // size() - 1 is the column of the lane just appended, so the column index
                        // follows the order of conditions and their lanes.
                        factorValues.get(i)[experimentLanes.size() - 1] = val;
                    }
                }
            }
        }
    }

    /**
     * Clears experimentLanes and returns how many lanes the non-baseline conditions hold, which is
     * the width factorValuesRestore needs. Only conditions with a non-zero id are refreshed,
     * because new ones have no database row yet.
     */
    private int lanesRestore(Session session) {
        experimentLanes.clear();
        int lanesCount = 0;
        for (Condition condition : conditions) {
            if (condition.getId() != 0) {
                session.refresh(condition);
            }
            if (!condition.getBaselineFlag()) {
                lanesCount += condition.getLanes().size();
            }
        }
        return lanesCount;
    }

    /**
     * Returns a copy, so callers cannot change the lane order behind the factor value columns.
     */
    public List<Lane> getExperimentLanes() {
        List<Lane> lanes = new ArrayList<Lane>();
        lanes.addAll(experimentLanes);
        return lanes;
    }

    /**
     * Replaces the lanes and rebuilds every factor value column for the new order by matching
     * lanes with equals. For example, old lanes [L1, L2] with values [a, b] and new lanes [L2, L3]
     * give [b, null]: a kept lane keeps its value, a new lane starts empty and a removed lane's
     * value is dropped. Averages are then recomputed for the new lanes.
     */
    public void setExperimentLanes(List<Lane> experimentLanes) {
        List<Lane> oldLanes = new ArrayList<Lane>();
        oldLanes.addAll(this.experimentLanes);
        this.experimentLanes.clear();
        this.experimentLanes.addAll(experimentLanes);
        if (factorValues != null && factorValues.size() > 0) {
            List<Object[]> oldFactorValues = new ArrayList<Object[]>();
            // Keeps references to the old arrays before the list is cleared, because the new
            // arrays are filled from them.
            for (Object[] values : factorValues) {
                oldFactorValues.add(values);
            }
            factorValues.clear();
            for (int i = 0; i < factors.size(); i++) {
                factorValues.add(new Object[this.experimentLanes.size()]);
            }
            for (int i = 0; i < this.experimentLanes.size(); i++) {
                Lane lane = this.experimentLanes.get(i);
                for (int j = 0; j < oldLanes.size(); j++) {
                    Lane oldLane = oldLanes.get(j);
                    if (oldLane.equals(lane)) {
                        for (int k = 0; k < factors.size(); k++) {
                            factorValues.get(k)[i] = oldFactorValues.get(k)[j];
                        }
                    }
                }
            }
        }
        populateAverageValues();
    }

    /**
     * The level array is reallocated to the current factor count; levels, conditions and lane
     * assignment are rebuilt only when there is at least one factor.
     */
    private void createLevelsAndConditions() {
        factorLevels = new ArrayList[factors.size()];
        if (factors.size() > 0) {
            createLevels();
            conditions.clear();
            populateConditions(0, new ArrayList<Level>());
            assignLanesToConditions();
        }
    }

    /**
     * Creates one Level per distinct value in each factor's column, compared with equals, and
     * installs the new list both as the factor's levels and as factorLevels[i]. For example, the
     * column [x, y, x] yields two levels, x and y. Because the values go through a HashSet, level
     * order follows hash order, not lane order.
     */
    private void createLevels() {
        for (int i = 0; i < factorValues.size(); i++) {
            Object[] factorValue = factorValues.get(i);
            Set levelUniqueValues = new HashSet(Arrays.asList(factorValue));
            factorLevels[i] = new ArrayList<Level>();
            factors.get(i).setLevels(factorLevels[i]);
            for (Object levelName : levelUniqueValues) {
                Level level = new Level();
                // A null value produces a level with no name; getConditionKey then appends "null"
                // for it, which matches the key built for a lane whose value is null.
                if (levelName != null) {
                    level.setLevelName(levelName.toString());
                }
                level.setFactor(factors.get(i));
                factorLevels[i].add(level);
            }
        }
    }

    /**
     * Builds the Cartesian product of all factor levels recursively, carrying the levels chosen so
     * far. For example, factor A with levels a1 and a2 and factor B with b1, b2 and b3 yield six
     * conditions, named "a1 : b1" through "a2 : b3". A factor with no levels yields no conditions
     * at all.
     */
    private void populateConditions(int index, List<Level> levels) {
        List<Level> factorLevel = factorLevels[index];
        for (Level level : factorLevel) {
            // Each branch gets its own copy, so sibling conditions do not share one level list.
            List<Level> levelUp = new ArrayList<Level>(levels);
            levelUp.add(level);
            if (index < factors.size() - 1) {
                populateConditions(index + 1, levelUp);
            }
            else {
                Condition condition = new Condition();
                condition.setExperiment(experiment);
                condition.setLevels(levelUp);
                condition.setConditionName(getConditionKey(levelUp));
                conditions.add(condition);
            }
        }
    }

    /**
     * Puts each lane into the condition whose name equals the key built from that lane's column
     * values, then keeps only conditions that received lanes and moves the others to
     * emptyConditions.
     */
    private void assignLanesToConditions() {
        Map<String, Condition> conditionKeys = new HashMap<String, Condition>();
        for (Condition condition : conditions) {
            conditionKeys.put(condition.getConditionName(), condition);
        }
        for (int i = 0; i < experimentLanes.size(); i++) {
            Lane lane = experimentLanes.get(i);
            String keys[] = new String[factors.size()];
            for (int j = 0; j < factors.size(); j++) {
                Object o = factorValues.get(j)[i];
                // Values are turned into text with toString, the same way createLevels named the
                // levels, so the keys line up with the condition names.
                keys[j] = (o != null) ? o.toString() : null;
            }
            String conditionKey = getConditionKey(keys);
            Condition condition = conditionKeys.get(conditionKey);
            // Each lane's combination of values is one of the combinations produced by
            // populateConditions, so the lookup is expected to find a condition.
            condition.getLanes().add(lane);
        }
        // find conditions with empty lanes list
        List<Condition> notEmptyConditions = new ArrayList<Condition>();
        emptyConditions.clear();
        for (Condition condition : conditions) {
            if (condition.getLanes() != null && condition.getLanes().size() > 0) {
                notEmptyConditions.add(condition);
            }
            else {
                emptyConditions.add(condition);
            }
        }
        conditions.clear();
        conditions.addAll(notEmptyConditions);
    }

    /**
     * With only the default factor, or none, this returns a new empty list instead of the internal
     * one.
     */
    public List<Object[]> getFactorValues() {
        if (getFactors().size() > 0) {
            return factorValues;
        }
        else {
            return new ArrayList<Object[]>();
        }
    }

    public List<Condition> getConditions() {
        return conditions;
    }

    /**
     * Joins the level names in the order the levels are listed, which must be factor order because
     * getConditionKey pairs key i with factor i.
     */
    private String getConditionKey(List<Level> levels) {
        String[] keys = new String[levels.size()];
        for (int i = 0; i < keys.length; i++) {
            Level level = levels.get(i);
            keys[i] = level.getLevelName();
        }
        return getConditionKey(keys);
    }

    /**
     * Joins keys with " : " and appends the unit name after values of Number factors. For example,
     * Dose (Number, unit "mg") and Group (String) with keys "5.0" and "treated" give "5.0 mg :
     * treated". The count must equal the number of factors, including a default factor, or it
     * throws.
     */
    private String getConditionKey(String[] keys) {
        if (keys.length != factors.size()) {
            throw new RuntimeException("Wrong condition keys, should correspond to factors amount.");
        }
        StringBuffer result = new StringBuffer();
        boolean first = true;
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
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
        // The trim affects only the start and end of the whole key, not the text around each
        // separator.
        return result.toString().trim();
    }

    public List<Factor> getFactors() {
        return getFactorsByDefaultFlag(false);
    }

    private List<Factor> getFactorsByDefaultFlag(boolean flag) {
        List<Factor> result = new ArrayList<Factor>();
        for (Factor factor : factors) {
            if (factor.isDefaultFactor() == flag) {
                result.add(factor);
            }
        }
        return result;
    }

    public List<Factor> getDefaultFactors() {
        return getFactorsByDefaultFlag(true);
    }

    /**
     * Expects factorValues to have one array per factor, each aligned with experimentLanes, so
     * lanes should be set before this call. String values are trimmed in place in the caller's
     * arrays, and a non-String value in a String factor throws ClassCastException. With factors,
     * conditions come from level combinations; with none, each lane gets its own condition under a
     * default factor. The existing ratio parameter is then moved onto the new levels or lanes.
     */
    public void setFactorsAndValues(List<Factor> factors, List<Object[]> factorValues) {
        for (int i = 0; i < factors.size(); i++) {
            Factor factor = factors.get(i);
            if (factor.getFactorType() == FactorType.String) {
                Object[] objects = factorValues.get(i);
                for (int j = 0; j < objects.length; j++) {
                    String str = (String)objects[j];
                    objects[j] = str != null ? str.trim() : null;
                }
            }
        }
        this.factors.clear();
        this.factors.addAll(factors);
        this.factorValues.clear();
        this.factorValues.addAll(factorValues);

        if (factors.size() > 0) {
            // The additional annotation flag records whether conditions come from user factors;
            // populateRatioData reads it when naming multiplexed ratios.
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
                    // The old level belongs to the previous factor objects, so an equivalent level
                    // is found among the new ones.
                    ratioParameter.setLevel(getSimilarLevelForRatioParameter(this.factors, level));
                    break;
                case REFERENCE_LANES:
                    Set<Lane> lanes = ratioParameter.getLanes();
                    Set<Lane> newLanes = new LinkedHashSet<Lane>();
                    // Keeps only the reference lanes still present in the experiment, in the
                    // parameter's own order; the LinkedHashSet drops duplicates.
                    for (Lane lane : lanes) {
                        for (Lane experimentLane : experimentLanes) {
                            if (lane.equals(experimentLane)) {
                                newLanes.add(lane);
                            }
                        }
                    }
                    ratioParameter.setLanes(newLanes);
                    break;
            }
        }
    }

    /**
     * Matches a new factor by name and type and then a level by name, skipping unnamed levels.
     * When nothing matches it falls back to the first level of the first factor, which needs at
     * least one factor with at least one level.
     */
    private Level getSimilarLevelForRatioParameter(List<Factor> factors, Level level) {
        Factor factor = level.getFactor();
        for (Factor newFactor : factors) {
            if (newFactor.getFactorName().equals(factor.getFactorName()) &&
                    newFactor.getFactorType() == factor.getFactorType()) {
                List<Level> newLevels = newFactor.getLevels();
                for (Level newLevel : newLevels) {
                    String levelName = level.getLevelName();
                    String levelName2 = newLevel.getLevelName();
                    if (levelName2 != null) {
                        if (levelName2.equals(levelName)) {
                            return newLevel;
                        }
                    }
                }
            }
        }
        // at this point no similar level found, so, return first level from first factor
        return factors.get(0).getLevels().get(0);
    }

    /**
     * Used when there are no user factors: adds a String factor named "Default", marked as
     * default, with one level per lane named after the lane's RCC file name and one condition per
     * lane holding just that lane. The same Level objects go into both the factor's list and
     * factorLevels[0], and save writes them from factorLevels[0]. It runs right after factors is
     * cleared, so the default factor is index 0.
     */
    private void createConditionsByLanes() {
        Factor factor = new Factor("Default", FactorType.String);
        factor.setDefaultFactor(true);
        factors.add(factor);
        factorLevels = new ArrayList[factors.size()];
        conditions.clear();
        factorLevels[0] = new ArrayList<Level>();
        for (Lane lane : experimentLanes) {
            Level level = new Level();
            level.setFactor(factor);
            level.setLevelName(lane.getRccFileName());
            factor.getLevels().add(level);
            Condition condition = new Condition();
            condition.getLanes().add(lane);
            condition.setExperiment(experiment);
            condition.getLevels().add(level);
            // A single key matches the single factor, so the condition name is the file name
            // itself.
            condition.setConditionName(getConditionKey(new String[]{level.getLevelName()}));
            conditions.add(condition);
            factorLevels[0].add(level);
        }
    }

    public List<CodesetRecord> getPositiveControls(int index) {
        List<CodesetRecord> positiveControls = getPositiveControls(experiment, index);
        Codeset codeset = experiment.getCodeset();
        // For a multiplexed codeset the positive controls are reduced to the common single-set
        // form.
        if (codeset.isMultiplexedFlag()) { // one common set for all four sets
            return getOneSetMultiplexedControls(positiveControls);
        }
        return positiveControls;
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

    /**
     * Runs the named query findRecordByCodeset with the current codeset bound by
     * CodesetQueryCustomizer, then attaches the average counts.
     */
    public List<CodesetRecord> getAllRecords() {
        List<CodesetRecord> findRecordByCodeset = this.selectList("findRecordByCodeset", new CodesetQueryCustomizer());
        return populateRecordsWithAverageValues(findRecordByCodeset);
    }

    /**
     * Sorts the endogenous records by average count, highest first, and returns at most the first
     * 100; for longer lists the result is a subList view of the sorted list.
     */
    public List<CodesetRecord> getTop100(int index) {
        List<CodesetRecord> records = getEndogenous(experiment, index);
        Collections.sort(records, new AverageCountsComparator());
        return records.size() > 100 ? records.subList(0, 100) : records;
    }

    /**
     * CNV codesets start from invariant controls and every other type from housekeeping controls;
     * endogenous records are appended to that same list, and a multiplexed codeset is then reduced
     * to the common set.
     */
    public List<CodesetRecord> getRecordsForNormalization(int index) {
        Codeset codeset = experiment.getCodeset();
        CodesetType codesetType = codeset.getCodesetType();
        List<CodesetRecord> result;
        switch (codesetType) {
            case CNV:
                result = getInvariantControls(index);
                break;
            case miRNA:
            case miRGE:
            case Other:
            case GX:
            default:
                result = getHousekeepingControls(index);
                break;
        }
        result.addAll(getEndogenous(index));
        if (codeset.isMultiplexedFlag()) { // one common set for all four sets
            return getOneSetMultiplexedControls(result);
        }
        return result;
    }

    /**
     * Builds one common set of control records for a multiplexed codeset:
     * keeps the records whose class name ends with '1' or is positive,
     * and copies them with the set number removed from the class name.
     */
    private List<CodesetRecord> getOneSetMultiplexedControls(List<CodesetRecord> initialList) {
        List<CodesetRecord> result = new ArrayList<CodesetRecord>();
        for (CodesetRecord codesetRecord : initialList) {
            String className = codesetRecord.getCodeClass().getName();
            // For example, "Housekeeping1" is kept and becomes "Housekeeping", "Housekeeping2" is
            // skipped, and "Positive" is kept unchanged. The copies are new objects carrying the
            // original id, probe and average count, with a fresh CodeClass holding only the name.
            if (className.endsWith("1") || className.equalsIgnoreCase("positive")) {
                CodesetRecord commonTempRecord = new CodesetRecord();
                commonTempRecord.setId(codesetRecord.getId());
                commonTempRecord.setProbe(codesetRecord.getProbe());
                commonTempRecord.setAverageCount(codesetRecord.getAverageCount());
                CodeClass tempCodeclass = new CodeClass();
                if (className.endsWith("1")) className = className.substring(0, className.length() - 1);
                tempCodeclass.setName(className);
                commonTempRecord.setCodeClass(tempCodeclass);
                result.add(commonTempRecord);
            }
        }
        return result;
    }

    /**
     * Keeps the first parameter of each normalization type and turns it into a common parameter
     * with set number 0 and common-set records. For example, four loaded per-set parameters of one
     * type become one.
     */
    private void createCommonNormalizationParameter() {
        List<NormalizationParameter> newNormParameters = new ArrayList<NormalizationParameter>();
        Set<NormalizationType> addedTypes = new HashSet<NormalizationType>();
        for (NormalizationParameter parameter : normalizationParameters) {
            if (!addedTypes.contains(parameter.getNormalizationType())) {
                NormalizationParameter newParameter =
                        createParameterCopy(parameter, 0,
                                getOneSetMultiplexedControls(parameter.getCodesetRecords()));
                newNormParameters.add(newParameter);
                addedTypes.add(parameter.getNormalizationType());
            }
        }
        normalizationParameters.clear();
        normalizationParameters.addAll(newNormParameters);
    }

    /**
     * The default selection depends on codeset type: invariant controls for CNV, the 100 highest
     * endogenous records for miRNA, housekeeping controls for GX, Other and miRGE, and an empty
     * list otherwise.
     */
    public List<CodesetRecord> getDefaultSelectedControls(int index) {
        CodesetType codesetType = experiment.getCodeset().getCodesetType();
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
        }
        return result;
    }

    /**
     * Copies the given elements into the internal list, so later changes to the caller's list are
     * not seen here.
     */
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
     * The old baseline condition is removed first, so ratios are not built against a
     * reference-lanes baseline left over from a previous parameter.
     */
    public void setRatioParameter(RatioParameter parameter) {
        ratioParameter = parameter;
        removeBaselineCondition(conditions);
        populateRatioData();
    }

    /**
     * Filters the given list in place, keeping only non-baseline conditions.
     */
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
     * Requires a non-null ratio parameter. It saves the current list as old, rebuilds ratios for
     * the parameter's type only when enabled (a disabled parameter leaves the list empty), expands
     * them per set for a multiplexed codeset, and finally carries over user edits from old entries
     * with the same key.
     */
    private void populateRatioData() {
        oldRatioDataList.clear();
        oldRatioDataList.addAll(ratioDataList);
        ratioDataList.clear();

        if (ratioParameter.isEnabled()) {
            RatioType ratioType = ratioParameter.getRatioType();
            switch (ratioType) {
                case PARTITIONING:
                    createPartitioningRatios(ratioParameter, ratioDataList, false);
                    break;
                case REFERENCE_LANES:
                    createReferenceLanesRatios(ratioParameter, ratioDataList, false);
                    break;
                case ALL:
                    createAllRatios(ratioDataList, false);
                    break;
                default:
                    throw new RuntimeException("Unknown Ratio Type: " + ratioType);
            }

            // populate ratio data for multiplexed codeset
            if (experiment.getCodeset().isMultiplexedFlag()) {
                List<RatioData> multiplexedRatioData = new ArrayList<RatioData>();
                for (RatioData ratioData : ratioDataList) {
                    // Each ratio becomes four, one per set. For example, "A vs. B" becomes "Set 1
                    // A vs. B" through "Set 4 A vs. B", and without additional annotation "Set 1
                    // (x) A vs. B", where x is the set annotation of the condition's first lane.
                    for (int setIndex = 0; setIndex < 4; setIndex++) {
                        RatioData ratio = new RatioData();
                        ratio.setBuildFlag(true);

                        Condition base = ratioData.getBaselineCondition();
                        ratio.setBaselineCondition(base);

                        Condition condition = ratioData.getCondition();
                        ratio.setCondition(condition);

                        String setPrefix = "Set " + (setIndex + 1) + " ";
                        if (!experiment.isAdditionalAnnotationFlag()) {
                            // Without user factors every condition holds exactly one lane, whose
                            // annotations are expected to include one LaneSetAnnotation for each
                            // of the four sets.
                            LaneSetAnnotation laneSetAnnotation = (LaneSetAnnotation) ratioData.getCondition().getLanes()
                                    .get(0).getAnnotations().get(setIndex);
                            String setAnnotation = laneSetAnnotation.getSetAnnotation();
                            // A null annotation gives empty parentheses, "()".
                            setPrefix += "(" + (setAnnotation != null ? setAnnotation : "") + ") ";
                        }
                        String ratioName = setPrefix + generateRatioName(condition, base);
                        ratio.setRatioName(ratioName);
                        ratio.setKey(ratioName);
                        // The stored set number is zero-based, while the name shown uses setIndex
                        // + 1.
                        ratio.setSetNumber(setIndex);
                        multiplexedRatioData.add(ratio);
                    }
                }
                ratioDataList.clear();
                ratioDataList.addAll(multiplexedRatioData);
            }

            // in case when some ratio data for current type is already created we should not create it again
            for (RatioData ratioData : ratioDataList) {
                for (RatioData oldData : oldRatioDataList) {
                    // Only the key is compared; if several old entries share a key, the last one's
                    // values win.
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
     * Pairs every condition with each one after it, the earlier as condition and the later as
     * baseline, so n conditions give n(n-1)/2 ratios; A, B and C give "A vs. B", "A vs. C" and "B
     * vs. C". In empty mode the list is the non-baseline conditions plus the empty ones, and only
     * ratios with an empty side are kept.
     */
    private List<RatioData> createAllRatios(List<RatioData> dataList, boolean useEmptyConditions) {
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

    /**
     * The key and default name of a ratio; for example, conditions "drug" and "ctrl" give "drug
     * vs. ctrl".
     */
    private String generateRatioName(Condition condition, Condition base) {
        return condition.getConditionName() + " vs. " + base.getConditionName();
    }

    /**
     * Finds the factor of the parameter's level by name, takes as baselines the conditions having
     * that level, and pairs each baseline with every condition that differs only in that factor.
     * For example, with Treatment (ctrl, drug) and Time (1h, 2h) and base level ctrl, the ratios
     * are "drug : 1h vs. ctrl : 1h" and "drug : 2h vs. ctrl : 2h". Condition levels are indexed by
     * factor position.
     */
    private List<RatioData> createPartitioningRatios(RatioParameter parameter,
                                                     List<RatioData> dataList,
                                                     boolean useEmptyConditions) {
        Level baseLevel = parameter.getLevel();
        Factor baseFactor = baseLevel.getFactor();
        int factorIndex = -1;
        for (int i = 0; i < factors.size(); i++) {
            Factor factor = factors.get(i);
            if (factor.getFactorName().equals(baseFactor.getFactorName())) {
                factorIndex = i;
                break;
            }
        }

        List<Condition> conditionsForRatioExperiment = new ArrayList<Condition>(conditions);
        if (useEmptyConditions) {
            removeBaselineCondition(conditionsForRatioExperiment);
            conditionsForRatioExperiment.addAll(emptyConditions);
        }
        List<Condition> baseConditions = new ArrayList<Condition>();
        for (Condition condition : conditionsForRatioExperiment) {
            // If no factor name matched, factorIndex stays -1 and this get throws.
            Level level = condition.getLevels().get(factorIndex);
            if (level.getLevelName().equals(baseLevel.getLevelName())) {
                baseConditions.add(condition);
            }
        }
        for (Condition baseCondition : baseConditions) {
            for (Condition condition : conditionsForRatioExperiment) {
                // Compares object identity, so only the baseline itself is skipped, not a
                // different condition with the same levels.
                if (baseCondition != condition) {
                    boolean createRatio = true;
                    for (int i = 0; i < factors.size(); i++) {
                        String baseLevelName = baseCondition.getLevels().get(i).getLevelName();
                        String levelName = condition.getLevels().get(i).getLevelName();
                        // && binds tighter than ||: the pair is rejected when the partition factor
                        // has the same level on both sides, or when any other factor differs.
                        if (i == factorIndex && baseLevelName.equals(levelName) ||
                                i != factorIndex && !baseLevelName.equals(levelName)) {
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
     * Keeps only the ratios whose condition or baseline has no lanes and replaces the list
     * contents in place; ratios where both sides have lanes are dropped.
     */
    private void removeNonEmptyRatios(List<RatioData> dataList) {
        List<RatioData> emptyRatios = new ArrayList<RatioData>();
        for (RatioData ratioData : dataList) {
            Condition condition = ratioData.getCondition();
            Condition baselineCondition = ratioData.getBaselineCondition();
            if (condition.getLanes().size() == 0 || baselineCondition.getLanes().size() == 0) {
                emptyRatios.add(ratioData);
            }
        }
        dataList.clear();
        dataList.addAll(emptyRatios);
    }

    /**
     * Builds a new baseline condition from the parameter's lanes, named "User selected lanes set",
     * and compares each condition against it. In normal mode the baseline is appended to
     * conditions so it is saved with them; in empty mode it is not, and because the baseline has
     * lanes, only ratios whose condition has none remain.
     */
    private List<RatioData> createReferenceLanesRatios(RatioParameter parameter,
                                                       List<RatioData> dataList,
                                                       boolean useEmptyConditions) {
        Condition baseCondition = new Condition();
        baseCondition.setExperiment(experiment);
        baseCondition.setBaselineFlag(true);
        baseCondition.getLanes().addAll(parameter.getLanes());
        baseCondition.setConditionName("User selected lanes set");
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
        }
        else {
            removeNonEmptyRatios(dataList);
        }
        return dataList;
    }

    /**
     * Builds ratios involving conditions without lanes for the given parameter, without touching
     * ratioDataList. A disabled parameter gives an empty list.
     */
    public List<RatioData> getEmptyRatios(RatioParameter parameter) {
        RatioType ratioType = parameter.getRatioType();
        List<RatioData> data = new ArrayList<RatioData>();
        if (parameter.isEnabled()) {
            switch (ratioType) {
                case PARTITIONING:
                    data = createPartitioningRatios(parameter, data, true);
                    break;
                case REFERENCE_LANES:
                    data = createReferenceLanesRatios(parameter, data, true);
                    break;
                case ALL:
                    data = createAllRatios(data, true);
                    break;
                default:
                    throw new RuntimeException("Unknown Ratio Type: " + ratioType);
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

    /**
     * Runs everything in one session and transaction, commits, and rethrows any RuntimeException
     * after rolling back; the session is always closed. Old result files are deleted as they are
     * found, separately from the database transaction. Analysis starts only after a successful
     * commit and only if the monitor was not cancelled.
     */
    public void save(final ProgressMonitor monitor) {
        monitor.setProgress(0f);
        Session session = openSession();
        Transaction transaction = session.beginTransaction();
        try {
            GenericDao<Study> studyDao = new GenericDao<Study>(session, Study.class);
            GenericDao<Experiment> experimentDao = new GenericDao<Experiment>(session, Experiment.class);
            GenericDao<Factor> factorDao = new GenericDao<Factor>(session, Factor.class);
            GenericDao<Level> levelDao = new GenericDao<Level>(session, Level.class);
            GenericDao<Condition> conditionDao = new GenericDao<Condition>(session, Condition.class);
            GenericDao<NormalizationParameter> normalizationDao = new GenericDao<NormalizationParameter>(session, NormalizationParameter.class);
            GenericDao<BackgroundParameter> backgroundDao = new GenericDao<BackgroundParameter>(session, BackgroundParameter.class);
            GenericDao<RatioParameter> ratioParameterDao = new GenericDao<RatioParameter>(session, RatioParameter.class);
            GenericDao<RatioData> ratioDataDao = new GenericDao<RatioData>(session, RatioData.class);
            GenericDao<CombinedData> combinedDataDao = new GenericDao<CombinedData>(session, CombinedData.class);
            GenericDao<NormalizedData> normalizedDataGenericDao = new GenericDao<NormalizedData>(session, NormalizedData.class);
            GenericDao<NormalizationFactorValue> normalizedFactorGenericDao = new GenericDao<NormalizationFactorValue>(session, NormalizationFactorValue.class);

            // An id of 0 marks an experiment that has never been saved, so there is nothing old to
            // remove.
            boolean newOne = experiment.getId() == 0;
            if (!newOne) {
                monitor.setProgress(0.1f);
                monitor.setMessage("Remove old Experiment data...");
                // Dependent rows are removed before the rows they belong to: factor values before
                // normalized data, result data before parameters, combined data before its
                // condition, and levels before their factor.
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
                List<RatioData> dbRatioDatas = fetchRatioData(experiment);
                for (RatioData ratioData : dbRatioDatas) {
                    tryToRemoveFile(ratioData.getProbeLevelFilePath());
                    tryToRemoveFile(ratioData.getGeneLevelFilePath());
                    ratioDataDao.remove(ratioData);
                }
                List<NormalizationParameter> dbNormParams = fetchNormParameters(experiment);
                for (NormalizationParameter normalizationParameter : dbNormParams) {
                    normalizationDao.remove(normalizationParameter);
                }
                List<BackgroundParameter> dbBackgroundParameters = fetchBgParameters(experiment);
                for (BackgroundParameter backgroundParameter : dbBackgroundParameters) {
                    backgroundDao.remove(backgroundParameter);
                }
                List<Condition> dbConditions = fetchConditions(experiment);
                for (Condition condition : dbConditions) {
                    CombinedData combinedData = condition.getCombinedData();
                    if (combinedData != null) {
                        tryToRemoveFile(combinedData.getProbeLevelFilePath());
                        tryToRemoveFile(combinedData.getGeneLevelFilePath());
                        combinedDataDao.remove(combinedData);
                    }
                    conditionDao.remove(condition);
                }
                List<Factor> dbFactors = fetchFactors(experiment);
                for (Factor factor : dbFactors) {
                    List<Level> levelList = factor.getLevels();
                    for (Level level : levelList) {
                        levelDao.remove(level);
                    }
                    factorDao.remove(factor);
                }
            }

            // The study is saved first so the experiment can refer to it.
            studyDao.saveOrUpdate(experiment.getStudy());

            monitor.setMessage("Saving Experiment data...");
            monitor.setProgress(0.2f);

            // This expansion replaces the in-memory common parameters with per-set ones before
            // they are copied into the experiment below.
            if (experiment.getCodeset().isMultiplexedFlag()) {
                createNormalizationParametersForSets();
            }

            // The experiment's collections are replaced with the edited in-memory lists so
            // saveOrUpdate writes the current design.
            experiment.getNormalizationParameters().clear();
            experiment.getNormalizationParameters().addAll(normalizationParameters);
            experiment.getBackgroundParameters().clear();
            experiment.getBackgroundParameters().addAll(backgroundParameters);
            experiment.getRatioParameters().clear();
            experiment.getRatioParameters().add(ratioParameter);
            experiment.setNumberOfSets(experiment.getCodeset().getSetCount());
            experiment.setConditions(conditions);
            experimentDao.saveOrUpdate(experiment);

            monitor.setProgress(0.4f);
            for (int i = 0; i < factors.size(); i++) {
                Factor factor = factors.get(i);
                factor.setExperiment(experiment);
                factorDao.save(factor);
                // Levels come from factorLevels, which must have one entry per factor.
                List<Level> levelList = factorLevels[i];
                for (Level level : levelList) {
                    levelDao.save(level);
                }
            }

            monitor.setProgress(0.5f);
            for (Condition condition : conditions) {
                condition.setExperiment(experiment);
                conditionDao.save(condition);
            }

            monitor.setProgress(0.6f);
            for (NormalizationParameter normalizationParameter : normalizationParameters) {
                normalizationParameter.setExperiment(experiment);
                normalizationDao.save(normalizationParameter);
            }

            monitor.setProgress(0.7f);
            for (BackgroundParameter backgroundParameter : backgroundParameters) {
                backgroundParameter.setExperiment(experiment);
                backgroundDao.save(backgroundParameter);
            }

            monitor.setProgress(0.8f);
            if (ratioParameter != null) {
                ratioParameter.setExperiment(experiment);
                // if Ratio Parameter not enabled, "All" ratios are created,
                // but marked as not-build (buildFlag = false) below
                if (!ratioParameter.isEnabled()) {
                    ratioParameter.setEnabled(true);
                    RatioType oldType = ratioParameter.getRatioType();
                    ratioParameter.setRatioType(RatioType.ALL);
                    populateRatioData();
                    ratioParameter.setEnabled(false);
                    ratioParameter.setRatioType(oldType);
                }
                ratioParameter.getRatioDataList().clear();
                ratioParameter.getRatioDataList().addAll(ratioDataList);
                ratioParameterDao.saveOrUpdate(ratioParameter);
            }

            monitor.setProgress(0.9f);
            for (RatioData ratioData : ratioDataList) {
                ratioData.setRatioParameter(ratioParameter);
                // Ratios of a disabled parameter are stored but marked not to be built.
                if (!ratioParameter.isEnabled()) {
                    ratioData.setBuildFlag(false);
                }
                ratioDataDao.save(ratioData);
            }

            monitor.setProgress(1f);
            transaction.commit();
        }
        catch (RuntimeException e) {
            transaction.rollback();
            throw e;
        }
        finally {
            session.close();
        }
        // A cancelled monitor skips only the analysis; the committed data stays saved.
        if (monitor.isCancelled()) return;

        runAnalysis(monitor);
    }

    /**
     * Each common parameter becomes four copies with set numbers 0 to 3, whose records are mapped
     * to the actual records of sets 1 to 4. For example, one common parameter yields four.
     */
    private void createNormalizationParametersForSets() {
        List<NormalizationParameter> newNormParameters = new ArrayList<NormalizationParameter>();
        for (NormalizationParameter parameter : normalizationParameters) {
            for (int i = 1; i < 5; i++) {
                List<CodesetRecord> actualRecordsForSet = getActualRecordsForSet(parameter.getCodesetRecords(), i);
                NormalizationParameter newParameter = createParameterCopy(parameter, i - 1, actualRecordsForSet);
                newNormParameters.add(newParameter);
            }
        }
        normalizationParameters.clear();
        normalizationParameters.addAll(newNormParameters);
    }

    /**
     * Copies the settings of the given parameter but not its id, so the result is a new entity
     * with the given records and set number.
     */
    private NormalizationParameter createParameterCopy(NormalizationParameter parameter, int index,
                                                       List<CodesetRecord> actualRecordsForSet) {
        NormalizationParameter newParameter;
        newParameter = new NormalizationParameter();
        newParameter.setCodesetRecords(actualRecordsForSet);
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
     * Maps the records of the common set back to the actual codeset records of the given set,
     * looked up by class name (with the set number appended, except for positive controls) and gene name.
     */
    private List<CodesetRecord> getActualRecordsForSet(List<CodesetRecord> commonRecords, int setNumber) {
        // For example, a common record of class "Housekeeping" and gene "G" with set number 2 is
        // looked up under the key "Housekeeping2G" and resolves to the record of class
        // "Housekeeping2" and gene "G". A positive class keeps its name unchanged. If the cache
        // misses, all records are scanned and the last match is cached; if there is no match at
        // all, it throws.
        List<CodesetRecord> result = new ArrayList<CodesetRecord>();
        List<CodesetRecord> allRecords = experiment.getCodeset().getRecords();
        for (CodesetRecord codesetRecord : commonRecords) {
            String name = codesetRecord.getCodeClass().getName();
            if (!name.equalsIgnoreCase("positive")) {
                name += setNumber;
            }
            String geneName = codesetRecord.getProbe().getGeneName();

            String key = (name + geneName);   // creates key for class and gene map
            CodesetRecord actualRecord = classAndGeneNameToRecord.get(key);
            if (actualRecord == null) {
                // if no record found in map, use brute force,
                // i.e iterate through all records, and fill map,
                // so, we will not need to do it again.
                for (CodesetRecord record : allRecords) {
                    String name1 = record.getCodeClass().getName();
                    String geneName1 = record.getProbe().getGeneName();
                    if (name.equals(name1) && geneName.equals(geneName1)) {
                        actualRecord = record;
                        classAndGeneNameToRecord.put(key, record);
                    }
                }
            }
            if (actualRecord == null) {
                throw new RuntimeException("Can not find record with geneName: '" + geneName +
                        "' and class: '" + name + "'");
            }
            result.add(actualRecord);
        }
        return result;
    }

    /**
     * A null name or a missing file is ignored; if deletion fails, the file is scheduled for
     * removal when the JVM exits.
     */
    private void tryToRemoveFile(String fileName) {
        if (fileName != null) {
            File file = new File(fileName);
            if (file.exists()) {
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            }
        }
    }

    /**
     * Resets the monitor, fills the experiment's per-set control maps and then hands the
     * experiment to the analysis performer.
     */
    private void runAnalysis(ProgressMonitor monitor) {
        monitor.setProgress(0f);
        monitor.setMessage("Build Experiment data");
        prepareExperiment();
        ExperimentAnalysisPerformer performer = new ExperimentAnalysisPerformer(experiment, getSessionProvider(), monitor);
        performer.invoke();
    }

    /**
     * Fills each control map with keys 0 to setCount - 1; positive controls of a multiplexed
     * codeset arrive already reduced to the common set.
     */
    private void prepareExperiment() {
        int numberOfSets = experiment.getCodeset().getSetCount();
        experiment.setNumberOfSets(numberOfSets);
        for (int i = 0; i < numberOfSets; i++) {
            experiment.getHousekeepingMap().put(i, getHousekeepingControls(i));
            experiment.getPositiveMap().put(i, getPositiveControls(i));
            experiment.getEndogenousMap().put(i, getEndogenous(i));
            experiment.getInvariantMap().put(i, getInvariantControls(i));
            experiment.getNegativeMap().put(i, getNegControls(i));
        }
    }

    /**
     * Every record list fetched by class name gets its average counts attached, so averageValues
     * must already exist, which needs at least one lane.
     */
    protected List<CodesetRecord> getRecordsByName(Experiment experiment, String className, int setIndex) {
        List<CodesetRecord> codesetRecords = super.getRecordsByName(experiment, className, setIndex);
        return populateRecordsWithAverageValues(codesetRecords);
    }

    /**
     * Uses each record's order number as the index into averageValues, so order numbers must lie
     * between 0 and the record count minus 1.
     */
    private List<CodesetRecord> populateRecordsWithAverageValues(List<CodesetRecord> records) {
        for (CodesetRecord codesetRecord : records) {
            codesetRecord.setAverageCount(averageValues[codesetRecord.getOrderNumber()]);
        }
        return records;
    }

    /**
     * Reads the experiment field each time the query runs, so the codeset bound is always the
     * current one.
     */
    private class CodesetQueryCustomizer implements QueryCustomizer {
        public void setParameters(Query query) {
            query.setParameter("codeset", experiment.getCodeset());
        }
    }

    /**
     * Sorts in descending order: 50 against 20 gives -1, so 50 comes first; equal counts give 0.
     */
    private class AverageCountsComparator implements Comparator<CodesetRecord> {
        public int compare(CodesetRecord o1, CodesetRecord o2) {
            int result = 0;
            double doubleResult = o1.getAverageCount() - o2.getAverageCount();
            if (doubleResult > 0) {
                result = -1;
            }
            else if (doubleResult < 0) {
                result = 1;
            }
            return result;
        }
    }
}
