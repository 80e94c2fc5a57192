/*
 * Abstract base for the probe-level configurations. It reads the probe data cube path from the
 * experiment container, adds the probe identifier columns and sorts the cube with
 * DataCubeService.sortProbeDataCube. It reports the raw data sheet as the actual matrix.
 * Subclasses supply annotation classes, filters, name customizers and table configurations.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;

import java.util.Map;

public abstract class ProbeTableModelConfiguration extends RccCollectorConfiguration {

	public ProbeTableModelConfiguration( TableModelDataContainer dataContainer ) {
		super( dataContainer );
	}

	@Override
	protected String getDataCubePath( ExperimentDataContainer experimentDataContainer ) {
		return experimentDataContainer.getProbeDataCubePath();
	}

	@Override
	protected void addColumns( DataCubeTransformConfiguration transformConfiguration ) {
		// CLASS_NAME is always added first, and the next two columns depend on whether codesetType
		// is CNV.
		ConfigurationUtil.addConfigurationColumn( transformConfiguration, ColumnNames.CLASS_NAME );
		if ( codesetType == CodesetType.CNV ) {
			ConfigurationUtil.addConfigurationColumn( transformConfiguration, ColumnNames.PROBE_NAME_CNV );
			ConfigurationUtil.addConfigurationColumn( transformConfiguration, ColumnNames.ACCESSION_NUMBER );
		} else {
			// Non-CNV codesets, including a null codesetType, use PROBE_NAME and
			// ACCESSION_NUMBER_WITH_SHARP instead of the CNV probe name and the plain accession
			// number.
			ConfigurationUtil.addConfigurationColumn( transformConfiguration, ColumnNames.PROBE_NAME );
			ConfigurationUtil.addConfigurationColumn( transformConfiguration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP );
		}
	}

	@Override
	protected DataCube sortDataCube( DataCube dataCube ) {
		return DataCubeService.sortProbeDataCube( dataCube );
	}

	@Override
	protected Matrix getActualMatrix( final Map<String, Matrix> matrixMap ) {
		// Map.get returns null when the map has no RAW_DATA_SHEET entry, and that null is returned
		// unchanged.
		return matrixMap.get( MatrixName.RAW_DATA_SHEET.getName() );
	}
}
