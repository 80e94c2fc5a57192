/*
 * A form for a study's name, group, research area and description, laid out as label and field
 * rows in a GridBagLayout. setStudy copies a study into the fields, and applyNewValues writes the
 * field text back into that same study. Every edit of the name field runs validation and passes
 * the result to each registered StateListener. A name is valid when it is not blank and no stored
 * study other than the one being edited already has it; that check goes through the experiment
 * data service.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Study properties editor component
 * 
 */
public class StudyPropertiesEditor extends AbstractPropertiesPanel implements Texts, UIConstants {
    /**
     * Listeners will be notified when the study name validity state is changed
     * 
     */
    public interface StateListener {
        /**
         * @param valid - the new study name state
         */
        void stateChanged(boolean valid);
    }

    /**
     * Called in registration order after every name edit and every setStudy.
     */
    private final List<StateListener> listeners = new ArrayList<>();
    private final JTextField fieldName;
    private final JTextField fieldGroup;
    private final JTextField fieldResearchArea;
    private final JTextArea fieldDescription;
    private final ExperimentDataService experimentDataService;
    /**
     * Study being edited; it is null after setStudy(null).
     */
    private Study study;

    /**
     * Creates component
     * 
     * @param application
     */
    public StudyPropertiesEditor(Application application) {
        experimentDataService = application.getServiceFactory().createExperimentDataService();

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Only starting values; each row below sets its own insets, weights and grid width.
        c.insets = new Insets(0, 0, 20, 0);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        Insets labelInsets = new Insets(5, 20, 5, 5);
        Insets controlInsets = new Insets(5, 5, 5, 20);

        // Name
        c.insets = labelInsets;
        c.anchor = GridBagConstraints.WEST;
        // Labels get no horizontal weight, so all extra width goes to the fields.
        c.weightx = 0.0;
        // RELATIVE puts the label in the next-to-last cell and REMAINDER ends the row with the
        // control, so each label and field pair forms one row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Name:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldName = createTextField();
        add(fieldName, c);

        // Group
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Group:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldGroup = createTextField();
        add(fieldGroup, c);

        // Research Area
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Research Area:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldResearchArea = createTextField();
        add(fieldResearchArea, c);

        // Description
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        // NORTHWEST keeps this label at the top of the tall description area, where the earlier
        // rows use WEST.
        c.anchor = GridBagConstraints.NORTHWEST;
        add(createLabel("Description:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        // Only the last row gets vertical weight and BOTH fill, so the description area takes all
        // leftover height; the earlier rows were added before these values were set and are
        // unaffected.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldDescription = createTextArea();
        add(createScrollPane(fieldDescription), c);

        // All three document events lead to validation, so each keystroke in the name field
        // repeats the service lookup.
        fieldName.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                setupControlsState();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                setupControlsState();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                setupControlsState();
            }
        });
    }

    /**
     * Validates the study name and tells listeners its current state
     */
    private void setupControlsState() {
        // Validation also marks the name field as valid or invalid before listeners see the
        // result.
        boolean valid = isStudyNameValid();
        for (StateListener listener : listeners) {
            listener.stateChanged(valid);
        }
    }

    /**
     * Applies values from the editor controls
     */
    public void applyNewValues() {
        // Needs a non-null study set by setStudy; the texts are written into that study object.
        study.setStudyName(fieldName.getText());
        study.setGroup(fieldGroup.getText());
        study.setResearchArea(fieldResearchArea.getText());
        study.setDescription(fieldDescription.getText());
    }

    /**
     * Sets properties to show
     * 
     * @param study to set
     */
    public void setStudy(Study study) {
        this.study = study;
        // A null study blanks all four fields.
        boolean notNull = study != null;
        fieldName.setText(notNull ? study.getStudyName() : "");
        fieldGroup.setText(notNull ? study.getGroup() : "");
        fieldResearchArea.setText(notNull ? study.getResearchArea() : "");
        fieldDescription.setText(notNull ? study.getDescription() : "");
        // Setting the name text already fires document events, so listeners may hear more than one
        // state for a single call.
        setupControlsState();
    }

    /**
     * @return true if the study name is valid
     */
    public boolean isStudyNameValid() {
        String name = fieldName.getText();
        // A name of only spaces, such as "   ", fails here with "Empty Study Name".
        boolean valid = name != null && name.trim().length() > 0;
        String error = "Empty Study Name";
        if (valid) {
            // The lookup uses the untrimmed text, and a found study only counts as a duplicate
            // when it is not the one being edited, so a study keeps a valid state under its own
            // name.
            Study studyByName = experimentDataService.findStudyByName(name);
            valid = studyByName == null || study.equals(studyByName);
            // This message is shown only when the lookup makes the name invalid.
            error = "Duplicate Study Name";
        }
        setupFieldValidState(fieldName, valid, error);
        return valid;
    }

    /**
     * @param listener to add
     */
    public void addStateListener(StateListener listener) {
        listeners.add(listener);
    }
}
