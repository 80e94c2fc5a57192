/*
 * Base for the record tables that read the probe data cube. It supplies the cube's path from the
 * experiment data container, builds the list of attribute columns, and sorts the cube through
 * DataCubeService. Subclasses add the matrix filter, column naming and table layout. Which
 * attribute columns appear depends on the experiment's analyte types, on whether the table shows
 * raw, normalized or ratio data, and on whether the experiment is merged.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.record;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnDescription;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

/**
 * Table configuration built on the probe data cube.
 */
public abstract class RecordTableModelConfiguration extends TableModelConfiguration {

    public RecordTableModelConfiguration(TableModelDataContainer model) {
        super(model);
    }

    /**
     * Every record table reads the probe cube path, whichever subclass is used.
     */
    @Override
    protected String getDataCubePath(ExperimentDataContainer dataContainer) {
        return dataContainer.getProbeDataCubePath();
    }

    /**
     * Builds attribute columns in steps keyed on analyte type and data kind. Example: types {CNV,
     * PROTEIN} in a ratio table take the CNV/SNV branch and then add the five protein columns.
     * They skip the percent-above-threshold column, add the six common class columns, and skip the
     * four count statistics.
     */
    @Override
    protected void addColumns(DataCubeTransformConfiguration configuration) {
        // Either CNV or SNV selects the genome-location layout. Every other analyte mix gets the
        // gene-name layout, which adds ACCESSION_NUMBER_WITH_SHARP instead of ACCESSION_NUMBER and
        // no strand, build, chromosome or position columns.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV, AnalyteType.SNV)) {
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.PROBE_NAME_CNV);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.ACCESSION_NUMBER);
            addCodesetGeneAnnotationColumns(configuration);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLASS_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.ANALYTE_TYPE);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.SPECIES_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.NS_PROBE_ID_CNV);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.SEQUENCE);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.GENOME_STRAND);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.GENOME_BUILD);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CHROMOSOME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.START_POSITION);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.END_POSITION);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.GENOMIC_COORDINATES);
        } else {
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.PROBE_GENE_NAME);
            addCodesetGeneAnnotationColumns(configuration);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.NS_PROBE_ID_CNV);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLASS_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.ANALYTE_TYPE);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.SPECIES_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.SEQUENCE);
        }
        // Protein columns are added on top of either branch, so a mix of CNV and protein gets both
        // sets.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.PROTEIN)) {
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.PROTEIN_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CD_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.HUGO_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLONE_NAME);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CORRECTION_NUMBER);
        }
        if (isRawData() || isNormalizedData()) {
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.PERCENT_SAMPLES_ABOVE_THRESHOLD);
        }
        ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.COMMENTS);
        ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLASS_SOURCE);
        ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.POSITIVE_FLAG);
        ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLASS_ACTIVE);
        ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLASS_PREPARER);
        ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CLASS_DATE);
        // Count statistics are left out of ratio tables only; every non-ratio table keeps them.
        if (!isRatioData()) {
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.AVERAGE_COUNT);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.MIN_COUNT);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.MAX_COUNT);
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.CV);
        }
    }

    /**
     * A merged experiment gets one annotation column per merged codeset, named "Annotation of "
     * plus the codeset name, with that text passed for both name arguments and an attribute
     * description. For example, codesets A and B give "Annotation of A" and "Annotation of B". An
     * empty codeset list adds none, and an unmerged experiment gets the single ANNOTATION column.
     */
    private void addCodesetGeneAnnotationColumns(DataCubeTransformConfiguration configuration) {
        Experiment exp = getExperiment();

        if (ExperimentUtil.isMerged(exp)) {
            for (Codeset codeset : ExperimentUtil.getMergedCodesets(exp)) {
                String columnName = "Annotation of " + codeset.getCodesetName();
                ConfigurationUtil.addConfigurationColumn(configuration, columnName, columnName, ColumnDescription.ATTRIBUTE.getValue());
            }
        } else {
            ConfigurationUtil.addConfigurationColumn(configuration, ColumnNames.ANNOTATION);
        }
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        // Returns DataCubeService's probe-cube sort result as the cube for this table.
        return DataCubeService.sortProbeDataCube(dataCube);
    }
}
