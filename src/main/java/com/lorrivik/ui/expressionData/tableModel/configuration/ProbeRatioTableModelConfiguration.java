/*
 * Configures the probe-level ratio table. It plugs ratio column annotations and probe row
 * annotations, in both current and old forms, into the probe table setup. It also swaps in the
 * shared ratio column filter, the ratio name customizer and the ratio matrix union. The table
 * layout chosen at the end depends on whether the codeset is CNV.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lanteno.datacube.internal.impl.transform.DataCubeTransformConfiguration;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.RatioColumn;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.model.annotation.old.RatioColumnOld;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

public class ProbeRatioTableModelConfiguration extends ProbeTableModelConfiguration {

    public ProbeRatioTableModelConfiguration(final TableModelDataContainer container) {
        super(container);
    }

    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return RatioColumn.class;
    }

    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return ProbeRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return RatioColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return ProbeRowOld.class;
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
     * Replaces the inherited matrix union step with the inherited ratio union helper, the same
     * call the record-level ratio configuration makes.
     */
    @Override
    protected void addMatrixUnion(final DataCubeTransformConfiguration transformConfiguration) {
        addRatioMatrixUnion(transformConfiguration);
    }

    /**
     * Picks the CNV ratio layout only when codesetType is CNV; any other type, including a null
     * one, gets the plain ratio layout. Both layouts take probeHiddenNames, not the record-level
     * hiddenNames.
     */
    public TableConfiguration getTableConfiguration() {
        return codesetType == CodesetType.CNV ? new TableModelConfiguration.RatioCNVConfiguration(probeHiddenNames, ratioHiddenDescriptions) : new TableModelConfiguration.RatioConfiguration(probeHiddenNames, ratioHiddenDescriptions);
    }
}
