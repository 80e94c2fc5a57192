/*
 * Static helpers for lanes, lane samples and codeset records. They check that lanes share one
 * codeset, filter and rename records by code class name, and find the records whose probes occur
 * in every codeset involved. They also order records to follow a DataCube's row ID column and tag
 * lane samples with their non-baseline condition, alongside small HTML red-text, date parsing and
 * sorting helpers. Most record helpers change the lists and entities they receive (sorting in
 * place, setting order numbers or names) and return them. Two methods open their own Hibernate
 * session from ServiceFactory to scan every codeset for 32-plex lane sample names, while
 * findLanesByMergedLane uses a session supplied by the caller.
 */
package com.lorrivik.services.util;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.ServiceFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public final class LaneUtil {

    /**
     * Chosen by parseDate only when the input is exactly 8 characters long.
     */
    private static DateFormat PARSE_DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
    /**
     * Chosen by parseDate for every other length; the three-letter month is read using the default
     * locale's month names.
     */
    private static DateFormat PARSE_DATE_FORMAT2 = new SimpleDateFormat("dd-MMM-yy");

    /**
     * Opens the html, div and font tags without closing them, so unRedText can undo redText with a
     * plain prefix match.
     */
    private static final String HTML_FONT_RED = "<html><div style=\"overflow: hidden; white-space: nowrap;\"><font color=\"#FF0000\">";

    /**
     * A null array throws NullPointerException here; an empty array reaches the list overload and
     * throws IllegalArgumentException there.
     */
    public static void verifyCodeset(Lane... lanes) {
        if (lanes == null) {
            throw new NullPointerException("Lanes is null");
        }
        verifyCodeset(Arrays.asList(lanes));
    }

    /**
     * Returns normally only when the list is non-null, non-empty and every lane refers to one and
     * the same codeset; each failing case raises a different exception type.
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
     * Each LaneSample is mapped to its Lane first; several samples on one lane give repeated
     * lanes, which do not change the distinct codeset count.
     */
    public static void verifyCodeset(LaneSample... lanes) {
        if (lanes == null) {
            throw new NullPointerException("Lanes is null");
        }
        // Lists.transform returns a lazy view, and newArrayList copies it into a concrete list
        // before the check runs.
        List<Lane> lanesList = Lists.newArrayList(Lists.transform(Arrays.asList(lanes), new Function<LaneSample, Lane>() {
            @Override
            public Lane apply(LaneSample laneSet) {
                return laneSet.getLane();
            }
        }));
        verifyCodeset(lanesList);
    }

    /**
     * Distinct codesets are found through List.contains, i.e. equals. Returns false for an empty
     * list and true only when exactly one distinct codeset remains; for example, codesets A, A, B
     * give [A, B], size 2, so false.
     */
    public static boolean isSameCodeset(List<Lane> lanes) {
        if (lanes.isEmpty()) {
            return false;
        }

        // collect unique codesets if they are
        List<Codeset> codesets = new ArrayList<Codeset>();
        for (Lane lane : lanes) {
            if (!codesets.contains(lane.getCodeset())) {
                codesets.add(lane.getCodeset());
            }
        }

        // check second time than all codeset are in the list
        for (Lane lane : lanes) {
            if (!codesets.contains(lane.getCodeset())) {
                return false;
            }
        }

        return codesets.size() == 1;
    }

    /**
     * The codeset type is read from the first record only, so all records are expected to share
     * one codeset. For CNV codesets, records whose lower-cased class name starts with reserved,
     * extended, binding or purification are dropped; any other type keeps every record. Empty
     * input gives an empty list.
     */
    public static List<CodesetRecord> cleanControls(List<CodesetRecord> records) {
        List<CodesetRecord> result = new ArrayList<CodesetRecord>();
        if (records.size() > 0) {
            if (records.get(0).getCodeset().getCodesetType() == CodesetType.CNV) {
                for (CodesetRecord codesetRecord : records) {
                    String name = codesetRecord.getCodeClass().getName().toLowerCase();
                    if (!name.startsWith("reserved") && !name.startsWith("extended") && !name.startsWith("binding") && !name.startsWith("purification")) {
                        result.add(codesetRecord);
                    }
                }
            } else {
                result.addAll(records);
            }
        }

        Collections.sort(records, new Comparator<CodesetRecord>() {
            @Override
            public int compare(CodesetRecord o1, CodesetRecord o2) {
                return (int) (o1.getId() - o2.getId());
            }
        });

        return result;
    }

    /**
     * The multiplexed flag is read from the first record only. Matching class names lose their
     * final character, e.g. "Endogenous1" becomes "Endogenous". The CodeClass object is changed in
     * place, so every record sharing it sees the new name, and the same list is returned.
     */
    public static List<CodesetRecord> cleanNumberWithClassName(List<CodesetRecord> records) {
        if (records.size() > 0 && records.get(0).getCodeset().isMultiplexedFlag()) {
            for (CodesetRecord codesetRecord : records) {
                String className = codesetRecord.getCodeClass().getName();
                String classNameInLowerCase = className.toLowerCase();
                if (classNameInLowerCase.startsWith("endogenous1") || classNameInLowerCase.startsWith("invariant1") ||
                        classNameInLowerCase.startsWith("housekeeping1") || classNameInLowerCase.startsWith("positive1") ||
                        classNameInLowerCase.startsWith("negative1")) {

                    codesetRecord.getCodeClass().setName(className.substring(0, className.length() - 1));
                }
            }
        }
        return records;
    }

    /**
     * Tags the samples in place through the array overload; the returned list is a fixed-size
     * Arrays.asList view of that array.
     */
    public static List<LaneSample> populateLanesWithTreatmentGroups(List<Condition> conditions, final List<LaneSample> laneSamples) {
        final LaneSample[] result = populateLanesWithTreatmentGroups(conditions, laneSamples.toArray(new LaneSample[laneSamples.size()]));
        return Arrays.asList(result);
    }

    /**
     * Collects each entry's lane sample and tags it in place; the input list is returned unchanged
     * apart from those tagged samples.
     */
    public static List<NormalizedData> populateNormDataWithTreatmentGroups(List<Condition> conditions, final List<NormalizedData> normalizedDataList) {
        LaneSample[] result = new LaneSample[normalizedDataList.size()];
        for (int i = 0; i < normalizedDataList.size(); i++) {
            result[i] = normalizedDataList.get(i).getLane();
        }
        LaneUtil.populateLanesWithTreatmentGroups(conditions, result);
        return normalizedDataList;
    }

    /**
     * Maps each sample id to a condition whose baseline flag is false; if a sample is in several
     * such conditions, the last one in the list wins. With null or empty conditions, lanes keep
     * whatever treatment group they had. Example: baseline C0 with sample 5 and C1 with samples 5
     * and 7 map both 5 and 7 to C1.
     */
    public static LaneSample[] populateLanesWithTreatmentGroups(List<Condition> conditions, final LaneSample... lanes) {
        if (conditions != null && conditions.size() > 0) {
            Map<Long, Condition> lanesToConditions = new HashMap<Long, Condition>();
            for (Condition condition : conditions) {
                if (!condition.getBaselineFlag()) {
                    List<LaneSample> conditionLanes = condition.getLanes();
                    for (LaneSample conditionLane : conditionLanes) {
                        lanesToConditions.put(conditionLane.getId(), condition);
                    }
                }
            }

            for (LaneSample lane : lanes) {
                // Samples found only in baseline conditions, or in none, get a null treatment
                // group.
                lane.setTreatmentGroup(lanesToConditions.get(lane.getId()));
            }
        }
        return lanes;
    }

    /**
     * With several codesets, counts per probe id how many codeset records reference it and keeps
     * the originalCodeset records whose probe count equals the codeset count. Example: A{p1,p2}
     * and B{p2,p3} give p1=1, p2=2, p3=1, so only p2 records survive. With fewer codesets, the
     * first lane sample's records are used, and laneSamples must not be empty.
     */
    public static List<CodesetRecord> getCommonRecords(List<Codeset> codesets, Codeset originalCodeset, LaneSample... laneSamples) {
        List<CodesetRecord> commonRecords;
        HashMap<Long, Integer> map = new HashMap<Long, Integer>();
        if (codesets.size() > 1) {
            for (Codeset codeset : codesets) {
                for (CodesetRecord codesetRecord : codeset.getRecords()) {
                    long key = codesetRecord.getProbe().getId();
                    if (map.containsKey(key)) {
                        int value = map.get(key);
                        map.put(key, ++value);
                    } else {
                        map.put(key, 1);
                    }
                }
            }
            ArrayLongList commonProbeIDs = new ArrayLongList();
            for (long key : map.keySet()) {
                // Integer from the map is unboxed for this comparison, so it compares numbers, not
                // references.
                if (map.get(key) == codesets.size()) {
                    commonProbeIDs.add(key);
                }
            }

            commonRecords = new ArrayList<CodesetRecord>();
            for (CodesetRecord codesetRecord : originalCodeset.getRecords()) {
                if (commonProbeIDs.contains(codesetRecord.getProbe().getId())) {
                    commonRecords.add(codesetRecord);
                }
            }

        } else {
            commonRecords = laneSamples[0].getCodesetSample().getCodesetRecords();
        }

        // Sorts in place by order number; in the single-codeset branch this reorders the list held
        // by the codeset sample itself.
        Collections.sort(commonRecords, new Comparator<CodesetRecord>() {
            @Override
            public int compare(CodesetRecord o1, CodesetRecord o2) {
                return o1.getOrderNumber() - o2.getOrderNumber();
            }
        });
        return commonRecords;

    }

    /**
     * Several distinct codesets delegate to the intersection, using the first codeset as the
     * original. A single multiplexed codeset keeps its stored order and renumbers order numbers
     * 0..n-1; otherwise the records are sorted in place by id. An empty array makes
     * codesets.get(0) throw IndexOutOfBoundsException.
     */
    public static List<CodesetRecord> getCommonRecords(LaneSample[] laneSamples) {
        List<Codeset> codesets = new ArrayList<Codeset>();
        for (LaneSample laneSample : laneSamples) {
            if (!codesets.contains(laneSample.getCodesetSample().getCodeset())) {
                codesets.add(laneSample.getCodesetSample().getCodeset());
            }
        }

        if (codesets.size() > 1) {
            return LaneUtil.getCommonRecords(codesets, codesets.get(0), laneSamples);
        } else {
            Codeset codeset = codesets.get(0);
            List<CodesetRecord> codesetRecords;
            if (codeset.isMultiplexedFlag()) {
                codesetRecords = laneSamples[0].getCodesetSample().getCodesetRecords();
                for (int i = 0; i < codesetRecords.size(); i++) {
                    CodesetRecord record = codesetRecords.get(i);
                    record.setOrderNumber(i);
                }
            } else {
                codesetRecords = laneSamples[0].getCodesetSample().getCodesetRecords();
                Collections.sort(codesetRecords, new Comparator<CodesetRecord>() {
                    @Override
                    public int compare(CodesetRecord o1, CodesetRecord o2) {
                        return (int) (o1.getId() - o2.getId());
                    }
                });
            }
            return codesetRecords;
        }
    }

    /**
     * Keeps common records whose lower-cased class name starts with endogenous, invariant or
     * housekeeping, so names like "endogenous1" match too, while positive, negative and other
     * classes are dropped.
     */
    public static List<CodesetRecord> getCommonRecordsWithoutControls(List<Codeset> codesets, Codeset originalCodeset, LaneSample... laneSamples) {
        List<CodesetRecord> codesetRecords = getCommonRecords(codesets, originalCodeset, laneSamples);
        List<CodesetRecord> commonRecords = new ArrayList<CodesetRecord>();
        for (CodesetRecord codesetRecord : codesetRecords) {
            String className = codesetRecord.getCodeClass().getName().toLowerCase();
            if (className.startsWith("endogenous") || className.startsWith("invariant") || className.startsWith("housekeeping"))
                commonRecords.add(codesetRecord);
        }
        return commonRecords;
    }

    /**
     * Applies the same class-name filter to the DataCube-ordered records.
     */
    public static List<CodesetRecord> getCommonRecordsWithoutControls(DataCube dataCube, List<CodesetRecord> records, Experiment experiment) {
        List<CodesetRecord> codesetRecords = getCommonRecords(dataCube, records, experiment);
        List<CodesetRecord> commonRecords = new ArrayList<CodesetRecord>();
        for (CodesetRecord record : codesetRecords) {
            String className = record.getCodeClass().getName().toLowerCase();
            if (className.startsWith("endogenous") || className.startsWith("invariant") || className.startsWith("housekeeping"))
                commonRecords.add(record);
        }
        return commonRecords;
    }

    /**
     * originalCodeset is the distinct codeset whose id passes the test against originalCodesetID.
     * When lanes span several codesets, one must pass, because the intersection reads
     * originalCodeset's records. The first sample of the first lane is passed for the
     * single-codeset path.
     */
    public static List<CodesetRecord> getCommonRecords(Lane[] lanes, Long originalCodesetID) {
        List<Codeset> codesets = new ArrayList<Codeset>();
        Codeset originalCodeset = null;
        for (Lane lane : lanes) {
            if (!codesets.contains(lane.getCodeset())) {
                codesets.add(lane.getCodeset());
                if (lane.getCodeset().getId() == originalCodesetID) {
                    originalCodeset = lane.getCodeset();
                }
            }
        }
        return getCommonRecords(codesets, originalCodeset, lanes[0].getLaneSamples().get(0));
    }

    /**
     * Orders records to follow the DataCube row ID column. For plain experiments the row ids are
     * matched against record ids. For cross-RLF or multiplexed experiments they are matched
     * against probe ids, and only the first record per probe is kept. Records with no matching row
     * are left out, and the input list is sorted in place.
     */
    public static List<CodesetRecord> getCommonRecords(DataCube dataCube, List<CodesetRecord> records, Experiment experiment) {
        // In case we have cross rlfs we need to put into codeset records only one probe from the replicate group
        List<CodesetRecord> codesetRecords;

        if (!experiment.isCrossRLF() && !experiment.isMultiplexed()) {
            Collections.sort(records, new Comparator<CodesetRecord>() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    return (int) (o1.getId() - o2.getId());
                }
            });
        } else {
            Collections.sort(records, new Comparator<CodesetRecord>() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    return (int) (o1.getProbe().getId() - o2.getProbe().getId());
                }
            });
        }
        // The id column must really be an ArrayLongList; any other implementation throws
        // ClassCastException here.
        ArrayLongList featureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        codesetRecords = new ArrayList<CodesetRecord>();

        // index always equals codesetRecords.size(), so sample order numbers run 0, 1, 2 in output
        // order.
        int index = 0;
        for (int i = 0; i < featureIDs.size(); i++) {
            long probeOrRecordID = featureIDs.getLong(i);
            // Every row scans every record; in plain mode a row id equal to several record ids
            // adds each of them.
            for (CodesetRecord record : records) {
                boolean containsRecord = false;
                if (!experiment.isCrossRLF() && !experiment.isMultiplexed()) {
                    if (probeOrRecordID == record.getId()) {
                        record.setSampleOrderNumber(index);
                        codesetRecords.add(record);
                        index++;
                    }
                } else {
                    if (probeOrRecordID == record.getProbe().getId()) {
                        // Searches the output for a record with the same probe. Example: row p7
                        // with records r1 and r2 both on p7 adds r1 with index 0 and skips r2; the
                        // stable sort keeps their earlier relative order.
                        for (CodesetRecord codesetRecord : codesetRecords) {
                            if (codesetRecord.getProbe().getId() == record.getProbe().getId()) {
                                containsRecord = true;
                            }
                        }
                        if (!containsRecord) {
                            record.setSampleOrderNumber(index);
                            codesetRecords.add(record);
                            index++;
                        }
                    }
                }
            }
        }
        return codesetRecords;
    }

    private LaneUtil() {
    }

    /**
     * redText followed by unRedText returns the original text.
     */
    public static String redText(String text) {
        return HTML_FONT_RED + text;
    }

    /**
     * Removes at most one leading prefix; a text passed twice through redText keeps one.
     */
    public static String unRedText(String text) {
        if (text.startsWith(HTML_FONT_RED)) {
            text = text.substring(HTML_FONT_RED.length());
        }
        return text;
    }

    /**
     * Parsing follows SimpleDateFormat rules: lenient by default, it reads from the start of the
     * string and throws ParseException when no date can be read there; null input throws
     * NullPointerException.
     */
    public static Date parseDate(String data) throws ParseException {
        final Date parsedDate;
        if (data.length() == 8) {
            parsedDate = PARSE_DATE_FORMAT.parse(data);
        } else {
            parsedDate = PARSE_DATE_FORMAT2.parse(data);
        }
        return parsedDate;
    }

    /**
     * Sorts the given list in place by String.compareTo on RCC file names, so "lane10" comes
     * before "lane2"; a null file name throws NullPointerException.
     */
    public static List<Lane> sortListLine(List<Lane> listLine) {
        Collections.sort(listLine, new Comparator<Lane>() {
            @Override
            public int compare(Lane lane1, Lane lane2) {
                return lane1.getRccFileName().compareTo(lane2.getRccFileName());
            }
        });
        return listLine;
    }

    /*
    Renames the lane samples of all 32-plex codesets in the DB to their Ginsu sample names.
     */
    public static void updateLaneSampleNameInDBForGinsu() {
        final Session session = ServiceFactory.getInstance().openSession();
        Transaction transaction = session.beginTransaction();
        try {
            // Both DAOs share the one session, so all renames go through the single transaction
            // committed below.
            GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
            GenericDao<LaneSample> laneSampleDao = new GenericDao<LaneSample>(session, LaneSample.class);
            for (Codeset codeset : codesetDao.findAll()) {
                if (codeset.isMultiplexed32Flag()) {
                    List<Lane> lanes = codeset.getLanes();
                    List<CodesetSamplePattern> sets = codeset.getSets();
                    for (Lane lane : lanes) {
                        List<LaneSample> laneSamples = lane.getLaneSamples();
                        for (LaneSample laneSample : laneSamples) {
                            int setIndex = laneSample.getCodesetSample().getSetIndex();
                            // The name depends only on the codeset's set count, the sample's set
                            // index and the lane number.
                            String name = NameUtil.getSampleNameForGinsu(sets.size(), setIndex, lane.getLaneNumber());
                            laneSample.setName(name);
                            laneSampleDao.update(laneSample);
                        }
                    }
                }
            }
        } finally {
            transaction.commit();
            session.close();
        }
    }

    /*
    True if some lane sample of a 32-plex codeset does not have a Ginsu sample name yet.
     */
    public static boolean needToUpdateLaneSampleNamesForGinsu() {
        // Read-only scan, so no transaction is opened.
        Session session = ServiceFactory.getInstance().openSession();
        try {
            GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
            for (Codeset codeset : codesetDao.findAll()) {
                if (codeset.isMultiplexed32Flag()) {
                    List<LaneSample> laneSamples = codeset.getLaneSamples();
                    for (LaneSample laneSample : laneSamples) {
                        // String.matches needs the whole name to be one letter A to P followed by
                        // 1 to 5 digits: "B12" passes, "b12" or "Q1" fails. The first failing name
                        // returns true at once.
                        if (!laneSample.getName().matches("[A-P][0-9]{1,5}")) {
                            return true;
                        }
                    }
                }
            }
            return false;
        } finally {
            // Runs on both the early true return and the final false return.
            session.close();
        }
    }

    public static List<Lane> findLanesByMergedLane(Lane lane, Session session) {
        // Joins each lane to its mergedLanes collection and keeps lanes where one merged lane has
        // the given id. The caller owns the session, and it is not closed here.
        final Query query = session.createQuery("select l from Lane l join l.mergedLanes ml where :id = ml.id");
        query.setParameter("id", lane.getId());
        return (List<Lane>) query.list();
    }
}
