/*
 * Builds the analysis wizard dialog with six pages in a fixed order and runs it. The shared model
 * is created from the experiment, data kind and selected IDs; if it has no initial data the dialog
 * is left unconfigured and execute only warns. Custom Next and Finish actions validate the current
 * page, close it, and then either jump to the page chosen by getNextIndex or save and run the
 * analysis. Cluster analysis runs on a background thread behind a progress dialog; other types run
 * inline.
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
import javax.swing.WindowConstants;

import org.joda.primitives.list.impl.ArrayLongList;

public class AnalysisWizard implements Texts {
    /**
     * These indices must match the append order in populatePagesList; index 1 is the filtering
     * page.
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
     * Set true only by FinishAction after a successful run; execute returns it.
     */
    protected boolean result = false;

    public AnalysisWizard(final JFrame parent, Application application, final Experiment experiment,
                          final ExperimentDataKind dataKind, ArrayLongList selectedIDs, String title) {
        this.wizard = createWizardDialog(parent, title);

        model = new AnalysisWizardModel(application, this, experiment, dataKind, selectedIDs);

        // Without initial data the dialog gets no pages or actions, and execute disposes it after
        // a warning.
        if (model.getInitialData() != null) {
            init();
        }
    }

    private void init() {

        // The window close button does nothing by itself; windowClosing routes it to the same
        // confirmation as Cancel.
        wizard.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        wizard.addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) {
                confirmWizardClosing();
            }
        });

        populatePagesList(pageList);

        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
        wizard.setDefaultGraphic(imageIcon.getImage());
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());
        wizard.setPageList(pageList);
        wizard.setStepsPaneNavigable(true);
        wizard.setSize(1200, 740);
        wizard.setResizable(true);
        wizard.setLocationRelativeTo(wizard.getParent());

        final AbstractAction finishAction = getFinishAction();
        wizard.setFinishAction(finishAction);
        // Finish starts disabled; pages enable it through their button events.
        finishAction.setEnabled(false);

        wizard.setCancelAction(new AbstractAction("Cancel") {
            @Override public void actionPerformed(ActionEvent e) {
                confirmWizardClosing();
            }
        });

        AbstractAction nextAction = new AbstractAction("Next") {
            @Override public void actionPerformed(ActionEvent e) {
                AnalysisWizardPage currentPage = getCurrentPage();
                // The page is left only if it validates and closeCurrentPage accepts; the next
                // page is then found by index from getNextIndex and opened by its title.
                if (currentPage.isPageValid(model)) {
                    Component nextButton = wizard.getButtonPanel().getButtonByName("NEXT");
                    if (wizard.closeCurrentPage(nextButton)) {
                        int index = pageList.getIndexOf(currentPage);
                        AbstractDialogPage nextPage = pageList.getPage(getNextIndex(index));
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
     * From the properties page (0), the result is 2 when the skip flag is false and 1 when true.
     * From the features page (3), cluster analysis goes to 4 and scatter plot to 5; any other type
     * falls through to index + 1. Every other index also returns index + 1.
     */
    protected int getNextIndex(int index) {
        if (index == INDEX_PROPERTIES_PAGE && !model.isSkippFilteringPage()) {
            return INDEX_SELECTION_SAMPLE_PAGE;
        } else if (index == INDEX_SELECTION_FEATURES_PAGE) {// last page in the filtering pages sequence
            if (model.getAnalysis().getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
                return INDEX_CLUSTER_PARAMETERS_PAGE;
            } else if (model.getAnalysis().getAnalysisType() == AnalysisType.SCATTER_PLOT) {
                return INDEX_SCATTER_PARAMETERS_PAGE;
            }
        }
        return index + 1;
    }

    /**
     * The local result only holds the confirmation answer; the wizard is disposed only when the
     * user confirms.
     */
    protected void confirmWizardClosing() {
        boolean result = DialogUtil.showConfirmation(wizard, "Close Analysis Wizard",
                "Are you sure you want to cancel analysis wizard?", getWarningIcon());
        if (result) {
            wizard.dispose();
        }
    }

    public WizardDialog getDialog() {
        return wizard;
    }

    /**
     * Returns result as it stands when setVisible returns.
     */
    public boolean execute() {
        if (model.getInitialData() == null) {
            DialogUtil.showWarning(model.getApplication().getMainView(), "Nothing to analyze",
                    "There is nothing to analyze. All Probes were filtered.");
            wizard.dispose();
            return false;
        } else {
            wizard.setVisible(true);
            return result;
        }
    }

    protected AnalysisWizardPage getCurrentPage() {
        return (AnalysisWizardPage) wizard.getCurrentPage();
    }

    private static WizardDialog createWizardDialog(JFrame parent, String title) {
        return new WizardDialog(parent, title) {
            // Overridden so the banner gets the application's shared banner setup.
            @Override public JComponent createBannerPanel() {
                BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
    }

    protected class FinishAction extends AbstractAction {
        public FinishAction() {
            super("Finish");
        }

        @Override public void actionPerformed(ActionEvent e) {
            AnalysisWizardPage currentPage = getCurrentPage();
            if (currentPage.isPageValid(model)) {
                Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
                if (wizard.closeCurrentPage(finishButton)) {
                    DialogProgressMonitor monitor = null;
                    // Only cluster analysis gets a progress monitor; for other types monitor stays
                    // null and no progress dialog is shown.
                    if (model.getAnalysis().getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
                        monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
                    }
                    // Collects failures from either path; only the first is reported.
                    final List<Exception> clusterException = new ArrayList<>();
                    if (model.getAnalysis().getAnalysisType() == AnalysisType.CLUSTER_ANALYSIS) {
                        final DialogProgressMonitor monitor1 = monitor;
                        Executors.newSingleThreadExecutor().execute(new Runnable() {
                            @Override public void run() {
                                try {
                                    if (monitor1 != null) {
                                        // Polls every 100 ms until the monitor allows the run to
                                        // begin.
                                        while (!monitor1.isCanStart()) {
                                            try {
                                                Thread.sleep(100);
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }
                                        }
                                    }
                                    // Saves before running, then disposes the wizard and hides the
                                    // progress dialog only after the analysis finishes; on failure
                                    // the progress dialog is hidden but the wizard stays open.
                                    model.save(true);

                                    model.executeAnalysis(monitor1);

                                    wizard.dispose();
                                    result = true;
                                    if (monitor1 != null) {
                                        monitor1.getDialog().setVisible(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    clusterException.add(e);
                                    if (monitor1 != null) {
                                        monitor1.getDialog().setVisible(false);
                                    }
                                }
                            }
                        });
                    } else {
                        // The inline path disposes the wizard before running the analysis, so
                        // result is set only if executeAnalysis returns normally.
                        try {
                            model.save(true);
                            wizard.dispose();
                            model.executeAnalysis(monitor);
                            result = true;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            clusterException.add(e1);
                        }
                    }
                    // The progress dialog is shown on the calling thread while the background task
                    // runs; the cancellation and error checks below run after it returns.
                    if (monitor != null) {
                        DialogUtil.showProgress(wizard, "Clustering", monitor);
                    }
                    if (monitor != null && monitor.isCancelled()) {
                        DialogUtil.showWarning(wizard, "Analysis Cancelled", "Analysis procedure is aborted by user.", AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
                    }
                    if (!clusterException.isEmpty()) {
                        DialogUtil.showError(wizard, "Analysis Failed", "Analysis procedure is unexpectedly failed.", clusterException.get(0));
                    }
                }
            }
        }
    }

    /**
     * Used by the pages to show warnings over this dialog with the wizard's icon.
     */
    public void showWarning(String title, String message) {
        DialogUtil.showWarning(getDialog(), title, message, getWarningIcon());
    }

    protected ImageIcon getWarningIcon() {
        return AppIconTheme.loadIcon(Icons.ACTION_CREATE_ANALYSIS_LARGE);
    }

    public AbstractDialogPage getFinalPage() {
        return finalPage;
    }

    public void setFinalPage(AbstractDialogPage finalPage) {
        this.finalPage = finalPage;
    }
}
