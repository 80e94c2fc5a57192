/*
 * Edits one experiment's name, study, owner, protocol and description in a two-column grid of
 * labels and inputs. setExperiment fills the fields and the study list, applyNewExperimentValues
 * copies the field values back onto the stored experiment, and updateExperiment hands that object
 * to the data service, so those two must run in that order. Every edit of the name text re-runs
 * isExperimentNameValid and reports the result to the registered StateListeners.
 */
package com.lorrivik.ui.component.panel;

import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.ui.Application;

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
 * @noinspection FieldCanBeLocal, unchecked
 */
public class ExperimentPropertiesEditor extends AbstractPropertiesPanel implements Texts
{
	/**
	 * Told the name's validity after each name edit and each setExperiment call; there is no
	 * removal method, so a listener stays for the editor's lifetime.
	 */
	private final List<StateListener> listeners = new ArrayList<StateListener>();

	private JTextField fieldName;
	private JComboBox fieldStudy;
	private JTextField fieldOwner;
	private JTextField fieldProtocol;
	private JTextArea fieldDescription;

	private final Application application;

	private final ExperimentDataService experimentDataService;
	/**
	 * Target of applyNewExperimentValues and updateExperiment, and the reference for the
	 * duplicate-name check; null until setExperiment runs.
	 */
	private Experiment experiment;

	public ExperimentPropertiesEditor(final Application application)
	{
		this.application = application;
		final ServiceFactory serviceFactory = application.getServiceFactory();
		experimentDataService = serviceFactory.createExperimentDataService();

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		Insets labelInsets = new Insets(5, 5, 5, 20);
		Insets controlInsets = new Insets(5, 5, 5, 5);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = labelInsets;
		c.anchor = GridBagConstraints.WEST;
		c.weightx = 0.0;
		// Each row pairs a RELATIVE label with a REMAINDER control, so the control closes the row;
		// weightx 0 against 1 gives all extra width to the control.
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
		// NONE keeps the combo box at its preferred width instead of stretching it; fill is set
		// back to HORIZONTAL for the next row.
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
		// In the last row the label anchors top-left and the scroll pane gets weighty 1 with BOTH
		// fill, so the description grows with the panel while the rows above keep their height.
		c.anchor = GridBagConstraints.NORTHWEST;
		add(createLabel("Description:"), c);
		c.insets = controlInsets;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		fieldDescription = createTextArea();
		add(createScrollPane(fieldDescription), c);

		// All three document callbacks revalidate, so typing, deleting and attribute changes in
		// the name field all reach the listeners.
		fieldName.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(final DocumentEvent e)
			{
				setupControlsState();
			}

			@Override
			public void removeUpdate(final DocumentEvent e)
			{
				setupControlsState();
			}

			@Override
			public void changedUpdate(final DocumentEvent e)
			{
				setupControlsState();
			}
		});
	}

	public void applyNewExperimentValues()
	{
		// Only the name is trimmed; owner, protocol and description are stored as typed. The study
		// is whatever the combo box shows, which is null when the list is empty.
		experiment.setExperimentName(fieldName.getText().trim());
		experiment.setOwner(fieldOwner.getText());
		experiment.setProtocol(fieldProtocol.getText());
		experiment.setDescription(fieldDescription.getText());
		experiment.setStudy((Study) fieldStudy.getSelectedItem());
	}

	public void updateExperiment()
	{
		experimentDataService.updateExperiment(experiment);
	}

	public void setExperiment(final Experiment experiment)
	{
		// The stored target is the first entry of the argument's getExperiments() list, while the
		// fields below are filled from the argument itself.
		this.experiment = (Experiment) experiment.getExperiments().get(0);

		// The study list is reloaded on every call, through a freshly created data service.
		List<Study> studies = application.getServiceFactory().createExperimentDataService().loadStudies();
		Study[] studiesArray = new Study[studies.size()];
		studies.toArray(studiesArray);
		fieldStudy.setModel(new DefaultComboBoxModel(studiesArray));

		fieldName.setText(experiment.getName());
		fieldOwner.setText(experiment.getOwner());
		fieldProtocol.setText(experiment.getProtocol());
		fieldDescription.setText(experiment.getDescription());
		fieldStudy.setSelectedItem(experiment.getStudy());
		// If the experiment's study is null or not in the loaded list, the first study is
		// selected, so a study is selected whenever the list has any.
		if (fieldStudy.getSelectedItem() == null && fieldStudy.getItemCount() > 0) fieldStudy.setSelectedIndex(0);

		// Reports the loaded name's validity explicitly, whatever events the setText calls above
		// did or did not produce.
		setupControlsState();
	}

	private void setupControlsState()
	{
		final boolean valid = isExperimentNameValid();

		for (StateListener listener : listeners)
			listener.stateChanged(valid);
	}

	/**
	 * Checks run in order (non-empty, not taken by another experiment, accepted by NameUtil) and
	 * stop at the first failure, so the message passed on names that failure; when all pass, the
	 * last message is passed with valid true. Example: an empty name gives false with Empty
	 * Experiment Name and no lookup.
	 */
	public boolean isExperimentNameValid()
	{
		final String name = fieldName.getText();
		boolean valid = name != null && name.trim().length() > 0;
		String error = "Empty Experiment Name";

		if (valid)
		{
			// Check if duplicate Experiment name exists
			Experiment experimentByName = this.experimentDataService.findExperimentByName(name);
			// A match is accepted only when it equals the experiment being edited, so keeping its
			// own name passes; a match dereferences this.experiment, which must therefore be set
			// first. The lookup uses the untrimmed text.
			valid = experimentByName == null || this.experiment.equals(experimentByName);
			error = "Duplicate Experiment Name";
		}
		if (valid)
		{
			valid = NameUtil.isNameValid(name);
			error = "Invalid Experiment Name";
		}
		setupFieldValidState(fieldName, valid, error);
		return valid;
	}

	public void addStateListener(final StateListener listener)
	{
		listeners.add(listener);
	}

	public void focusNameField()
	{
		fieldName.requestFocus();
	}

	/**
	 * Returns the name field's tooltip, so its value depends on what setupFieldValidState last did
	 * with the message from isExperimentNameValid.
	 */
	public String getExperimentNameValidationError()
	{
		return fieldName.getToolTipText();
	}

	/**
	 * Callback for name validity; receives true only when all three name checks passed.
	 */
	public interface StateListener
	{
		void stateChanged(boolean valid);
	}
}
