/*
 * Generates an HTML report for the single selected analysis into a temporary file and opens it
 * with the desktop's default handler. The action starts disabled, and a listener on the analysis
 * selection enables it only when exactly one analysis is selected. execute relies on that rule
 * when it takes the first entry.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.analysis.impl.report.AnalysisReportGenerator;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReportAnalysisAction extends AppAction {

    public static final String ACTION_ID = "actions.reportAnalysis";
    private static final String ACTION_NAME = "Analysis Report";

    public ReportAnalysisAction(final Application application) {
        super(ACTION_NAME);
        application.getActionMap().put(ACTION_ID, this);
        setEnabled(false);

        AppListSelectionModel<Analysis> ratioDataListSelection = application.getSelection().getAnalysisDataListSelection();
        ratioDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<Analysis>() {
            @Override
            public void selectionChanged(List<Analysis> newSelection, int totalCount) {
                setEnabled(newSelection.size() == 1);
            }
        });
    }

    @Override
    protected void execute(final ActionEvent e) {
        final Application application = getMainApplication();

        // This holds only while the enabling rule is kept; with an empty selection, get(0) throws
        // IndexOutOfBoundsException.
        final Analysis analysis = application.getSelection().getAnalysisDataListSelection().getSelected().get(0);

        try {
            final File outputFile = File.createTempFile("experiment_report_", ".html");

            final AnalysisReportGenerator service = application.getServiceFactory().createAnalysisReportService();
            service.generateReport(analysis, outputFile);

            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.OPEN)) {
                    // Opening is skipped silently when the platform offers no desktop open
                    // support; the report is still written.
                    desktop.open(outputFile);
                }
            }

            // The temporary file stays until the JVM exits, so the opened viewer can still read
            // it.
            outputFile.deleteOnExit();
        } catch (IOException ex) {
            ex.printStackTrace();
            // An IOException from creating, writing or opening the file is printed and rethrown
            // unchecked.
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
}
