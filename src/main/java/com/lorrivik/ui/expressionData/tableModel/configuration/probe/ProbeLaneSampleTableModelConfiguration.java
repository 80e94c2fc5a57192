/*
 * Sets up the probe-level raw table, one column per lane sample. It keeps only raw-data-sheet
 * columns, names them with LaneColumnNameCustomizer, and gives RawConfiguration the probe hidden
 * names, empty descriptions and the lane ids to highlight. It is also the only configuration shown
 * that overrides getActualMatrix, which picks the raw data sheet out of the sheet map.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration.probe;

import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.datacube.internal.impl.annotation.AnnotationEntity;
import com.lanteno.datacube.internal.impl.transform.DataColumnFilter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;
import com.lorrivik.ui.expressionData.tableModel.TableModelDataContainer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.BasicDataColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.columncustomizer.LaneColumnNameCustomizer;
import com.lorrivik.ui.expressionData.tableModel.configuration.RawConfiguration;

import java.util.List;
import java.util.Map;

import org.joda.primitives.list.PrimitiveList;

public class ProbeLaneSampleTableModelConfiguration extends ProbeTableModelConfiguration {
    public ProbeLaneSampleTableModelConfiguration(TableModelDataContainer tableModelDataContainer, List<Long> laneIdsToHighlightColumnsBy) {
        super(tableModelDataContainer);

        // Stored after super(...) returns, so the inherited constructor cannot see these lane ids
        // yet.
        this.laneIdsToHighlightColumnsBy = laneIdsToHighlightColumnsBy;
    }

    @Override
    protected DataColumnFilter getDataColumnFilter() {
        return new DataColumnFilter() {
            @Override
            public boolean accept(PrimitiveList columnData, String matrixName, AnnotationEntity annotationEntity) {
                MatrixName name = MatrixName.getEnum(matrixName);
                // Only the raw data sheet passes; a name getEnum cannot map fails the == test and
                // is dropped.
                return name == MatrixName.RAW_DATA_SHEET;
            }
        };
    }

    @Override
    protected BasicDataColumnNameCustomizer getTransformConfiguration() {
        return new LaneColumnNameCustomizer();
    }

    @Override
    public TableConfiguration getTableConfiguration() {
        // The lane ids saved by the constructor flow through to RawConfiguration here.
        return new RawConfiguration(probeHiddenNames, emptyHiddenDescriptions, laneIdsToHighlightColumnsBy);
    }

    @Override
    protected Matrix getActualMatrix(Map<String, Matrix> sheets) {
        // Looks up the raw data sheet by its name; Map.get gives null when the map has no such
        // key.
        return sheets.get(MatrixName.RAW_DATA_SHEET.getName());
    }
}
