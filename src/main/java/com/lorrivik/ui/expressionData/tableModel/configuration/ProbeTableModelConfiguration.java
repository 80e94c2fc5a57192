/*
 * Supplies the probe-specific parts of a table model setup. The cube is read from the container's
 * probe data cube path, and attribute columns are registered on the transform configuration
 * according to the codeset type and whether the data is ratio data. The finished cube is sorted
 * with the probe sort in DataCubeService. Subclasses still decide the annotation classes, the data
 * column filter and the final table layout.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

public abstract class ProbeTableModelConfiguration extends TableModelConfiguration {

    public ProbeTableModelConfiguration(final TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer container) {
        return container.getProbeDataCubePath();
    }

    /**
     * Registers fixed attribute columns in three stages: a codeset-dependent block, a common
     * block, then an optional count block. After these it adds one column per entry in
     * annotationColumnConfigurations. For example, a GeneProtein codeset with non-ratio data gets
     * 3 + 5 + 3 + 6 + 4 = 21 fixed columns, while CNV ratio data gets 12 + 6 = 18 before the
     * annotation entries.
     */
    @Override
    protected void addColumns(final DataCubeTransformConfiguration transformConfiguration) {
        // CNV codesets use the CNV probe name and ID columns plus genome location columns instead
        // of the gene name, and never reach the protein block.
        if (codesetType == CodesetType.CNV) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME_CNV);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.SPECIES_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.NS_PROBE_ID_CNV);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.SEQUENCE);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENOME_STRAND);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENOME_BUILD);    
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CHROMOSOME);    
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.START_POSITION);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.END_POSITION);    
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENOMIC_COORDINATES);    
        } else {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENE_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME);
            // The five protein columns are added only for GeneProtein and Protein codesets; every
            // other non-CNV type goes straight on to class, species and sequence.
            if (codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein) {
                ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROTEIN_NAME);
                ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CD_NAME);
                ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.HUGO_NAME);
                ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLONE_NAME);
                ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CORRECTION_NUMBER);
            }
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.SPECIES_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.SEQUENCE);
        }
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.COMMENTS);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_SOURCE);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.POSITIVE_FLAG);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_ACTIVE);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_PREPARER);    
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_DATE);
        // Ratio data skips the average, minimum, maximum and CV count columns.
        if (!isRatioData()) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.AVERAGE_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.MIN_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.MAX_COUNT);    
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CV);
        }
        // Each extra annotation configuration is registered after all fixed columns, with its
        // column name passed twice together with its description.
        for (ColumnConfiguration conf : annotationColumnConfigurations) {
            transformConfiguration.addColumn(conf.getColumnName(), conf.getColumnName(), conf.getDescription());
        }
    }

    /**
     * Uses the probe sort from DataCubeService; the record-level configuration uses the same sort.
     */
    @Override
    protected DataCube sortDataCube(final DataCube dataCube) {
        return DataCubeService.sortProbeDataCube(dataCube);
    }
}
