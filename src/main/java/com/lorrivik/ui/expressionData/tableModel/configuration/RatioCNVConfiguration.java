/*
 * Copy-number ratio table configuration starting on the COPY_NUMBER scale. The default sheet's
 * renderers, the offered scale types and the common renderer map all come from the ratio maps in
 * TableModelConfiguration. ratioCNVMap drives both the per-sheet renderers and the scale list, and
 * ratioCommonMap is shared with RatioConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

public class RatioCNVConfiguration extends BasicTableConfiguration {

    public RatioCNVConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        // The three-argument base constructor is used, so no lanes are highlighted.
        super(ScaleDataType.COPY_NUMBER, hiddenColumnName, hiddenColumnDescription);
    }

    @Override
    protected Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
        final TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
        // Maps DEFAULT_SHEET to ratioCNVMap instead of defaultMap.
        mapRender.put(MatrixName.DEFAULT_SHEET.getName(), TableModelConfiguration.ratioCNVMap);
        return mapRender;
    }

    @Override
    public ScaleDataType[] getScaleTypes() {
        // Takes the keys of the same ratioCNVMap used for the default sheet, so every offered
        // scale has a renderer entry.
        return TableModelConfiguration.ratioCNVMap.keySet().toArray(new ScaleDataType[TableModelConfiguration.ratioCNVMap.size()]);
    }

    @Override
    protected Map<String, TableCellRenderer> getMapRenderer() {
        // Returns the shared ratioCommonMap instance, not a copy, as the common renderer map.
        return TableModelConfiguration.ratioCommonMap;
    }

}
