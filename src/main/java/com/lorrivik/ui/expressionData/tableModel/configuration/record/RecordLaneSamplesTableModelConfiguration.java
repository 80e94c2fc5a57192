/*
 * Configures the per-lane raw sample table. Only columns from the raw data matrix pass the filter,
 * and LaneColumnNameCustomizer names them. The lane ids given at construction go to
 * RawConfiguration to highlight matching columns.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.record;

import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.LaneColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.RawConfiguration;
import com.lorrivik.ui.expressionData.tableModel.configuration.TableModelConfiguration;

import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;

public class RecordLaneSamplesTableModelConfiguration extends RecordTableModelConfiguration {

    /**
     * The lane id list is kept by reference in the inherited field, assigned after the superclass
     * constructor returns. getTableConfiguration reads it on each call.
     */
    public RecordLaneSamplesTableModelConfiguration(TableModelDataContainer container, List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrix, AnnotationEntity annotation) {
                final MatrixName matrixName = MatrixName.getEnum(matrix);
                // Compares enums exactly: a matrix must map to RAW_DATA_SHEET, so normalized,
                // averaged and standard-deviation matrices are left out of this table.
                return matrixName == MatrixName.RAW_DATA_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new LaneColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        return new RawConfiguration(TableModelConfiguration.hiddenNames, TableModelConfiguration.emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }

    @Override
    protected Matrix getActualMatrix(Map<String, Matrix> matrixes) {
        // Looks up the raw matrix by its sheet name whatever other matrices the map holds, and
        // returns whatever the map stores under that key.
        return matrixes.get(MatrixName.RAW_DATA_SHEET.getName());
    }
}
