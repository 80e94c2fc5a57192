/*
 * Shared base for the gene-level views. It reads the gene data cube path, sorts with the gene
 * sorter, adds the accession-number column as its only fixed column and adds no calculated fields.
 * Subclasses supply the matrix filter, the column naming and the table configuration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;

public abstract class GeneTableModelConfiguration extends RccCollectorConfiguration {
    public GeneTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        // A single fixed column, unlike the probe base, which picks many columns by analyte type
        // and data kind.
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
    }

    @Override
    protected void addCalculatedFields(DataCubeTransformConfiguration transformConfiguration) {
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        // Row ordering is delegated to DataCubeService's gene sort.
        return DataCubeService.sortGeneDataCube(dataCube);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer experimentDataContainer) {
        return experimentDataContainer.getGeneDataCubePath();
    }
}
