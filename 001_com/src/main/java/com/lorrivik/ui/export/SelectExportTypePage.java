/*
 * Wizard page where the user picks an export format from the providers the model offers and sees
 * that format's description. Selecting a format stores it in the model and enables either Next or
 * Finish, depending on whether the format has parameters. The exclusion checkbox writes its state
 * to both the model and the stored preferences. isPageValid rejects a missing format, or an
 * exclusion that leaves nothing to export.
 */
package com.lorrivik.ui.export;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectExportTypePage extends ExportWizardPage {

	private final ExportTypeProvider[] exportTypeProviders;

	private JList listExportType;
	private JLabel descriptionLabel;
	private JCheckBox checkBoxRemoveQC;

	public SelectExportTypePage(ExportWizardModel model) {
		super(model, "Select Export Format", "Please select export format.");
		// Providers are built once here, so the list reflects the experiment and data kind at the
		// time the page is created.
		exportTypeProviders = model.createExportTypeProviders();
	}

	@Override
	public JComponent createWizardContent() {
		JPanel listPanel = new JPanel();
		listPanel.setLayout(new JideBoxLayout(listPanel, JideBoxLayout.Y_AXIS, 5));
		listPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

		listPanel.add(new JLabel("Select export format from the list below:"), JideBoxLayout.FIX);

		listExportType = new JList(exportTypeProviders);
		listPanel.add(new JScrollPane(listExportType), JideBoxLayout.VARY);

		JPanel descriptionPanel = new JPanel(new BorderLayout(5, 5));
		descriptionPanel.setBorder(new CompoundBorder(new TitledBorder(
				" Description "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		descriptionPanel.setPreferredSize(new Dimension(300, 125));
		descriptionPanel.setMinimumSize(new Dimension(300, 125));

		descriptionLabel = new JLabel();
		descriptionPanel.add(descriptionLabel,BorderLayout.NORTH);
		listPanel.add(descriptionPanel, JideBoxLayout.FLEXIBLE);

		// Raw data kinds mention QC flags; every other kind mentions normalization flags.
		String removeFlaggedText = ExpressionDataKind.rawDataType.contains(getModel().getDataKind()) ? "Exclude lanes/samples flagged in QC" : "Exclude lanes/samples flagged in normalization";

		checkBoxRemoveQC = new JCheckBox(removeFlaggedText, getModel().isRemoveQcFlaggedRecords());
		checkBoxRemoveQC.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				getModel().setRemoveQcFlaggedRecords(checkBoxRemoveQC.isSelected());
				// Reads the stored export preferences, creating a new object when none exist, and
				// saves them back with only the exclude flag changed, so the choice carries over
				// to later wizards.
				PreferenceExportProperties preferences = (PreferenceExportProperties) PreferencesUtil.get(getModel().getApplication().getPreferences(), "PreferenceExportPropertiesKey");
				if (preferences == null)
				{
					preferences = new PreferenceExportProperties();
				}
				preferences.setExcludeLanes(checkBoxRemoveQC.isSelected());
				PreferencesUtil.put(getModel().getApplication().getPreferences(), "PreferenceExportPropertiesKey", preferences);

			}
		});

		// A stored preference overrides the model's initial value. setSelected does not fire
		// action listeners, so the model is updated by hand to stay in step with the box.
		PreferenceExportProperties preferences = (PreferenceExportProperties) PreferencesUtil.get(getModel().getApplication().getPreferences(), "PreferenceExportPropertiesKey");
		if (preferences != null)
		{
			checkBoxRemoveQC.setSelected(preferences.isExcludeLanes());
			getModel().setRemoveQcFlaggedRecords(checkBoxRemoveQC.isSelected());
		}


		JPanel optionsPanel = new JPanel(new BorderLayout(5, 5));
		optionsPanel.setBorder(new CompoundBorder(new TitledBorder(" Common Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		optionsPanel.add(checkBoxRemoveQC, BorderLayout.WEST);

		listPanel.add(optionsPanel, JideBoxLayout.FIX);

		// Single selection keeps exactly one provider, or none, in the model at a time.
		listExportType.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listExportType.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				ExportTypeProvider exportTypeProvider = (ExportTypeProvider) listExportType.getSelectedValue();
				if (exportTypeProvider != null) {
					descriptionLabel.setText(exportTypeProvider.getDescription());
				} else {
					descriptionLabel.setText("");
				}
				// The model's provider follows the list, going back to null when the selection is
				// cleared.
				getModel().setExportTypeProvider(exportTypeProvider);
				// 3301 enables a button, 3302 disables it
				boolean canFinish = exportTypeProvider != null && !exportTypeProvider.hasParameters();
				// A format without parameters disables Next and enables Finish. A format with
				// parameters, or a cleared selection, gives the reverse.
				fireButtonEvent(canFinish ? 3302 : 3301, "NEXT");
				fireButtonEvent(canFinish ? 3301 : 3302, "FINISH");
			}
		});
		return listPanel;
	}

	@Override
	protected boolean isPageValid(ExportWizardModel model) {
		boolean valid = model.getExportTypeProvider() != null;
		WizardDialog wizard = model.getWizard().getDialog();
		if (!valid) {
			DialogUtil.showWarning(wizard, "No Export Format Selected", "Please select export format.", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
		} else if(checkBoxRemoveQC.isSelected()){
			List data = model.getData();
			if (data.size() == 0) {
				DialogUtil.showWarning(wizard, "Nothing To Export",  "There is nothing to export, since all data is flagged and excluded.", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
				valid = false;
			}
		}
		return valid;
	}

	@Override
	public void setupWizardButtons() {
		// Back stays disabled on this page, and Finish stays disabled until the selection listener
		// enables it.
		fireButtonEvent(3302, "BACK");
		fireButtonEvent(3301, "NEXT");
		fireButtonEvent(3302, "FINISH");
	}
}
