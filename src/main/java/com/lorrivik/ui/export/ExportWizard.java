/*
 * Builds and runs a two-step export wizard, type selection then parameters, whose pages share one
 * ExportWizardModel. Closing the window and pressing Cancel both go through a confirmation prompt.
 * Next and Finish first check the current page's isPageValid and let the dialog close that page;
 * then they either move on or call doExport. execute first checks that the selected experiment
 * still has data after filtering. If it does, execute shows the dialog and returns the result flag
 * once setVisible returns.
 */
package com.lorrivik.ui.export;

import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.tableModel.TableModelUtil;
import com.lorrivik.ui.export.dialog.ChangeExportLocaleDialog;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class ExportWizard<E extends Entity> implements Texts {

    private final WizardDialog wizard;
    private final ExportWizardModel model;
    /**
     * Becomes true only when model.export returns inside the safeExecute block; cancelling leaves
     * it false.
     */
    private boolean result = false;

    /**
     * The JFrame and JDialog constructors differ only in the owner passed to the dialog; the model
     * is handed this wizard as well as the export inputs.
     */
    public ExportWizard(
            JFrame parent,
            Application application,
            ExpressionDataKind dataKind,
            E[] data,
            int[] selectedRows,
            ScaleDataType scaleType,
            int tupleDataIndex
    ) {
        wizard = createWizardDialog(parent);
        model = new ExportWizardModel<>(application, this, dataKind, data, selectedRows, scaleType, tupleDataIndex);

        init();
    }

    public ExportWizard(
            JDialog parent,
            Application application,
            ExpressionDataKind dataKind,
            E[] data,
            int[] selectedRows,
            ScaleDataType scaleType,
            int tupleDataIndex
    ) {
        wizard = createWizardDialog(parent);
        model = new ExportWizardModel<>(application, this, dataKind, data, selectedRows, scaleType, tupleDataIndex);

        init();
    }

    /**
     * Both dialog builders subclass WizardDialog only to apply the application's banner styling to
     * the banner panel.
     */
    private static WizardDialog createWizardDialog(JFrame parent) {
        return new WizardDialog(parent, "Export Wizard") {
            @Override
            public JComponent createBannerPanel() {
                final BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
    }

    private static WizardDialog createWizardDialog(JDialog parent) {
        return new WizardDialog(parent, "Export Wizard") {
            @Override
            public JComponent createBannerPanel() {
                final BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
    }

    private void init() {
        // When no chosenDelimiter property is stored, the export locale dialog is shown before the
        // wizard is assembled.
        if(PropertiesUtil.getProperty("chosenDelimiter") == null){
            exportLocaleConfig();
        }
        // Disabling the default close makes the window close button go through
        // confirmWizardClosing instead of closing at once.
        wizard.setDefaultCloseOperation(WizardDialog.DO_NOTHING_ON_CLOSE);
        wizard.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirmWizardClosing();
            }
        });

        final PageList pageList = new PageList();
        pageList.append(new SelectExportTypePage(model));
        pageList.append(new ExportParametersPage(model));

        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
        wizard.setDefaultGraphic(imageIcon.getImage());
        // The left panel is as wide as the sidebar image, so the graphic fits without extra space.
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());

        wizard.setPageList(pageList);
        wizard.setStepsPaneNavigable(true);
        // The width is 820 on Windows and 950 elsewhere; the height is 550 on every system.
        wizard.setSize(SystemInfo.isWindowsOS() ? 820 : 950, 550);
        wizard.setResizable(true);

        wizard.setLocationRelativeTo(wizard.getParent());

        // An invalid page, or a page that refuses to close, keeps the wizard open without
        // exporting.
        final AbstractAction finishAction = new AbstractAction("Finish") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final ExportWizardPage currentPage = getCurrentPage();

                if (!currentPage.isPageValid(model))
                    return;

                final Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
                if (wizard.closeCurrentPage(finishButton)) {
                    doExport(e);
                }
            }
        };
        wizard.setFinishAction(finishAction);
        // Finish starts disabled; pages turn it on through button events, as the parameters page
        // does in setupWizardButtons.
        finishAction.setEnabled(false);

        final AbstractAction cancelAction = new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                confirmWizardClosing();
            }
        };
        wizard.setCancelAction(cancelAction);

        // Finds the next page by its position in pageList and switches to it by title, e.g. from
        // index 0 to index 1. Next is disabled on the parameters page, so index + 1 stays inside
        // the two-page list.
        final AbstractAction nextAction = new AbstractAction("Next") {
            @Override
            public void actionPerformed(ActionEvent e) {
                final ExportWizardPage currentPage = getCurrentPage();
                if (!currentPage.isPageValid(ExportWizard.this.model))
                    return;

                final Component nextButton = wizard.getButtonPanel().getButtonByName("NEXT");
                if (wizard.closeCurrentPage(nextButton)) {
                    final int index = pageList.getIndexOf(currentPage);
                    final AbstractDialogPage nextPage = pageList.getPage(index + 1);
                    wizard.setCurrentPage(nextPage.getTitle());
                }
            }
        };
        wizard.setNextAction(nextAction);
    }

    /**
     * The dialog is disposed after the export attempt whether or not it succeeded.
     */
    private void doExport(final ActionEvent e) {
        ActionUtil.safeExecute(this.wizard, "Export", () -> {
                model.export(e);
                result = true;
        });

        wizard.dispose();

    }

    /**
     * Declining the prompt leaves the wizard open with its current state.
     */
    private void confirmWizardClosing() {
        final boolean result = DialogUtil.showConfirmation(wizard, "Cancel Export", "Are you sure you want to cancel export?", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
        if (result) {
            wizard.dispose();
        }
    }

    private void exportLocaleConfig(){new ChangeExportLocaleDialog(model.getApplication().getFrame()).showDialog();}

    public WizardDialog getDialog() {
        return wizard;
    }

    /**
     * With an experiment selected, its data cube is fetched with an empty list and filtered for
     * this data kind. An empty result shows a warning, disposes the dialog unseen and returns
     * false. Without a selected experiment, the check is skipped.
     */
    public boolean execute() {
        Optional<Experiment> experimentData = model.getApplication().getSelection().getExperiment();
        ExpressionDataKind dataKind = model.getDataKind();
        if(experimentData.isPresent()) {
            Experiment experiment = experimentData.get();
            DataCube dataCube = ServiceFactory.getInstance().createAnalysisService()
                    .getDataCube(experiment, model.getDataKind().getExperimentType(), new ArrayList<>());
            dataCube = TableModelUtil.filterDataCube(dataCube, experimentData.get(), dataKind);
            if (dataCube.isEmpty()) {
                DialogUtil.showWarning(model.getApplication().getMainView(), "Nothing to Export", "There is nothing to export. All Probes were filtered.");
                wizard.dispose();
                return false;
            }
        }
        wizard.setVisible(true);
        return result;
    }

    /**
     * The cast assumes every page in the list is an ExportWizardPage.
     */
    private ExportWizardPage getCurrentPage() {
        return (ExportWizardPage) wizard.getCurrentPage();
    }
}
