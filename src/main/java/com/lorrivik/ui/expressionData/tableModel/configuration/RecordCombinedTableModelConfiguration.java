/*
 * Configures the record-level combined table. Combine column annotations and record row
 * annotations, in current and old forms, are paired with the combined name customizer. They also
 * get a filter that keeps only the default, average and standard deviation sheets. The layout
 * built at the end uses the record-level hidden names and the combined hidden descriptions.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import org.joda.primitives.list.PrimitiveList;

public class RecordCombinedTableModelConfiguration extends RecordTableModelConfiguration {

    public RecordCombinedTableModelConfiguration(final TableModelDataContainer container) {
        super(container);
    }

    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return CombineColumn.class;
    }

    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return RecordRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return CombineColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return RecordRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Decides per column from the matrix name alone; the column data and the column annotation
        // are never read. Any name that MatrixName.getEnum does not resolve to one of the three
        // accepted constants is rejected.
        return new DataColumnFilter() {
            @Override
            public boolean accept(final PrimitiveList columnData, final String matrixName,
                    final AnnotationEntity columnAnnotation) {
                final MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET
                        || matrixNameEnum == MatrixName.AVG_SHEET
                        || matrixNameEnum == MatrixName.STD_DEV_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new TableModelConfiguration.CombinedColumnNameCustomizer();
    }

    /**
     * Unlike the ratio layouts, there is no CNV variant here; every codeset type gets the same
     * combined layout.
     */
    public TableConfiguration getTableConfiguration() {
        return new TableModelConfiguration.CombinedConfiguration(hiddenNames, combinedHiddenDescriptions);
    }
}
