/*
 * Abstract base for the table configurations below that fixes the shared defaults. Scale types
 * come from the keys of TableModelConfiguration.defaultMap, there is no common renderer map, and
 * no warning is shown. Subclasses supply the initial scale type and the per-matrix renderer map,
 * and override the defaults they need.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.TableConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableCellRenderer;

import org.joda.primitives.list.impl.ArrayLongList;

public abstract class BasicTableConfiguration extends TableConfiguration {

    /**
     * Supplies an empty ArrayLongList as the lane-id list, so configurations built this way start
     * with no lanes to highlight columns by.
     */
    public BasicTableConfiguration(ScaleDataType scaleType, Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        super(scaleType, hiddenColumnName, hiddenColumnDescription, new ArrayLongList());
    }

    public BasicTableConfiguration(ScaleDataType scaleType, Set<String> hiddenColumnName, Set<String> hiddenColumnDescription, List<Long> laneIdsToHighlightColumnsBy) {
        super(scaleType, hiddenColumnName, hiddenColumnDescription, laneIdsToHighlightColumnsBy);
    }

    @Override
    public ScaleDataType[] getScaleTypes() {
        // The array order follows defaultMap's key iteration order. Subclasses with their own
        // renderer map override this so the offered scales match that map.
        return TableModelConfiguration.defaultMap.keySet().toArray(new ScaleDataType[TableModelConfiguration.defaultMap.size()]);
    }

    @Override
    protected Map<String, TableCellRenderer> getMapRenderer() {
        // Null, not an empty map. RatioConfiguration, RatioCNVConfiguration and
        // VariantNormalizedConfiguration override it with a shared map.
        return null;
    }

    @Override
    public boolean isWarningUp() {
        return false;
    }

    @Override
    public String getWarningText() {
        // Empty text goes with isWarningUp returning false. A subclass turning the warning on must
        // also supply text.
        return "";
    }
}
