/*
 * Computes what percentage of values in an expression matrix lie strictly above a background
 * threshold, per record row or per sample column, and writes those percentages to a data cube or
 * to the database. Matrix rows are found by looking up record IDs in allIDs. getRecordIDsToApply
 * builds such ID lists from codeset records passed through filterCodesetRecordsExceptClassCodes
 * with POSITIVE and NEGATIVE. Sample-level percentages go into the cube's
 * percentSamplesAboveThreshold column only where it still holds 0. Probe-level percentages are
 * added to values already stored on ExperimentDependentInfo and NormalizedData rows, each batch
 * inside one transaction of the shared DBService.
 */
package com.lorrivik.services.util;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.DBService;

import java.util.ArrayList;
import java.util.List;

import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Util class to calculate and set parameters percentSamplesAboveThreshold and percentProbesAboveThreshold
 *
 */
public class BackgroundThresholdUtil {
    /**
     * A single DBService is shared by all static methods, and each update method opens its own
     * transaction through it.
     */
    private static final DBService dbService = new DBService();

    /** calculate percentSamplesAboveThreshold by threshold constant **/
    public static float[] getSamplesAboveThreshold(float[][] matrix, float threshold, List<Long> allIDs, List<Long> recordIDsToApply) {
        // Rows not named in recordIDsToApply, or whose ID is missing from allIDs, keep 0.
        float[] samplesAboveThreshold = new float[matrix.length];

        for (Long id : recordIDsToApply) {
            int row = allIDs.indexOf(id);
            if (row != -1) {
                int filteredSamples = 0;
                for (int col = 0; col < matrix[row].length; col++) {
                    if (matrix[row][col] > threshold) {
                        filteredSamples++;
                    }
                }
                // This divides by matrix[0].length, so every row is assumed to have that many
                // columns. The comparison is strict. Example: values 5, 12, 20, 8 with threshold
                // 10 give 2 of 4 above, so 2/4*100 = 50.
                samplesAboveThreshold[row] = ((float) filteredSamples / matrix[0].length) * 100f;
            }
        }

        return samplesAboveThreshold;
    }

    /** calculate percentSamplesAboveThreshold by threshold array **/
    public static float[] getSamplesAboveThreshold(float[][] matrix, float[] thresholds, List<Long> allIDs, List<Long> recordIDsToApply) {
        // Works like the constant version, except that column col is compared with
        // thresholds[col], so thresholds needs an entry for every column.
        float[] samplesAboveThreshold = new float[matrix.length];

        for (Long id : recordIDsToApply) {
            int row = allIDs.indexOf(id);
            if (row != -1) {
                int filteredSamples = 0;
                for (int col = 0; col < matrix[row].length; col++) {
                    if (matrix[row][col] > thresholds[col]) {
                        filteredSamples++;
                    }
                }
                samplesAboveThreshold[row] = ((float) filteredSamples / matrix[0].length) * 100f;
            }
        }

        return samplesAboveThreshold;
    }

    /** calculate percentProbesAboveThreshold by threshold constant **/
    public static float[] getProbesAboveThreshold(float[][] matrix, float threshold, List<Long> allIDs, List<Long> recordIDsToApply, int length) {
        // The matrix needs at least one row, because the width is read from matrix[0].
        float[] probesAboveThreshold = new float[matrix[0].length];

        for (int col = 0; col < matrix[0].length; col++) {
            int filteredProbes = 0;
            for (Long id: recordIDsToApply) {
                int row = allIDs.indexOf(id);
                if (row != -1 && matrix[row][col] > threshold) {
                    filteredProbes++;
                }
            }
            // This divides by the caller's length, not by the number of matched rows. IDs missing
            // from allIDs still weigh in the denominator, and a duplicated ID counts twice.
            // Example: length 4 with 3 rows above gives 75. A length of 0 yields NaN or Infinity
            // through float division instead of throwing.
            probesAboveThreshold[col] = ((float) filteredProbes / length) * 100f;
        }

        return probesAboveThreshold;
    }

    /** calculate percentProbesAboveThreshold by threshold array **/
    public static float[] getProbesAboveThreshold(float[][] matrix, float[] thresholds, List<Long> allIDs, List<Long> recordIDsToApply, int length) {
        float[] probesAboveThreshold = new float[matrix[0].length];

        for (int col = 0; col < matrix[0].length; col++) {
            int filteredProbes = 0;
            for (Long id : recordIDsToApply) {
                int row = allIDs.indexOf(id);
                // Every row in a column is tested against that column's own threshold.
                if (row != -1 && matrix[row][col] > thresholds[col]) {
                    filteredProbes++;
                }
            }
            probesAboveThreshold[col] = ((float) filteredProbes / length) * 100f;
        }

        return probesAboveThreshold;
    }

