/*
 * Normalizes an experiment's probe data cube in two passes, a positive pass whose output feeds a
 * content pass, then stores one NormalizedData record per lane sample and returns a new cube of
 * the content-normalized values. execute merges per-sample QC and exclusion flags from both
 * passes, fills or reuses each sample's record, and parks its factors in a temporary list. A
 * second loop, in cube column order, saves those factors and the record and builds the matching
 * NormalizeColumn. Merged experiments skip all of this and get the merged cube of normalized data
 * instead.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationFactorValue;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.pipeline.algorithm.normalization.Normalizable;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizationParams;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizedDataResult;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizerFactory;
import com.lorrivik.services.pipeline.algorithm.normalization.NormalizerType;
import com.lorrivik.services.util.DataCubeService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

public class NormalizeAlgorithm extends BaseAlgorithm {
    private static final Logger logger = Logger.getLogger(NormalizeAlgorithm.class);
    public static final String ID = "probeNormalize";

    @Override
    public String getId() {
        return ID;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        // A merged experiment returns the merged cube of NORMALIZED data straight away, so no
        // normalizer runs and no records are written here.
        if (experiment.isMerged()) return DataCubeService.mergeDataCubes(experiment, ExperimentDataKind.NORMALIZED).getMergedDataCube();
        long start = System.currentTimeMillis();

        NormalizationParams normalizationParams = new NormalizationParams(experiment, dataCube);
        NormalizerFactory normalizerFactory = new NormalizerFactory(experiment);
        Normalizable normalizer = normalizerFactory.getNormalizer(NormalizerType.getType(experiment));
        NormalizedDataResult positiveNormalizedData = normalizer.doPositiveNormalization(normalizationParams);
        // The positively normalized matrix is handed to the content pass through the params, so
        // this line must sit between the two passes.
        normalizationParams.setNormalizedData(positiveNormalizedData.getData());
        NormalizedDataResult contentNormalizedData = normalizer.doContentNormalization(normalizationParams);


        // All flag and factor arrays are indexed by input cube column, the same sampleIndex looked
        // up per lane sample below.
        final int normalizedDataSize = normalizationParams.getNormalizedDataSize();
        boolean[] samplesQCFlags = new boolean[normalizedDataSize];
        boolean[] drvSamplesQCFlags = positiveNormalizedData.getFlags();
        boolean[] otherDrvSamplesQCFlags = contentNormalizedData.getFlags();
        boolean[] samplesQCGxFlags = contentNormalizedData.getGxFlags();
        boolean[] samplesQCProteinFlags = contentNormalizedData.getProteinFlags();
        boolean[] samplesExcludedFlags = new boolean[normalizedDataSize];
        boolean[] drvSamplesExcludedFlags = positiveNormalizedData.getExcludedFlags();
        boolean[] otherDrvSamplesExcludedFlags = contentNormalizedData.getExcludedFlags();
        float[] positiveFactors = positiveNormalizedData.getFactors();
        float[] positiveAdvancedFactors = positiveNormalizedData.getProteinFactors();
        float[] contentFactors = contentNormalizedData.getFactors();
        float[] contentAdvancedFactors = contentNormalizedData.getProteinFactors();
        // A sample is QC-flagged if either pass flagged it, and excluded if either pass excluded
        // it; for example, positive true and content false gives true.
        for (int i = 0; i < samplesQCFlags.length; i++) {
            if (!samplesQCFlags[i]) samplesQCFlags[i] = (drvSamplesQCFlags[i] || otherDrvSamplesQCFlags[i]);
            if (!samplesExcludedFlags[i]) samplesExcludedFlags[i] = (drvSamplesExcludedFlags[i] || otherDrvSamplesExcludedFlags[i]);
        }

        float[][] newData = contentNormalizedData.getData();
        DataContainer<ColumnAnnotation> dataContainer = dataCube.getColumnsInfo();
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        IdentityDataContainer<NormalizeColumn> newDataContainer = new IdentityDataContainer<NormalizeColumn>();
        List<LaneSample> laneSamples = getLaneSamplesList();
        ArrayList<NormalizedData> normalizedDataList = new ArrayList<NormalizedData>();

        boolean multiplexed = experiment.isMultiplexed();
        for (LaneSample laneSample : laneSamples) {
            // sampleIndex is the sample's column in the input cube; setIndex is that column's
            // group index, which is stored as the set number of each factor.
            int sampleIndex = getLaneSampleIndex(laneSample.getId(), dataContainer.getEntities());
            int setIndex = dataContainer.getEntity(sampleIndex).getGroupIndex();

            // A stored record for this lane sample is reused and overwritten; when the lookup
            // finds none, a new one is made.
            NormalizedData normalizedData = fetchNormalizedData(laneSample);
            if (normalizedData == null) {
                normalizedData = new NormalizedData();
            }
            normalizedData.setExperiment(experiment);
            normalizedData.setLane(laneSample);
            normalizedData.setNormQCFlag(samplesQCFlags[sampleIndex] ? QCFlag.YES : QCFlag.NO);
            CodesetType codesetType = experiment.getCodesetType();
            // Separate gene-expression and protein flags are set only for these two codeset types;
            // for others those fields keep whatever the record already held.
            if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.miRGE) {
                normalizedData.setGxNormQCFlag(samplesQCGxFlags[sampleIndex] ? QCFlag.YES : QCFlag.NO);
                normalizedData.setProteinNormQCFlag(samplesQCProteinFlags[sampleIndex] ? QCFlag.YES : QCFlag.NO);
            }
            normalizedData.setExcluded(samplesExcludedFlags[sampleIndex]);
            if (multiplexed) {
                // The set index is shown one-based and a null name as empty: set index 0 with name
                // A gives "Set 1 (A) " followed by the RCC file name.
                normalizedData.setNormalizedDataName("Set " + (laneSample.getCodesetSample().getSetIndex() + 1) + " (" + (laneSample.getName() != null ? laneSample.getName() : "") + ") " + laneSample.getLane().getRccFileName());
            } else {
                normalizedData.setNormalizedDataName(laneSample.getLane().getRccFileName());
            }
            // Old factors are dropped and the new ones go only to the temp list; they are saved
            // and attached in the second loop.
            normalizedData.getFactorValues().clear();
            addNormalizationFactors(positiveFactors, positiveAdvancedFactors, sampleIndex, setIndex, normalizedData, NormalizationType.POSITIVE);
            addNormalizationFactors(contentFactors, contentAdvancedFactors, sampleIndex, setIndex, normalizedData, NormalizationType.CONTENT);
            normalizedDataList.add(normalizedData);
            refreshTransaction();
        }

        // Records are put in cube column order so entry i of normalizedDataList is paired with
        // column i of the input container.
        normalizedDataList.sort(Comparator.comparingInt(
                data -> getLaneSampleIndex(data.getLane().getId(), dataContainer.getEntities())));
        // Each temp factor is saved before the record whose collection holds it, and then the
        // record. The NormalizeColumn is built only after that save because it takes the record's
        // id.
        for (int i = 0; i < normalizedDataList.size(); i++) {
            NormalizedData normalizedData = normalizedDataList.get(i);
            // Cleared again so that only the factors computed in this run end up attached.
            normalizedData.getFactorValues().clear();
            final List<NormalizationFactorValue> tempFactorValues = normalizedData.getTempFactorValues();
            for (NormalizationFactorValue tempFactorValue : tempFactorValues) {
                session.save(tempFactorValue);
                normalizedData.getFactorValues().add(tempFactorValue);
            }
            session.save(normalizedData);
            refreshTransaction();
            NormalizeColumn column = new NormalizeColumn(normalizedData.getId(), normalizedData.getLane().getLane().getId(), normalizedData.getLane().getId(), dataContainer.getEntity(i).getConditionId(), ((LaneSampleColumn) dataContainer.getEntity(i)).getCodesetSamplePatternId());
            column.setAllFields(normalizedData, (LaneSampleColumn) dataContainer.getEntity(i));
            newDataContainer.addEntity(column);
        }

        // Clamp normalized values to a minimum of 1
        for (int i = 0; i < newData.length; i++) {
            for (int j = 0; j < newData[i].length; j++) {
                // Values below 1, including zero and negatives, become 1: for example, 0.3 becomes
                // 1 while 1.7 stays. This writes into the content pass's result array itself.
                if (newData[i][j] < 1f) {
                    newData[i][j] = 1f;
                }
            }
        }

        // Rows keep the input's feature annotations while the columns are the new
        // NormalizeColumns; the raw cast passes the NormalizeColumn container where a
        // ColumnAnnotation container is expected.
        DataCube probeDataCube = new DataCube(Matrix.factory(newData), rowsInfo, (DataContainer) newDataContainer);

        // The raw and background-subtracted sheets are carried over from the input, so the result
        // cube still holds them.
        probeDataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), dataCube.getSheet(MatrixName.RAW_DATA_SHEET.getName()));
        probeDataCube.addSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName(), dataCube.getSheet(MatrixName.BACKGROUND_SUBTRACT_SHEET.getName()));

        // Attributes are copied first so that the column type set next replaces any copied value.
        DataCubeService.copyAttributes(dataCube, probeDataCube);
        probeDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.NORMALIZE);
        probeDataCube.setRowsDataType(LineDataType.Features);
        probeDataCube.setColumnsDataType(LineDataType.Samples);

        long end = System.currentTimeMillis();
        logger.info("---Time--- Normalize algorithm: " + (end - start) + "ms");
        return probeDataCube;
    }

    private NormalizedData fetchNormalizedData(LaneSample laneSample) {
        // Looks up the stored record through a named query given the lane sample; a null result
        // tells execute to create a new one.
        return (NormalizedData) selectObject("findNormalizedDataByExperimentAndLaneSample", laneSample);
    }

    private void addNormalizationFactors(float[] factors, float[] advancedFactors, int sampleIndex, int setIndex, NormalizedData normalizedData, NormalizationType normalizationType) {
        // A pass that produced no factors adds nothing for its type, and the advanced (protein)
        // value is set only when that pass supplied one.
        if (factors == null) return;
        NormalizationFactorValue factorValue = new NormalizationFactorValue();
        factorValue.setNormalizedData(normalizedData);
        factorValue.setSetNumber(setIndex);
        factorValue.setValue(factors[sampleIndex]);
        if (advancedFactors != null) {
            factorValue.setAdvancedValue(advancedFactors[sampleIndex]);
        }
        factorValue.setType(normalizationType);
        // Only the temp list is filled here; execute saves these values and moves them into
        // getFactorValues after sorting.
        normalizedData.getTempFactorValues().add(factorValue);
    }
}
