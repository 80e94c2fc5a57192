/*
 * Record-level configuration for the combined view. It keeps only default-sheet columns of the
 * probe data cube. It names them with the combined column customizer and hides entries through the
 * combined table configuration. Data source, identity columns and sorting come from
 * RecordTableModelConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.CombinedColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.CombinedConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class RecordCombinedTableModelConfiguration extends RecordTableModelConfiguration {
    public RecordCombinedTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                // The sheet name is mapped to its MatrixName constant and compared by identity.
                // Only the default sheet passes, whatever the column data or annotation entity.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new CombinedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Pairs the shared hiddenNames with the combined-specific hidden descriptions.
        return new CombinedConfiguration(hiddenNames, combinedHiddenDescriptions);

    }
}
