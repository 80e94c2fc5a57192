/*
 * Offers a two-way choice between the Protein_CELL_NORM codeset list and All for normalization,
 * plus a Save as default button. Clicking a radio button passes the matching list from the
 * inherited codesetRecordsCache map for analyteTypeDetails to selectCodesetRecords, along with the
 * shared gene table. initialize computes the Protein list once per map, sets the Protein button's
 * enabled state and replays the parameter's stored option as a click; updateModel writes the
 * selection back.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl.content.firstrow;

import com.jidesoft.grid.DualTable;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizationParameter.HousekeepingGenesOption;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.ui.component.custom.NormalizationCustomComponent;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;
import com.lorrivik.ui.experimentDesign.regular.normalization.impl.NormalizationPanelParams;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/*
	Panel component that contains radio buttons Protein_CELL_NORM and All and button "Save as default"
*/
public class SaveAsDefaultProteinComponent extends NormalizationCustomComponent {
	protected JButton saveAsDefaultButton;
	protected JRadioButton radioButtonAllGenes;
	protected JRadioButton radioButtonProtein;
	
	protected DualTable geneTable;
	
	protected ActionListener buttonListener;
	protected String featureName;
	
	public SaveAsDefaultProteinComponent(NormalizationPanelParams panelParams, DualTable geneTable) {
		super(panelParams.getModel(), panelParams.getAnalyteType());
		this.geneTable = geneTable;
		this.buttonListener = panelParams.getButtonListener();
		this.featureName = panelParams.getFeatureName();
		
		setBorder(ExperimentParameterPanel.EMPTY_ROUND_BORDER);
		setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		add(createContent(), BorderLayout.CENTER);
	}
	
	@Override
	public JComponent createContent() {
		saveAsDefaultButton = new JButton("Save as default");
		saveAsDefaultButton.addActionListener(buttonListener);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		
		// createCustomSelectorPanel is protected and called through this, so a subclass can supply
		// its own selector row while keeping the save row below.
		JPanel customSelectorPanel = this.createCustomSelectorPanel();
		JPanel saveAsDefaultPanel = new JPanel();
		JLabel saveAsDefaultLabel = new JLabel("  Set normalization " + featureName + " as default for subsequent experiments.");
		saveAsDefaultPanel.setLayout(new BorderLayout());
		saveAsDefaultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		saveAsDefaultPanel.add(saveAsDefaultButton, BorderLayout.WEST);
		saveAsDefaultPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);
		
		mainPanel.add(customSelectorPanel, BorderLayout.CENTER);
		
		// The wrapper holds the save row at WEST so the button and label keep their preferred
		// width and stay on the left instead of stretching across the panel.
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		wrapper.add(saveAsDefaultPanel, BorderLayout.WEST);
		mainPanel.add(wrapper, BorderLayout.SOUTH);
		
		
		return mainPanel;
	}
	
	protected JPanel createCustomSelectorPanel() {
		JPanel result = new JPanel();
		result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
		result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		
		radioButtonProtein = new JRadioButton("Protein_CELL_NORM");
		radioButtonAllGenes = new JRadioButton("All");
		// The group allows at most one of the two buttons to be selected; neither is selected
		// until initialize or the user picks one.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioButtonProtein);
		buttonGroup.add(radioButtonAllGenes);
		
		// The list is fetched from the cache when clicked, so it reflects what initialize stored
		// for the current analyteTypeDetails.
		radioButtonProtein.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.Protein)));
		radioButtonAllGenes.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.All)));
		
		setRadioButtonProperties(radioButtonAllGenes);
		setRadioButtonProperties(radioButtonProtein);
		
		result.add(new JLabel("Select"), JideBoxLayout.FIX);
		result.add(radioButtonProtein, JideBoxLayout.FIX);
		result.add(new JLabel("OR"), JideBoxLayout.FIX);
		result.add(radioButtonAllGenes, JideBoxLayout.FIX);
		result.add(new JLabel("proteins for normalization"), JideBoxLayout.FIX);
		
		return result;
	}
	
	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter, 
			PreferenceNormalizationProperties properties) {
		super.initialize(analyteTypeDetails, parameter, properties);
		Map<HousekeepingGenesOption, List<CodesetRecord>> codesetRecordsMap = codesetRecordsCache.get(analyteTypeDetails);
		// Only the Protein entry is built here, and only when it is absent, so repeated
		// initialization for the same details reuses the list and its lane statistics.
		if (!codesetRecordsMap.containsKey(HousekeepingGenesOption.Protein)) {
			List<CodesetRecord> proteinCellNormCodesetRecords = AnalyteTypeDetailsUtil.getProteinCellNormCodesetRecords(analyteTypeDetails);
			CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), proteinCellNormCodesetRecords);
			
			codesetRecordsMap.put(HousekeepingGenesOption.Protein, proteinCellNormCodesetRecords);
		}	
		
		// Only the Protein button's enabled state depends on data; All is never disabled here.
		disableRadioButtonIfNeeded(radioButtonProtein, codesetRecordsMap.get(HousekeepingGenesOption.Protein));
		switch(this.parameter.getHousekeepingGenesOption()) {
			case Protein:
				// Protein is selected only if its list has records. With an empty list no button
				// is selected, so updateModel later leaves the parameter at Protein.
				if (!codesetRecordsMap.get(HousekeepingGenesOption.Protein).isEmpty()) {
					radioButtonProtein.setSelected(true);
					radioButtonProtein.doClick();
				}
				break;
			case All:
				radioButtonAllGenes.setSelected(true);
				radioButtonAllGenes.doClick();
			default:
				break;
		}
	}
	
	@Override
	public void switchOffOnStartUp() {
		// Reapplies the Protein button's enabled state from the cached list without recomputing
		// it, relying on initialize having stored that list.
		disableRadioButtonIfNeeded(radioButtonProtein, codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.Protein));
	}
	
	@Override
	public void updateModel() {
		// The two buttons are exclusive, so at most one branch runs; with neither selected, the
		// stored option is left as it was.
		if (radioButtonAllGenes.isSelected()) {
			parameter.setHousekeepingGenesOption(HousekeepingGenesOption.All);
		} else if (radioButtonProtein.isSelected()) {
			parameter.setHousekeepingGenesOption(HousekeepingGenesOption.Protein);
		}
	}
	
	@Override
	public void resetModel() {
	}
}
