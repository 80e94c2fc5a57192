/*
 * Specializes the numeric data dialog for violin plots by supplying a ViolinPlot as its chart, a
 * title and help text. It also turns each list of raw values into ViolinData. The help text names
 * "probe" or "gene" depending on the analyte types of the model's experiment. Statistic data keeps
 * the two-level key structure of its input, so each outer key maps to the inner keys it had.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.chart.statisticPlot.NumericPlot;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;
import com.lorrivik.ui.component.chart.statisticPlot.ViolinData;
import com.lorrivik.ui.component.chart.statisticPlot.ViolinPlot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends NumericDataDialog to support the violin plot box.
 */
public class ViolinPlotDialog extends NumericDataDialog {

    public ViolinPlotDialog(StatisticDialogModel model, SettingsContainer settings) {
        super(model, settings);
    }

    @Override
    protected NumericPlot createPlot() {
        return new ViolinPlot();
    }

    @Override
    public String getTitleText() {
        return "Violin Plots";
    }

    @Override
    public String getDescription() {
        List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(getModel().getAnalysis().getExperiment());
        // CNV or PROTEIN anywhere in the experiment switches the wording to "probe"; any other mix
        // gives "gene". The plural is made by appending "s".
        String name = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV, AnalyteType.PROTEIN) ? "probe" : "gene";
        return "1. Select one or more " + name + "s in the box on the left to create violin plots of your data on the right side of the window.\n2. The median gene count is represented by a point while the remaining gene counts are depicted by a curve indicating the frequency of each count value.\n3. The blue lines extending vertically indicate the lower value, first quartile, third quartile and upper value.";
    }

    @Override
    protected Map<String, Map<String, StatisticData>> calculateStatisticData(Map<String, Map<String, List<Float>>> initialData) {
        // The outer map is a HashMap, so the order of outer keys is not kept, while each inner map
        // keeps its order. Empty input gives an empty result.
        Map<String, Map<String, StatisticData>> result = new HashMap<>();

        for (String key : initialData.keySet()) {
            // LinkedHashMap keeps the inner keys in the order the source inner map yields them, so
            // plots can follow that order.
            Map<String, StatisticData> map = new LinkedHashMap<>();
            result.put(key, map);

            Map<String, List<Float>> innerMap = initialData.get(key);
            for (String innerKey : innerMap.keySet()) {
                // Each value list becomes exactly one ViolinData, e.g. {"A": {"x": [1.0, 2.0]}}
                // yields {"A": {"x": ViolinData of [1.0, 2.0]}}.
                map.put(innerKey, new ViolinData(innerMap.get(innerKey)));
            }
        }
        return result;
    }

}
