/*
 * Configures the record-level normalized table. Normalize column annotations and record row
 * annotations are paired with the normalized name customizer and with a filter that keeps only the
 * default sheet. The lane IDs given at construction go to the normalized layout for highlighting,
 * alongside the record hidden names and the empty hidden descriptions.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.NormalizeColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.util.List;

import org.joda.primitives.list.PrimitiveList;

public class RecordNormalizedTableModelConfiguration extends RecordTableModelConfiguration {

    /**
     * Stores the lane IDs in the inherited field so getTableConfiguration can pass them on; the
     * list itself is not read here.
     */
    public RecordNormalizedTableModelConfiguration(final TableModelDataContainer container, final List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return NormalizeColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return RecordRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return NormalizeColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return RecordRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Matches the sheet by comparing names case-insensitively rather than through
        // MatrixName.getEnum, so the default sheet name written in different letter case still
        // passes. The column data and annotation are ignored.
        return new DataColumnFilter() {
            @Override
            public boolean accept(final PrimitiveList columnData, final String matrixName,
                    final AnnotationEntity columnAnnotation) {
                return matrixName.equalsIgnoreCase(MatrixName.DEFAULT_SHEET.getName());
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new TableModelConfiguration.NormalizedColumnNameCustomizer();
    }

    public TableConfiguration getTableConfiguration() {
        return new TableModelConfiguration.NormalizedConfiguration(hiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }
}
