/*
 * Sets up the probe-level combined view. Only default-sheet columns pass the filter,
 * CombinedColumnNameCustomizer names them, and the table uses a CombinedConfiguration with
 * hiddenNames and combinedHiddenDescriptions. Columns, data path and sorting come from
 * ProbeTableModelConfiguration.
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

public class ProbeCombinedTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeCombinedTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                // The matrix name is resolved through MatrixName.getEnum and compared by identity,
                // so only DEFAULT_SHEET columns reach the table.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.DEFAULT_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        // Uses the shared combined customizer, where the gene combined view defines its own inline
        // naming.
        return new CombinedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses hiddenNames, where the gene combined view passes geneHiddenNames.
        return new CombinedConfiguration(hiddenNames, combinedHiddenDescriptions);
    }
}
