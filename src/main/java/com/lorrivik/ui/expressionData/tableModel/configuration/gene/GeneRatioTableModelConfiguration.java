/*
 * Sets up the gene-level ratio table. It filters and names columns with the gene ratio filter and
 * customizer, and adds a chromosome column to the usual gene annotation columns. It unions the
 * default sheet with the fold-change-or-copy-number sheet. The table configuration is the CNV
 * ratio variant when the experiment's analyte types include CNV, otherwise the plain ratio one.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.gene;

import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.GeneRatioColumnDataColumnInfoCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columnfilter.GeneRatioColumnFilter;
import com.lorrivik.ui.expressionData.tableModel.configuration.ColumnNames;
import com.lorrivik.ui.expressionData.tableModel.configuration.ConfigurationUtil;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioCNVConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.RatioConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.util.Arrays;

public class GeneRatioTableModelConfiguration extends GeneTableModelConfiguration {
    public GeneRatioTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new GeneRatioColumnFilter();
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new GeneRatioColumnDataColumnInfoCustomizer();
    }

    @Override
    protected void addColumns(DataCubeTransformConfiguration transformConfiguration) {
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.ACCESSION_NUMBER);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.CHROMOSOME);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.NUMBER_OF_PROBES);
        ConfigurationUtil.addConfigurationColumn(transformConfiguration, ColumnNames.GENOMIC_COORDINATES);
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Both branches get the same gene hidden names and descriptions; only the configuration
        // class depends on whether any analyte type is CNV.
        return AnalyteTypeUtil.containsAnyAnalyteType(getAnalyteTypes(), AnalyteType.CNV) ? new RatioCNVConfiguration(TableModelConfiguration.geneHiddenNames, TableModelConfiguration.geneHiddenDescriptions) :
                new RatioConfiguration(geneHiddenNames, geneHiddenDescriptions);
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
        // The union is given as a two-element list of sheet names: the default sheet first, then
        // the fold-change-or-copy-number sheet.
        transformConfiguration.setMatrixUnion(Arrays.asList(MatrixName.DEFAULT_SHEET.getName(), MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()));
    }
}
