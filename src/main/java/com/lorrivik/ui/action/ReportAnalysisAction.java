/*
 * Produces an HTML report for exactly one selected analysis and opens it with the desktop's
 * default handler. The constructor registers the action and ties its enabled state to the analysis
 * list selection. When run, it writes the report to a temporary file through
 * AnalysisReportGenerator, then opens that file if the platform allows it.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.analysis.impl.report.AnalysisReportGenerator;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

public class ReportAnalysisAction extends AppAction {
    public static final String ACTION_ID = "actions.reportAnalysis";

    public ReportAnalysisAction(Application mainApplication) {
        super(ACTION_NAME);
        mainApplication.getActionMap().put(ACTION_ID, this);
        this.setEnabled(!PropertiesUtil.isActionDisabled(getName()));

        AppListSelectionModel<Analysis> analysisListSelection = mainApplication.getSelection().getAnalysisDataListSelection();
        // Every selection change re-enables the action only for a single-item selection; zero or
        // two items disable it.
        analysisListSelection.addSelectionListener((newSelection, totalCount) -> {
            this.setEnabled(!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() == 1);
        });
        // Until the first selection event the action follows the current selection.
        setEnabled(!PropertiesUtil.isActionDisabled(getName()) && analysisListSelection.getSelected().size() == 1);
    }

    @Override
    protected void execute(ActionEvent e) {
        Application mainApplication = getMainApplication();

        // Taking the first item relies on the enabling rule guaranteeing exactly one selected
        // analysis.
        Analysis selected = mainApplication.getSelection().getAnalysisDataListSelection().getSelected().get(0);

        try {
            // The report always goes to a new uniquely named temporary file, so repeated runs
            // never overwrite one another.
            File file = File.createTempFile("experiment_report_", ".html");
            AnalysisReportGenerator service = mainApplication.getServiceFactory().createAnalysisReportService();
            service.generateReport(selected, file);

            // On a platform without desktop or OPEN support, the report is still written but not
            // shown.
            if(Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if(desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(file);
                }
            }
            // The file stays on disk for the running session and is scheduled for removal when the
            // JVM exits.
            file.deleteOnExit();
        } catch(IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_REPORT_ANALYSIS_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_REPORT_ANALYSIS_LARGE;
    }

    private static final String ACTION_NAME = "Analysis Report";
}
