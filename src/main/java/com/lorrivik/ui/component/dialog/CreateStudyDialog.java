/*
 * Dialog that edits a given Study through a StudyPropertiesEditor and offers Save and Cancel. The
 * editor's state listener enables Save only while the editor reports valid content. Save applies
 * the edited values, records an affirmed result, then hides and disposes the dialog. Cancel only
 * hides and disposes it, without setting a result.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.panel.StudyPropertiesEditor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;

public class CreateStudyDialog extends AbstractDialog {


    private final StudyPropertiesEditor editor;

    /**
     * Field initializers run before the constructor body, so this action exists when the editor
     * listener is registered; it starts enabled, as actions do by default, until the editor first
     * reports its state.
     */
    private final AbstractAction saveAction = new AbstractAction("Save") {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Edits are applied before the result is set and the window closes, so they are in
            // place by the time a caller sees RESULT_AFFIRMED.
            editor.applyNewValues();
            setDialogResult(RESULT_AFFIRMED);
            setVisible(false);
            dispose();
        }
    };

    public CreateStudyDialog(Frame parent, Application application, Study study) {
        super(parent, application, "New Study");

        editor = new StudyPropertiesEditor(application);
        editor.setBorder(BorderFactory.createEmptyBorder(30, 20, 30, 20));
        editor.setStudy(study);

        editor.addStateListener(new StudyPropertiesEditor.StateListener() {
            @Override
            public void stateChanged(boolean isValid) {
                saveAction.setEnabled(isValid);
            }
        });

        // The same 600 by 450 size is also the minimum, so the dialog can grow but not shrink
        // below it.
        Dimension size = new Dimension(600, 450);
        setSize(size);
        setMinimumSize(size);
        setLocationRelativeTo(parent);
    }

    @Override
    public JComponent createBannerPanel() {

        BannerPanel bannerPanel = new BannerPanel("New Study", "Specify properties for new study.",
                AppIconTheme.loadIcon(Icons.DIALOG_NEW_STUDY_BANNER_ICON));
        setupBannerPanel(bannerPanel);

        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        return editor;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        JButton saveButton = new JButton();
        JButton cancelButton = new JButton();

        buttonPanel.addButton(saveButton, "AFFIRMATIVE");
        buttonPanel.addButton(cancelButton, "CANCEL");

        saveButton.setAction(saveAction);
        cancelButton.setAction(new AbstractAction("Cancel") {

            @Override
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                CreateStudyDialog.this.dispose();
            }
        });

        // Enter triggers Save through the root pane's default button, which follows saveAction's
        // enabled state.
        getRootPane().setDefaultButton(saveButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        return buttonPanel;
    }

}
