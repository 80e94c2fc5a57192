/*
 * Abstract configuration for probe-level tables built from the experiment's probe data cube. It
 * reads the cube at the probe data cube path and sorts it with the probe sort. It adds a
 * class-name column plus two identity columns, chosen by whether the analyte types include CNV. It
 * takes the raw data sheet as the actual matrix, so concrete subclasses only need to supply the
 * parts that differ between probe views.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;

import java.util.Map;

public abstract class ProbeTableModelConfiguration extends RccCollectorConfiguration {


    public ProbeTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer container) {
        return container.getProbeDataCubePath();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_NAME);
        // With CNV present, the columns are the CNV probe name then the plain accession number;
        // otherwise they are a combined probe/gene name then the "with sharp" accession. Either
        // way the table gets three columns, with the class name first.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV)) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME_CNV);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
        } else {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_GENE_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP);
        }
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        return DataCubeService.sortProbeDataCube(dataCube);
    }

    @Override
    protected Matrix getActualMatrix(Map<String, Matrix> sheets) {
        // The raw data sheet is looked up by its sheet name; a map without that key yields null
        // here.
        return sheets.get(MatrixName.RAW_DATA_SHEET.getName());
    }
}
