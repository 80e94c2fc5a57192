/*
 * Drives the analysis creation wizard: builds a WizardDialog over six pages that share one
 * AnalysisWizardModel and installs its own Next, Cancel and Finish actions. Next asks the current
 * page to validate, lets the dialog close it, then jumps to the page chosen by getNextIndex rather
 * than simply the following one. Finish validates and closes the current page, then saves the
 * model and runs the analysis, using a background thread and a progress dialog for cluster
 * analysis. execute shows the dialog and returns the result flag that a successful finish sets.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Component;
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

import org.joda.primitives.list.impl.ArrayLongList;

public class AnalysisWizard implements Texts {

    /**
     * Positions follow the order in which populatePagesList appends pages, so reordering that list
     * requires changing these constants; position 1 is the filtering page.
     */
    public static final int INDEX_PROPERTIES_PAGE = 0;
    public static final int INDEX_SELECTION_SAMPLE_PAGE = 2;
    public static final int INDEX_SELECTION_FEATURES_PAGE = 3;
    public static final int INDEX_CLUSTER_PARAMETERS_PAGE = 4;
    public static final int INDEX_SCATTER_PARAMETERS_PAGE = 5;

    protected final WizardDialog wizard;
    protected final AnalysisWizardModel model;
    protected final PageList pageList = new PageList();

    protected AbstractDialogPage finalPage;
    /**
     * Set to true only after a successful save and analysis run in FinishAction.
     */
    protected boolean result = false;

    public AnalysisWizard(JFrame parent, Application application,
                          Experiment experiment, ExperimentDataKind dataKind,
                          ArrayLongList selectedIDs, String analysisTitle) {

        wizard = createWizardDialog(parent, analysisTitle);

        // The model receives this wizard, so pages can reach showWarning through it.
        model = new AnalysisWizardModel(application, this, experiment, dataKind, selectedIDs);
        init();
    }

    private void init() {
        // Closing the window does nothing by itself, so both the title-bar close and Cancel go
        // through confirmWizardClosing.
        wizard.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        wizard.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                confirmWizardClosing();
            }
        });


        populatePagesList(pageList);
        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);

        wizard.setDefaultGraphic(imageIcon.getImage());
        // The left panel is as wide as the sidebar image.
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());
        wizard.setPageList(pageList);

        wizard.setStepsPaneNavigable(true);
        wizard.setSize(1200, 740);
        wizard.setResizable(true);

        wizard.setLocationRelativeTo(wizard.getParent());

        AbstractAction finishAction = getFinishAction();
        wizard.setFinishAction(finishAction);
        finishAction.setEnabled(false);
        AbstractAction cancelAction = new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmWizardClosing();
            }
        };
        wizard.setCancelAction(cancelAction);
        AbstractAction nextAction = new AbstractAction("Next") {
            @Override
            public void actionPerformed(ActionEvent e) {
                AnalysisWizardPage currentPage = getCurrentPage();
                // An invalid page stays current, and the page itself shows the warning. The dialog
                // may also refuse to close the page, in which case no page change happens.
                if (currentPage.isPageValid(model)) {
                    Component nextButton = wizard.getButtonPanel().getButtonByName("NEXT");
                    if (wizard.closeCurrentPage(nextButton)) {
                        int index = pageList.getIndexOf(currentPage);
                        AbstractDialogPage nextPage = pageList.getPage(getNextIndex(index));
                        // Pages are switched by title, so titles must be unique within the list.
                        wizard.setCurrentPage(nextPage.getTitle());
                    }
                }
            }
        };

        wizard.setNextAction(nextAction);
    }

    protected FinishAction getFinishAction() {
        return new FinishAction();
    }

    protected void populatePagesList(PageList pageList) {
        pageList.append(new AnalysisPropertiesPage(model));
        pageList.append(new AnalysisFilteringPage(model));
        pageList.append(new SelectedSamplesPage(model));
        pageList.append(new SelectedFeaturesPage(model));
        pageList.append(new ClusterParametersPage(model));
        pageList.append(new ScatterParametersPage(model));
    }

    /**
     * Page 1 is the filtering page. From the properties page it is bypassed when the model's skip
     * flag is false, so index 0 goes to 2; when the flag is true, 0 goes to 1. From the features
     * page at 3, a cluster analysis goes to 4 and a scatter plot to 5. Every other case moves to
     * index plus one.
     */
    protected int getNextIndex(int index) {
        if (index == INDEX_PROPERTIES_PAGE && !model.isSkippFilteringPage()) {
            return INDEX_SELECTION_SAMPLE_PAGE;
        }
        if (index == INDEX_SELECTION_FEATURES_PAGE) {
            if (model.getAnalysis().getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
                return INDEX_CLUSTER_PARAMETERS_PAGE;
            } else if (model.getAnalysis().getAnalysisType() == AnalysisType.SCATTER_PLOT) {
                return INDEX_SCATTER_PARAMETERS_PAGE;
            }
        }
        return index + 1;
    }

    /**
     * Disposes the dialog only if the user confirms; declining leaves the wizard open, and the
     * result field is not changed.
     */
    protected void confirmWizardClosing() {
        boolean result = DialogUtil.showConfirmation(
                wizard, "Close Analysis Wizard",
                "Are you sure you want to cancel analysis wizard?",
                getWarningIcon());
        if (result) {
            wizard.dispose();
        }
    }

    public WizardDialog getDialog() {
        return wizard;
    }

    /**
     * Returns whatever result holds once setVisible returns.
     */
    public boolean execute() {
        wizard.setVisible(true);
        return result;
    }

    protected AnalysisWizardPage getCurrentPage() {
        return (AnalysisWizardPage) wizard.getCurrentPage();
    }

    private static WizardDialog createWizardDialog(JFrame parent, String title) {
        // Subclassed only to apply the application's banner styling to the panel the dialog
        // builds; the cast expects WizardDialog to create a BannerPanel.
        WizardDialog dialog = new WizardDialog(parent, title) {

            @Override
            public JComponent createBannerPanel() {
                BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
        return dialog;
    }


    /**
     * Pages reach this through the model's wizard reference to show validation warnings over the
     * dialog.
     */
    public void showWarning(String title, String message) {
        DialogUtil.showWarning(getDialog(), title, message, getWarningIcon());
    }

    protected ImageIcon getWarningIcon() {
        return AppIconTheme.loadIcon(Icons.ACTION_CREATE_ANALYSIS_LARGE);
    }

    protected class FinishAction extends AbstractAction {

        public FinishAction() {
            super("Finish");
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            AnalysisWizardPage currentPage = getCurrentPage();
            if (currentPage.isPageValid(model)) {
                Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
                if (wizard.closeCurrentPage(finishButton)) {
                    // A progress monitor exists only for cluster analysis; every other type runs
                    // with a null monitor.
                    final DialogProgressMonitor monitor = (model.getAnalysis().getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS)
                            ? new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD)) : null;
                    final List<Exception> clusterException = new ArrayList<Exception>();
                    if (model.getAnalysis().getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
                        // Cluster analysis runs on a new single-thread executor so the calling
                        // thread is free to show the progress dialog below.
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (monitor != null) {
                                        // wait until the progress dialog is ready
                                        while (!monitor.isCanStart()) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    model.save(true);
                                    model.executeAnalysis(monitor);
                                    // On success the wizard is disposed before result is set, and
                                    // the progress dialog is hidden last.
                                    wizard.dispose();
                                    result = true;
                                    if (monitor != null) {
                                        monitor.getDialog().setVisible(false);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    // The exception is added to the list before the progress
                                    // dialog is hidden.
                                    clusterException.add(ex);
                                    if (monitor != null) {
                                        monitor.getDialog().setVisible(false);
                                    }

                                }
                            }
                        });
                    } else {
                        // Non-cluster types run synchronously on the calling thread, and here the
                        // wizard is disposed before the analysis runs.
                        try {
                            model.save(true);
                            wizard.dispose();
                            model.executeAnalysis(monitor);
                            result = true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            clusterException.add(ex);
                        }
                    }

                    if (monitor != null) {
                        // Shows the progress dialog for the running worker; the cancellation and
                        // failure messages are shown after this call.
                        DialogUtil.showProgress(wizard, "Clustering", monitor);
                    }
                    if (monitor != null && monitor.isCancelled()) {
                        DialogUtil.showWarning(wizard, "Analysis Cancelled",
                                "Analysis procedure is aborted by user.", AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));

                    }
                    // Only the first recorded exception is reported.
                    if (!clusterException.isEmpty()) {
                        DialogUtil.showError(wizard, "Analysis Failed",
                                "Analysis procedure is unexpectedly failed.", clusterException.get(0));
                    }

                }
            }

        }
    }

    public AbstractDialogPage getFinalPage() {
        return finalPage;
    }

    public void setFinalPage(AbstractDialogPage finalPage) {
        this.finalPage = finalPage;
    }
}
