/*
 * Maps the model's analysis type to its plot dialog, passing the settings through; any type other
 * than the four handled cases throws IllegalArgumentException.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;

import javax.swing.JFrame;


public class FactoryPlotDialog
{

	public static JFrame create(StatisticDialogModel model, SettingsContainer settings){
		
		switch (model.getAnalysisType())
		{
			case VIOLIN_PLOT:
				return new ViolinPlotDialog(model, settings);
			case BOX_PLOT:
				return new BoxPlotDialog(model, settings);
			case SCATTER_PLOT:
				return new ScatterPlotDialog(model, settings);
			case HISTOGRAM_PLOT:
				return new HistogramPlotDialog(model, settings);
		}
		throw new IllegalArgumentException();
		
	}
}
