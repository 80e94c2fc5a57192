/*
 * A titled panel that wraps an ExperimentPropertiesEditor and adds a Save button. Selecting an
 * Experiment in the experiment tree loads it into the editor. The editor's name-validity reports
 * enable or disable Save. Saving writes the fields into the experiment, stores it, and schedules a
 * reload of the application data model.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.swing.TitledSeparator;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

public class ExperimentPropertiesPanel extends AbstractPropertiesPanel implements Texts, UIConstants
{
    public ExperimentPropertiesPanel(Application application)
    {
        // This adds 40 px of inner padding inside the standard view border.
        setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(40, 40, 40, 40)));

        setLayout(new BorderLayout());

        TitledSeparator title = new TitledSeparator(createLabel("Experiment Properties"),
                TitledSeparator.TYPE_PARTIAL_ETCHED, SwingConstants.LEFT, SwingConstants.CENTER);
        add(title, BorderLayout.NORTH);

        //
        // Properties editor panel
        //
        final ExperimentPropertiesEditor propertiesEditor = new ExperimentPropertiesEditor(application);
        propertiesEditor.setBorder(BorderFactory.createEmptyBorder(20, 25, 5, 35));
        add(propertiesEditor, BorderLayout.CENTER);


        JButton buttonSave = createButton("Save");
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
        buttonPanel.add(buttonSave, BorderLayout.EAST);
        add(buttonPanel, BorderLayout.SOUTH);

        //
        // Save action
        //
        buttonSave.addActionListener(e -> {
            // Save is disabled first, so a second click cannot save again. It stays disabled until
            // the editor next reports validity, on a name edit or a new selection.
            buttonSave.setEnabled(false);
            propertiesEditor.applyNewExperimentValues();
            propertiesEditor.updateExperiment();
            // The reload is scheduled only after the update call, so the reloaded data includes
            // the saved values.
            application.getDataModel().scheduleReload();
        });


        //
        // Change the experiment when an experiment is selected in the tree
        //
        final AppSingleSelectionModel<Entity> experimentTreeSelection =
                application.getSelection().getExperimentTreeSelection();

        experimentTreeSelection.addSelectionListener(newSelection -> {

            // Selections other than an Experiment leave the editor on the last experiment it was
            // given.
            if (newSelection instanceof Experiment) {
                Experiment experiment = (Experiment) newSelection;

                propertiesEditor.setExperiment(experiment);
            }
        });

        //
        // Button activation when name of the experiment is valid
        //
        propertiesEditor.addStateListener(buttonSave::setEnabled);
    }
}
