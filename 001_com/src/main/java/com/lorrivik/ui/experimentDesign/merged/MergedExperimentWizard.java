/*
 * Builds and runs the wizard that merges several experiments into one. The constructor creates a
 * MergedExperimentDesignModel, a JIDE wizard dialog and eight pages in a fixed order, and connects
 * Next, Cancel, Finish and the window close button to the pages and the model. Next and Finish
 * both first ask the current page to validate the shared model, so a page blocks progress by
 * returning false from isPageValid. Finish then closes the current page and runs doExport.
 * doExport records the selected experiments on the experiment, may ask before analyses are
 * deleted, saves on a worker thread under a progress dialog, and finally disposes of the wizard.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.jidesoft.wizard.WizardStyle;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.ExperimentPropertiesPage;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.OverlappingGenesPage;
import com.lorrivik.ui.experimentDesign.SampleAnnotationPage;
import com.lorrivik.ui.experimentDesign.ratio.RatioDataPage;
import com.lorrivik.ui.experimentDesign.ratio.RatioDataParametersPage;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class MergedExperimentWizard extends ExperimentWizard {

    public MergedExperimentWizard(Application application, Experiment experiment, boolean duplicate) {
        // The model field is declared in the superclass; creating it as a
        // MergedExperimentDesignModel here is what makes the casts passed to the merge-specific
        // pages below hold.
        this.model = new MergedExperimentDesignModel(this, application, experiment, duplicate);

        WizardStyle.setStyle(0);

        Frame frame = application.getFrame();
        this.wizard = new WizardDialog(frame, "MultiRLFMerge Experiment Wizard") {
            @Override
            public JComponent createBannerPanel() {
                BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();

                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };

        // Swing's own close is turned off so that the window close button goes through
        // confirmWizardClosing, the same path as the Cancel action, rather than closing the dialog
        // directly.
        wizard.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        wizard.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                MergedExperimentWizard.this.confirmWizardClosing();
            }
        });

        // Page order here is the order Next walks, since getIndexNextPage moves by list index;
        // inserting or moving a page changes which page follows which.
        this.pageList = new PageList();
        // Initialize wizard pages

        pageList.append(new ExperimentPropertiesPage(model));
        pageList.append(new ExperimentsSelectionPage((MergedExperimentDesignModel) model));
        pageList.append(new OverlappingGenesPage(model));
        pageList.append(new MergeExperimentsPage((MergedExperimentDesignModel) model));
        pageList.append(new SelectColumnsToShowPage((MergedExperimentDesignModel) model));
        pageList.append(new SampleAnnotationPage(model));
        pageList.append(new RatioDataParametersPage(model));
        pageList.append(new RatioDataPage(model));

        // The sidebar image's width also sets the left panel width, so the image fits the panel.
        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
        // set wizard image
        wizard.setDefaultGraphic(imageIcon.getImage());
        // set wizard left panel width
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());

        wizard.setPageList(pageList);

        wizard.setStepsPaneNavigable(true);

        wizard.setSize(DialogUtil.getLargeDialogSize());
        wizard.setResizable(true);
        wizard.setLocationRelativeTo(frame);

        AbstractAction finishAction =
                new AbstractAction("Finish") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        ExperimentDesignPage currentPage = getCurrentPage();
                        if (currentPage.isPageValid(model)) {
                            Component finishButton = wizard.getButtonPanel()
                                    .getButtonByName("FINISH");
                            // closeCurrentPage is given the Finish button as the source; when it
                            // returns false nothing is exported and the wizard stays open.
                            if (wizard.closeCurrentPage(finishButton)) {
                                ActionUtil.safeExecute(getDialog(), "Experiment Build", new Runnable() {
                                    @Override
                                    public void run() {
                                        MergedExperimentWizard.this.doExport();
                                    }
                                });
                            }
                        }
                    }
                };
        wizard.setFinishAction(finishAction);
        finishAction.setEnabled(false);

        AbstractAction cancelAction = new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                MergedExperimentWizard.this.confirmWizardClosing();
            }
        };
        wizard.setCancelAction(cancelAction);

        AbstractAction nextAction = new AbstractAction("Next") {
            @Override
            public void actionPerformed(ActionEvent e) {
                ExperimentDesignPage currentPage = getCurrentPage();

                if (currentPage.isPageValid(model)) {
                    // Next moves by list position: for example, from ExperimentPropertiesPage at
                    // index 0, getIndexNextPage returns 1, which is ExperimentsSelectionPage. The
                    // move happens only when the current page accepts the model.
                    AbstractDialogPage nextPage = pageList.getPage(getIndexNextPage(currentPage));
                    wizard.setCurrentPage(nextPage.getTitle());
                }
            }
        };
        wizard.setNextAction(nextAction);
    }

    /**
     * The next page is the one right after the current page's position in pageList, with no pages
     * skipped.
     */
    @Override
    protected int getIndexNextPage(ExperimentDesignPage currentPage) {
        int index = pageList.getIndexOf(currentPage);
        return index + 1;
    }

    @Override
    protected void doExport() {
        final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme
                .loadIcon(Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE));
        // The worker thread reports failures through this list because the anonymous Runnable can
        // only capture final locals; only the first entry is shown to the user.
        final List<Exception> exceptionHolder = new ArrayList<Exception>();

        final Experiment experiment = model.getExperiment();
        // The experiments chosen in the wizard are attached to the experiment before the
        // confirmation and the save.
        experiment.setMergedExperiments(((MergedExperimentDesignModel) model).getExperiments());

        // check the analyzes associated with the current experiments
        if (experiment.isSaved()) {
            // Only an experiment that is already saved is checked for analyses. When any are found
            // their names are listed in a confirmation, and declining returns before any saving,
            // without disposing of the wizard.
            AnalysisDataService analysisDataService =
                    model.getApplication()
                            .getServiceFactory().createAnalysisDataService();
            List<Analysis> analyzes = analysisDataService.findAnalyzesByExperiment(experiment);

            if (analyzes != null && analyzes.size() > 0) {
                String[] nameAnalyzes = new String[analyzes.size()];

                for (int i = 0; i < analyzes.size(); i++) {
                    nameAnalyzes[i] = analyzes.get(i).getName();
                }

                boolean result = DialogUtil.showConfirmation(getDialog(),
                        "Edit Experiment", "Analyses will be deleted. Continue?",
                        nameAnalyzes, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));

                if (!result) {
                    return;
                }
            }
        }

        // save the data on a background thread
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // wait the readiness of the dialog
                    while (!monitor.isCanStart()) {
                        try {
                            // Polls every 100 ms; an interrupt is printed and the loop keeps
                            // waiting, so only isCanStart ends it.
                            Thread.sleep(100);
                        }
                        catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    model.saveData(monitor);

                    // The monitor's dialog is hidden on both success and failure, so the progress
                    // display ends either way.
                    monitor.getDialog().setVisible(false);
                }
                catch (Exception e) {
                    e.printStackTrace();

                    exceptionHolder.add(e);
                    monitor.getDialog().setVisible(false);

                }
            }
        });

        // start progress dialog
        DialogUtil.showProgress(getDialog(), "Building Experiment", monitor);

        // Once the progress display has ended, a cancel shows a warning and a recorded exception
        // shows an error with the first exception; both can appear together.
        if (monitor.isCancelled()) {
            DialogUtil.showWarning(getDialog(), "Experiment Build Cancelled",
                    "Experiment build is aborted by user.", AppIconTheme
                    .loadIcon(Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE));
        }

        if (!exceptionHolder.isEmpty()) {
            DialogUtil.showError(getDialog(), "Experiment Build Failed",
                    "Experiment build is unexpectedly failed.", exceptionHolder.get(0));
        }

        // check the aborted state
        if (!monitor.isCancelled()) {
            // The wizard counts as completed whenever the build was not cancelled, and the dialog
            // is disposed on every path that gets past the analyses confirmation.
            this.result = true;
        }

        wizard.dispose();
    }

}
