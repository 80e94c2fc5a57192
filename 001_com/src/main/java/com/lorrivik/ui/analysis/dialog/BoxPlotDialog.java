/*
 * Supplies the box-plot variant of the numeric data dialog: a BoxPlot chart, its title and help
 * text, and the conversion of raw value lists into BoxData summaries. The parent dialog passes
 * grouped raw values to calculateStatisticData and draws the resulting statistics.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.model.CodesetType;
import com.lorrivik.ui.component.chart.statisticPlot.BoxData;
import com.lorrivik.ui.component.chart.statisticPlot.BoxPlot;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoxPlotDialog extends NumericDataDialog {

    public BoxPlotDialog(StatisticDialogModel model) {
        super(model);
    }

    public BoxPlotDialog(StatisticDialogModel model, SettingsContainer settings) {
        super(model, settings);
    }

    protected BoxPlot createPlot() {
        return new BoxPlot();
    }

    public String getTitleText() {
        return "Box Plots";
    }

    public String getDescription() {
        CodesetType codesetType = getModel().getAnalysis().getExperiment().getCodesetType();
        // The help text says "probe" for CNV, GeneProtein and Protein codesets and "gene" for
        // every other codeset type.
        String name = (codesetType != CodesetType.CNV && codesetType != CodesetType.GeneProtein && codesetType != CodesetType.Protein) ? "gene" : "probe";
        return "1. Select one or more " + name + "s in the box on the left to create box plots of your data on the right side of the window.\n" +
                "2. The median value is represented by a horizontal line within the box defined by the first and third quartiles.\n" +
                "3. The tails represent 1.5x the interquartile range. Values outside of this range are displayed as individual points.";
    }

    @Override
    protected Map<String, Map<String, StatisticData>> calculateStatisticData(Map<String, Map<String, List<Float>>> initialData) {
        // The outer map is a HashMap, so outer keys come back in no guaranteed order. Each inner
        // map is a LinkedHashMap, which keeps the inner keys in the input's iteration order.
        Map<String, Map<String, StatisticData>> result = new HashMap<String, Map<String, StatisticData>>();
        for (String key : initialData.keySet()) {
            Map<String, StatisticData> map = new LinkedHashMap<String, StatisticData>();
            result.put(key, map);
            Map<String, List<Float>> innerMap = initialData.get(key);
            for (String innerKey : innerMap.keySet()) {
                // Each value list becomes one BoxData. For example, {"A": {"g1": [1, 2, 3]}}
                // produces {"A": {"g1": BoxData([1, 2, 3])}}. An empty input returns an empty map.
                map.put(innerKey, new BoxData(innerMap.get(innerKey)));
            }
        }
        return result;
    }
}
