/*
 * Dialog that shows the QC options page for a set of lanes and records whether the user chose Run
 * QC or Cancel. createContentPanel builds the page and fills it from the lanes'
 * codeset-name-to-file map. getQCParameters reads the page back afterwards.
 */
package com.lorrivik.ui.qc;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.util.FilePreviewObjectUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.AbstractDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class RerunQcDialog extends AbstractDialog {

    /**
     * Kept from construction until createContentPanel uses it to fill the page.
     */
    private Lane[] lanes;
    private QcOptionsPage parametersPage;

    public RerunQcDialog(Frame parent, Application application, Lane[] lanes) {
        super(parent, application, "Run QC");
        this.lanes = lanes;
    }

    @Override
    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel("QC Parameters",
                "Select appropriate lane type in navigation bar at the left and set QC values.",
                AppIconTheme.loadIcon(Icons.DIALOG_RUN_QC_BANNER_ICON));
        setupBannerPanel(bannerPanel);

        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        // false is the imported flag handed to the page.
        parametersPage = new QcOptionsPage(false);
        parametersPage.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        parametersPage.setupState(FilePreviewObjectUtil.getCodesetNameToFileMap(lanes));
        return parametersPage;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();
        // These set component names only; the visible labels come from the actions assigned below,
        // which replace the button text.
        okButton.setName("OK");
        cancelButton.setName("CANCEL");
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        okButton.setAction(new AbstractAction("Run QC") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The result is recorded before hiding and disposing, so it is already set when
                // the dialog closes.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        setInitFocusedComponent(okButton);
        // Binds the cancel button's action as the dialog's default cancel action, so it records
        // RESULT_CANCELLED like the button does.
        setDefaultCancelAction(cancelButton.getAction());
        // Lets Enter in the dialog trigger Run QC.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    /**
     * Needs createContentPanel to have run first, because parametersPage is null until then.
     */
    public Map<String, List<QCDetails>> getQCParameters() {
        return this.parametersPage.getParameters();
    }
}
