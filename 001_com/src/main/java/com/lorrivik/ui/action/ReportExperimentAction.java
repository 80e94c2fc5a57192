/*
 * Generates an HTML report for a built experiment into a temporary file and opens it with the
 * desktop's default handler. The experiment can come from the experiments list or from the
 * experiment tree, and two listeners keep the enabled state in step with both. The state reflects
 * whichever selection changed last. execute makes a matching choice between the two sources when
 * the action fires.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class ReportExperimentAction extends AppAction {

    public static final String ACTION_ID = "actions.reportExperiment";
    private static final String ACTION_NAME = "Experiment Report";

    public ReportExperimentAction(final Application application) {
        super(ACTION_NAME);

        putValue(SHORT_DESCRIPTION, ACTION_NAME);
        putValue(SHORT_NAME, "Report");

        application.getActionMap().put(ACTION_ID, this);

        AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();

        final AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();

        // A list change enables the action if the tree holds a built experiment, or else if
        // exactly one built experiment is selected in the list.
        listSelection.addSelectionListener(new AppListSelectionModel.Listener<Experiment>() {
            @Override
            public void selectionChanged(List<Experiment> newSelection, int totalCount) {
                boolean enabled = treeSelection.getSelected() instanceof Experiment &&
                        ((Experiment) treeSelection.getSelected()).isBuild();

                if (!enabled)
                    enabled = newSelection.size() == 1 && newSelection.get(0).isBuild();

                setEnabled(enabled);
            }
        });

        // A tree change looks only at the tree, so it can disable the action even while the list
        // holds one built experiment.
        treeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                boolean enabled = newSelection instanceof Experiment && ((Experiment) newSelection).isBuild();
                setEnabled(enabled);
            }
        });

        // Starts disabled until one of the listeners fires.
        setEnabled(false);
    }

    @Override
    protected void execute(final ActionEvent e) {
        final Application application = getMainApplication();

        final AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
        final AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();

        // The tree branch casts the tree selection to Experiment, which throws ClassCastException
        // if the tree holds another kind of entity.
        final Experiment experiment;
        // A single built experiment selected in the list is reported; otherwise the built
        // experiment selected in the tree, as when enabling.
        if (listSelection.getSelected().size() != 1 || !listSelection.getSelected().get(0).isBuild())
            experiment = ExperimentData.getRawExperiment((Experiment)treeSelection.getSelected());
        else
            experiment = listSelection.getSelected().get(0);

        try {
            final File outputFile = File.createTempFile("experiment_report_", ".html");

            final ExperimentReportService service = application.getServiceFactory().createExperimentReportService();
            // The report is written into the temporary file before any attempt is made to open it.
            service.generateReport(experiment, outputFile);

            if (Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if (desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(outputFile);
                }
            }

            // Deletion is deferred to JVM exit so the viewer opened above can still read the file;
            // an IOException is printed and rethrown as a RuntimeException.
            outputFile.deleteOnExit();
        } catch (IOException ex) {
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
        return Icons.ACTION_REPORT_EXPERIMENT_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_REPORT_EXPERIMENT_LARGE;
    }
}
