/*
 * Holds what every gene-level table shares. It reads the gene data cube path from the experiment
 * data container, adds the accession number, probe count and genomic coordinate columns, and sorts
 * the cube with the gene-specific sort. The subclasses shown add the column filter, the name
 * customizer and the table configuration, and some replace the column list or add a matrix union.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.gene;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

public abstract class GeneTableModelConfiguration extends TableModelConfiguration {
    public GeneTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer experimentDataContainer) {
        // The gene path is read from the container passed in, not from a stored field, so the
        // caller decides which experiment is used.
        return experimentDataContainer.getGeneDataCubePath();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        // Subclasses that override addColumns without calling super lose these three columns
        // unless they add them again, as the ratio subclass does.
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.NUMBER_OF_PROBES);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENOMIC_COORDINATES);
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        // Returns whatever DataCubeService.sortGeneDataCube gives back for the cube passed in.
        return DataCubeService.sortGeneDataCube(dataCube);
    }
}
