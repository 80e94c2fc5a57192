/*
 * Raw-data table configuration on the LINEAR scale. Unlike the other configurations here, its
 * renderer map is keyed by RAW_DATA_SHEET rather than DEFAULT_SHEET, using defaultMap. It shows
 * the red-header QC/normalization warning. Unlike NormalizedConfiguration it does not override
 * hideColumnsHighlightedByLanes, so that setting stays whatever TableConfiguration returns.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

public class RawConfiguration extends BasicTableConfiguration {

    public RawConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        // Goes through BasicTableConfiguration's three-argument constructor, which supplies an
        // empty ArrayLongList of lane ids.
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription);
    }

    /**
     * Passes the caller's lane ids through, so columns can be highlighted on the raw sheet.
     */
    public RawConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
    }

    @Override
    protected Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
        final TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
        // Only RAW_DATA_SHEET is mapped. A matrix under any other name has no entry in this map.
        mapRender.put(MatrixName.RAW_DATA_SHEET.getName(), TableModelConfiguration.defaultMap);
        return mapRender;
    }

    @Override
    public boolean isWarningUp() {
        return true;
    }

    @Override
    public String getWarningText() {
        // Same text as NormalizedConfiguration and VariantNormalizedConfiguration. Change all
        // three together to keep the wording the same.
        return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
    }
}
