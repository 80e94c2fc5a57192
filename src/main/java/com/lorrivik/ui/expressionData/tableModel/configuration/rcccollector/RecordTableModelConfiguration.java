/*
 * Abstract base for record-level configurations, shared by the record and variant views. It reads
 * from the experiment's probe data cube path, the same source as the probe configurations, and
 * sorts with the probe sort. It adds identity columns chosen by the analyte types. Subclasses
 * decide which sheets pass, how columns are named and which table configuration shows them.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;

public abstract class RecordTableModelConfiguration extends RccCollectorConfiguration {

    public RecordTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer container) {
        return container.getProbeDataCubePath();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_NAME);
        // CNV gives accession then the CNV probe name, two columns after the class name. Otherwise
        // the sharp accession, probe name and gene name follow as three separate columns, where
        // the probe configuration uses one combined probe/gene column.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV)) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME_CNV);
        } else {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENE_NAME);
        }
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        // Reuses the probe sort, so record tables are ordered the same way as probe tables.
        return DataCubeService.sortProbeDataCube(dataCube);
    }
}
