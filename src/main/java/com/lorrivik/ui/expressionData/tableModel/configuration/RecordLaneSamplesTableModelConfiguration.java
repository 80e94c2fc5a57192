/*
 * Configures the record-level lane samples table, which shows raw data. Lane sample column
 * annotations and record row annotations are paired with the lane name customizer and with a
 * filter that keeps only the raw data sheet. The lane IDs passed to the constructor are stored and
 * handed to the raw layout for highlighting. The actual matrix is also taken from the raw data
 * sheet.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.RecordRow;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.annotation.old.RecordRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;

public class RecordLaneSamplesTableModelConfiguration extends RecordTableModelConfiguration {

    /**
     * The lane ID list is assigned by reference to the inherited field and is read only when
     * getTableConfiguration builds the layout.
     */
    public RecordLaneSamplesTableModelConfiguration(final TableModelDataContainer container, final List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return LaneSampleColumn.class;
    }

    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return RecordRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return LaneSampleColumnOld.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationOldClass() {
        return RecordRowOld.class;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(final PrimitiveList columnData, final String matrixName,
                    final AnnotationEntity columnAnnotation) {
                // Only columns whose matrix name maps to the raw data sheet pass; the column data
                // and annotation are ignored.
                final MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.RAW_DATA_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new TableModelConfiguration.LaneColumnNameCustomizer();
    }

    public TableConfiguration getTableConfiguration() {
        return new TableModelConfiguration.RawConfiguration(hiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }

    /**
     * Looks up the raw data sheet by its name; if the map has no entry under that name, Map.get
     * yields null.
     */
    @Override
    protected Matrix getActualMatrix(final Map<String, Matrix> sheets) {
        return sheets.get(MatrixName.RAW_DATA_SHEET.getName());
    }
}
