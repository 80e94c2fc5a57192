/*
 * Base for single-page settings dialogs: it fixes the window size and builds a banner and an
 * OK/Cancel button row. Subclasses supply the banner description and the action run by the
 * affirmative button, and the banner reuses the title given to the constructor. Cancel only hides
 * and disposes the window; what saving does, including whether it closes the dialog, depends on
 * the subclass action.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * A common base single-page dialog to be extended
 */
public abstract class SettingsDialog extends AbstractDialog {

    public SettingsDialog(Frame parent, Application application, String title) {
        super(parent, application, title);
        // Width 600 with height 450 on Windows or 500 elsewhere; using the same value as the
        // minimum stops the user shrinking the window below it.
        Dimension size = new Dimension(600, SystemInfo.isWindowsOS() ? 450 : 500);
        setSize(size);
        setMinimumSize(size);
        setLocationRelativeTo(parent);
    }

    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel(getTitle(), getDescription(), AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    public ButtonPanel createButtonPanel() {
        final ButtonPanel buttonPanel = new ButtonPanel();
        JButton saveButton = new JButton();
        JButton cancelButton = new JButton();
        buttonPanel.addButton(saveButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        // getSaveAction is called each time the buttons are built, and its action name becomes the
        // button label.
        saveButton.setAction(getSaveAction());
        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
        });
        // Enter triggers the subclass save action.
        getRootPane().setDefaultButton(saveButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        return buttonPanel;
    }

    public abstract AbstractAction getSaveAction();

    protected abstract String getDescription();
}
