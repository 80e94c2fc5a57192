/*
 * Turns a probe-level cube of ratio values into a gene-level cube, with one row per distinct gene
 * ID among rows whose class name starts with Endogenous, Housekeeping or Invariant. It first
 * checks the experiment's ratio parameters and hands back the input unchanged if any of them
 * fails. Each gene cell is the mean of that gene's probe values in the same column. When a p-value
 * sheet is present, the t-statistic and six confidence-interval sheets are averaged the same way.
 * The result also gets a standard deviation sheet and a copy-number sheet built from the means and
 * denominator genders, plus a rounded call sheet.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.MatrixUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * The experiment, session, fetchRatioData and the row helpers used below are not declared here, so
 * they come from BaseAlgorithm.
 */
public class GeneRatioAlgorithm extends BaseAlgorithm {
    private static final Logger logger = Logger.getLogger(GeneRatioAlgorithm.class);

    /**
     * Key returned by getId, under which the pipeline refers to this step.
     */
    public static final String ID = "geneRatio";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {
        // Start time for the duration logged just before returning.
        long startTime = System.currentTimeMillis();
        List<RatioParameter> ratioParameters = experiment.getRatioParameters();
        // The input comes back as soon as one parameter is disabled, has an empty ratio data list,
        // or has no ratio data with the build flag set. So the gene cube is built only when every
        // parameter passes, and also when the experiment has no parameters at all.
        for (RatioParameter ratioParameter : ratioParameters) {
            if (!ratioParameter.isEnabled() || ratioParameter.getRatioDataList().size() == 0) {
                return dataCube;
            }
            boolean allRatioDataAreDisabled = true;
            for (RatioData ratioData : ratioParameter.getRatioDataList()) {
                if (ratioData.isBuildFlag()) {
                    allRatioDataAreDisabled = false;
                    break;
                }
            }
            if (allRatioDataAreDisabled) {
                return dataCube;
            }
        }
        // Only the p-value sheet is checked for presence. When it exists, the other seven sheets
        // are cast to MatrixFloat and read with no check of their own, so a cube with p-values
        // must carry all of them.
        DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        Matrix<Float> pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_LOG2_SHEET.getName());
        Matrix<Float> tStatisticMatrix = dataCube.getSheet(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
        Matrix<Float> lowerCIMatrix = dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName());
        Matrix<Float> lowerCIFoldChangeMatrix =
                dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
        Matrix<Float> lowerCILog2Matrix = dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
        Matrix<Float> upperCIMatrix = dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName());
        Matrix<Float> upperCIFoldChangeMatrix =
                dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
        Matrix<Float> upperCILog2Matrix = dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
        float[][] pValuesData = null;
        float[][] tStatisticData = null;
        float[][] lowerCIData = null;
        float[][] lowerCIFoldChangeData = null;
        float[][] lowerCILog2Data = null;
        float[][] upperCIData = null;
        float[][] upperCIFoldChangeData = null;
        float[][] upperCILog2Data = null;
        boolean isTTest = false;
        if (pValuesMatrix != null) {
            isTTest = true;
            pValuesData = ((MatrixFloat) pValuesMatrix).getPrimitiveMatrix();
            tStatisticData = ((MatrixFloat) tStatisticMatrix).getPrimitiveMatrix();
            lowerCIData = ((MatrixFloat) lowerCIMatrix).getPrimitiveMatrix();
            lowerCIFoldChangeData = ((MatrixFloat) lowerCIFoldChangeMatrix).getPrimitiveMatrix();
            lowerCILog2Data = ((MatrixFloat) lowerCILog2Matrix).getPrimitiveMatrix();
            upperCIData = ((MatrixFloat) upperCIMatrix).getPrimitiveMatrix();
            upperCIFoldChangeData = ((MatrixFloat) upperCIFoldChangeMatrix).getPrimitiveMatrix();
            upperCILog2Data = ((MatrixFloat) upperCILog2Matrix).getPrimitiveMatrix();
        }
        // Indexed as [probe row][column]. Column k is read for the k-th built ratio data item
        // below.
        float[][] ratioProbeData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        ArrayLongList geneIDs = new ArrayLongList();
        List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<>();
        // The first row seen for each qualifying gene ID becomes that gene's representative
        // annotation. ArrayLongList.contains scans the list, so this pass costs rows times genes.
        for (RowAnnotation rowAnnotation : rowsInfo.getEntities()) {
            if (!geneIDs.contains(rowAnnotation.getGeneId()) && (rowAnnotation.getClassName().startsWith("Endogenous") ||
                    rowAnnotation.getClassName().startsWith("Housekeeping") ||
                    rowAnnotation.getClassName().startsWith("Invariant"))) {
                geneIDs.add(rowAnnotation.getGeneId());
                filteredAnnotationsByGeneId.add(rowAnnotation);
            }
        }
        // The matrices are filled in geneIDs order, but the gene rows come from the annotation
        // list. Both orders must agree for output row i to describe gene i.
        Collections.sort(geneIDs);
        sortRowAnnotationsByGeneId(filteredAnnotationsByGeneId);
        // Every output array is allocated, even without a t-test. Java zero-fills them, so columns
        // past the built ratio data count stay 0.
        float[][] ratioGeneData = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioStdDevGeneData = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioPValues = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioTStatisticValues = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioLowerCIValues = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioLowerCIFoldChangeValues = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioLowerCILog2Values = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioUpperCIValues = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioUpperCIFoldChangeValues = new float[geneIDs.size()][dataCube.getColumnCount()];
        float[][] ratioUpperCILog2Values = new float[geneIDs.size()][dataCube.getColumnCount()];

        // Only ratio data with the build flag set count. Position k in this filtered list is used
        // directly as the cube column index.
        List<RatioData> ratioDataList = fetchRatioData();
        List<RatioData> filteredRatioDataList = new LinkedList<>();
        for (RatioData ratioData : ratioDataList) {
            if (ratioData.isBuildFlag()) {
                filteredRatioDataList.add(ratioData);
            }
        }
        Gender[] denominatorGenders = new Gender[filteredRatioDataList.size()];
        for (int k = 0; k < filteredRatioDataList.size(); k++) {
            // These sums live outside the gene loop and are cleared after each gene.
            float ratioSum = 0.f,  pValueSum = 0.f , tStatisticSum = 0.f, lowerCISum = 0.f, lowerCIFoldChangeSum = 0.f,
                    lowerCILog2Sum = 0.f, upperCISum = 0.f, upperCIFoldChangeSum = 0.f, upperCILog2Sum = 0.f;
            int size = 0;

            RatioData ratioData = filteredRatioDataList.get(k);
            // The gender is resolved twice, once with the session and once with null. The session
            // result feeds the copy-number conversion, and the null result adjusts the values used
            // for the standard deviation.
            denominatorGenders[k] = ExperimentUtil.getDenominatorGender(ratioData, session);
            Gender gender = ExperimentUtil.getDenominatorGender(ratioData, null);
            for (int i = 0; i < geneIDs.size(); i++) {
                long geneId = geneIDs.getLong(i);
                List<Float> ratioForStdDevList = new ArrayList<>();
                // Every probe row with the gene ID is included, whatever its class. The class
                // filter above only chooses which genes get a row.
                for (int j = 0; j < rowsInfo.getEntities().size(); j++) {
                    RowAnnotation rowAnnotation = rowsInfo.getEntity(j);
                    if (rowAnnotation.getGeneId() == geneId) {
                        // The mean uses the raw probe value, but the standard deviation list gets
                        // the gender-adjusted value.
                        ratioSum += ratioProbeData[j][k];
                        ratioForStdDevList.add(ExperimentUtil.getAdjustedToGender(gender, rowAnnotation.getChromosome(), ratioProbeData[j][k]));
                        if (isTTest) {
                            pValueSum += pValuesData[j][k];
                            tStatisticSum += tStatisticData[j][k];
                            lowerCISum += lowerCIData[j][k];
                            lowerCIFoldChangeSum += lowerCIFoldChangeData[j][k];
                            lowerCILog2Sum += lowerCILog2Data[j][k];
                            upperCISum += upperCIData[j][k];
                            upperCIFoldChangeSum += upperCIFoldChangeData[j][k];
                            upperCILog2Sum += upperCILog2Data[j][k];
                        }
                        size++;
                    }
                }
                // Size is at least 1, because each gene ID came from some row. For example, probe
                // values 1.0, 2.0 and 3.0 in column k give ratioSum 6.0, size 3 and a mean of 2.0.
                ratioGeneData[i][k] = ratioSum / size;
                ratioStdDevGeneData[i][k] = ExperimentUtil.getStandardDeviation(ratioForStdDevList);
                if (isTTest) {
                    ratioPValues[i][k] = pValueSum / size;
                    ratioTStatisticValues[i][k] = tStatisticSum / size;
                    ratioLowerCIValues[i][k] = lowerCISum / size;
                    ratioLowerCIFoldChangeValues[i][k] = lowerCIFoldChangeSum / size;
                    ratioLowerCILog2Values[i][k] = lowerCILog2Sum / size;
                    ratioUpperCIValues[i][k] = upperCISum / size;
                    ratioUpperCIFoldChangeValues[i][k] = upperCIFoldChangeSum / size;
                    ratioUpperCILog2Values[i][k] = upperCILog2Sum / size;
                }
                // Without this reset, the next gene's mean would include the previous gene's
                // probes.
                ratioSum = 0;
                pValueSum = 0.f;
                tStatisticSum = 0.f;
                lowerCISum = 0.f;
                lowerCIFoldChangeSum = 0.f;
                lowerCILog2Sum = 0.f;
                upperCISum = 0.f;
                upperCIFoldChangeSum = 0.f;
                upperCILog2Sum = 0.f;
                size = 0;
            }
        }

        // Probe, code class, chromosome and accession come from the representative row. Region
        // coordinates and probe count are gathered over all rows with the gene ID.
        DataContainer<GeneRow> container = new IdentityDataContainer<>();
        for (RowAnnotation rowAnnotation : filteredAnnotationsByGeneId) {
            GeneRow geneRow = new GeneRow(rowAnnotation.getGeneId(), rowAnnotation.getProbeId(),
                    rowAnnotation.getCodeClassId(), getRegionCoordinates(rowsInfo.getEntities(), rowAnnotation.getGeneId()),
                    getNumberOfProbes(rowsInfo.getEntities(), rowAnnotation.getGeneId()).intValue());
            geneRow.setClassName(rowAnnotation.getClassName());
            geneRow.setChromosome(rowAnnotation.getChromosome());
            geneRow.setAccessionNumber(rowAnnotation.getAccessionNumber());
            container.addEntity(geneRow);
        }
        // The conversion works on a copy, so ratioGeneData stays as the mean ratios for the
        // default sheet. The call sheet holds the converted values after rounding.
        float[][] secondaryGeneLevelData = MatrixUtil.getArrayCopy(ratioGeneData);
        secondaryGeneLevelData = MatrixUtil.convertGeneMatrixToCopyNumber(secondaryGeneLevelData, denominatorGenders, container.getEntities());
        float[][] secondaryGeneLevelDataRounded = MatrixUtil.getRoundedMatrix(secondaryGeneLevelData, 0);
        // Column info is reused from the input, so the gene cube keeps the same columns in the
        // same order.
        DataCube<GeneRow, RatioData> geneDataCube = new DataCube<>(Matrix.factory(ratioGeneData),
                MatrixName.DEFAULT_SHEET.getName(), container, dataCube.getColumnsInfo());
        geneDataCube.addSheet(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName(), Matrix.factory(secondaryGeneLevelData));
        geneDataCube.addSheet(MatrixName.COPY_NUMBER_CALL_SHEET.getName(), Matrix.factory(secondaryGeneLevelDataRounded));
        geneDataCube.addSheet(MatrixName.STD_DEV_SHEET.getName(), Matrix.factory(ratioStdDevGeneData));
        // The averaged statistic sheets are added under the same names they had at probe level.
        if (isTTest) {
            geneDataCube.addSheet(MatrixName.P_VALUES_LOG2_SHEET.getName(), Matrix.factory(ratioPValues));
            geneDataCube.addSheet(MatrixName.T_STATISTIC_LOG2_SHEET.getName(), Matrix.factory(ratioTStatisticValues));
            geneDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(), Matrix.factory(ratioLowerCIValues));
            geneDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(),
                    Matrix.factory(ratioLowerCIFoldChangeValues));
            geneDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), Matrix.factory(ratioLowerCILog2Values));

            geneDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(), Matrix.factory(ratioUpperCIValues));
            geneDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(),
                    Matrix.factory(ratioUpperCIFoldChangeValues));
            geneDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), Matrix.factory(ratioUpperCILog2Values));
        }
        // Attributes are copied first, so the ROW_TYPE set next replaces any copied value.
        DataCubeService.copyAttributes(dataCube, geneDataCube);
        geneDataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), RowType.GENE);
        geneDataCube.setRowsDataType(LineDataType.Features);
        geneDataCube.setColumnsDataType(LineDataType.Samples);
        long endTime = System.currentTimeMillis();
        logger.info("---Time--- Gene ratio algorithm: " + (endTime - startTime) + "ms");
        return geneDataCube;
    }
}
