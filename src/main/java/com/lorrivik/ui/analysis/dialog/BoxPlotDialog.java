/*
 * Box plot variant of the numeric data dialog: it supplies a BoxPlot chart, a title, and usage
 * text that calls items probes for CNV or protein experiments and genes otherwise.
 * calculateStatisticData turns each list of raw values into a BoxData while keeping the two-level
 * key structure.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.component.chart.statisticPlot.BoxData;
import com.lorrivik.ui.component.chart.statisticPlot.BoxPlot;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StatisticData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BoxPlotDialog extends NumericDataDialog
{
	/**
	 * Create Box Plot Dialog with StatisticDialogModel.
	 * 
	 * @param model the statistic dialog model aggregating the necessary data to display the dialog
	 */
	public BoxPlotDialog(final StatisticDialogModel model)
	{
		super(model);
	}
	
	public BoxPlotDialog(final StatisticDialogModel model, final SettingsContainer settings){
		super(model, settings);
	}
	
	/** {@inheritDoc} */
	@Override
	protected BoxPlot createPlot()
	{
		return new BoxPlot();
	}
	
	/** {@inheritDoc} */
	@Override
	public String getTitleText()
	{
		return "Box Plots";
	}
	
	/** {@inheritDoc} */
	@Override
	public String getDescription()
	{
		List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(getModel().getAnalysis().getExperiment());
		// Any CNV or protein analyte switches the wording from "gene" to "probe".
		final String name = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV, AnalyteType.PROTEIN) ? "probe" : "gene";
		return "1. Select one or more " + name
				+ "s in the box on the left to create box plots of your data on the right side of the window.\n2. The median value is represented by a horizontal line within the box defined by the first and third quartiles.\n3. The tails represent 1.5x the interquartile range. Values outside of this range are displayed as individual points.";
	}
	
	/** {@inheritDoc} */
	@Override
	protected Map<String, Map<String, StatisticData>> calculateStatisticData(
			Map<String, Map<String, List<Float>>> initialData)
	{
		// The outer map is a HashMap, so group order is not kept. Each inner LinkedHashMap keeps
		// the input's inner iteration order. For example, {"A": {"g1": [1, 2, 3]}} becomes {"A":
		// {"g1": BoxData([1, 2, 3])}}, and empty input gives an empty result.
		Map<String, Map<String, StatisticData>> result = new HashMap<String, Map<String, StatisticData>>();
		for (String key : initialData.keySet())
		{
			Map<String, StatisticData> map = new LinkedHashMap<String, StatisticData>();
			result.put(key, map);
			Map<String, List<Float>> innerMap = initialData.get(key);
			for (String innerKey : innerMap.keySet())
			{
				map.put(innerKey, new BoxData(innerMap.get(innerKey)));
			}
		}
		return result;
	}
}