    /**
     * Counts records across every analyte type, with no type filter, unlike getRecordIDsToApply.
     * Only the size is used, so a probe shared by several records is counted once per record.
     */
    public static Integer getRecordIDsCount(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel) {
        // ArrayLongList is a joda-primitives List<Long> backed by raw longs.
        List<Long> filteredIDs = new ArrayLongList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            List<CodesetRecord> codesetRecords = CodesetRecordUtil.filterCodesetRecordsExceptClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails), ClassCode.POSITIVE, ClassCode.NEGATIVE);
            for (CodesetRecord codesetRecord : codesetRecords) {
                if (probeLevel) {
                    filteredIDs.add(codesetRecord.getProbe().getId());
                } else {
                    filteredIDs.add(codesetRecord.getId());
                }
            }
        }

        return filteredIDs.size();
    }

    public static List<Long> getRecordIDsToApply(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel, AnalyteType analyteType) {
        List<Long> filteredIDs = new ArrayLongList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            // Entries for other analyte types are skipped entirely.
            if (analyteTypeDetails.getAnalyteType() != analyteType) {
                continue;
            }
            List<CodesetRecord> codesetRecords = CodesetRecordUtil.filterCodesetRecordsExceptClassCodes(AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails), ClassCode.POSITIVE, ClassCode.NEGATIVE);
            for (CodesetRecord codesetRecord : codesetRecords) {
                if (probeLevel) {
                    // With probeLevel on, records sharing a probe add its ID repeatedly.
                    filteredIDs.add(codesetRecord.getProbe().getId());
                } else {
                    filteredIDs.add(codesetRecord.getId());
                }
            }
        }

        return filteredIDs;
    }

    /**
     * percentSamplesAboveThreshold must be indexed like the cube's rows. Only entries still equal
     * to 0f are overwritten, so non-zero values written earlier survive later calls.
     */
    public static void setDataToDataCube(DataCube dataCube, float[] percentSamplesAboveThreshold) {
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        PrimitiveList percentSamplesAboveThresholdColumn = dataCube.getRowsInfo().getColumn("percentSamplesAboveThreshold").getData();
        for (int i = 0; i < rowAnnotations.size(); i++) {
            if (percentSamplesAboveThresholdColumn.get(i).equals(0f)) {
                percentSamplesAboveThresholdColumn.set(i, percentSamplesAboveThreshold[i]);
            }
        }
    }

    /**
     * Lane sample IDs are collected in column order, and percentProbesAboveThreshold[i] is paired
     * with the i-th loaded sample. This pairing holds only if findAllByIDs returns the samples in
     * that same order.
     */
    public static void updateLaneSamples(DataCube dataCube, float[] percentProbesAboveThreshold, Experiment experiment) {
        dbService.wrapWithTransaction(session -> {
            GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);
            List<Long> laneSampleIDs = new ArrayList<>();
            List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
            for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                laneSampleIDs.add(columnAnnotation.getLaneSampleId());
            }

            List<LaneSample> laneSamples = laneSampleDao.findAllByIDs(laneSampleIDs);
            for (int i = 0; i < laneSamples.size(); i++) {
                LaneSample laneSample = laneSamples.get(i);
                boolean containsActual = false;
                for (ExperimentDependentInfo experimentDependentInfo : laneSample.getExperimentDependentInfo()) {
                    if (experimentDependentInfo.getExperiment().getId() == experiment.getId()) {
                        // Adds to the stored percentage instead of replacing it, so repeated calls
                        // for the same experiment accumulate.
                        experimentDependentInfo.setPercentProbesAboveThreshold(percentProbesAboveThreshold[i] + experimentDependentInfo.getPercentProbesAboveThreshold());
                        session.saveOrUpdate(experimentDependentInfo);
                        containsActual = true;
                    }
                }

                // When no info row matched the experiment, a new one is created with the raw
                // value, saved, and attached to the lane sample before the sample itself is saved.
                if (!containsActual) {
                    ExperimentDependentInfo experimentDependentInfo = new ExperimentDependentInfo(laneSample, experiment, percentProbesAboveThreshold[i]);
                    session.saveOrUpdate(experimentDependentInfo);
                    laneSample.getExperimentDependentInfo().add(experimentDependentInfo);
                }

                session.saveOrUpdate(laneSample);
            }
        });
    }


    /**
     * NormalizedData rows are loaded by the cube's column ID column, and value i is added to the
     * i-th loaded row. The load order must therefore match the cube columns, and repeated calls
     * accumulate.
     */
    public static void updateNormalizedData(DataCube dataCube, float[] percentProbesAboveThreshold) {
        dbService.wrapWithTransaction(session -> {
            GenericDao<NormalizedData> normalizedDataDao = new GenericDao<>(session, NormalizedData.class);
            List<NormalizedData> normalizedDataList = normalizedDataDao.findAllByIDs(dataCube.getColumnsInfo().getIdColumn());
            for (int i = 0; i < normalizedDataList.size(); i++) {
                NormalizedData normalizedData = normalizedDataList.get(i);
                normalizedData.setPercentProbesAboveThreshold(normalizedData.getPercentProbesAboveThreshold() + percentProbesAboveThreshold[i]);
                session.saveOrUpdate(normalizedData);
            }
        });
    }

}
