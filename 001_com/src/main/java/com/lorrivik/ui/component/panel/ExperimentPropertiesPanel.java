/*
 * Lays out a titled experiment editor with a Save button beneath it and ties both to the
 * application's selection and data model. Selecting an experiment in the experiment tree loads it
 * into the editor; the editor's validity reports enable or disable Save; clicking Save copies the
 * field values onto the experiment, persists it and schedules a data reload.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class ExperimentPropertiesPanel extends AbstractPropertiesPanel implements Texts, UIConstants
{
	public ExperimentPropertiesPanel(final Application application)
	{
		setBorder(new CompoundBorder(VIEW_DEFAULT_BORDER, BorderFactory.createEmptyBorder(40, 40, 40, 40)));
		setLayout(new BorderLayout());

		TitledSeparator title = new TitledSeparator(createLabel("Experiment Properties"), 0, 2, 0);
		add(title, BorderLayout.NORTH);

		final ExperimentPropertiesEditor propertiesEditor = new ExperimentPropertiesEditor(application);
		propertiesEditor.setBorder(BorderFactory.createEmptyBorder(20, 25, 5, 35));
		add(propertiesEditor, BorderLayout.CENTER);

		final JButton buttonSave = createButton("Save");

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 40));
		buttonPanel.add(buttonSave, BorderLayout.EAST);
		add(buttonPanel, BorderLayout.SOUTH);

		buttonSave.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Save is disabled first so repeated clicks do nothing; it comes back only through
				// a later validity report, from a name edit or a new setExperiment call.
				buttonSave.setEnabled(false);
				// The values must be copied onto the experiment before the update call sends it to
				// the service.
				propertiesEditor.applyNewExperimentValues();
				propertiesEditor.updateExperiment();
				application.getDataModel().scheduleReload();
			}
		});

		AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
		experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>()
		{
			@Override
			public void selectionChanged(final Entity newSelection)
			{
		    // Any other entity selection is ignored, so the editor keeps showing the previously
		    // selected experiment.
		    if (newSelection instanceof Experiment){
		      Experiment experiment = (Experiment) newSelection;
		      propertiesEditor.setExperiment(experiment);
		    }

			}
		});

		// add listener to changes of fields in order to enable/disable "Save" button
		propertiesEditor.addStateListener(new ExperimentPropertiesEditor.StateListener()
		{
			@Override
			public void stateChanged(final boolean valid)
			{
				// Save follows name validity only; the other fields never disable it.
				buttonSave.setEnabled(valid);
			}
		});
	}
}
