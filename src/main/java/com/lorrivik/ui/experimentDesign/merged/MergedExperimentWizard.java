/*
 * Builds a wizard dialog that designs a merged experiment from several existing experiments and
 * saves it in the background. It runs eight pages over one shared MergedExperimentDesignModel.
 * Next and Finish both check the current page with isPageValid before they do anything. Next moves
 * to the page that follows in list order. Finish closes the current page and then calls doExport.
 * doExport puts the selected experiments on the experiment, asks the user before analyses of an
 * already persisted experiment are lost, and runs saveData on a worker thread while a progress
 * dialog is shown.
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
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.regular.ExperimentPropertiesPage;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.regular.OverlappingGenesPage;
import com.lorrivik.ui.experimentDesign.regular.SampleAnnotationPage;
import com.lorrivik.ui.experimentDesign.regular.ratio.RatioDataPage;
import com.lorrivik.ui.experimentDesign.regular.ratio.RatioDataParametersPage;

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
import javax.swing.WindowConstants;

public class MergedExperimentWizard extends ExperimentWizard {

    public MergedExperimentWizard(Application application,  Experiment experiment, boolean duplicate) {
        // The model must exist before the page list is built, because every page constructor
        // receives it; the pages that cast it to MergedExperimentDesignModel depend on this
        // concrete type.
        model = new MergedExperimentDesignModel(this, application, experiment, duplicate);

        WizardStyle.setStyle(0);

        final Frame frame = application.getFrame();
        wizard = new WizardDialog(frame, "MultiRLFMerge Experiment Wizard") {
            @Override
            public JComponent createBannerPanel() {
                // The default banner is reused and only restyled, so the JIDE title and
                // description handling stays in place.
                BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
        // Closing the window does nothing by itself, so the close button goes through the same
        // confirmWizardClosing prompt as Cancel.
        wizard.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        wizard.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirmWizardClosing();
            }
        });

        // The order of appends sets both the steps pane and the Next navigation, since
        // getIndexNextPage works on positions in this list.
        pageList = new PageList();
        pageList.append(new ExperimentPropertiesPage(model));
        pageList.append(new ExperimentsSelectionPage((MergedExperimentDesignModel) model));
        pageList.append(new OverlappingGenesPage(model));
        pageList.append(new MergeExperimentsPage((MergedExperimentDesignModel) model));
        pageList.append(new SelectColumnsToShowPage((MergedExperimentDesignModel) model));
        pageList.append(new SampleAnnotationPage(model));
        pageList.append(new RatioDataParametersPage(model));
        pageList.append(new RatioDataPage(model));

        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);

        wizard.setDefaultGraphic(imageIcon.getImage());
        // The left panel is exactly as wide as the sidebar image, so the graphic fills it without
        // scaling.
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());
        wizard.setPageList(pageList);
        wizard.setStepsPaneNavigable(true);
        wizard.setSize(DialogUtil.getLargeDialogSize());
        wizard.setResizable(true);
        wizard.setLocationRelativeTo(frame);

        AbstractAction finishAction = new AbstractAction("Finish") {
            public void actionPerformed(ActionEvent e) {
                ExperimentDesignPage currentPage = getCurrentPage();
                // An invalid page stops Finish here; the page's own isPageValid is responsible for
                // telling the user why.
                if (currentPage.isPageValid(model)) {
                    Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
                    // closeCurrentPage must succeed before export, so the page's closing logic
                    // (for example, storing column selections into the experiment) runs before
                    // saveData reads the experiment.
                    if (wizard.closeCurrentPage(finishButton)) {
                        ActionUtil.safeExecute(getDialog(), "Experiment Build", () -> doExport());
                    }
                }
            }
        };
        wizard.setFinishAction(finishAction);
        // Finish starts disabled; individual pages enable or disable it through button events as
        // the user moves between them.
        finishAction.setEnabled(false);

        AbstractAction cancelAction = new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                confirmWizardClosing();
            }
        };
        wizard.setCancelAction(cancelAction);

        AbstractAction nextAction = new AbstractAction("Next") {
            public void actionPerformed(ActionEvent evt) {
                ExperimentDesignPage page = getCurrentPage();
                if (page.isPageValid(model)) {
                    // The target page is found by index rather than by title, so the step order
                    // matches the pageList append order.
                    AbstractDialogPage nextPage = pageList.getPage(getIndexNextPage(page));
                    wizard.setCurrentPage(nextPage.getTitle());
                }
            }
        };
        wizard.setNextAction(nextAction);
    }

    @Override
    protected int getIndexNextPage(ExperimentDesignPage page) {
        // Example: for the OverlappingGenesPage at index 2, pageNo becomes 3 and the
        // MergeExperimentsPage is shown next.
        int pageNo = pageList.getIndexOf(page);
        return ++pageNo;
    }

    @Override
    protected void doExport() {
        final DialogProgressMonitor monitor = new DialogProgressMonitor(
                AppIconTheme.loadIcon(Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE));
        // The worker lambda cannot assign a local variable, so any exception it hits is stored in
        // this list and read after the progress dialog returns.
        final List<Exception> exceptionHolder = new ArrayList<>();
        
        final Experiment experiment = model.getExperiment();
        // The experiments chosen in the wizard are copied onto the experiment here, before saving,
        // so saveData stores them.
        experiment.setMergedExperiments(((MergedExperimentDesignModel) model).getExperiments());

        // Only an experiment that is already persisted can have analyses; if the user declines the
        // deletion prompt, the method returns before saving and without disposing the wizard, so
        // the user can keep editing.
        if (experiment.isPersisted()) {
            AnalysisDataService analysisDataService = model.getApplication().getServiceFactory().createAnalysisDataService();
            List<Analysis> analyzes = analysisDataService.findAnalyzesByExperiment(experiment);
            if (analyzes != null && analyzes.size() > 0) {
                String[] nameAnalyzes = new String[analyzes.size()];
                for (int i = 0; i < analyzes.size(); i++) {
                    nameAnalyzes[i] = analyzes.get(i).getName();
                }
                boolean result = DialogUtil.showConfirmation(getDialog(), "Edit Experiment", "Analyses will be deleted. Continue?",
                        nameAnalyzes, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
                if (!result) {
                    return;
                }
            }
        }
        
        Executors.newSingleThreadExecutor().execute(() -> {
            try {
                // The worker polls every 100 ms until the monitor reports it can start, so saving
                // does not begin before the progress dialog is ready.
                while (!monitor.isCanStart()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                model.saveData(monitor);
                // The monitor dialog is hidden on success and on failure alike; this is what lets
                // the showProgress call below return.
                monitor.getDialog().setVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
                exceptionHolder.add(e);
                monitor.getDialog().setVisible(false);
            }
        });
        
        DialogUtil.showProgress(getDialog(), "Building Experiment", monitor);

        // Cancellation and failure are checked separately, so both a warning and an error can
        // appear; only the first stored exception is shown.
        if (monitor.isCancelled()) {
            DialogUtil.showWarning(getDialog(), "Experiment Build Cancelled",
                    "Experiment build is aborted by user." , AppIconTheme.loadIcon(Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE));

        }
        if (!exceptionHolder.isEmpty()) {
            DialogUtil.showError(getDialog(), "Experiment Build Failed",
                    "Experiment build is unexpectedly failed." , exceptionHolder.get(0));
        }
        if (!monitor.isCancelled()) {
            // result is set only when the user did not cancel; the wizard is disposed whatever the
            // outcome.
            result = true;
        }
        wizard.dispose();
    }
}
