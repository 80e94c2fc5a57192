/*
 * Violin-plot variant of NumericDataDialog. It supplies a ViolinPlot, a title and help text, and
 * turns each raw list of floats into a ViolinData entry keyed like the input.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.model.CodesetType;
import com.lorrivik.ui.component.chart.statisticPlot.NumericPlot;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;
import com.lorrivik.ui.component.chart.statisticPlot.ViolinData;
import com.lorrivik.ui.component.chart.statisticPlot.ViolinPlot;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViolinPlotDialog extends NumericDataDialog {

	public ViolinPlotDialog(StatisticDialogModel model, SettingsContainer settingsContainer) {
		super(model, settingsContainer);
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
		CodesetType codesetType = getModel().getAnalysis().getExperiment().getCodesetType();
		// CNV, GeneProtein and Protein codesets are described in terms of probes, and all others
		// in terms of genes; for Protein, the first line reads "Select one or more probes".
		String name = codesetType == CodesetType.CNV || codesetType == CodesetType.GeneProtein || codesetType == CodesetType.Protein ? "probe" : "gene";
		return "1. Select one or more " + name + "s in the box on the left to create violin plots of your data on the right side of the window.\n"
				+ "2. The median gene count is represented by a point while the remaining gene counts are depicted by a curve indicating the frequency of each count value.\n"
				+ "3. The blue lines extending vertically indicate the lower value, first quartile, third quartile and upper value.";
	}

	@Override
	protected Map<String, Map<String, StatisticData>> calculateStatisticData(Map<String, Map<String, List<Float>>> initialData) {
		// The outer map is a HashMap with no key order, while each inner LinkedHashMap keeps the
		// inner keys in the order initialData's inner map yields them.
		Map<String, Map<String, StatisticData>> result = new HashMap<String, Map<String, StatisticData>>();

		for (String key : initialData.keySet()) {
			Map<String, StatisticData> map = new LinkedHashMap<String, StatisticData>();
			result.put(key, map);

			Map<String, List<Float>> innerMap = initialData.get(key);
			for (String innerKey : innerMap.keySet()) {
				// Each float list is wrapped in a ViolinData as-is; no values are filtered here.
				map.put(innerKey, new ViolinData(innerMap.get(innerKey)));
			}
		}

		return result;
	}
}
