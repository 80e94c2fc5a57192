/*
 * Collapses lane-level normalized values into one column per experimental condition: for each row
 * of the input cube and each condition it takes the geometric mean of the condition's non-excluded
 * lanes, plus their standard deviation. All of it runs inside wrapExecutionWithTransaction with
 * the refreshed experiment, whose normalized data and conditions define the lanes and the column
 * order. Each condition gets a CombinedData entity, which is saved in the session and turned into
 * a CombineColumn. The output cube has the input's rows, one column per sorted condition, a
 * default sheet of means and a standard-deviation sheet.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.DataCubeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.MathUtil;
import com.lorrivik.services.util.TimeMeasuringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class GeneCombineAlgorithm extends BaseAlgorithm {
    public static final String ID = "geneCombine";
    private static final Logger LOGGER = Logger.getLogger(GeneCombineAlgorithm.class);

    @Override
    public String getId() {
        return ID;
    }

    public DataCube execute(final DataCube dataCube, final PluginParams algorithmParams) {
        final long startTime = System.currentTimeMillis();
        return wrapExecutionWithTransaction((Session session) -> {
            // Refresh comes first so that the normalized data and conditions read below reflect
            // the database state rather than whatever the in-memory experiment held.
            session.refresh(experiment);

            final List<NormalizedData> normalizedDataList = ExperimentUtil.getNormalizedDataList(experiment, session);
            // Keyed by lane id; if two normalized data entries share a lane, the later one in the
            // list wins.
            final Map<Long, NormalizedData> laneId2NormalizedData = new HashMap<Long, NormalizedData>();
            for (NormalizedData normalizedData : normalizedDataList) {
                laneId2NormalizedData.put(normalizedData.getLane().getId(), normalizedData);
            }
            // The HashSet drops duplicate conditions before sorting. The sorted order fixes which
            // column index each condition gets in both result matrices and in the column info.
            final Set<Condition> conditionSet = new HashSet<Condition>(ExperimentUtil.getConditions(experiment, session));
            final List<Condition> conditions = new ArrayList<Condition>(conditionSet);
            sortConditions(conditions);
            // Columns of conditions skipped below for having no lanes keep Java's default 0.0 in
            // both matrices.
            final float[][] combinedData = new float[dataCube.getRowCount()][conditions.size()];
            final float[][] combinedStdDevData = new float[dataCube.getRowCount()][conditions.size()];

            for (int currentConditionIndex = 0; currentConditionIndex < conditions.size(); currentConditionIndex++) {
                final Condition condition = conditions.get(currentConditionIndex);
                final List<LaneSample> lanes = condition.getLanes();
                if (lanes.size() == 0) continue;

                // Position j in this list is the lane whose value sits in column j of
                // probeNormData, which is how each value is matched to its exclusion flag below.
                final List<NormalizedData> conditionNormData = new ArrayList<NormalizedData>();
                for (LaneSample lane : lanes) {
                    NormalizedData normalizedData = laneId2NormalizedData.get(lane.getId());
                    conditionNormData.add(normalizedData);
                }

                final float[][] probeNormData = DataCubeUtil.getDataCubeData(dataCube, MatrixName.DEFAULT_SHEET.getName(), conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));
                boolean hasStdDev = false;
                for (int i = 0; i < probeNormData.length; i++) {
                    // geometric mean over the lanes that are not excluded
                    double result = 1;
                    final float[] normalizedLanesValues = probeNormData[i];
                    // Conditions with at least two lanes get a CombinedData below. The standard
                    // deviation is taken over the included lanes only.
                    hasStdDev = normalizedLanesValues.length > 1;
                    // count is a float but only ever holds a whole number; it is cast to int to
                    // index includedValues, which keeps the included values packed at the front.
                    float count = 0;
                    float[] includedValues = new float[normalizedLanesValues.length];
                    for (int j = 0; j < normalizedLanesValues.length; j++) {
                        NormalizedData normalizedData = conditionNormData.get(j);
                        if (!normalizedData.isExcluded()) {
                            result *= normalizedLanesValues[j];
                            includedValues[(int) count] = normalizedLanesValues[j];
                            count++;
                        }
                    }
                    // When every lane is excluded, count stays 0 and the product keeps its start
                    // value of 1, so the row gets 1.0 with a NaN deviation. Example: included
                    // values 2 and 8 give a product of 16, and 16^(1/2) = 4.
                    if(count != 0){
                        result = Math.pow(result, 1.0 / count);
                    }
                    combinedData[i][currentConditionIndex] = (float) result;
                    // Only the first count slots of includedValues are filled, so the copy trims
                    // the unused tail. The deviation is measured about the geometric mean, not the
                    // arithmetic one.
                    if (count > 1) {
                        combinedStdDevData[i][currentConditionIndex] = MathUtil.getStandardDeviation(Arrays.copyOf(includedValues, (int) count), result);
                    } else {
                        combinedStdDevData[i][currentConditionIndex] = Float.NaN;
                    }
                }
                if (hasStdDev) {
                    CombinedData data = condition.getCombinedData();
                    if (data == null) {
                        data = new CombinedData(condition.getConditionName(), condition);
                    }
                    condition.setCombinedData(data);
                }
            }

            // Every condition, including those skipped for having no lanes, gets a CombinedData
            // here, so the column info has one entry per column of combinedData, in the same
            // order.
            final List<CombinedData> combinedDataList = new ArrayList<CombinedData>();
            for (Condition condition : conditions) {
                CombinedData data = condition.getCombinedData();
                if (data == null) {
                    data = new CombinedData(condition.getConditionName(), condition);
                }
                combinedDataList.add(data);
                condition.setCombinedData(data);
            }

            final DataContainer<CombineColumn> resultColumnsInfo = new IdentityDataContainer();
            for (CombinedData data : combinedDataList) {
                // Saved before the CombineColumn is built because the column is keyed by
                // data.getId(), which Hibernate assigns on save for a new entity.
                session.save(data);
                CombineColumn combineColumn = new CombineColumn(data.getId(), data.getCondition().getId());
                combineColumn.setAllFields(data);
                resultColumnsInfo.addEntity(combineColumn);
            }

            final DataCube combinedDataCube = new DataCube(Matrix.factory(combinedData), MatrixName.DEFAULT_SHEET.getName(), dataCube.getRowsInfo(), resultColumnsInfo);
            combinedDataCube.addSheet(MatrixName.STD_DEV_SHEET.getName(), Matrix.factory(combinedStdDevData));

            DataCubeService.copyAttributes(dataCube, combinedDataCube);
            // Set after copyAttributes so the column type marks the cube as combined instead of
            // keeping the input's value.
            combinedDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.COMBINE);
            combinedDataCube.setRowsDataType(LineDataType.Features);
            combinedDataCube.setColumnsDataType(LineDataType.Samples);
            LOGGER.info(TimeMeasuringUtil.measureAndGet("GeneCombineAlgorithm.execute(DataCube dataCube)", startTime));
            return combinedDataCube;
        });
    }
}
