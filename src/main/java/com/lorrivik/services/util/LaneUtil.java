package com.lorrivik.services.util;

import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.comparator.AlphanumComparator;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.DBService;
import com.lorrivik.services.util.comparator.CodesetRecordBySampleOrderNumberComparator;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public final class LaneUtil {
    private static final Logger LOGGER = Logger.getLogger(LaneUtil.class);
    private static final String HTML_FONT_RED = "<html><div style=\"overflow: hidden; white-space: nowrap;\"><font color=\"#FF0000\">";
    /**
     * SimpleDateFormat holds state during parsing, so these shared instances are not safe for
     * parallel calls.
     */
    private static final DateFormat PARSE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private static final DateFormat PARSE_DATE_FORMAT2 = new SimpleDateFormat("dd-MMM-yy", Locale.US);
    /**
     * A plain static HashMap shared by all callers, with no synchronization.
     */
    private static final Map<Long, List<QCDetails>> qcDetailsCache = new HashMap<>();

    private LaneUtil() {
    }

    /**
     * Maps <code>Lane</code> IDs to the counts loaded from their code summary files.
     *
     * @param lanes list of <code>Lane</code> entities. Cannot be <code>null</code>.
     * @return map of lane IDs to counts
     * @throws IOException            if an I/O error occurs reading the src file.
     * @throws ClassNotFoundException Class of a serialized object cannot be found.
     */
    public static Map<Long, int[]> getLaneIdToCountsMap(List<Lane> lanes) throws IOException, ClassNotFoundException {
        Map<Long, int[]> laneIdToCountsMap = new HashMap<>();
        for (Lane lane : lanes) {
            // Each lane's code summary file is read in turn, and any read failure aborts the whole
            // map.
            laneIdToCountsMap.put(lane.getId(), FileUtil.loadCodeSummary(lane.getCodeSummaryFilePath()));
        }
        return laneIdToCountsMap;
    }

    /**
     * Extracts unique codesets of input lanes.
     *
     * @param lanes <code>Lane</code> list. Cannot be <code>null</code>.
     * @return <code>Codeset</code> list
     */
    public static List<Codeset> getCodesets(List<Lane> lanes) {
        List<Codeset> codesets = new ArrayList<>();
        for (Lane lane : lanes) {
            // List lookup keeps the first-seen order of codesets; each check is linear, so the
            // cost grows with the square of the lane count.
            if (!codesets.contains(lane.getCodeset())) {
                codesets.add(lane.getCodeset());
            }
        }
        return codesets;
    }

    /**
     * Extracts unique codesets of input lanes.
     *
     * @param lanes <code>Lane</code> array. Cannot be <code>null</code>.
     * @return <code>Codeset</code> list
     */
    public static List<Codeset> getCodesets(Lane... lanes) {
        return getCodesets(Arrays.asList(lanes));
    }

    /**
     * Returns whether the given lanes satisfy the requirements for performing the Lot-to-Lot Calibration.
     * Lot-to-Lot Calibration is available if the lanes have the same codeset AND contain more than 1 BatchID.
     *
     * @param lanes list of <code>Lane</code>.  Cannot be <code>null</code>.
     * @return <code>true</code> if Lot-to-Lot Calibration is available, <code>false</code> otherwise
     */
    public static boolean isLotToLotCalibrationAvailable(List<Lane> lanes) {
        // Returns false as soon as any lane lacks a batch ID, even when the other lanes would
        // qualify.
        Set<Codeset> codesets = new HashSet<>();
        for (Lane lane : lanes) {
            codesets.add(lane.getCodeset());
            String batchId = lane.getBatchId();
            if (batchId == null || batchId.isEmpty()) {
                return false;
            }
        }
        return codesets.size() == 1 &&
                LaneUtil.getUniqueBatchIds(lanes).size() > 1;
    }

    /**
     * Extracts unique Batch IDs of input lanes
     *
     * @param lanes <code>Lane</code> list. Cannot be <code>null</code>.
     * @return <code>String</code> list of batch IDs
     */
    public static List<String> getUniqueBatchIds(List<Lane> lanes) {
        // The alphanumeric comparator sorts IDs with embedded numbers numerically, for example
        // "B2" before "B10", and the TreeSet removes duplicates.
        Set<String> batchIds = new TreeSet<>(new AlphanumComparator());
        for (Lane lane : lanes) {
            String batchId = lane.getBatchId();
            if (batchId != null && !batchId.isEmpty()) {
                batchIds.add(batchId);
            }
        }
        return new ArrayList<>(batchIds);
    }

    /**
     * Extracts lanes with the specified BatchID from the <code>Lane</code> list
     *
     * @param lanes   <code>Lane</code> list. Cannot be <code>null</code>.
     * @param batchId BatchID
     * @return <code>Lane</code> list, which have a specific BatchID. If <code>null</code> is passed into the method instead of BatchID,
     * method will return all lanes
     */
    public static List<Lane> filterLanesByBatchId(List<Lane> lanes, String batchId) {
        // A null batch ID returns the input list itself, not a filtered copy.
        if (batchId == null) {
            return lanes;
        }
        List<Lane> filteredLanes = new ArrayList<>();
        for (Lane lane : lanes) {
            if (batchId.equals(lane.getBatchId())) {
                filteredLanes.add(lane);
            }
        }
        return filteredLanes;
    }

    /**
     * Extracts unique <code>Lane</code> entities of input <code>LaneSample</code> entities.
     *
     * @param laneSamples list of <code>LaneSample</code> to extract <code>Lane</code> entities from. Cannot be <code>null</code>.
     * @return <code>Lane</code> list
     */
    public static List<Lane> getLanesFromLaneSamples(List<LaneSample> laneSamples) {
        List<Lane> lanes = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            if (!lanes.contains(laneSample.getLane())) {
                lanes.add(laneSample.getLane());
            }
        }
        return lanes;
    }

    /**
     * Extracts <code>Lane</code> entities of input <code>LaneSample</code> array.
     *
     * @param laneSamples <code>LaneSample</code> array to extract <code>Lane</code> entities from. Cannot be <code>null</code>.
     * @return <code>Lane</code> list
     */
    public static List<Lane> getLanesFromLaneSamples(LaneSample... laneSamples) {
        return getLanesFromLaneSamples(Arrays.asList(laneSamples));
    }

    /**
     * Verifies that all input lanes use the same codeset.
     *
     * @param lanes array of <code>Lane</code>.  Cannot be <code>null</code>.
     * @throws IllegalStateException if some lanes refer to different codesets.
     */
    public static void verifyCodeset(Lane... lanes) {
        verifyCodeset(Arrays.asList(lanes));
    }

    /**
     * Verifies that all input lanes use the same codeset.
     *
     * @param lanes <code>Lane</code> list. Cannot be <code>null</code>.
     * @throws IllegalArgumentException if lanes list is empty.
     * @throws IllegalStateException    if some lanes refer to different codesets.
     */
    public static void verifyCodeset(List<Lane> lanes) {
        if (lanes == null) {
            throw new NullPointerException("Lanes is null");
        }
        if (lanes.isEmpty()) {
            throw new IllegalArgumentException("Lanes is empty");
        }
        if (!isSameCodeset(lanes)) {
            throw new IllegalStateException("Some lanes refer to different codesets.");
        }
    }

    /**
     * Checks that all lanes use the same codeset.
     *
     * @param lanes list of <code>Lane</code> to check. Cannot be <code>null</code>.
     *              In case of <code>null</code> <code>NullPointerException</code> will be thrown.
     * @return <code>true</code> if all lanes use same codeset, <code>false</code> otherwise
     */
    public static boolean isSameCodeset(List<Lane> lanes) {
        // An empty list counts as not the same codeset, which is why verifyCodeset rejects empty
        // input separately before this check.
        if (lanes.isEmpty()) {
            return false;
        }
        // Every distinct codeset is collected in this list; the loop below checks that each lane
        // uses the first one.
        List<Codeset> codesets = new ArrayList<>();
        for (Lane lane : lanes) {
            if (!codesets.contains(lane.getCodeset())) {
                codesets.add(lane.getCodeset());
            }
        }
        for (Lane lane : lanes) {
            if (!Objects.equals(codesets.get(0), lane.getCodeset())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Excludes Reserved, Extended, Binding and Purification controls for CNV
     * @param records codeset records
     * @return list of records for table
     */
    public static List<CodesetRecord> cleanControls(List<CodesetRecord> records) {
        // Always returns a new list, empty for empty input, so the caller's list is never
        // modified.
        List<CodesetRecord> result = new ArrayList<CodesetRecord>();
        if (records.size() > 0) {
            // Removes Reserved, Extended, Binding and Purification controls for CNV
            if (records.get(0).getCodeset().getCodesetType() == CodesetType.CNV) {
                for (CodesetRecord codesetRecord : records) {
                    // Matching is by lowercase prefix, so "Reserved", "RESERVED1" and similar
                    // class names are all dropped.
                    String name = codesetRecord.getCodeClass().getName().toLowerCase();
                    if (!name.startsWith("reserved") &&
                        !name.startsWith("extended") &&
                        !name.startsWith("binding") &&
                        !name.startsWith("purification")) {
                        result.add(codesetRecord);
                    }
                }
            } else {
                result.addAll(records);
            }
        }
        return result;
    }

    /**
     * Looks for <code>LaneSample</code> in the conditions and sets condition to <code>LaneSample</code>.
     *
     * @param conditions  lane conditions. Cannot be <code>null</code>.
     * @param laneSamples lane samples, to set condition to lane sample. Cannot be <code>null</code>.
     * @param session     Hibernate session
     * @return list of filled <code>LaneSample</code>
     */
    public static List<LaneSample> populateLanesWithTreatmentGroups(List<Condition> conditions, List<LaneSample> laneSamples, Session session) {
        LaneSample[] result = populateLanesWithTreatmentGroups(conditions, session, laneSamples.toArray(new LaneSample[laneSamples.size()]));
        return Arrays.asList(result);
    }

    /**
     * Looks for <code>LaneSample</code> in the conditions and sets condition to <code>LaneSample</code>.
     *
     * @param conditions  lane conditions. Cannot be <code>null</code>.
     * @param laneSamples list of lane samples, to set condition to lane sample. Cannot be <code>null</code>.
     * @return list of filled <code>LaneSample</code>
     */
    public static List<LaneSample> populateLanesWithTreatmentGroups(List<Condition> conditions, List<LaneSample> laneSamples) {
        LaneSample[] result = populateLanesWithTreatmentGroups(conditions, laneSamples.toArray(new LaneSample[laneSamples.size()]));
        return Arrays.asList(result);
    }

    /**
     * Looks for <code>LaneSample</code> in the conditions and sets condition to <code>LaneSample</code>.
     *
     * @param conditions  lane conditions. Cannot be <code>null</code>.
     * @param session     Hibernate session
     * @param laneSamples array of lane samples, to set condition to lane sample. Cannot be <code>null</code>.
     * @return Array of filled <code>LaneSample</code>
     */
    public static LaneSample[] populateLanesWithTreatmentGroups(List<Condition> conditions, Session session, LaneSample... laneSamples) {
        long start = System.currentTimeMillis();
        // A null or empty condition list leaves the samples unchanged.
        if (conditions != null) {
            if (conditions.size() > 0) {
                // Keyed by lane sample ID; if a sample is in several non-baseline conditions, the
                // last condition in the list wins.
                Map<Long, Condition> lanesToConditions = new HashMap<>();
                for (Condition condition : conditions) {
                    // Baseline conditions are skipped, so samples that are only in a baseline end
                    // up with a null treatment group.
                    if (!condition.isBaselineFlag()) {
                        // The refresh reloads the condition's lanes from the database before the
                        // mapping is built.
                        session.refresh(condition);
                        List<LaneSample> conditionLanes = condition.getLanes();
                        for (LaneSample conditionLane : conditionLanes) {
                            lanesToConditions.put(conditionLane.getId(), condition);
                        }
                    }
                }
                for (LaneSample laneSample : laneSamples) {
                    // Every sample is overwritten, including with null when no condition lists it,
                    // which clears any earlier group.
                    laneSample.setTreatmentGroup(lanesToConditions.get(laneSample.getId()));
                }
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("populateLanesWithTreatmentGroups(List<Condition> conditions, LaneSample... laneSamples)", start));
        return laneSamples;
    }

    /**
     * Looks for <code>LaneSample</code> in the conditions and sets condition to <code>LaneSample</code>.
     *
     * @param conditions  lane conditions. Cannot be <code>null</code>.
     * @param laneSamples array of lane samples, to set condition to lane sample. Cannot be <code>null</code>.
     * @return Array of filled <code>LaneSample</code>
     */
    public static LaneSample[] populateLanesWithTreatmentGroups(List<Condition> conditions, LaneSample... laneSamples) {
        long start = System.currentTimeMillis();
        // This form opens its own transaction for the refreshes; the form that takes a session
        // relies on the caller's session.
        new DBService().wrapWithTransaction(session -> {
            if (conditions != null) {
                if (conditions.size() > 0) {
                    Map<Long, Condition> lanesToConditions = new HashMap<>();
                    for (Condition condition : conditions) {
                        if (!condition.isBaselineFlag()) {
                            session.refresh(condition);
                            List<LaneSample> conditionLanes = condition.getLanes();
                            for (LaneSample conditionLane : conditionLanes) {
                                lanesToConditions.put(conditionLane.getId(), condition);
                            }
                        }
                    }
                    for (LaneSample laneSample : laneSamples) {
                        laneSample.setTreatmentGroup(lanesToConditions.get(laneSample.getId()));
                    }
                }
            }
        });
        LOGGER.info(TimeMeasuringUtil.measureAndGet("populateLanesWithTreatmentGroups(List<Condition> conditions, LaneSample... laneSamples)", start));
        return laneSamples;
    }

    /**
     * Looks for <code>LaneSample</code> in the conditions and sets condition to <code>LaneSample</code> for <code>Lane</code>;
     *
     * @param conditions lane conditions. Cannot be <code>null</code>.
     * @param session    Hibernate session
     * @param laneArray  passing by reference lane. Cannot be <code>null</code>.
     */
    public static void populateLanesWithTreatmentGroups(List<Condition> conditions, Session session, Lane... laneArray) {
        long start = System.currentTimeMillis();
        if (conditions != null) {
            if (conditions.size() > 0) {
                Map<Long, Condition> laneSampleIdToConditionMap = new HashMap<>();
                for (Condition condition : conditions) {
                    if (!condition.isBaselineFlag()) {
                        session.refresh(condition);
                        List<LaneSample> conditionLaneSamples = condition.getLanes();
                        for (LaneSample conditionLaneSample : conditionLaneSamples) {
                            laneSampleIdToConditionMap.put(conditionLaneSample.getId(), condition);
                        }
                    }
                }
                // This form sets groups on every sample of each lane, not on separate lane
                // samples.
                for (Lane lane : laneArray) {
                    for (LaneSample laneSample : lane.getLaneSamples()) {
                        laneSample.setTreatmentGroup(laneSampleIdToConditionMap.get(laneSample.getId()));
                    }
                }
                laneSampleIdToConditionMap.clear();
            }
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("populateLanesWithTreatmentGroups(List<Condition> conditions, Session session, Lane... lanes)", start));
    }

    /**
     * Extracts unique probes, which are common for all of input codesets.
     *
     * @param codesetList     list of <code>Codeset</code> with different probes. Cannot be <code>null</code>.
     * @param originalCodeset codeset, which will be used to sort common probe list. Cannot be <code>null</code>.
     * @return list of <code>CodesetRecord</code>
     */
    public static List<CodesetRecord> getCommonRecords(List<Codeset> codesetList, Codeset originalCodeset) {
        HashMap<Long, Integer> map = new HashMap<>();
        List<CodesetRecord> commonRecords = new ArrayList<>();
        if (codesetList.size() > 1) {
            for (Codeset codeset : codesetList) {
                for (CodesetRecord codesetRecord : CodesetUtil.getCodesetRecords(codeset)) {
                    long key = codesetRecord.getProbe().getId();
                    if (map.containsKey(key)) {
                        int value = map.get(key);
                        map.put(key, ++value);
                    } else {
                        map.put(key, 1);
                    }
                }
            }
            List<Long> commonProbeIDs = new ArrayLongList();
            for (long key : map.keySet()) {
                // A probe counts as common only when its count equals the number of codesets; a
                // probe that appears twice in one codeset raises its count the same way as one
                // appearing in two codesets.
                if (map.get(key) == codesetList.size()) {
                    commonProbeIDs.add(key);
                }
            }
            // Common records are taken from the original codeset only, so the result holds that
            // codeset's record objects; if the original codeset is null here, this call receives
            // null.
            for (CodesetRecord codesetRecord : CodesetUtil.getCodesetRecords(originalCodeset)) {
                if (commonProbeIDs.contains(codesetRecord.getProbe().getId())) {
                    commonRecords.add(codesetRecord);
                }
            }
        } else {
            // An empty list reaches this branch and fails in get(0); callers must pass at least
            // one codeset.
            Codeset codeset = codesetList.get(0);
            if (codeset.isMultiplexedFlag()) {
                List<CodesetSamplePattern> sets = CodesetUtil.getSets(codeset);
                // For a multiplexed codeset only the first sample pattern's records are used, and
                // a codeset with no sets fails here.
                CodesetSamplePattern codesetSamplePattern = sets.get(0);
                commonRecords.addAll(CodesetSamplePatternUtil.getCodesetRecords(codesetSamplePattern));
            } else {
                commonRecords.addAll(CodesetUtil.getCodesetRecords(codeset));
            }

        }
        // The result is always sorted by the records' natural order, whichever branch filled it.
        Collections.sort(commonRecords);
        return commonRecords;
    }

    /**
     * Extracts unique probes, which are common for all of input codesets.
     *
     * @param codesets        list of <code>Codeset</code> with different probes. Cannot be <code>null</code>.
     * @param originalCodeset codeset, which will be used to sort common probe list. Cannot be <code>null</code>.
     * @param session         Hibernate session
     * @return list of <code>CodesetRecord</code>
     */
    public static List<CodesetRecord> getCommonRecords(List<Codeset> codesets, Codeset originalCodeset, Session session) {
        HashMap<Long, Integer> map = new HashMap<>();
        List<CodesetRecord> commonRecords = new ArrayList<>();
        if (codesets.size() > 1) {
            for (Codeset codeset : codesets) {
                for (CodesetRecord codesetRecord : CodesetUtil.getCodesetRecords(codeset, session)) {
                    long key = codesetRecord.getProbe().getId();
                    if (map.containsKey(key)) {
                        int value = map.get(key);
                        map.put(key, ++value);
                    } else {
                        map.put(key, 1);
                    }
                }
            }
            List<Long> commonProbeIDs = new ArrayLongList();
            for (long key : map.keySet()) {
                if (map.get(key) == codesets.size()) {
                    commonProbeIDs.add(key);
                }
            }
            for (CodesetRecord codesetRecord : CodesetUtil.getCodesetRecords(originalCodeset, session)) {
                if (commonProbeIDs.contains(codesetRecord.getProbe().getId())) {
                    commonRecords.add(codesetRecord);
                }
            }
        } else {
            Codeset codeset = codesets.get(0);
            if (codeset.isMultiplexedFlag()) {
                List<CodesetSamplePattern> sets = CodesetUtil.getSets(codeset, session);
                CodesetSamplePattern codesetSamplePattern = sets.get(0);
                commonRecords.addAll(CodesetSamplePatternUtil.getCodesetRecords(codesetSamplePattern, session));
            } else {
                commonRecords.addAll(CodesetUtil.getCodesetRecords(codeset, session));
            }

        }
        Collections.sort(commonRecords);
        return commonRecords;
    }


    /**
     * Extracts unique probes, which are common for all of input codesets.
     *
     * @param laneSamples <code>LaneSample</code> array to extract common records from. Cannot be <code>null</code>.
     * @return list of <code>CodesetRecord</code>
     */
    public static List<CodesetRecord> getCommonRecords(LaneSample[] laneSamples) {
        List<Codeset> codesetList = new ArrayList<>();
        for (LaneSample laneSample : laneSamples) {
            if (!codesetList.contains(laneSample.getCodesetSample().getCodeset())) {
                codesetList.add(laneSample.getCodesetSample().getCodeset());
            }
        }
        List<CodesetRecord> codesetRecords;
        // With several codesets the first one seen serves as the original codeset, so the order of
        // the lane samples decides which codeset's records come back.
        if (codesetList.size() > 1) {
            codesetRecords = LaneUtil.getCommonRecords(codesetList, codesetList.get(0));
        } else {
            Codeset codeset = codesetList.get(0);
            if (codeset.isMultiplexedFlag()) {
                // The single-codeset path returns the first lane sample's own record list, sorted
                // in place, not a copy, so callers change that list when they modify the result.
                codesetRecords = laneSamples[0].getCodesetSample().getCodesetRecords();
                Collections.sort(codesetRecords, new CodesetRecordBySampleOrderNumberComparator());
            } else {
                codesetRecords = laneSamples[0].getCodesetSample().getCodesetRecords();
                Collections.sort(codesetRecords, new EntityComparator());
            }

        }
        return codesetRecords;
    }

    /**
     * Extracts unique probes, which are common for all of input codesets.
     *
     * @param lanes              array of lane to extract common records from. Cannot be <code>null</code>.
     * @param originalCodesetID  ID of the codeset, which will be used to sort common probe list. Cannot be <code>null</code>.
     * @return list of <code>CodesetRecord</code>
     */
    public static List<CodesetRecord> getCommonRecords(Lane[] lanes, Long originalCodesetID) {
        List<Codeset> codesetList = new ArrayList<>();
        Codeset originalCodeset = null;
        for (Lane lane : lanes) {
            if (!codesetList.contains(lane.getCodeset())) {
                codesetList.add(lane.getCodeset());
                // Only a lane whose codeset ID equals the given ID sets the original codeset; if
                // none matches it stays null and the multi-codeset path then gets a null original
                // codeset.
                if (lane.getCodeset().getId() == originalCodesetID.longValue()) {
                    originalCodeset = lane.getCodeset();
                }
            }
        }
        return LaneUtil.getCommonRecords(codesetList, originalCodeset);
    }

    /**
     * Extracts unique probes, which are common for all of input codesets.
     *
     * @param lanes              array of lane to extract common records from. Cannot be <code>null</code>.
     * @param originalCodesetID  ID of the codeset, which will be used to sort common probe list. Cannot be <code>null</code>.
     * @param session            Hibernate session
     * @return list of <code>CodesetRecord</code>
     */
    public static List<CodesetRecord> getCommonRecords(Lane[] lanes, Long originalCodesetID, Session session) {
        List<Codeset> codesetList = new ArrayList<>();
        Codeset originalCodeset = null;
        for (Lane lane : lanes) {
            if (!codesetList.contains(lane.getCodeset())) {
                codesetList.add(lane.getCodeset());
                if (lane.getCodeset().getId() == originalCodesetID.longValue()) {
                    originalCodeset = lane.getCodeset();
                }
            }
        }
        return LaneUtil.getCommonRecords(codesetList, originalCodeset, session);
    }

    /**
     * Orders codeset records by the feature IDs of the data cube rows.
     *
     * @param dataCube   data cube whose row IDs define the order of the records
     * @param records    - codeset records
     * @param experiment Experiment to analyze. Cannot be <code>null</code>.
     * @return list of <code>CodesetRecord</code> for Cross RLF codesets or sorted list for simple codesets..
     */
    public static List<CodesetRecord> getCommonRecords(DataCube dataCube, List<CodesetRecord> records, Experiment experiment) {
        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            Collections.sort(records, new Comparator<CodesetRecord>() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    // Subtracting the probe IDs and casting to int keeps the sort order only while
                    // the difference of two IDs fits in an int; larger gaps wrap around and flip
                    // the sign.
                    return (int) (o1.getProbe().getId() - o2.getProbe().getId());
                }
            });
        } else {
            Collections.sort(records, new Comparator<CodesetRecord>() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    // Same subtract-and-cast ordering as above, applied to record IDs, so the
                    // order holds only for IDs whose difference stays within the int range.
                    return (int) (o1.getId() - o2.getId());
                }
            });
        }
        // Row IDs are probe IDs for cross-RLF or multiplexed experiments and record IDs otherwise;
        // the output follows this row order, not the sorted order of the records.
        ArrayLongList featureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        List<CodesetRecord> codesetRecords = new ArrayList<>();
        // The index counts only records actually added, so rows with no matching record leave no
        // gap in the numbering.
        int index = 0;
        for (int i = 0; i < featureIDs.size(); i++) {
            long probeOrRecordID = featureIDs.getLong(i);
            for (CodesetRecord record : records) {
                boolean containsRecord = false;
                // For cross-RLF and multiplexed data several records can share one probe, so only
                // the first record seen for each probe is kept; the other branch keeps every
                // record whose ID matches.
                if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
                    if (probeOrRecordID == record.getProbe().getId()) {
                        for (CodesetRecord codesetRecord : codesetRecords) {
                            if (codesetRecord.getProbe().getId() == record.getProbe().getId()) {
                                containsRecord = true;
                            }
                        }
                        if (!containsRecord) {
                            // The sample order number is rewritten to the record's position in the
                            // output, so for rows 7, 3, 9 the matching records get 0, 1, 2.
                            record.setSampleOrderNumber(index);
                            codesetRecords.add(record);
                            index++;
                        }
                    }
                } else {
                    if (probeOrRecordID == record.getId()) {
                        record.setSampleOrderNumber(index);
                        codesetRecords.add(record);
                        index++;
                    }
                }
            }
        }
        return codesetRecords;
    }

    /**
     * Returns red text
     *
     * @param text text string to redden. Cannot be <code>null</code>.
     * @return red text
     */
    public static String redText(String text) {
        return HTML_FONT_RED + text;
    }

    /**
     * Returns input text as is or without red formatting
     *
     * @param text text string to remove red formatting from. Cannot be <code>null</code>.
     * @return text without red formatting
     */
    public static String unRedText(String text) {
        // Only a text that starts with the exact prefix added by redText is stripped; other text
        // comes back unchanged.
        if (text.startsWith(HTML_FONT_RED)) {
            text = text.substring(HTML_FONT_RED.length());
        }
        return text;
    }

    /**
     * Parses date represented as string. Method automatically selects date's pattern based on its length.
     *
     * @param date string date to parse
     * @return the parsed date
     * @throws ParseException thrown when the string cannot be parsed
     */
    public static Date parseDate(String date) throws ParseException {
        // Commas are removed first, so a value such as "20,230,101" still has eight characters and
        // takes the yyyyMMdd pattern.
        date = date.replaceAll(",", "");
        Date parsedDate;
        // Any length other than eight goes to the dd-MMM-yy pattern with English month names.
        if (date.length() == 8) {
            parsedDate = PARSE_DATE_FORMAT.parse(date);
        } else {
            parsedDate = PARSE_DATE_FORMAT2.parse(date);
        }
        return parsedDate;
    }

    public static List<Lane> findLanesByMergedLane(Lane lane, Session session) {
        // Finds the lanes whose merged lanes include the given lane, that is, the lanes it was
        // merged into.
        Query query = session.createQuery("select l from Lane l join l.mergedLanes ml where :id = ml.id");
        query.setParameter("id", lane.getId());
        return query.list();
    }

    /**
     * Method groups lanes by its codeset
     *
     * @param lanes Lane list. Cannot be <code>null</code>.
     * @return Map of codesets and its scanned lanes
     */
    public static Map<Codeset, List<Lane>> getCodesetToLanesMap(List<Lane> lanes) {
        Map<Codeset, List<Lane>> codesetToLanesMap = new HashMap<>();
        for (Lane lane : lanes) {
            Codeset codeset = lane.getCodeset();
            // putIfAbsent creates the list once per codeset, so lanes keep their input order
            // within each group.
            codesetToLanesMap.putIfAbsent(codeset, new ArrayList<>());
            codesetToLanesMap.get(codeset).add(lane);
        }
        return codesetToLanesMap;
    }

    /**
     * Retrieves QC details - only initialized if it wasn't initialized before
     *
     * @param lane Lane, QC details. Cannot be <code>null</code>.
     * @return QC details list
     */
    public static List<QCDetails> getQCDetailsList(Lane lane) {
        long start = System.currentTimeMillis();
        // The cache is keyed by lane ID and never expires; entries stay until clearCaches or
        // removeFromCaches, so data changed later in the database is not seen.
        if (!qcDetailsCache.containsKey(lane.getId())) {
            // The lane is refreshed and its collection loaded only when it is still a lazy proxy,
            // so a lane loaded elsewhere is cached as it is.
            if (!Hibernate.isInitialized(lane.getQcDetailsList())) {
                new DBService().wrapWithTransaction(session -> {
                    session.refresh(lane);
                    Hibernate.initialize(lane.getQcDetailsList());
                });
            }
            qcDetailsCache.put(lane.getId(), lane.getQcDetailsList());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getQCDetailsList(Lane lane)", start));
        return qcDetailsCache.get(lane.getId());
    }

    /**
     * Retrieves QC details - only initialized if it wasn't initialized before
     *
     * @param lane    Lane, QC details. Cannot be <code>null</code>.
     * @param session Hibernate session
     * @return QC details list
     */
    public static List<QCDetails> getQCDetailsList(Lane lane, Session session) {
        long start = System.currentTimeMillis();
        if (!qcDetailsCache.containsKey(lane.getId())) {
            if (!Hibernate.isInitialized(lane.getQcDetailsList())) {
                session.refresh(lane);
                Hibernate.initialize(lane.getQcDetailsList());
            }
            qcDetailsCache.put(lane.getId(), lane.getQcDetailsList());
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("getQCDetailsList(Lane lane, Session session)", start));
        return qcDetailsCache.get(lane.getId());
    }


    /**
     * Search for Lanes by IDs
     *
     * @param ids Lane IDs represented as list. Cannot be <code>null</code>.
     * @return Lane list
     */
    public static List<Lane> findLanesByIDs(List<Long> ids) {
        long start = System.currentTimeMillis();
        // The TreeSet removes duplicate IDs and sorts them before the lookup; null IDs throw here.
        TreeSet<Long> uniqueIDs = new TreeSet<>(ids);
        List<Lane> lanes = new ArrayList<>();

        new DBService().wrapWithTransaction((session -> {
            lanes.addAll(new GenericDao<>(session, Lane.class).findAllByIDs(new ArrayList<>(uniqueIDs)));
        }));
        LOGGER.info(TimeMeasuringUtil.measureAndGet("findLanesByIDs(Lane lane)", start));
        return lanes;
    }

    /**
     * Search for Lanes by IDs
     *
     * @param ids     Lane IDs represented as list. Cannot be <code>null</code>.
     * @param session Hibernate session
     * @return Lane list
     */
    public static List<Lane> findLanesByIDs(List<Long> ids, Session session) {
        long start = System.currentTimeMillis();
        TreeSet<Long> uniqueIDs = new TreeSet<>(ids);
        List<Lane> lanes = new ArrayList<>();
        lanes.addAll(new GenericDao<>(session, Lane.class).findAllByIDs(new ArrayList<>(uniqueIDs)));
        LOGGER.info(TimeMeasuringUtil.measureAndGet("findLanesByIDs(Lane lane, Session session)", start));
        return lanes;
    }

    /**
     * Returns QC details of the lane for the given analyte type, or an empty object if none is found.
     *
     * @param lane        lane. Cannot be <code>null</code>.
     * @param analyteType analyte type. Cannot be <code>null</code>.
     * @return QC details object
     */
    public static QCDetails findQCDetails(Lane lane, AnalyteType analyteType) {
        long start = System.currentTimeMillis();
        List<QCDetails> qcDetailsList = getQCDetailsList(lane);
        QCDetails qcDetails = QCDetailsUtil.findAnyByAnalyteType(qcDetailsList, analyteType);
        LOGGER.info(TimeMeasuringUtil.measureAndGet("findQCDetails(Lane lane, AnalyteType analyteType)", start));
        // A missing entry returns a new empty QCDetails, never null, so callers cannot tell it
        // from a stored one by a null check.
        return qcDetails != null ? qcDetails : new QCDetails();
    }

    /**
     * Returns QC details of the lane for the given analyte type, or an empty object if none is found.
     *
     * @param lane        lane. Cannot be <code>null</code>.
     * @param analyteType analyte type. Cannot be <code>null</code>.
     * @param session     Hibernate session
     * @return QC details object
     */
    public static QCDetails findQCDetails(Lane lane, AnalyteType analyteType, Session session) {
        long start = System.currentTimeMillis();
        List<QCDetails> qcDetailsList = getQCDetailsList(lane, session);
        QCDetails qcDetails = QCDetailsUtil.findAnyByAnalyteType(qcDetailsList, analyteType);
        LOGGER.info(TimeMeasuringUtil.measureAndGet("findQCDetails(Lane lane, AnalyteType analyteType, Session session)", start));
        return qcDetails != null ? qcDetails : new QCDetails();
    }


    /**
     * Clears all memory caches
     */
    public static void clearCaches() {
        qcDetailsCache.clear();
    }

    /**
     * Removes lane-associated data from all memory caches
     *
     * @param lanes array of <code>Lane</code> which need to be removed from memory caches. Can be <code>null</code>.
     */
    public static void removeFromCaches(Lane... lanes) {
        if (lanes == null) {
            return;
        }
        for (Lane lane : lanes) {
            // Unboxing the lane ID fails on a lane without an ID.
            long laneId = lane.getId();
            qcDetailsCache.remove(laneId);
        }
    }
}
