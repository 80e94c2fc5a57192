/*
 * Static helpers over lists of CodesetRecord entities: filtering by analyte type, by the numeric
 * suffix of the code class name, or by the ClassCode that the stripped class name resolves to;
 * loading records by ID in a short-lived Hibernate session; and filling per-record count
 * statistics. populateCodesetRecordsWithStatistic builds one float matrix per codeset from the
 * given lanes. Then, inside one DBService transaction, it gathers each record's matrix column, or
 * for a record with a probe the columns of every record sharing that probe. From those values it
 * stores the minimum, median, maximum, mean, standard deviation and their ratio. The class-code
 * filters first remove a trailing "s" and then a trailing number from the class name before
 * looking it up.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ServiceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class CodesetRecordUtil {
    private static final Logger LOGGER = Logger.getLogger(CodesetRecordUtil.class);

    public static void populateCodesetRecordsWithPercentSamplesAboveThreshold(List<CodesetRecord> codesetRecords,
                                                                              DataCube dataCube) {
        // The ID column maps a record's database ID to its row in the cube through indexOf.
        // Records whose ID is absent are skipped and keep whatever percent value they already had.
        ArrayLongList idColumn = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        for (CodesetRecord codesetRecord : codesetRecords) {
            int recordRow = idColumn.indexOf(codesetRecord.getId());
            if (recordRow != -1) { //-1 if codeset record was not found in dataCube
                RowAnnotation rowAnnotation = (RowAnnotation) dataCube.getRowsInfo().getEntity(recordRow);
                codesetRecord.setPercentSamplesAboveThreshold(rowAnnotation.getPercentSamplesAboveThreshold());
            }
        }
    }

    /**
     * True when every record is FUSION or SYSTEM, counting each group separately and comparing the
     * sum with the list size; an empty list gives 0 + 0 == 0, so true. Example: 2 fusion, 1 system
     * and 1 other out of 4 gives 3 != 4, so false.
     */
    public static boolean allCodesetRecordsExceptSystemAreFusion(List<CodesetRecord> codesetRecords) {
        return filterRecordsByAnalyteType(codesetRecords, AnalyteType.FUSION).size() +
                filterRecordsByAnalyteType(codesetRecords, AnalyteType.SYSTEM).size() == codesetRecords.size();
    }

    public static List<CodesetRecord> filterRecordsByAnalyteType(List<CodesetRecord> codesetRecords,
                                                                 AnalyteType analyteType) {
        List<CodesetRecord> filteredCodesetRecords = new ArrayList<>();
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (codesetRecord.getAnalyteType() == analyteType) {
                filteredCodesetRecords.add(codesetRecord);
            }
        }

        return filteredCodesetRecords;
    }

    /**
     * Loads the records from the database first, in their own session and sorted, then keeps those
     * of the given type.
     */
    public static List<CodesetRecord> filterCodesetRecordsByAnalyteType(List<Long> codesetRecordIDs,
                                                                        AnalyteType analyteType) {
        return filterRecordsByAnalyteType(findCodesetRecordsByIDs(codesetRecordIDs), analyteType);
    }

    /**
     * Renames the ClassCode object of each record in place, so every other holder of that
     * ClassCode sees the new name. For names ending in a number or in a number plus "s", the "s"
     * is removed before the trailing number. The returned list is a new list holding the same
     * record objects.
     */
    public static List<CodesetRecord> cleanClassNameWithNumber(List<CodesetRecord> codesetRecords) {
        if(codesetRecords.size() > 0) {
            for (CodesetRecord codesetRecord : codesetRecords) {
                String className = codesetRecord.getCodeClass().getName();
                if (NumberUtil.isStringEndsWithNumber(className) || NumberUtil.isStringEndsWithNumberS(className)) {
                    codesetRecord.getCodeClass().setName(NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(className)));
                }
            }
        }
        return new ArrayList<>(codesetRecords);
    }

    public static List<CodesetRecord> filterCodesetRecordsBySetIndex(List<CodesetRecord> codesetRecords, long setIndex) {
        List<CodesetRecord> filteredRecords = new ArrayList<>();
        for (CodesetRecord codesetRecord : codesetRecords) {
            // Keeps a record when the number at the end of its class name, read after a trailing
            // "s" is dropped, equals setIndex.
            if (NumberUtil.getNumberFromStringEnd(NumberUtil.removeSFromStringEnd(codesetRecord.getCodeClass().getName())) == setIndex) {
                filteredRecords.add(codesetRecord);
            }
        }
        return new ArrayList<>(filteredRecords);
    }

    public static List<CodesetRecord> filterCodesetRecordsByClassCodes(List<CodesetRecord> codesetRecords, ClassCode... classCodes) {
        long start = System.currentTimeMillis();
        // Maps each stripped class name to the ClassCode resolved for it; putIfAbsent keeps the
        // first result seen for a name within this call.
        Map<String, ClassCode> classCodeCache = new HashMap<>();
        List<CodesetRecord> filteredRecords = new ArrayList<>();
        for (CodesetRecord codesetRecord : codesetRecords){
            String className = NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(codesetRecord.getCodeClass().getName()));
            classCodeCache.putIfAbsent(className, ClassCode.getClassCode(className));
            ClassCode classCode = classCodeCache.get(className);

            // Matching uses equals on the classCodes elements; an empty classCodes array matches
            // nothing, so the result is empty.
            if (ArrayUtils.contains(classCodes, classCode)) {
                filteredRecords.add(codesetRecord);
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("filterCodesetRecordsByClassCodes(List<CodesetRecord> codesetRecords, ClassCode... classCodes) for classes: " + Arrays.toString(classCodes), start));

        return new ArrayList<>(filteredRecords);
    }

    public static List<CodesetRecord> filterCodesetRecordsExceptClassCodes(List<CodesetRecord> codesetRecords, ClassCode... classCodes) {
        long start = System.currentTimeMillis();
        Map<String, ClassCode> classCodeCache = new HashMap<>();
        List<CodesetRecord> filteredRecords = new ArrayList<>();
        for (CodesetRecord codesetRecord : codesetRecords) {
            String className = NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(codesetRecord.getCodeClass().getName()));
            classCodeCache.putIfAbsent(className, ClassCode.getClassCode(className));
            ClassCode classCode = classCodeCache.get(className);

            // Inverse of filterCodesetRecordsByClassCodes: with an empty classCodes array every
            // record is kept.
            if (!ArrayUtils.contains(classCodes, classCode)) {
                filteredRecords.add(codesetRecord);
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("filterCodesetRecordsExceptClassCodes(List<CodesetRecord> codesetRecords, ClassCode... classCodes) for classes: " + Arrays.toString(classCodes), start));

        return new ArrayList<>(filteredRecords);
    }

    /**
     * Same matching as filterCodesetRecordsByClassCodes, but FileRecord.getCodeClass already
     * yields the class name string.
     */
    public static List<FileRecord> filterFileRecordsByClassCodes(List<FileRecord> fileRecords, ClassCode... classCodes) {
        long start = System.currentTimeMillis();
        Map<String, ClassCode> classCodeCache = new HashMap<>();
        List<FileRecord> filteredRecords = new ArrayList<>();
        for (FileRecord fileRecord : fileRecords){
            String className = NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(fileRecord.getCodeClass()));
            classCodeCache.putIfAbsent(className, ClassCode.getClassCode(className));
            ClassCode classCode = classCodeCache.get(className);

            if (ArrayUtils.contains(classCodes, classCode)) {
                filteredRecords.add(fileRecord);
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("filterFileRecordsByClassCodes(List<FileRecord> fileRecords, ClassCode... classCodes) for classes: " + Arrays.toString(classCodes), start));

        return new ArrayList<>(filteredRecords);
    }

    /**
     * Opens its own session and always closes it in finally, so the returned entities are
     * detached.
     */
    public static List<CodesetRecord> findCodesetRecordsByIDs(List<Long> codesetRecordIDs) {
        Session session = ServiceFactory.getInstance().openSession();
        GenericDao<CodesetRecord> codesetRecordDao =  new GenericDao<>(session, CodesetRecord.class);
        try {
            List<CodesetRecord> codesetRecords = codesetRecordDao.findAllByIDs(codesetRecordIDs);
            // Iterating each probe's records collection forces it to load, and each of those
            // records' codesets is touched, while the session is still open; later reads of these
            // associations do not go back to this closed session.
            for (CodesetRecord codesetRecord : codesetRecords) {
                if (codesetRecord.hasProbe()) {
                    List<CodesetRecord> records = codesetRecord.getProbe().getRecords();
                    for (CodesetRecord record : records) {
                        record.getCodeset();
                    }
                }
            }
            // Sorted by EntityComparator, so callers get the comparator's order, not the order of
            // the input IDs.
            Collections.sort(codesetRecords, new EntityComparator());
            return new ArrayList<>(codesetRecords);
        } finally {
            session.close();
        }
    }

    /**
     * The caller supplies an open session; each probe is refreshed from the database before its
     * records list is read. Records sharing a probe write the same key with that probe's list, and
     * records without a probe get no entry.
     */
    public static Map<Long, List<CodesetRecord>> getProbeIdToCodesetRecordsMap(List<CodesetRecord> codesetRecords, Session session) {
        long start = System.currentTimeMillis();
        Map<Long, List<CodesetRecord>> probeIdToCodesetRecordsMap = new HashMap<>();
        for (CodesetRecord codesetRecord : codesetRecords) {
            if (codesetRecord.hasProbe()) {
                Probe probe = codesetRecord.getProbe();
                session.refresh(probe);
                probeIdToCodesetRecordsMap.put(probe.getId(), probe.getRecords());
            }
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet(
                "getProbeIdToCodesetRecordsMap(List<CodesetRecord> codesetRecords, Session session)", start));
        return probeIdToCodesetRecordsMap;
    }

    public static void populateCodesetRecordsWithStatistic(List<Lane> lanes, List<CodesetRecord> codesetRecords) {
        Map<Codeset, List<Lane>> codesetToLanesMap = LaneUtil.getCodesetToLanesMap(lanes);
        Map<Codeset, MatrixFloat> codesetToMatrixMap = new HashMap<>();

        Set<Codeset> codesets = codesetToLanesMap.keySet();
        // Matrix building, probe refresh and statistics all run in one transaction, whose session
        // is passed to getProbeIdToCodesetRecordsMap.
        new DBService().wrapWithTransaction(session -> {
            try {
                for (Codeset codeset : codesets) {
                    List<Lane> codesetLanes = codesetToLanesMap.get(codeset);
                    Lane[] codesetLanesArray = codesetLanes.toArray(new Lane[codesetLanes.size()]);
                    // One matrix per codeset, built from only those lanes of the input that use
                    // that codeset; a record's order number selects its column.
                    float[][] primitiveMatrix = MatrixUtil.createMatrixFromLanes(codesetLanesArray);
                    codesetToMatrixMap.put(codeset, MatrixFloat.factory(primitiveMatrix));
                }

                Map<Long, List<CodesetRecord>> probeIdToCodesetRecordsMap = getProbeIdToCodesetRecordsMap(codesetRecords, session);
                for (CodesetRecord codesetRecord : codesetRecords) {
                    List<Float> values = new ArrayList<>();
                    if (codesetRecord.hasProbe()) {
                        Probe probe = codesetRecord.getProbe();
                        // A probe's values are pooled across all of its records whose codeset
                        // appears among the input lanes. Records in other codesets are skipped.
                        // Example: a probe with records in codesets A and B, both present, adds
                        // A's column slice followed by B's.
                        for (CodesetRecord probeCodesetRecord : probeIdToCodesetRecordsMap.get(probe.getId())) {
                            if (codesets.contains(probeCodesetRecord.getCodeset())) {
                                MatrixFloat matrixFloat = codesetToMatrixMap.get(probeCodesetRecord.getCodeset());
                                values.addAll(Arrays.asList(matrixFloat.getColumnSlice(probeCodesetRecord.getOrderNumber())));
                            }
                        }
                    } else {
                        // A record without a probe uses only its own codeset's matrix, at its own
                        // order number.
                        MatrixFloat matrixFloat = codesetToMatrixMap.get(codesetRecord.getCodeset());
                        values.addAll(Arrays.asList(matrixFloat.getColumnSlice(codesetRecord.getOrderNumber())));
                    }

                    float[] valuesArray = ArrayUtil.unboxToPrimitive(values, float[].class);
                    float min = MathUtil.getMin(valuesArray);
                    float median = MathUtil.getMedian(valuesArray);
                    float max = MathUtil.getMax(valuesArray);
                    float average = MathUtil.getAverage(valuesArray);
                    // The standard deviation is taken around the mean computed on the line above.
                    float standardDeviation = MathUtil.getStandardDeviation(valuesArray, average);
                    // Coefficient of variation, standard deviation divided by mean: 2 / 8 gives
                    // 0.25. Float division by a zero mean yields NaN or infinity instead of
                    // throwing.
                    float cv = standardDeviation / average;

                    codesetRecord.setMinCount(min);
                    codesetRecord.setMedian(median);
                    codesetRecord.setMaxCount(max);
                    codesetRecord.setAverageCount(average);
                    codesetRecord.setStandardDeviation(standardDeviation);
                    codesetRecord.setCv(cv);
                }
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
