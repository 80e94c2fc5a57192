/*
 * Configures the raw lane-sample probe table with lane-sample and probe row annotation classes.
 * Both its filter and its actual-matrix choice are tied to the raw data sheet. It uses the lane
 * naming customizer and a raw table configuration carrying probe hidden names, empty hidden
 * descriptions and the lane ids to highlight. The lane id list given to the constructor is stored
 * in an inherited field and passed on in getTableConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.annotation.ProbeRow;
import com.lorrivik.model.annotation.old.LaneSampleColumnOld;
import com.lorrivik.model.annotation.old.ProbeRowOld;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;

import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;

public class ProbeLaneSampleTableModelConfiguration extends ProbeTableModelConfiguration {

    public ProbeLaneSampleTableModelConfiguration(TableModelDataContainer container, List<Long> laneIdsToHighlightColumnsBy) {
        super(container);
        // Set only after the base constructor has run.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationClass() {
        return LaneSampleColumn.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getRowAnnotationClass() {
        return ProbeRow.class;
    }

    @Override
    protected Class<? extends AnnotationEntity> getColumnAnnotationOldClass() {
        return LaneSampleColumnOld.class;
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
                // Only the raw data sheet passes; normalized, combined and all other sheets are
                // dropped, which matches getActualMatrix below.
                MatrixName matrixNameEnum = MatrixName.getEnum(matrixName);
                return matrixNameEnum == MatrixName.RAW_DATA_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return  new TableModelConfiguration.LaneColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        return new TableModelConfiguration.RawConfiguration(probeHiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }

    @Override
    protected Matrix getActualMatrix(Map<String, Matrix> sheets) {
        return sheets.get(MatrixName.RAW_DATA_SHEET.getName());
    }
}
