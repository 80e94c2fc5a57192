/*
 * Combined-data table configuration starting on the LINEAR scale. Its renderer map points both the
 * default sheet and the standard deviation sheet at TableModelConfiguration.defaultMap. Scale
 * types, the null common renderer map and the absent warning come unchanged from
 * BasicTableConfiguration.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

public class CombinedConfiguration extends BasicTableConfiguration {

    public CombinedConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        // Uses the three-argument base constructor, so the lane-id list is empty.
        super(ScaleDataType.LINEAR, hiddenColumnName, hiddenColumnDescription);
    }

    @Override
    protected Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
        // A new TreeMap is built on each call, keyed by matrix name string in sorted order. Both
        // entries share the same defaultMap instance.
        final TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
        mapRender.put(MatrixName.DEFAULT_SHEET.getName(), TableModelConfiguration.defaultMap);
        mapRender.put(MatrixName.STD_DEV_SHEET.getName(), TableModelConfiguration.defaultMap);
        return mapRender;
    }

}
