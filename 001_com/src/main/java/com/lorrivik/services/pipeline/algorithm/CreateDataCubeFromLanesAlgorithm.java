/*
 * Builds the first data cube of the pipeline from the experiment's lanes, with one lane column per
 * lane and one annotation row per codeset record or probe. Merged experiments pass through
 * unchanged. With exactly one codeset, FileUtil builds the whole matrix from the lanes and the
 * rows are that codeset's records. Otherwise each lane's code summary is loaded and picked out by
 * the order numbers of the records it shares with the experiment, and the probe rows are taken
 * from the first lane. The result carries a raw-data sheet plus row, column and codeset type
 * attributes, and relies on the inherited experiment and helper methods.
 */
package com.lorrivik.services.pipeline.algorithm;

import com.lanteno.common.utils.columnset.IdentityDataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.pipeline.PluginParams;
import com.lorrivik.model.annotation.LaneColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.MatrixUtil;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

public class CreateDataCubeFromLanesAlgorithm extends BaseAlgorithm {

	public static final String ID = "createDataCubeFromLanes";

	private static final Logger logger = Logger.getLogger(CreateDataCubeFromLanesAlgorithm.class);

	@Override
	public String getId() {
		return ID;
	}

	public DataCube execute(DataCube dataCube, PluginParams algorithmParams) {

		if (experiment.isMerged()) {
			// should not be processed
			return dataCube;
		}

		long startTime = System.currentTimeMillis();

		float[][] matrixData = (float[][]) null;

		IdentityDataContainer laneContainer = new IdentityDataContainer();
		IdentityDataContainer rowContainer = new IdentityDataContainer();

		// Each row's primary id is looked up in this list to set its content-normalization flag.
		ArrayLongList usingForContentNormalization = getRowIDUsingForContentNormalization();

		Lane[] lanes = getLanesArray();

		RowType rowType;
		// A count of exactly one selects record rows; any other count, zero included, takes the
		// probe path.
		if (experiment.getCodeset().size() == 1) {

			rowType = RowType.CODESET_RECORD;

			try {
				matrixData = FileUtil.createMatrixFromLanes(lanes);
			} catch (IOException | ClassNotFoundException e) {
				logger.error("Failed to build matrix from lanes", e);
				throw new IllegalStateException("Failed to build matrix from lanes", e);
			}

			List<CodesetRecord> codesetRecords = experiment.getCodeset().get(0).getRecords();
			// Rows are added to the container in record ID order.
			sortCodesetRecordsByID(codesetRecords);

			for (CodesetRecord codesetRecord : codesetRecords) {
				RecordRow recordRow = new RecordRow(
						codesetRecord.getId(),
						codesetRecord.getCodeClass().getId(),
						codesetRecord.getCodeset().getId());
				recordRow.setAllFields(codesetRecord);

				// For multiplexed experiments the content-normalization flag is left unset on
				// record rows.
				if (!experiment.isMultiplexed()) {
					recordRow.setUsingForContentNormalization(
							usingForContentNormalization.contains(recordRow.getPrimaryId()));
				}
				rowContainer.addEntity(recordRow);
			}

		} else {

			rowType = RowType.PROBE;

			boolean annotationsAdded = false;
			for (int i = 0; i < lanes.length; i++) {
				Lane lane = lanes[i];

				// Uses the lane's first sample, so each lane needs at least one sample.
				List<CodesetRecord> codesetRecords = LaneUtil.getCommonRecords(experiment.getCodeset(), lane.getCodeset(), lane.getLaneSamples().get(0));

				sortCodesetRecordsByProbeID(codesetRecords);

				// The matrix width is set from the first lane's common-record count only, and the
				// first index is the lane index.
				if (matrixData == null) {
					matrixData = new float[lanes.length][codesetRecords.size()];
				}

				try {

					float[] rawData = FileUtil.loadCodeSummaryFloat(lane.getCodeSummaryFilePath());

					for (int j = 0; j < codesetRecords.size(); j++) {
						CodesetRecord codesetRecord = codesetRecords.get(j);
						// The record's order number indexes the raw summary, e.g. order number 7
						// reads rawData[7] into lane i, column j.
						matrixData[i][j] = rawData[codesetRecord.getOrderNumber()];

						// Probe row j is built from the same sorted record as matrix column j.
						if (!annotationsAdded) {
							ProbeRow probeRow = new ProbeRow(
									codesetRecord.getProbe().getId(),
									codesetRecord.getId(),
									codesetRecord.getCodeClass().getId(),
									codesetRecord.getCodeset().getId(),
									codesetRecord.getProbe().getGene().getId());
							probeRow.setAllFields(codesetRecord);
							probeRow.setUsingForContentNormalization(
									usingForContentNormalization.contains(probeRow.getPrimaryId()));
							rowContainer.addEntity(probeRow);
						}

					}
					// Set after the first lane loads, so the annotations are added only once.
					annotationsAdded = true;

				} catch (IOException | ClassNotFoundException e) {
					// Any load failure stops the whole build with an IllegalStateException that
					// wraps the cause.
					logger.error("Failed to load code summary for lane " + lane.getId(), e);
					throw new IllegalStateException("Failed to load code summary for lane " + lane.getId(), e);
				}
			}
		}

		// Lane columns follow the order of the lanes array, which is the matrix's first index.
		for (Lane lane : lanes) {
			LaneColumn laneColumn = new LaneColumn(lane.getId());
			laneColumn.setAllFields(lane);
			laneContainer.addEntity(laneColumn);
		}

		dataCube = new DataCube(Matrix.factory(matrixData), laneContainer, rowContainer);
		dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(MatrixUtil.getArrayCopy(matrixData)));
		// Downstream steps read these values back through the DataCubeAttribute string keys.
		dataCube.setAttribute(DataCubeAttribute.ROW_TYPE.toString(), rowType);
		dataCube.setAttribute(DataCubeAttribute.COLUMN_TYPE.toString(), ColumnType.LANE);
		dataCube.setAttribute(DataCubeAttribute.CODESET_TYPE.toString(), experiment.getCodesetType());
		dataCube.setRowsDataType(LineDataType.Samples);
		dataCube.setColumnsDataType(LineDataType.Features);

		long endTime = System.currentTimeMillis();
		logger.info("---Time--- Create data cube algorithm: " + (endTime - startTime) + "ms");

		return dataCube;
	}
}
