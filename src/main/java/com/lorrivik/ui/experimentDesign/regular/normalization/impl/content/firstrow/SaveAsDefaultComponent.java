/*
 * Shows a single Save as default button beside an explanatory label; the button only forwards
 * clicks to the listener taken from the panel parameters, and the component keeps no model state
 * of its own.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow;

import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Panel component that contains button "Save as default"
 */
public class SaveAsDefaultComponent extends NormalizationCustomComponent {
	
	private String featureName;
	private ActionListener buttonListener;
	
	private JButton saveAsDefaultButton;
	
	public SaveAsDefaultComponent(NormalizationPanelParams panelParams) {
		super(panelParams.getModel(), panelParams.getAnalyteType());
		// Both values come from panelParams and must be stored before createContent, which reads
		// them to build the label text and wire the button.
		this.featureName = panelParams.getFeatureName();
		this.buttonListener = panelParams.getButtonListener();
		
		setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		add(createContent(), BorderLayout.CENTER);
	}
	
	@Override
	public JComponent createContent() {
		saveAsDefaultButton = new JButton("Save as default");
		saveAsDefaultButton.addActionListener(this.buttonListener);
		
		JPanel mainPanel = new JPanel();
		// The two leading spaces keep the text off the button's edge, and the feature name from
		// panelParams is inserted into the middle of the sentence.
		JLabel saveAsDefaultLabel = new JLabel("  Set normalization " + featureName + " as default for subsequent experiments.");
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		mainPanel.add(saveAsDefaultButton, BorderLayout.WEST);
		mainPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);
		
		return mainPanel;
	}

	@Override
	public void updateModel() {
	}

	@Override
	public void resetModel() {
	}

}
