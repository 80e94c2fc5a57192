/*
 * Turns lane-level values into one column per condition. Conditions are deduplicated and sorted,
 * and each one's lane columns are pulled from the default sheet through getDataCubeData. For each
 * row, the values of non-excluded lanes give a geometric mean and a standard deviation. Each
 * condition then gets a CombinedData, reused or newly created, which is saved through the session
 * and becomes a column of a new cube. The new cube keeps the input's row info and attributes, adds
 * a standard-deviation sheet and sets the column type to COMBINE.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.primitives.list.PrimitiveList;

public class GeneCombineAlgorithm extends BaseAlgorithm {

	private static final Logger logger = Logger.getLogger(GeneCombineAlgorithm.class);

	public static final String ID = "geneCombine";

	@Override
	public String getId() {
		return ID;
	}

	public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {

		long startTime = System.currentTimeMillis();

		List<NormalizedData> normalizedDataList = fetchNormalizedData();

		// If two entries share a lane id, the later one wins.
		Map<Long, NormalizedData> laneId2NormalizedData = new HashMap<>();
		for (NormalizedData normalizedData : normalizedDataList) {
			laneId2NormalizedData.put(normalizedData.getLane().getId(), normalizedData);
		}

		// The HashSet drops duplicate conditions by equals/hashCode before sorting fixes the
		// column order.
		Set<Condition> conditionSet = new HashSet<>(fetchConditions());
		List<Condition> conditions = new ArrayList<>(conditionSet);
		conditions = sortConditions(conditions);

		// Cells start at 0, so a condition with no lanes keeps 0 in both sheets.
		float[][] combinedData = new float[dataCube.getRowCount()][conditions.size()];
		float[][] combinedStdDevData = new float[dataCube.getRowCount()][conditions.size()];

		for (int currentConditionIndex = 0; currentConditionIndex < conditions.size(); currentConditionIndex++) {
			Condition condition = conditions.get(currentConditionIndex);
			List<LaneSample> lanes = condition.getLanes();

			CombinedData data;
			if (lanes.size() != 0) {
				List<NormalizedData> conditionNormData = new ArrayList<>();
				for (LaneSample lane : lanes) {
					// Every lane of the condition needs an entry here, otherwise a null goes into
					// the list.
					NormalizedData normalizedData = laneId2NormalizedData.get(lane.getId());
					conditionNormData.add(normalizedData);
				}

				// Column j of probeNormData belongs to conditionNormData.get(j).
				float[][] probeNormData = getDataCubeData(dataCube, MatrixName.DEFAULT_SHEET.getName(), conditionNormData.toArray(new NormalizedData[conditionNormData.size()]));

				boolean hasStdDev = false;

				for (int i = 0; i < probeNormData.length; i++) {

					// Running product of the included values, starting at 1.
					double result = 1.0F;
					float[] normalizedLanesValues = probeNormData[i];
					// True for any condition with more than one lane, whether or not some lanes
					// are excluded.
					hasStdDev = normalizedLanesValues.length > 1;
					float count = 0;
					float[] includedValues = new float[normalizedLanesValues.length];

					for (int j = 0; j < normalizedLanesValues.length; j++) {
						NormalizedData normalizedData = conditionNormData.get(j);
						// Excluded lanes are left out of both the mean and the standard deviation
						// below.
						if (!normalizedData.isExcluded()) {
							result *= normalizedLanesValues[j];
							// Included values are packed at the front, with count serving as the
							// next free index.
							includedValues[(int) count] = normalizedLanesValues[j];
							count += 1;
						}
					}

					// Geometric mean: values 2 and 8 give a product of 16, and 16^(1/2) = 4. If
					// every lane is excluded, count stays 0 and the result stays 1.0.
					if (count != 0) {
						result = Math.pow(result, 1.0 / count);
					}


					combinedData[i][currentConditionIndex] = (float) result;

					// A standard deviation needs at least two included lanes and is taken around
					// the geometric mean over the trimmed values; otherwise the cell is NaN.
					if (count > 1) {
						combinedStdDevData[i][currentConditionIndex] = ExperimentUtil.getStandardDeviation(Arrays.copyOf(includedValues, (int) count), result);
					} else {
						combinedStdDevData[i][currentConditionIndex] = Float.NaN;
					}
				}

				// Multi-lane conditions get their CombinedData here, and the loop below covers all
				// remaining conditions.
				if (hasStdDev) {
					data = condition.getCombinedData();
					if (data == null) {
						data = new CombinedData(condition.getConditionName(), condition);
					}
					condition.setCombinedData(data);
				}


			}
		}

		ArrayList<CombinedData> combinedDataList = new ArrayList<>();
		// Every condition ends up with a CombinedData, and list order equals the column order of
		// combinedData.
		for (Condition condition : conditions) {
			CombinedData data = condition.getCombinedData();
			if (data == null) {
				data = new CombinedData(condition.getConditionName(), condition);
			}
			combinedDataList.add(data);
			condition.setCombinedData(data);
		}

		IdentityDataContainer combineContainer = new IdentityDataContainer();
		for (CombinedData data : combinedDataList) {
			// The save happens before data.getId() is read for the column.
			session.save(data);
			CombineColumn combineColumn = new CombineColumn(data.getId(), data.getCondition().getId());
			combineColumn.setAllFields(data);
			combineContainer.addEntity(combineColumn);
		}

		DataCube combinedDataCube = new DataCube(Matrix.factory(combinedData),
				MatrixName.DEFAULT_SHEET.getName(),
				dataCube.getRowsInfo(),
				combineContainer);

		combinedDataCube.addSheet(MatrixName.STD_DEV_SHEET.getName(), Matrix.factory(combinedStdDevData));
		// Copied attributes come first, so the COLUMN_TYPE set next overrides the input's value.
		DataCubeService.copyAttributes(dataCube, combinedDataCube);
		combinedDataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.COMBINE);
		combinedDataCube.setRowsDataType(LineDataType.Features);
		combinedDataCube.setColumnsDataType(LineDataType.Samples);

		long endTime = System.currentTimeMillis();
		logger.info("---Time--- Gene combine algorithm: " + (endTime - startTime) + "ms");

		return combinedDataCube;
	}

	/**
	 * Builds a rows-by-holders array in which each holder's column comes from the sheet column
	 * with the same id; a holder not found leaves a zero column. For example, holder ids [5, 9]
	 * against cube columns [9, 5, 3] take cube columns 1 and 0.
	 */
	@Override
	protected float[][] getDataCubeData(DataCube dataCube, String sheetName, ProbeGeneLevelsDataHolder... dataHolders) {
		Matrix<Float> matrix = dataCube.getSheet(sheetName);

		PrimitiveList<Long> dataColumn = dataCube.getColumnsInfo().getIdColumn();
		float[][] probeLevelData = new float[matrix.getRowCount()][dataHolders.length];
		int indexColumn = 0;
		for (ProbeGeneLevelsDataHolder data : dataHolders) {
			int index = dataColumn.indexOf(data.getId());
			if (index != -1) {
				// The sheet must be a MatrixFloat for this cast through Object.
				float[] d = ((MatrixFloat) (Object) matrix).getPrimitiveColumnSlice(index);
				for (int i = 0; i < d.length; i++) {
					probeLevelData[i][indexColumn] = d[i];
				}
			}
			indexColumn++;
		}

		return probeLevelData;
	}
}
