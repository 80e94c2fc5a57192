/*
 * Rolls probe-level ratio data up to gene level. Every probe row sharing the gene id of an
 * endogenous, housekeeping or invariant row contributes to that gene's mean ratio and to the
 * standard deviation of its gender-adjusted ratios. When t-test sheets are present, it also
 * contributes to the means of the p-value, t-statistic and confidence-interval sheets. The run
 * returns the input cube unchanged unless every ratio parameter of the refreshed experiment is
 * enabled, has ratio data and has at least one entry flagged for building. Input columns are
 * matched by position to the build-flagged ratio data, output rows are one per distinct gene id in
 * ascending order, and extra sheets hold a copy-number conversion of the means and a rounded
 * version of it.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.AnalyteTypeAnnotation;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class GeneRatioAlgorithm extends BaseAlgorithm {

    private static final Logger LOGGER = Logger.getLogger(GeneRatioAlgorithm.class);

    public static final String ID = "geneRatio";

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(final DataCube dataCube, final PluginParams algorithmParams) {
        final long startTime = System.currentTimeMillis();
        return wrapExecutionWithTransaction((Session session) -> {
            session.refresh(experiment);
            // Exit from execute if condition of starting of Gene Ratio algorithm was not met
            for (RatioParameter ratioParameter : experiment.getRatioParameters()) {
                if (ratioParameter.isEnabled() && ratioParameter.getRatioDataList().size() != 0) {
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
                } else {
                    return dataCube;
                }
            }

            DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();

            float[][] pValuesData = null;
            float[][] tStatisticData = null;
            float[][] lowerCIData = null;
            float[][] lowerCIFoldChangeData = null;
            float[][] lowerCILog2Data = null;
            float[][] upperCIData = null;
            float[][] upperCIFoldChangeData = null;
            float[][] upperCILog2Data = null;

            Matrix<Float> pValuesMatrix = dataCube.getSheet(MatrixName.P_VALUES_LOG2_SHEET.getName());
            Matrix<Float> tStatisticMatrix = dataCube.getSheet(MatrixName.T_STATISTIC_LOG2_SHEET.getName());
            Matrix<Float> lowerCIMatrix = dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName());
            Matrix<Float> lowerCIFoldChangeMatrix = dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
            Matrix<Float> lowerCILog2Matrix = dataCube.getSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());
            Matrix<Float> upperCIMatrix = dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName());
            Matrix<Float> upperCIFoldChangeMatrix = dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName());
            Matrix<Float> upperCILog2Matrix = dataCube.getSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName());

            boolean isTTest = false;

            // Only the p-value sheet is null-checked. When it is present, the other seven sheets
            // are cast and read without checks, so they must also exist as MatrixFloat sheets.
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
            // Rows are probes in rowsInfo order; column k holds the probe ratios for the k-th
            // build-flagged ratio data.
            final float[][] ratioProbeData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());

            // geneIDs keeps the first row seen for each gene id among the three accepted class
            // codes, and filteredAnnotationsByGeneId keeps that row as the gene's representative
            // annotation. contains is a linear scan over the ids kept so far.
            List<Long> geneIDs = new ArrayLongList();
            List<RowAnnotation> filteredAnnotationsByGeneId = new ArrayList<RowAnnotation>();
            for (RowAnnotation rowAnnotation : rowsInfo.getEntities()) {
                final String className = rowAnnotation.getClassName();
                final ClassCode classCode = ClassCode.getClassCode(className);
                if (!geneIDs.contains(rowAnnotation.getGeneId())
                        && (classCode == ClassCode.ENDOGENOUS
                        || classCode == ClassCode.HOUSEKEEPING
                        || classCode == ClassCode.INVARIANT)) {
                    geneIDs.add(rowAnnotation.getGeneId());
                    filteredAnnotationsByGeneId.add(rowAnnotation);
                }
            }
            // geneIDs is sorted ascending, and the annotations are sorted through
            // sortRowAnnotationsByGeneId. Row i of every gene matrix comes from geneIDs, while the
            // i-th GeneRow comes from the annotations, so the two orders must match.
            Collections.sort(geneIDs);
            sortRowAnnotationsByGeneId(filteredAnnotationsByGeneId);

            // Every gene matrix keeps the input's column count. Columns beyond the number of
            // build-flagged ratio data stay 0.
            float[][] ratioGeneData = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioStdDevGeneData = new float[geneIDs.size()][dataCube.getColumnCount()];
            //t-test matrices
            float[][] ratioPValues = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioTStatisticValues = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioLowerCIValues = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioLowerCIFoldChangeValues = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioLowerCILog2Values = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioUpperCIValues = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioUpperCIFoldChangeValues = new float[geneIDs.size()][dataCube.getColumnCount()];
            float[][] ratioUpperCILog2Values = new float[geneIDs.size()][dataCube.getColumnCount()];

            // Only ratio data with the build flag is used, and its list order is the column order
            // k assumed for the input sheets.
            List<RatioData> filteredRatioDataList = new LinkedList<RatioData>();
            for (RatioData ratioData : experiment.getRatioDataList()) {
                if (ratioData.isBuildFlag()) {
                    filteredRatioDataList.add(ratioData);
                }
            }
            Gender[] denominatorGenders = new Gender[filteredRatioDataList.size()];
            // Calculate gene level ratios for each ratio data with the build flag set
            for (int k = 0; k < filteredRatioDataList.size(); k++) {
                RatioData ratioData = filteredRatioDataList.get(k);
                // The denominator gender is read twice. The session-based value for each ratio
                // feeds the copy-number conversion later, while the value read with a null session
                // adjusts the values used for the standard deviation.
                denominatorGenders[k] = ExperimentUtil.getDenominatorGender(ratioData, session);
                Gender gender = ExperimentUtil.getDenominatorGender(ratioData, null);
                for (int i = 0; i < geneIDs.size(); i++) {
                    long geneId = geneIDs.get(i);
                    float ratioSum = 0;
                    float pValueSum = 0;
                    float tStatisticSum = 0;
                    float lowerCISum = 0;
                    float lowerCIFoldChangeSum = 0;
                    float lowerCILog2Sum = 0;
                    float upperCISum = 0;
                    float upperCIFoldChangeSum = 0;
                    float upperCILog2Sum = 0;

                    // size is at least 1 for every gene, since each id in geneIDs was taken from
                    // an input row, so the divisions below never divide by zero.
                    int size = 0;
                    List<Float> ratioForStdDevList = new ArrayList<Float>();
                    // Every input row is scanned for each gene and each ratio, and a row counts
                    // whenever its gene id matches, whatever its class code. The mean uses the raw
                    // ratios, while the deviation list gets values adjusted to the gender by the
                    // row's chromosome.
                    for (int j = 0; j < rowsInfo.getEntities().size(); j++) {
                        RowAnnotation rowAnnotation = rowsInfo.getEntity(j);
                        if (rowAnnotation.getGeneId() == geneId) {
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

                    // Plain arithmetic means per gene: probe ratios 1.0, 1.5 and 2.0 give 4.5 / 3
                    // = 1.5. The t-test sheets are averaged the same way, entry by entry.
                    ratioGeneData[i][k] = ratioSum / size;
                    ratioStdDevGeneData[i][k] = MathUtil.getStandardDeviation(ratioForStdDevList);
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
                }
            }

            final DataContainer<GeneRow> resultRowsInfo = new IdentityDataContainer();
            for (RowAnnotation rowAnnotation : filteredAnnotationsByGeneId) {
                // Gene id, probe id and code class come from the representative annotation, while
                // the region coordinates and probe count are computed over all input rows with
                // that gene id. The cast requires each row annotation to be an
                // AnalyteTypeAnnotation.
                GeneRow geneRow = new GeneRow(rowAnnotation.getGeneId(), rowAnnotation.getProbeId(), rowAnnotation.getCodeClassId(),
                        getRegionCoordinates(rowsInfo.getEntities(), rowAnnotation.getGeneId()),
                        getNumberOfProbes(rowsInfo.getEntities(), rowAnnotation.getGeneId()).intValue());
                geneRow.setClassName(rowAnnotation.getClassName());
                geneRow.setChromosome(rowAnnotation.getChromosome());
                geneRow.setAccessionNumber(rowAnnotation.getAccessionNumber());
                geneRow.setAnalyteType(((AnalyteTypeAnnotation) rowAnnotation).getAnalyteType());
                resultRowsInfo.addEntity(geneRow);
            }

            // The conversion works on the getArrayCopy result so that ratioGeneData, which backs
            // the default sheet, keeps the mean ratios. Each column is converted with the
            // denominator gender of its ratio data, together with the gene rows.
            float[][] secondaryGeneLevelData = MatrixUtil.getArrayCopy(ratioGeneData);
            secondaryGeneLevelData = MatrixUtil.convertGeneMatrixToCopyNumber(secondaryGeneLevelData, denominatorGenders,
                    resultRowsInfo.getEntities());
            // The rounded version of the converted values becomes the copy-number call sheet.
            float[][] secondaryGeneLevelDataRounded = MatrixUtil.getRoundedMatrix(secondaryGeneLevelData, 0);

            // Output columns reuse the input's column info unchanged; rows are the new gene rows.
            final DataCube geneDataCube = new DataCube(Matrix.factory(ratioGeneData), MatrixName.DEFAULT_SHEET.getName(),
                    resultRowsInfo, dataCube.getColumnsInfo());

            geneDataCube.addSheet(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName(), Matrix.factory(secondaryGeneLevelData));
            geneDataCube.addSheet(MatrixName.COPY_NUMBER_CALL_SHEET.getName(), Matrix.factory(secondaryGeneLevelDataRounded));

            geneDataCube.addSheet(MatrixName.STD_DEV_SHEET.getName(), Matrix.factory(ratioStdDevGeneData));
            // The t-test sheets are written only when the input had them, under the same sheet
            // names as in the input.
            if (isTTest) {
                geneDataCube.addSheet(MatrixName.P_VALUES_LOG2_SHEET.getName(), Matrix.factory(ratioPValues));
                geneDataCube.addSheet(MatrixName.T_STATISTIC_LOG2_SHEET.getName(), Matrix.factory(ratioTStatisticValues));
                geneDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_SHEET.getName(), Matrix.factory(ratioLowerCIValues));
                geneDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), Matrix.factory(ratioLowerCIFoldChangeValues));
                geneDataCube.addSheet(MatrixName.LOWER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), Matrix.factory(ratioLowerCILog2Values));
                geneDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_SHEET.getName(), Matrix.factory(ratioUpperCIValues));
                geneDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_FOLD_CHANGE_SHEET.getName(), Matrix.factory(ratioUpperCIFoldChangeValues));
                geneDataCube.addSheet(MatrixName.UPPER_CONFIDENCE_INTERVALS_LOG2_SHEET.getName(), Matrix.factory(ratioUpperCILog2Values));
            }

            DataCubeService.copyAttributes(dataCube, geneDataCube);
            // Set after copyAttributes so the row type marks the cube as gene level instead of
            // keeping the input's value.
            geneDataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), RowType.GENE);
            geneDataCube.setRowsDataType(LineDataType.Features);
            geneDataCube.setColumnsDataType(LineDataType.Samples);

            LOGGER.info(TimeMeasuringUtil.measureAndGet("GeneRatioAlgorithm.execute(DataCube dataCube)", startTime));
            return geneDataCube;
        });
    }
}
