/*
 * Configures the combined-data table on the probe-cube base class. It keeps only data columns from
 * the default, average and standard-deviation matrices, and names them with
 * CombinedColumnNameCustomizer. It then builds a CombinedConfiguration that hides the shared
 * hidden names plus the combined hidden descriptions.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.record;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.CombinedColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.CombinedConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class RecordCombinedTableModelConfiguration extends RecordTableModelConfiguration {

    public RecordCombinedTableModelConfiguration(TableModelDataContainer model) {
        super(model);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        // Each call returns a fresh filter. The decision rests only on the matrix name, so column
        // data and annotation are ignored, and a matrix mapping to any other MatrixName is
        // dropped.
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrix, AnnotationEntity annotation) {
                final MatrixName matrixName = MatrixName.getEnum(matrix);
                return matrixName == MatrixName.DEFAULT_SHEET
                        || matrixName == MatrixName.AVG_SHEET
                        || matrixName == MatrixName.STD_DEV_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new CombinedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses the combined description list, where the raw and normalized tables use the empty
        // one, and passes no lane ids for highlighting.
        return new CombinedConfiguration(TableModelConfiguration.hiddenNames, TableModelConfiguration.combinedHiddenDescriptions);
    }
}
