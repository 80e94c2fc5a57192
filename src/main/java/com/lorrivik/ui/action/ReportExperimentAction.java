/*
 * Produces an HTML report for a built experiment chosen either from the experiments list or from
 * the experiment tree, then opens it with the desktop's default handler. Two selection listeners,
 * one on the list and one on the tree, keep the enabled state current. The list listener gives
 * precedence to the tree, while the tree listener looks only at the tree. When run, execute picks
 * the experiment by the same rule, writes the report to a temporary file through
 * ExperimentReportService and opens it if the platform supports that.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.Action;

public class ReportExperimentAction extends AppAction {
    public static final String ACTION_ID = "actions.reportExperiment";

    public ReportExperimentAction(Application mainApplication) {
        super(ACTION_NAME);
        putValue(Action.SHORT_DESCRIPTION, ACTION_NAME);
        // A brief label kept under the "ShortName" key alongside the full name and tooltip.
        putValue("ShortName", "Report");
        mainApplication.getActionMap().put(ACTION_ID, this);

        AppListSelectionModel<Experiment> listSelection = mainApplication.getSelection().getExperimentsListSelection();
        AppSingleSelectionModel<Entity> treeSelection = mainApplication.getSelection().getExperimentTreeSelection();

        // Enabled if the tree holds a built Experiment; failing that, if the list holds exactly
        // one experiment and it is built. Two selected built experiments with no tree match leave
        // the action disabled.
        listSelection.addSelectionListener((newSelection, totalCount) -> {
            boolean enabled = treeSelection.getSelected() instanceof Experiment
                    && ((Experiment)treeSelection.getSelected()).isBuild();
            if(!enabled) {
                enabled = newSelection.size() == 1 
                        && newSelection.get(0).isBuild();
            } 
            this.setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
        });

        // This listener ignores the list, so a tree change to anything but a built Experiment
        // disables the action even if the list alone would qualify.
        treeSelection.addSelectionListener(newSelection -> {
            boolean enabled = newSelection instanceof Experiment 
                    && ((Experiment)newSelection).isBuild();
            this.setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
        });
        
        // The action stays disabled until a selection event fires.
        setEnabled(false);
    }

    @Override
    protected void execute(ActionEvent e) {
        Application mainApplication = getMainApplication();

        AppListSelectionModel<Experiment> listSelection = mainApplication.getSelection().getExperimentsListSelection();
        AppSingleSelectionModel<Entity> treeSelection = mainApplication.getSelection().getExperimentTreeSelection();

        Experiment exp;
        // A single built experiment selected in the list is used; otherwise the built experiment
        // selected in the tree, as in the enabling rule.
        if(listSelection.getSelected().size() != 1 || !listSelection.getSelected().get(0).isBuild()) {
            // The cast assumes the tree holds an Experiment, which the enabling rule requires
            // whenever the list branch fails.
            exp = ExperimentData.getRawExperiment((Experiment) treeSelection.getSelected());
        } else {
            exp = listSelection.getSelected().get(0);
        }

        try {
            // Each run writes to a fresh temporary HTML file.
            File file = File.createTempFile("experiment_report_", ".html");
            ExperimentReportService service = mainApplication.getServiceFactory().createExperimentReportService();
            service.generateReport(exp, file);

            if(Desktop.isDesktopSupported()) {
                Desktop desktop = Desktop.getDesktop();
                if(desktop.isSupported(Desktop.Action.OPEN)) {
                    desktop.open(file);
                }
            }
            // The temporary report is kept until the JVM exits.
            file.deleteOnExit();
        } catch(IOException ex) {
            // I/O errors are printed, then wrapped in an unchecked exception.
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

    private static final String ACTION_NAME = "Experiment Report";
}
