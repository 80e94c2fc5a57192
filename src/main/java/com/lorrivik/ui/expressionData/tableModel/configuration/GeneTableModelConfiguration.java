/*
 * Shared gene-level base. It reads the gene data cube path from the experiment container and adds
 * accession number, number of probes and genomic coordinates as attribute columns, in that order.
 * It adds no calculated fields and sorts the cube with DataCubeService.sortGeneDataCube.
 * Subclasses supply annotation classes, filters, naming and the table configuration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

public abstract class GeneTableModelConfiguration extends TableModelConfiguration {

    public GeneTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer container) {
        return container.getGeneDataCubePath();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.NUMBER_OF_PROBES);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENOMIC_COORDINATES);
    }

    @Override
    protected void addCalculatedFields(DataCubeTransformConfiguration transformConfiguration) {

    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        return DataCubeService.sortGeneDataCube(dataCube);
    }
}
