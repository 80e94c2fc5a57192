/*
 * Record-level configuration for the per-lane raw view. Only columns from the raw data sheet of
 * the probe data cube pass the filter. Those columns are then named by the lane column customizer
 * and shown through a raw table configuration. Data source, identity columns and sorting are
 * inherited from RecordTableModelConfiguration.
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

public class RecordLaneSamplesTableModelConfiguration extends RecordTableModelConfiguration {
    public RecordLaneSamplesTableModelConfiguration(TableModelDataContainer container) {
        super(container);
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity entity) {
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                // Accepts a column only when its sheet name resolves to the raw data sheet,
                // ignoring column content and entity.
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
        // Uses the empty hidden-description set, so only hiddenNames decides what is hidden in
        // this view.
        return new RawConfiguration(hiddenNames, emptyHiddenDescriptions);
    }
}
