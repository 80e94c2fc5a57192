/*
 * Configures the combined probe table with combine and probe row annotation classes and a filter
 * limited to the default, average and standard-deviation sheets. It uses the shared combined
 * naming customizer and a combined table configuration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.CombineColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.old.CombineColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import org.joda.primitives.list.PrimitiveList;

public class ProbeCombinedTableModelConfiguration extends ProbeTableModelConfiguration {

    public ProbeCombinedTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return CombineColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return ProbeRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return CombineColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return ProbeRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                // Matches by enum identity after getEnum, so any matrix name that does not resolve
                // to one of these three constants is rejected, including a null result. Unlike the
                // combined gene table, which keeps every column, this drops columns from all other
                // sheets.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET || matrixNameEnum == MatrixName.AVG_SHEET || matrixNameEnum == MatrixName.STD_DEV_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        // Creates a new customizer on each call, so duplicate-name suffixes start over each time.
        return new TableModelConfiguration.CombinedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses hiddenNames, whereas the lane-sample and normalized probe tables pass
        // probeHiddenNames; it pairs them with the combined hidden descriptions.
        return new TableModelConfiguration.CombinedConfiguration(hiddenNames, combinedHiddenDescriptions);
    }
}
