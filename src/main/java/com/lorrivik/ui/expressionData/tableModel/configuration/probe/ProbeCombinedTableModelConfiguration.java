/*
 * Sets up the probe-level combined table. Unlike the gene version, it keeps only the default,
 * average and standard deviation sheets. It names columns with CombinedColumnNameCustomizer and
 * pairs the inherited hiddenNames with the combined hidden descriptions.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.probe;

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
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity annotationEntity) {
                MatrixName name = MatrixName.getEnum(matrixName);
                // Comparisons use ==, so a matrix name that getEnum cannot map is simply rejected,
                // even if the result is null. Every other sheet, such as raw data, is left out.
                return name == MatrixName.DEFAULT_SHEET || name == MatrixName.AVG_SHEET || name == MatrixName.STD_DEV_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        // Column naming is delegated to CombinedColumnNameCustomizer instead of the inline switch
        // the gene combined table uses.
        return new CombinedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Uses the inherited hiddenNames, not probeHiddenNames as the other probe tables do.
        return new CombinedConfiguration(hiddenNames, combinedHiddenDescriptions);
    }
}
