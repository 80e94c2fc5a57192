package com.lorrivik.services.pipeline.algorithm.backgroundthresholding;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.DBService;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Base class for all background thresholding algorithms.
 */
public abstract class AbstractThresholder implements BackgroundThresholder {

    /**
     * Experiment instance.
     */
    protected final Experiment experiment;

    /**
     * Service for working with database.
     */
    private final DBService dbService = new DBService();

    /**
     * Constructor.
     *
     * @param experiment - Experiment instance.
     */
    protected AbstractThresholder(final Experiment experiment) {
        this.experiment = experiment;
    }

    /**
     * Puts the percentage of samples above threshold into data cube.
     *
     * @param dataCube                   - Data cube.
     * @param percentSamplesAboveThreshold - Percent of samples of the given row / column above threshold array.
     */
    protected void setDataToDataCube(final DataCube dataCube,
                                 final float[] percentSamplesAboveThreshold) {
        // The unchecked cast assumes the rows info holds RowAnnotation entities. Entry i of the
        // array is written to row i, so the array must be at least as long as the row count.
        @SuppressWarnings("unchecked")
        List<RowAnnotation> rowAnnotations =
                (List<RowAnnotation>) dataCube.getRowsInfo().getEntities();

        // The rows info must already have a "percentSamplesAboveThreshold" column. The values are
        // written into it in place.
        PrimitiveList percentSamplesAboveThresholdColumn =
                dataCube.getRowsInfo().getColumn("percentSamplesAboveThreshold").getData();

        for (int i = 0; i < rowAnnotations.size(); i++) {
            percentSamplesAboveThresholdColumn.set(i, percentSamplesAboveThreshold[i]);
        }
    }

    /**
     * Puts the percentage of probes above threshold into database
     * for the normalized data of the data cube columns.
     *
     * @param dataCube                    - Data cube.
     * @param percentProbesAboveThreshold - Percent of probes above threshold array.
     */
    protected void updateNormalizedData(final DataCube dataCube,
                                           final float[] percentProbesAboveThreshold) {
        dbService.wrapWithTransaction((Session session) -> {
            GenericDao<NormalizedData> normalizedDataDao = new GenericDao<>(session, NormalizedData.class);
            // Percentages are matched to entities by list position. The pairing is correct only if
            // the entities come back in the order of the column IDs.
            List<NormalizedData> normalizedDataList = normalizedDataDao.findAllByIDs(dataCube.getColumnsInfo().getIdColumn());

            for (int i = 0; i < normalizedDataList.size(); i++) {
                NormalizedData normalizedData = normalizedDataList.get(i);
                normalizedData.setPercentProbesAboveThreshold(percentProbesAboveThreshold[i]);
                // Each entity is saved inside the same transaction, so all updates commit
                // together.
                session.saveOrUpdate(normalizedData);
            }
        });
    }

