/*
 * Supplies the probe-level parts of a table model configuration. Data is read from the
 * experiment's probe data cube path and sorted with the probe sorter. addColumns builds the list
 * of annotation columns from the inherited analyte types and data-kind flags (raw, normalized,
 * ratio). Each column is registered in the order of the calls, and user-defined annotation columns
 * come after all the fixed ones. Concrete subclasses still choose the matrix filter, the data
 * column naming and the table configuration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.probe;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

/**
 * Holds only the probe-specific column, path and sort rules; the filter, column naming and table
 * configuration are given by each probe view subclass.
 */
public abstract class ProbeTableModelConfiguration extends TableModelConfiguration {
    public ProbeTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected String getDataCubePath(ExperimentDataContainer experimentDataContainer) {
        // Probe views read the probe cube, where the gene base class reads the gene cube path
        // instead.
        return experimentDataContainer.getProbeDataCubePath();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        // If the analyte types include CNV or SNV, this genomic layout is used: probe name,
        // accession, class, analyte and species fields, probe ID and sequence, then strand, build,
        // chromosome, start, end and the combined coordinates.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(),
                new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV})) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_NAME_CNV);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ANALYTE_TYPE);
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
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROBE_GENE_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER_WITH_SHARP);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.NS_PROBE_ID_CNV);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ANALYTE_TYPE);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.SPECIES_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.SEQUENCE);
        }
        // This check is separate from the one above, so a type set containing protein together
        // with CNV or SNV gets both the genomic and the protein columns.
        if (AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), new AnalyteType[]{AnalyteType.PROTEIN})) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.PROTEIN_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CD_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.HUGO_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLONE_NAME);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CORRECTION_NUMBER);
        }
        // The percent-above-threshold column applies only to raw or normalized data, so a ratio
        // view leaves it out.
        if (isRawData() || isNormalizedData()) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration,
                    ColumnNames.PERCENT_SAMPLES_ABOVE_THRESHOLD);
        }
        // These six columns are added in every case, whatever the analyte types or data kind.
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.COMMENTS);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_SOURCE);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.POSITIVE_FLAG);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_ACTIVE);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_PREPARER);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CLASS_DATE);
        // Ratio data gets no count statistics: the average, min, max and CV columns are added only
        // for other data kinds.
        if (!isRatioData()) {
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.AVERAGE_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.MIN_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.MAX_COUNT);
            ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CV);
        }

        // User-defined annotation columns are appended last. Each one passes its column name as
        // both of the first two arguments, followed by its description.
        for (ColumnConfiguration conf : annotationColumnConfigurations) {
            transformConfiguration.addColumn(conf.getColumnName(), conf.getColumnName(), conf.getDescription());
        }
    }

    @Override
    protected DataCube sortDataCube(DataCube dataCube) {
        // Row ordering is delegated to DataCubeService's probe sort.
        return DataCubeService.sortProbeDataCube(dataCube);
    }
}
