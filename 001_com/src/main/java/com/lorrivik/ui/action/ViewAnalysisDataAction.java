/*
 * Opens the single selected analysis in a viewer that depends on its type. Cluster analyses launch
 * a tree map on a .cdt file, and advanced analyses open their file with the desktop's default
 * application. Any other type reads the analysis data cube inside a Hibernate session, restores
 * chart, legend and point settings from stored JSON, and shows a plot dialog. The selection
 * listener keeps the action enabled only for a single selected analysis. For advanced analyses it
 * also requires that the file actually exists.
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
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class ViewAnalysisDataAction extends AppAction {

	public static final String ACTION_ID = "actions.viewAnalysisData";
	public static final String ACTION_NAME = "Analysis Data";

	public ViewAnalysisDataAction(final Application application) {
		super(ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);
		setEnabled(false);

		AppListSelectionModel<Analysis> ratioDataListSelection = application.getSelection().getAnalysisDataListSelection();
		ratioDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<Analysis>() {

			public void selectionChanged(List<Analysis> newSelection, int totalCount) {
				// The first assignment enables the action for exactly one selection. For an
				// advanced analysis, the second assignment below overrides it and adds a check
				// that the file exists.
				setEnabled(newSelection.size() == 1);
				if (newSelection.size() > 0) {
					Analysis analysis = newSelection.get(0);
					if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
						setEnabled(newSelection.size() == 1 && FileUtil.getActualFile(analysis.getPathToClusterFiles()).exists());
					}
				}
			}
		});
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
		
		// Only the first selected analysis is used; the enable rule ensures it is the only one.
		Analysis analysis = analysisListSelection.getSelected().get(0);
		String pathToClusterFiles = analysis.getPathToClusterFiles();
		if (analysis.getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
			// The stored path is cut from "/analysis/" onward before it is resolved. For example,
			// "/home/u/data/analysis/run1" becomes "/analysis/run1", which FileUtil.getActualFile
			// maps to a local file.
			int index = pathToClusterFiles.indexOf("/analysis/");
			String cutPath = pathToClusterFiles.substring(index);
			File outDir = FileUtil.getActualFile(cutPath);
			if (!outDir.exists()) {
				// mkdir creates only the last directory level, and its result is not checked.
				outDir.mkdir();
			}
			// With outDir resolved from "/analysis/run1" and a cluster name of "c1", the tree map
			// is run on that directory plus "/c1.cdt".
			ClusterRunner.runTreeMap(outDir+"/"+analysis.getClusterName()+".cdt");
		} else if (analysis.getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
			// If the desktop API or its OPEN action is unsupported, the action silently does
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
			// The session comes from the static ServiceFactory instance, not from the
			// application's factory.
			ServiceFactory serviceFactory = ServiceFactory.getInstance();
			Session session = serviceFactory.openSession();
			Transaction transaction = session.beginTransaction();

			try {
				Experiment experiment = analysis.getExperiment();
				// The experiment is refreshed into this new session so its state is loaded before
				// the data cube is read against it.
				session.refresh(experiment);

				String pathToDataCube = analysis.getPathToDataCube();
				File target = FileUtil.getActualFile(pathToDataCube);

				DataCube dataCube = DataCubeService.readDataCube(target, experiment, analysis.getExperimentType());

				String plotSettingsJson = analysis.getPlotSettings();
				String legendSettingsJson = analysis.getLegendSettings();
				String pointSettingsJson = analysis.getPointSettings();

				ChartProperties chartProperties = null;
				LegendProperties legendProperties = null;
				Map<DictionaryItem, PointProperties> pointProperties = null;

				Gson gson = new Gson();
				// A syntax error stops parsing at the failing field. Settings parsed before it are
				// kept and the rest stay null; for example, bad legend JSON keeps the chart
				// properties but leaves the legend and point properties null.
				try {
					if (!isNullJson(plotSettingsJson))
						chartProperties = gson.fromJson(plotSettingsJson, ChartProperties.class);
					if (!isNullJson(legendSettingsJson))
						legendProperties = gson.fromJson(legendSettingsJson, LegendProperties.class);
					if (!isNullJson(pointSettingsJson)) {
						PointPropertiesWrapper pointPropertiesWrapper = gson.fromJson(pointSettingsJson, PointPropertiesWrapper.class);
						pointProperties = pointPropertiesWrapper.getPropertiesMap();
					}
				} catch (JsonSyntaxException ignored) {
				}

				// Null entries are passed through unchanged, for settings that are absent or
				// failed to parse.
				SettingsContainer settings = new SettingsContainer(
						chartProperties,
						legendProperties,
						pointProperties);

				StatisticDialogModel statisticDialogModel = new StatisticDialogModel(application, dataCube, analysis);
				// The scale type is applied only when chart settings were restored.
				if (chartProperties != null) {
					statisticDialogModel.setScaleType(chartProperties.getScaleType());
				}

				FactoryPlotDialog.create(statisticDialogModel, settings).setVisible(true);

			} finally {
				// The commit and close run even if reading the cube or building the dialog throws.
				// The dialog is created while the session is still open.
				transaction.commit();
				session.close();
			}
		}
	}

	/**
	 * Treats null, the empty string and any casing of "null" as having no stored settings.
	 */
	private boolean isNullJson(String string) {
		return (string == null) || (string.length() == 0) || "null".equalsIgnoreCase(string);
	}
}