    /**
     * Puts the percentage of probes above threshold into database
     * for the experiment dependent info of the lane samples of the data cube columns.
     *
     * @param dataCube                    - Data cube.
     * @param percentProbesAboveThreshold - Percent of probes above threshold array.
     */
    protected void updateLaneSamples(final DataCube dataCube,
                                        final float[] percentProbesAboveThreshold) {
        dbService.wrapWithTransaction((Session session) -> {
            GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);
            // Lane sample IDs are collected in column order. The result index i is then paired
            // with percentProbesAboveThreshold[i], which relies on the lookup keeping that order.
            List<Long> laneSampleIDs = new ArrayList<>();

            List<ColumnAnnotation> columnAnnotations =
                    (List<ColumnAnnotation>) dataCube.getColumnsInfo().getEntities();
            for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                laneSampleIDs.add(columnAnnotation.getLaneSampleId());
            }

            List<LaneSample> laneSamples = laneSampleDao.findAllByIDs(laneSampleIDs);

            for (int i = 0; i < laneSamples.size(); i++) {
                LaneSample laneSample = laneSamples.get(i);

                boolean containsActual = false;
                // Every info entry belonging to this experiment is updated, not only the first one
                // found.
                for (ExperimentDependentInfo experimentDependentInfo : laneSample.getExperimentDependentInfo()) {
                    if (experimentDependentInfo.getExperiment().getId() == experiment.getId()) {
                        experimentDependentInfo.setPercentProbesAboveThreshold(percentProbesAboveThreshold[i]);
                        session.saveOrUpdate(experimentDependentInfo);
                        containsActual = true;
                    }
                }

                // If the lane sample has no entry for this experiment, one is created. Afterwards
                // each lane sample carries exactly the current value for it.
                if (!containsActual) {
                    ExperimentDependentInfo experimentDependentInfo = new ExperimentDependentInfo(laneSample, experiment, percentProbesAboveThreshold[i]);
                    session.saveOrUpdate(experimentDependentInfo);
                    // The new entry is also added to the in-memory collection, so the lane sample
                    // saved below refers to it.
                    laneSample.getExperimentDependentInfo().add(experimentDependentInfo);
                }

                session.saveOrUpdate(laneSample);
            }
        });
    }

    /**
     * Gets list of codeset record IDs to apply from selected Analyte Type Details.
     * Gets only probe IDs if need to calculate probe-level and
     * codeset record IDs if need to calculate record-level.
     *
     * @param analyteTypeDetailsList - List of selected Analyte Type Details.
     * @param probeLevel             - True if calculation need to be on probe-level.
     * @return list of ID of codeset records.
     */
    protected List<Long> getRecordIDsToApply(List<AnalyteTypeDetails> analyteTypeDetailsList,
                                             boolean probeLevel) {
        // A primitive-backed long list is used so IDs can be compared with the DataCube's
        // ArrayLongList ID column.
        List<Long> filteredIDs = new ArrayLongList();
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            // SNV analyte types are never thresholded. None of their records or probes are
            // returned.
            if (analyteTypeDetails.getAnalyteType() == AnalyteType.SNV) {
                continue;
            }
            // Positive and negative control records are excluded, so control rows keep their
            // values.
            List<CodesetRecord> codesetRecords = CodesetRecordUtil.filterCodesetRecordsExceptClassCodes(
                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails),
                    ClassCode.POSITIVE,
                    ClassCode.NEGATIVE
            );

            for (CodesetRecord codesetRecord : codesetRecords) {
                // At probe level the probe ID is returned instead of the record ID. Both forms
                // must match what the DataCube row ID column holds.
                if (probeLevel) {
                    filteredIDs.add(codesetRecord.getProbe().getId());
                } else {
                    filteredIDs.add(codesetRecord.getId());
                }
            }
        }
        return filteredIDs;
    }

    /**
     * Gets analyte types of selected Background Parameters.
     *
     * @param backgroundParameter - Background Parameter of experiment.
     * @return array of Analyte Types.
     */
    protected AnalyteType[] getAnalyteTypes(final BackgroundParameter backgroundParameter) {
        List<AnalyteType> analyteTypes = new ArrayList<>();
        analyteTypes.add(backgroundParameter.getAnalyteType());

        // The parameter's own analyte type always comes first, with shared types appended after
        // it. If the JSON yields null, only the own type is returned. Duplicates are not removed.
        if (backgroundParameter.isSharedBetweenSomeAnalyteTypes()) {
            List<AnalyteType> analyteTypesFromJSON =
                    AnalyteTypeUtil.fromJSON(backgroundParameter.getAnalyteTypesAsString());
            if (analyteTypesFromJSON != null) {
                analyteTypes.addAll(analyteTypesFromJSON);
            }
        }

        return analyteTypes.toArray(new AnalyteType[analyteTypes.size()]);
    }

    /**
     * Checks thresholding data and replaces all values that less than some threshold.
     *
     * @param allIDs             - All codeset record IDs or probe IDs based on calculation type.
     * @param recordIDsToApply   - Codeset record IDs or probe IDs which should be replaced if
     *                           their values is less than threshold.
     * @param defaultData        - Matrix with thresholding data.
     * @param rawData            - Matrix with raw data.
     * @param threshold          - Threshold which all values in default data less than this
     *                           value will be replaced.
     * @return matrix with thresholding data.
     */
    protected float[][] doThresholding(final List<Long> allIDs,
                                       final List<Long> recordIDsToApply,
                                       float[][] defaultData,
                                       final float[][] rawData,
                                       final float threshold) {
        // The column count is taken from the first row, so a matrix with no rows throws here. The
        // matrix is changed in place and also returned.
        for (int col = 0; col < defaultData[0].length; col++) {
            for (Long recordIDToApply : recordIDsToApply) {
                // indexOf is a linear search, so the cost is columns × IDs × rows. IDs missing
                // from allIDs are silently skipped.
                int row = allIDs.indexOf(recordIDToApply);
                if (row != -1) {
                    // A cell is raised to the threshold if either its raw or its current value is
                    // below it. For example, with threshold 20, raw 15 and default 30, the cell
                    // becomes 20. Values are never lowered.
                    if (rawData[row][col] < threshold ||
                            defaultData[row][col] < threshold) {
                        defaultData[row][col] = threshold;
                    }
                }
            }
        }

        return defaultData;
    }

    /**
     * Checks thresholding data and replaces all values that less than some threshold.
     * Overload of the method above with a threshold per sample.
     *
     * @param allIDs             - All codeset record IDs or probe IDs based on calculation type.
     * @param recordIDsToApply   - Codeset record IDs or probe IDs which should be replaced if
     *                           their values is less than threshold.
     * @param defaultData        - Matrix with thresholding data.
     * @param rawData            - Matrix with raw data.
     * @param thresholds         - Thresholds array which all values in default data less than this
     *                           values per sample will be replaced.
     * @return matrix with thresholding data.
     */
    protected float[][] doThresholding(final List<Long> allIDs,
                                       final List<Long> recordIDsToApply,
                                       float[][] defaultData,
                                       final float[][] rawData,
                                       final float[] thresholds) {
        // Same as the single-threshold version, except each column (sample) uses its own
        // threshold. The thresholds array needs one entry per column.
        for (int col = 0; col < defaultData[0].length; col++) {
            for (Long recordIDToApply : recordIDsToApply) {
                int row = allIDs.indexOf(recordIDToApply);
                if (row != -1) {
                    float threshold = thresholds[col];
                    if (rawData[row][col] < threshold ||
                            defaultData[row][col] < threshold) {
                        defaultData[row][col] = threshold;
                    }
                }
            }
        }
        return defaultData;
    }


}
