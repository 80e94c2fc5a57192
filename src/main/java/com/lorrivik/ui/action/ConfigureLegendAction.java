/*
 * Opens a settings dialog for a scatter plot's legend and data points from within an analysis
 * dialog, and has that dialog redraw its plot when the user confirms. Each instance registers
 * itself in the application's action map under ACTION_ID plus its creation time in milliseconds,
 * so several analysis dialogs can each hold their own instance. getActionId() returns the same
 * combined key.
 */
package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.AnalysisDataDialog;
import com.lorrivik.ui.component.chart.statisticPlot.LegendProvider;
import com.lorrivik.ui.component.chart.statisticPlot.StyledLegend;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ScatterPlot;
import com.lorrivik.ui.component.dialog.LegendAndDataPointSettingDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.JOptionPane;

public class ConfigureLegendAction extends AppAction{

	/** The Constant ACTION_ID. */
	public static final String	ACTION_ID			= "actions.configureLegend";


	/** The Constant ACTION_NAME. */
	private static final String	ACTION_NAME			= "Configure Legend";

	private final ScatterPlot chart;
	
	private final LegendProvider legendProvider;

	private final AnalysisDataDialog analysisDialog;

	/**
	 * Creation time in milliseconds, appended to ACTION_ID both for registration and in
	 * getActionId(); a time of 12345 gives "actions.configureLegend12345".
	 */
	private final long time;

	public ConfigureLegendAction(GUIApplication application, AnalysisDataDialog analysisDialog, ScatterPlot chart, LegendProvider legendProvider) {
		super(ACTION_NAME);
		putValue(SHORT_DESCRIPTION, ACTION_NAME);
		putValue("ShortName", "Configure");
		time = new Date().getTime();
		application.getActionMap().put(ACTION_ID+time, this);
		this.analysisDialog = analysisDialog;
		this.chart = chart;
		this.legendProvider = legendProvider;
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		// The legend is fetched from the provider on each run rather than stored, so the dialog
		// edits whichever legend the provider returns at that moment.
		StyledLegend legend = legendProvider.getLegend();
		if(legend.getProperties() == null){
			// Default properties are created first, so the dialog never receives a legend whose
			// properties are null.
			legend.createDefaultProperties();
		}
		LegendAndDataPointSettingDialog dialog = new LegendAndDataPointSettingDialog(analysisDialog, application,chart, legend);
		dialog.setSize(new Dimension(600,700));
		dialog.setLocationRelativeTo(analysisDialog);
		dialog.setVisible(true);
		int dialogResult = dialog.getDialogResult();
		// Only an OK result redraws the plot; any other result leaves it
		// unchanged.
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
