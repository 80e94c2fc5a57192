/*
 * Sets up the probe-level per-lane raw view. Only raw-data sheet columns pass the filter, and
 * LaneColumnNameCustomizer names them. The table uses a RawConfiguration with hiddenNames and
 * emptyHiddenDescriptions. Columns, probe data path and sorting are inherited.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.rcccollector;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.LaneColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.RawConfiguration;

import org.joda.primitives.list.PrimitiveList;

public class ProbeLaneSampleTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeLaneSampleTableModelConfiguration(TableModelDataContainer tableModelDataContainer) {
        super(tableModelDataContainer);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList column, String matrixName, AnnotationEntity entity) {
                // This is the only view in these configurations whose filter excludes
                // DEFAULT_SHEET; it accepts RAW_DATA_SHEET alone.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.RAW_DATA_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new LaneColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // Raw table configuration, paired with emptyHiddenDescriptions.
        return new RawConfiguration(hiddenNames, emptyHiddenDescriptions);
    }
}
