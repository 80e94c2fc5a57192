/*
 * Opens a plot settings dialog for a chart shown in an analysis dialog, and redraws that dialog's
 * plot after an OK result. Like the legend action, each instance is registered under ACTION_ID
 * plus its creation time in milliseconds, and getActionId() returns that same key.
 */
package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.AnalysisDataDialog;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.dialog.PlotSettingsDialog;

import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;

public class ConfigurePlotAction extends AppAction {

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.configurePlot";


	/** The Constant ACTION_NAME. */
	private static final String	ACTION_NAME			= "Configure Plot";

	private final StyledChart chart;

	private final AnalysisDataDialog analysisDialog;

	private final long time;

	public ConfigurePlotAction(GUIApplication application, AnalysisDataDialog analysisDialog, StyledChart chart) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Configure");
		time = new Date().getTime();
		application.getActionMap().put(ACTION_ID+time, this);
		this.analysisDialog = analysisDialog;
		this.chart = chart;
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		// Missing properties are created before updateTitlesProperties runs, so both that call and
		// the dialog work on a chart whose properties are set.
		if(chart.getProperties() == null){
			chart.createDefaultProperties();
		}
		chart.updateTitlesProperties();
		PlotSettingsDialog dialog = new PlotSettingsDialog(analysisDialog, application,chart);
		// Unlike the legend dialog, no size or position is set here before showing it.
		dialog.setVisible(true);
		int dialogResult = dialog.getDialogResult();
		// The plot is redrawn only when the dialog is closed with OK.
		if(dialogResult == JOptionPane.OK_OPTION){
			analysisDialog.updatePlot(false);
		}

	}

	@Override
	public String getActionId() {
		return ACTION_ID+time;
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_VIEW_ANALYSIS_DATA_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_VIEW_ANALYSIS_DATA_LARGE;
	}
}
