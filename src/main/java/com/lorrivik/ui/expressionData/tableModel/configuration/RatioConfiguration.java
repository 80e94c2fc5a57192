/*
 * Fold-change ratio table configuration starting on the FOLD_CHANGE scale. The default sheet is
 * rendered through ratioMap, and the offered scale types are that map's keys. The common renderer
 * map is ratioCommonMap, the same one RatioCNVConfiguration returns.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.table.TableCellRenderer;

public class RatioConfiguration extends BasicTableConfiguration {

    public RatioConfiguration(Set<String> hiddenColumnName, Set<String> hiddenColumnDescription) {
        // Uses the three-argument base constructor, which supplies an empty lane-id list.
        super(ScaleDataType.FOLD_CHANGE, hiddenColumnName, hiddenColumnDescription);
    }

    @Override
    protected Map<String, Map<ScaleDataType, TableCellRenderer>> getMapScaleTypeRenderer() {
        final TreeMap<String, Map<ScaleDataType, TableCellRenderer>> mapRender = new TreeMap<>();
        // A fresh TreeMap holding only DEFAULT_SHEET mapped to ratioMap.
        mapRender.put(MatrixName.DEFAULT_SHEET.getName(), TableModelConfiguration.ratioMap);
        return mapRender;
    }

    @Override
    public ScaleDataType[] getScaleTypes() {
        // Uses ratioMap keys, so the scale choices line up with the renderers mapped for the
        // default sheet.
        return TableModelConfiguration.ratioMap.keySet().toArray(new ScaleDataType[TableModelConfiguration.ratioMap.size()]);
    }

    @Override
    protected Map<String, TableCellRenderer> getMapRenderer() {
        // Returns the shared ratioCommonMap instance.
        return TableModelConfiguration.ratioCommonMap;
    }

}
