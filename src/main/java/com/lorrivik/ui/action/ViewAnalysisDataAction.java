/*
 * Opens the view for the one selected analysis, choosing the view by analysis type. Cluster
 * analyses launch the tree-map viewer on the cluster's .cdt file. Advanced analyses pass their
 * stored cluster-files path to the desktop's default opener. Every other type reads the analysis
 * data cube and opens a plot dialog, with saved chart, legend and point settings parsed from JSON
 * inside a Hibernate transaction. The constructor registers the action in the application's action
 * map and keeps its enabled state in step with the analysis selection. The session is committed
 * and closed before the plot dialog is shown.
 */
package com.lorrivik.ui.action;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.impl.ClusterRunner;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.FactoryPlotDialog;
import com.lorrivik.ui.analysis.dialog.StatisticDialogModel;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.LegendProperties;
import com.lorrivik.ui.component.chart.statisticPlot.PointProperties;
import com.lorrivik.ui.component.chart.statisticPlot.PointPropertiesWrapper;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Action that displays the data of the selected analysis.
 * 
 */
@SuppressWarnings("serial")
public class ViewAnalysisDataAction extends AppAction {

	public static final String ACTION_ID = "actions.viewAnalysisData";
	public static final String ACTION_NAME = "Analysis Data";

	public ViewAnalysisDataAction(Application application) {
		super(ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);

		AppListSelectionModel<Analysis> analysisListSelection = application.getSelection()
				.getAnalysisDataListSelection();
		analysisListSelection.addSelectionListener((newSelection, totalCount) -> {

			// Enabled only when the properties do not disable the action and exactly one analysis
			// is selected; an empty or multiple selection disables it.
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() == 1);
			if (newSelection.size() > 0) {

				Analysis analysis = newSelection.get(0);

				// Advanced analyses also need their cluster-files path to exist on disk, so a
				// single advanced analysis whose file was removed leaves the action disabled.
				if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
					setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() == 1
							&& FileUtil.getActualFile(analysis.getPathToClusterFiles()).exists());
				}
			}
		});
		// Starts disabled until the first selection event arrives.
		setEnabled(false);
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_VIEW_ANALYSIS_DATA_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_VIEW_ANALYSIS_DATA_LARGE;
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();

		// The enabling rule guarantees exactly one selected analysis, so index 0 is present.
		Analysis analysis = analysisListSelection.getSelected().get(0);
		String pathToClusterFiles = analysis.getPathToClusterFiles();
		if (analysis.getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
			// Keeps the stored path from "/analysis/" onward, e.g. "C:/data/proj/analysis/run1"
			// becomes "/analysis/run1", and getActualFile resolves that remainder.
			int index = pathToClusterFiles.indexOf("/analysis/");
			String cutPath = pathToClusterFiles.substring(index);
			File outDir = FileUtil.getActualFile(cutPath);
			FileUtil.createDirectoryIfNotExists(outDir);
			// The tree map reads the file named after the cluster with a ".cdt" suffix in that
			// folder, parented to the main frame.
			ClusterRunner.runTreeMap(new File(outDir + "/" + analysis.getClusterName() + ".cdt"),
					application.getFrame());
		} else if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
			// If the platform has no desktop support or cannot open files, the action does
			// nothing.
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (desktop.isSupported(Desktop.Action.OPEN)) {
					try {
						desktop.open(FileUtil.getActualFile(pathToClusterFiles));
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {
			ServiceFactory serviceFactory = ServiceFactory.getInstance();
			final Experiment experiment = analysis.getExperiment();
			final String pathToDataCube = analysis.getPathToDataCube();
			final File target = FileUtil.getActualFile(pathToDataCube);
			// The cube is read from disk before the session opens.
			DataCube dataCube = DataCubeService.readDataCube(target, experiment, analysis.getExperimentType());

			Session session = serviceFactory.openSession();
			Transaction transaction = session.beginTransaction();

			SettingsContainer settings;
			StatisticDialogModel statisticDialogModel;

			try {
				// Hibernate session has to get in sync with current
				// transaction
				session.refresh(experiment);

				String plotSettingsJson = analysis.getPlotSettings();
				String legendSettingsJson = analysis.getLegendSettings();
				String pointSettingsJson = analysis.getPointSettings();
				// Each setting stays null unless its JSON is present and parses.
				ChartProperties chartProperties = null;
				LegendProperties legendProperties = null;
				Map<DictionaryItem, PointProperties> pointProperties = null;
				Gson gson = new Gson();
				// One try covers all three parses, so a failure keeps what was already parsed. For
				// example, a valid plot JSON with malformed legend JSON leaves chartProperties set
				// and both legend and point settings null.
				try {
					if (!isNullJson(plotSettingsJson)) {
						chartProperties = gson.fromJson(plotSettingsJson, ChartProperties.class);
					}
					if (!isNullJson(legendSettingsJson)) {
						legendProperties = gson.fromJson(legendSettingsJson, LegendProperties.class);
					}
					if (!isNullJson(pointSettingsJson)) {
						PointPropertiesWrapper pointPropertiesWrapper = gson.fromJson(pointSettingsJson,
								PointPropertiesWrapper.class);
						// Point settings are stored wrapped, and only the map inside is kept.
						pointProperties = pointPropertiesWrapper.getPropertiesMap();
					}
				} catch (JsonSyntaxException e1) {
					// Defaults will be chosen instead.
				}

				settings = new SettingsContainer(chartProperties, legendProperties, pointProperties);
				statisticDialogModel = new StatisticDialogModel(application, dataCube, analysis, session);
				// The saved scale type is applied only when chart settings were restored.
				if (chartProperties != null) {
					statisticDialogModel.setScaleType(chartProperties.getScaleType());
				}
			} finally {
				// Runs even if parsing or model construction throws, and always before the dialog
				// is created.
				transaction.commit();
				session.close();
			}

			FactoryPlotDialog.create(statisticDialogModel, settings).setVisible(true);
		}
	}

	/**
	 * Treats null, an empty string and the literal "null" in any case (e.g. "NULL") as no saved
	 * setting.
	 */
	private boolean isNullJson(String string) {
		return string == null || string.length() == 0 || "null".equalsIgnoreCase(string);
	}
}
