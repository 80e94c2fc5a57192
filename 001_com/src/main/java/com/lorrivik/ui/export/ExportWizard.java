/*
 * Wraps a JIDE WizardDialog that walks through two pages, export type selection and then export
 * parameters. Both pages share one ExportWizardModel built from the caller's data, selected rows,
 * scale type and tuple index. The constructors build the dialog and the model, then init wires the
 * window close, Cancel, Next and Finish actions. Next and Finish first ask the current page to
 * validate against the model and then let the dialog close that page. Cancel and the window close
 * button both ask for confirmation before disposing. execute shows the dialog and returns the
 * result flag.
 */
package com.lorrivik.ui.export;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.expressionData.ScaleDataType;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Implements Export dialog, using JIDE WizardDialog.
 */
public class ExportWizard<E extends Entity> implements Texts {
    private final WizardDialog wizard;
    private final ExportWizardModel model;
    /**
     * Becomes true only when model.export returns normally inside doExport. It stays false after a
     * cancel, a failed export or a refused page.
     */
    private boolean result = false;

    @SuppressWarnings("ThisEscapedInObjectConstruction")
    public ExportWizard(JFrame parent, Application application, ExpressionDataKind dataKind, E[] data, int[] selectedRows, ScaleDataType scaleType, int tupleDataIndex) {
        // The dialog is created before the model, and the model is handed this wrapper, so init
        // can use both final fields.
        wizard = createWizardDialog(parent);
        model = new ExportWizardModel<>(application, this, dataKind, data, selectedRows, scaleType, tupleDataIndex);
        init();
    }

    @SuppressWarnings("ThisEscapedInObjectConstruction")
    public ExportWizard(JDialog parent, Application application, ExpressionDataKind dataKind, E[] data, int[] selectedRows, ScaleDataType scaleType, int tupleDataIndex) {
        wizard = createWizardDialog(parent);
        model = new ExportWizardModel<>(application, this, dataKind, data, selectedRows, scaleType, tupleDataIndex);
        init();
    }

    private void init() {
        // DO_NOTHING_ON_CLOSE stops the window close button from disposing the dialog directly.
        // The listener below sends it through the same confirmation as Cancel.
        wizard.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        wizard.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                confirmWizardClosing();
            }
        });

        // Next advances by position in this list (index + 1), so the append order is the page
        // order.
        PageList pageList = new PageList();
        pageList.append(new SelectExportTypePage(model));
        pageList.append(new ExportParametersPage(model));

        ImageIcon imageIcon = AppIconTheme.loadIcon(Icons.WIZARD_SIDEBAR);
        wizard.setDefaultGraphic(imageIcon.getImage());
        // The left panel is as wide as the sidebar image, so the graphic fits without being
        // cropped or padded.
        wizard.setLeftPanelWidth(imageIcon.getIconWidth());

        wizard.setPageList(pageList);
        wizard.setStepsPaneNavigable(true);
        // The dialog is 770 wide on Windows and 900 elsewhere, with a height of 550.
        wizard.setSize(SystemInfo.isWindowsOS() ? 770 : 900, 550);
        wizard.setResizable(true);
        wizard.setLocationRelativeTo(wizard.getParent());

        AbstractAction finishAction = new AbstractAction("Finish") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                ExportWizardPage currentPage = getCurrentPage();
                // A page that fails validation leaves the wizard open on that page. Even a valid
                // page may be kept open if closeCurrentPage refuses, in which case no export
                // happens.
                if (currentPage.isPageValid(model)) {
                    Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
                    if (wizard.closeCurrentPage(finishButton)) {
                        doExport(e);
                    }
                }
            }
        };
        wizard.setFinishAction(finishAction);
        // Finish starts disabled, and nothing in this class enables it again.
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
                ExportWizardPage currentPage = getCurrentPage();
                if (currentPage.isPageValid(model)) {
                    Component nextButton = wizard.getButtonPanel().getButtonByName("NEXT");
                    if (wizard.closeCurrentPage(nextButton)) {
                        int index = pageList.getIndexOf(currentPage);
                        // The target page's title is what setCurrentPage uses to switch pages.
                        AbstractDialogPage nextPage = pageList.getPage(index + 1);
                        wizard.setCurrentPage(nextPage.getTitle());
                    }
                }
            }
        };
        wizard.setNextAction(nextAction);
    }

    private void doExport(ActionEvent e) {
        // safeExecute runs the export under the "Export" label. result is set only after
        // model.export returns, and the dialog is disposed whether or not the export succeeded.
        ActionUtil.safeExecute(wizard, "Export", new Runnable() {
            @Override
            public void run() {
                model.export(e);
                result = true;
            }
        });
        wizard.dispose();
    }


    private void confirmWizardClosing() {
        // This local holds the user's answer to the cancel prompt and hides the export result
        // field.
        boolean result = DialogUtil.showConfirmation(wizard, "Cancel Export", "Are you sure you want to cancel export?", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
        if (result) {
            wizard.dispose();
        }
    }

    public WizardDialog getDialog() {
        return wizard;
    }

    public boolean execute() {
        wizard.setVisible(true);
        return result;
    }

    private ExportWizardPage getCurrentPage() {
        return (ExportWizardPage) wizard.getCurrentPage();
    }

    /**
     * The two factory overloads differ only in the parent type. Each replaces the default banner
     * panel with one styled by AbstractDialog.setupBannerPanel.
     */
    private static WizardDialog createWizardDialog(JFrame parent) {
        return new WizardDialog(parent, "Export Wizard") {
            @Override
            public JComponent createBannerPanel() {
                BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
    }

    private static WizardDialog createWizardDialog(JDialog parent) {
        return new WizardDialog(parent, "Export Wizard") {
            @Override
            public JComponent createBannerPanel() {
                BannerPanel bannerPanel = (BannerPanel) super.createBannerPanel();
                AbstractDialog.setupBannerPanel(bannerPanel);
                return bannerPanel;
            }
        };
    }


}
