/*
 * Supplies the record-level parts of a table model setup. The cube is read from the container's
 * probe data cube path. Attribute columns are registered according to the codeset type, the ratio
 * status and whether the experiment is merged. The cube is sorted with the same probe sort the
 * probe configuration uses. Compared with the probe column setup, it inserts gene annotation
 * columns taken from the experiment's codesets: after the accession number for CNV codesets, and
 * after the gene name otherwise.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

public abstract class RecordTableModelConfiguration extends TableModelConfiguration {

    public RecordTableModelConfiguration(final TableModelDataContainer container) {
        super(container);
    }

    /**
     * Reads the same probe data cube path as the probe configuration; record tables differ in
     * annotations, columns and filtering, not in the source cube.
     */
    @Override
    protected String getDataCubePath(ExperimentDataContainer container) {
        return container.getProbeDataCubePath();
    }

    /**
     * Builds the column list in the same staged order as the probe setup. That is a
     * codeset-dependent block, then six common columns, then four count columns unless the data is
     * ratio data. For example, a non-merged GeneProtein experiment with non-ratio data gets 1 + 1
     * + 2 + 5 + 3 + 6 + 4 = 22 columns. A CNV ratio experiment merged from three codesets gets 2 +
     * 3 + 10 + 6 = 21.
     */
    @Override
    protected void addColumns(final DataCubeTransformConfiguration transformConfiguration) {
        if (codesetType == CodesetType.CNV) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME_CNV);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
            // The annotation columns are registered after the accession number and before the
            // class and genome columns, so moving this call changes their registration order.
            addCodesetGeneAnnotationColumns(transformConfiguration);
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
            addCodesetGeneAnnotationColumns(transformConfiguration);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME);
            // Only GeneProtein and Protein codesets get the five protein columns.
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
        // Ratio data omits the four count columns.
        if (!isRatioData()) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.AVERAGE_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.MIN_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.MAX_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CV);
        }
    }

    /**
     * Merged experiments get one column per merged codeset, named by prefixing the codeset name,
     * each with the attribute description. For example, a codeset named Panel A yields the column
     * Annotation of Panel A. A merged experiment with no merged codesets adds no annotation
     * column, and a non-merged one adds the single standard annotation column.
     */
    private void addCodesetGeneAnnotationColumns(final DataCubeTransformConfiguration transformConfiguration) {
        if (getExperiment().isMerged()) {
            for(final Codeset codeset : getExperiment().getMergedCodesets()) {
            	final String columnName = "Annotation of " + codeset.getCodesetName();
                ConfigurationUtil.addConfigurationColumn(transformConfiguration, columnName, columnName, ColumnDescription.ATTRIBUTE.getValue());
            }
        } else {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ANNOTATION);
        }
    }

    /**
     * Delegates to the probe sort in DataCubeService, the same sort the probe configuration uses.
     */
    @Override
    protected DataCube sortDataCube(final DataCube dataCube) {
        return DataCubeService.sortProbeDataCube(dataCube);
    }
}
