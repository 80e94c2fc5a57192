/*
 * A form for editing an experiment's name, study, owner, protocol and description. setExperiment
 * fills the fields and the study list. applyNewExperimentValues copies the fields into the held
 * experiment, and updateExperiment saves it through the ExperimentDataService. So setExperiment
 * must come first, and apply must come before update. Every change to the name text re-runs
 * validation. Validation marks the field and tells every registered StateListener whether the name
 * is acceptable.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.listener.StateListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Experiment properties panel
 */
public class ExperimentPropertiesEditor extends AbstractPropertiesPanel implements Texts
{
    private Application application;
    private ExperimentDataService experimentDataService;
    /**
     * This is the experiment that edits are written to and saved. It is the first entry of the
     * getExperiments list of whatever was passed to setExperiment, and it is null before the first
     * call.
     */
    private Experiment experiment;

    private JTextField fieldName;
    private JComboBox<Study> fieldStudy;
    private JTextField fieldOwner;
    private JTextField fieldProtocol;
    private JTextArea fieldDescription;

    /**
     * Listeners are only ever added. Each one hears every validation result.
     */
    private List<StateListener> listeners = new ArrayList<>();


    public ExperimentPropertiesEditor(Application application)
    {
        this.application = application;
        final ServiceFactory serviceFactory = application.getServiceFactory();
        this.experimentDataService = serviceFactory.createExperimentDataService();

        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        // Labels get a 20 px right gap, while controls get 5 px on every side.
        final Insets labelInsets = new Insets(5, 5, 5, 20);
        final Insets controlInsets = new Insets(5, 5, 5, 5);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = labelInsets;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        // RELATIVE makes the label the next-to-last cell and REMAINDER ends the row, so each
        // label/control pair forms one row. A weightx of 0 against 1 gives all the spare width to
        // the control.
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Name:"), c);

        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldName = createTextField();
        add(fieldName, c);


        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Study:"), c);

        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldStudy = createComboBox();
        // NONE keeps the combo box at its preferred width. The fill is set back to HORIZONTAL for
        // the following rows.
        c.fill = GridBagConstraints.NONE;
        add(fieldStudy, c);

        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(createLabel("Owner:"), c);

        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldOwner = createTextField();
        add(fieldOwner, c);

        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Protocol:"), c);

        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldProtocol = createTextField();
        add(fieldProtocol, c);

        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        // NORTHWEST keeps the Description label level with the top of the tall text area.
        c.anchor = GridBagConstraints.NORTHWEST;
        add(createLabel("Description:"), c);

        c.insets = controlInsets;
        c.weightx = 1.0;
        // weighty 1 together with BOTH fill lets the description row take all the spare height.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldDescription = createTextArea();
        add(createScrollPane(fieldDescription), c);

        // Listeners
        fieldName.getDocument().addDocumentListener(new DocumentListener()
        {
            // Each change to the name, down to a single keystroke, runs a full validation. That
            // includes a findExperimentByName lookup whenever the text is not blank.
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                setupControlsState();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                setupControlsState();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                setupControlsState();
            }
        });
    }


    /**
     * Updates the state of the Experiment with
     * the properties edited in this panel
     */
    public void applyNewExperimentValues()
    {
        // Only the name is trimmed. Owner, protocol and description are stored exactly as typed.
        experiment.setName(fieldName.getText().trim());

        experiment.setOwner(fieldOwner.getText());
        experiment.setProtocol(fieldProtocol.getText());
        experiment.setDescription(fieldDescription.getText());

        // The value is null if no study is selected, for example when no studies exist.
        experiment.setStudy((Study) fieldStudy.getSelectedItem());
    }

    /**
     * Updates the experiment previously sent into this panel
     */
    public void updateExperiment()
    {
        // This saves the held first sub-experiment, not the object passed to setExperiment. It
        // needs setExperiment to have been called.
        experimentDataService.updateExperiment(experiment);
    }

    /**
     * Sets the current experiment instance.
     *
     * @param experiment the current experiment instance.
     */
    public void setExperiment(Experiment experiment)
    {
        // Updates the state according to the supplied value
        this.experiment = experiment.getExperiments().get(0);

        // The study list is reloaded on every call, through a newly created service.
        List<Study> studies = application.getServiceFactory()
                .createExperimentDataService().loadStudies();

        Study[] studiesArray = new Study[studies.size()];
        studies.toArray(studiesArray);
        fieldStudy.setModel(new DefaultComboBoxModel<>(studiesArray));


        // The fields are filled from the experiment passed in. Edits, however, are later written
        // to the first entry of its getExperiments list, which is what the field holds.
        fieldName.setText(experiment.getName());
        fieldOwner.setText(experiment.getOwner());
        fieldProtocol.setText(experiment.getProtocol());
        fieldDescription.setText(experiment.getDescription());

        fieldStudy.setSelectedItem(experiment.getStudy());
        // If the experiment's study could not be selected and studies exist, the first one is
        // chosen, so Save does not store an empty study by accident. With no studies at all,
        // nothing is selected.
        if (fieldStudy.getSelectedItem() == null && fieldStudy.getItemCount() > 0)
        {
            fieldStudy.setSelectedIndex(0);
        }
        // This reports the validity of the loaded name straight away, so listeners match the new
        // experiment without waiting for an edit.
        setupControlsState();
    }

    /**
     * Notifies the state listeners whether the experiment name is valid
     */
    private void setupControlsState()
    {
        // All listeners get the same flag, in the order they were added.
        boolean valid = isExperimentNameValid();

        for (StateListener listener : listeners)
        {
            listener.stateChanged(valid);
        }
    }

    /**
     * Validates if the Experiment name is valid
     *
     * @return true if is valid
     */
    public boolean isExperimentNameValid()
    {
        String name = fieldName.getText();
        // A blank or whitespace-only name fails at this step. For example, "   " trims to length 0
        // and is reported as empty.
        boolean valid = name != null && name.trim().length() > 0;

        String error = "Empty Experiment Name";

        if (valid)
        {
            // The lookup uses the untrimmed text. A match is allowed only when it equals the held
            // experiment, so keeping an experiment's own name is valid. A match calls equals on
            // the held experiment, so it must already be set.
            Experiment experimentByName = experimentDataService.findExperimentByName(name);
            valid = experimentByName == null || experiment.equals(experimentByName);
            // The error text is replaced before each later check. A failing check therefore leaves
            // its own message, and on success the last text goes along with valid set to true.
            error = "Duplicate Experiment Name";
        }

        if (valid)
        {
            valid = NameUtil.isNameValid(name);
            error = "Invalid Experiment Name";
        }

        // The field is marked on every call, whether the name is valid or not.
        setupFieldValidState(fieldName, valid, error);
        return valid;
    }

    public void addStateListener(StateListener listener)
    {
        listeners.add(listener);
    }


    /**
     * Focus the text field of experiment name
     */
    public void focusNameField()
    {
        fieldName.requestFocus();
    }

    /**
     * This reads the error back from the name field's tooltip rather than from a stored value. It
     * returns whatever tooltip the field has at that moment.
     */
    public String getExperimentNameValidationError()
    {
        return fieldName.getToolTipText();
    }
}
