/*
 * Configures the record-level ratio table. Ratio column annotations and record row annotations, in
 * current and old forms, are paired with the shared ratio column filter, the ratio name customizer
 * and the ratio matrix union. It mirrors the probe ratio configuration, except that its layout
 * takes the record-level hidden names.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

public class RecordRatioTableModelConfiguration extends RecordTableModelConfiguration {

    public RecordRatioTableModelConfiguration(final TableModelDataContainer container) {
        super(container);
    }

    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return RatioColumn.class;
    }

    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return RecordRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return RatioColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return RecordRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new TableModelConfiguration.RatioFilterColumn();
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new TableModelConfiguration.RatioColumnDataColumnInfoCustomizer();
    }

    /**
     * Swaps the inherited union step for the ratio union helper shared with the probe ratio
     * configuration.
     */
    @Override
    protected void addMatrixUnion(final DataCubeTransformConfiguration transformConfiguration) {
        addRatioMatrixUnion(transformConfiguration);
    }

    /**
     * Returns the CNV ratio layout only when codesetType equals CNV; other types and a null type
     * get the plain ratio layout. Both layouts take hiddenNames and ratioHiddenDescriptions.
     */
    public TableConfiguration getTableConfiguration() {
        return codesetType == CodesetType.CNV ? new TableModelConfiguration.RatioCNVConfiguration(hiddenNames, ratioHiddenDescriptions) : new TableModelConfiguration.RatioConfiguration(hiddenNames, ratioHiddenDescriptions);
    }
}
