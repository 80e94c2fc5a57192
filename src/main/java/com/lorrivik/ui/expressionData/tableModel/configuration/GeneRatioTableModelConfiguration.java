/*
 * Configures the gene ratio table with ratio and gene row annotation classes and a dedicated
 * column filter and name customizer. Its attribute column set adds chromosome. It also sets a
 * matrix union of the default sheet with the fold-change or copy-number sheet. Which table
 * configuration it returns depends on the inherited codesetType.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.GeneRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.old.GeneRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.util.Arrays;

public class GeneRatioTableModelConfiguration extends GeneTableModelConfiguration {

    public GeneRatioTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return RatioColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return GeneRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return RatioColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return GeneRowOld.class;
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
        // A CNV codeset gets the CNV ratio configuration. Any other value, including null, gets
        // the plain ratio configuration. Both receive the gene hidden names and descriptions.
        return codesetType == CodesetType.CNV
                ? new TableModelConfiguration.RatioCNVConfiguration(geneHiddenNames, geneHiddenDescriptions)
                : new TableModelConfiguration.RatioConfiguration(geneHiddenNames, geneHiddenDescriptions);
    }

    @Override
    protected void addMatrixUnion(DataCubeTransformConfiguration transformConfiguration) {
        transformConfiguration.setMatrixUnion(Arrays.asList(
                MatrixName.DEFAULT_SHEET.getName(), MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()
        ));
    }
}
