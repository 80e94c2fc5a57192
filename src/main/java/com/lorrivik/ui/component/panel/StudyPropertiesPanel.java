/*
 * Wraps a StudyPropertiesEditor under a title, with a Save button bound to the application's
 * save-study action. Selecting a Study in the experiment tree loads it into the editor, and any
 * other selection loads null. The editor's name validity turns the action on and off. Clicking
 * Save disables the action and copies the field values into the study.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.swing.TitledSeparator;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Study;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

/**
 * Panel that shows properties of the selected study and allows to edit them
 * 
 */
public class StudyPropertiesPanel extends AbstractPropertiesPanel implements Texts, UIConstants {

    public StudyPropertiesPanel(Application application) {
        // Puts the standard view border outside a 40-pixel padding on every side.
        setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(40, 40, 40, 40)));
        setLayout(new BorderLayout());

        // Header
        TitledSeparator title = new TitledSeparator(createLabel("Study Properties"), TitledSeparator.TYPE_PARTIAL_ETCHED, SwingConstants.LEFT, SwingConstants.CENTER);
        add(title, BorderLayout.NORTH);

        // Properties editor
        final StudyPropertiesEditor propertiesEditor = new StudyPropertiesEditor(application);
        propertiesEditor.setBorder(BorderFactory.createEmptyBorder(20, 25, 5, 35));
        add(propertiesEditor, BorderLayout.CENTER);

        // Bottom toolbar
        final JButton buttonSave = createButton("Save");
        final JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 55));
        buttonPanel.add(buttonSave, BorderLayout.EAST);
        add(buttonPanel, BorderLayout.SOUTH);

        Action saveAction = application.getActionMap().get("actions.saveStudy");
        // The button runs both the shared action and the listener below on each click.
        buttonSave.setAction(saveAction);
        buttonSave.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The action is shared, so every control bound to it is disabled too; it is
                // enabled again when the editor next reports a valid name.
                buttonSave.getAction().setEnabled(false);
                propertiesEditor.applyNewValues();
            }
        });

        // Set study on tree selection
        AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection()
                .getExperimentTreeSelection();
        experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(final Entity newSelection) {
                // Non-Study selections, and null, give the editor no study, which blanks its
                // fields.
                Study study = newSelection instanceof Study ? (Study) newSelection : null;
                propertiesEditor.setStudy(study);
            }
        });

        propertiesEditor.addStateListener(new StudyPropertiesEditor.StateListener() {
            @Override
            public void stateChanged(final boolean isValid) {
                // Keeps the save action enabled exactly while the study name passes validation.
                buttonSave.getAction().setEnabled(isValid);
            }
        });
    }
}
