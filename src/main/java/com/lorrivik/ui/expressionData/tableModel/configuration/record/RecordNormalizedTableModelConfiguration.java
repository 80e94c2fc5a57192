/*
 * Configures the normalized-data table. Columns pass the filter only when their matrix is the
 * default sheet, and NormalizedColumnNameCustomizer names them. The stored lane ids go to
 * NormalizedConfiguration for column highlighting.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.record;

import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.NormalizedColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.NormalizedConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.util.List;

import org.joda.primitives.list.PrimitiveList;

public class RecordNormalizedTableModelConfiguration extends RecordTableModelConfiguration {

    public RecordNormalizedTableModelConfiguration(TableModelDataContainer container, List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        // Assigned after super(container) returns; the list is passed unchanged to
        // NormalizedConfiguration.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrix, AnnotationEntity annotation) {
                // Compares names ignoring case instead of mapping through MatrixName.getEnum, so a
                // matrix named in a different case from DEFAULT_SHEET still passes. Average and
                // standard-deviation matrices do not pass.
                return matrix.equalsIgnoreCase(MatrixName.DEFAULT_SHEET.getName());
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new NormalizedColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        return new NormalizedConfiguration(TableModelConfiguration.hiddenNames, TableModelConfiguration.emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }
}
