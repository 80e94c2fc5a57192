/*
 * Normalized-data table configuration on the LINEAR scale. Only the default sheet is mapped to
 * TableModelConfiguration.defaultMap. It turns on the red-header QC/normalization warning and
 * overrides hideColumnsHighlightedByLanes to return true. Scale types and the null common renderer
 * map are inherited from BasicTableConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

import org.joda.primitives.list.impl.ArrayLongList;

public class NormalizedConfiguration extends BasicTableConfiguration {

    public NormalizedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        // Passes an empty ArrayLongList explicitly, which matches what the base's three-argument
        // constructor would do.
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, new ArrayLongList());
    }

    /**
     * Lane ids given here are passed straight to TableConfiguration as the lanes to highlight
     * columns by.
     */
    public NormalizedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
    }

    @Override
    protected Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
        // Only DEFAULT_SHEET gets renderers. Add an entry here for any further matrix this table
        // should render by scale type.
        final TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
        mapRender.put(MatrixName.DEFAULT_SHEET.getName(), TableModelConfiguration.defaultMap);
        return mapRender;
    }

    @Override
    public boolean isWarningUp() {
        return true;
    }

    @Override
    public String getWarningText() {
        // The text refers to red column headers, so it belongs with the lane-highlighting
        // configurations that set isWarningUp to true.
        return "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
    }

    /**
     * Overrides the TableConfiguration setting with true. RawConfiguration shows the same warning
     * but does not override this.
     */
    @Override
    public boolean hideColumnsHighlightedByLanes() {
        return true;
    }

}
