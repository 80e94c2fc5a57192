/*
 * Lets the user pick which codeset list (Top 100, Housekeeper, Ligation or All) feeds
 * normalization, and offers a Save as default button. When clicked, each radio button passes the
 * matching list from the inherited codesetRecordsCache map for the current analyteTypeDetails to
 * selectCodesetRecords, which applies it to the shared gene table. initialize fills that map on
 * first use, sets each button's enabled state and then replays the parameter's stored option as a
 * click, while updateModel writes the chosen option back into the parameter. The constructor
 * builds the buttons, so initialize and switchOffOnStartUp rely on construction having finished.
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
	Panel component that contains radio buttons for selection of housekeeper genes and button "Save as default"
*/
public class SaveAsDefaultMiRNAComponent extends NormalizationCustomComponent {
	protected JButton saveAsDefaultButton;
	private JRadioButton radioButtonTop100;
	private JRadioButton radioButtonHousekeeper;
	private JRadioButton radioButtonLigation;
	private JRadioButton radioButtonAllGenes;
	
	/**
	 * This is the gene table handed in by the caller; every radio handler passes it to
	 * selectCodesetRecords together with the chosen list.
	 */
	protected DualTable geneTable;
	
	protected ActionListener buttonListener;
	protected String featureName;
	
	public SaveAsDefaultMiRNAComponent(NormalizationPanelParams panelParams, DualTable geneTable) {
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
		
		JPanel customSelectorPanel = this.createCustomSelectorPanel();
		JPanel saveAsDefaultPanel = new JPanel();
		JLabel saveAsDefaultLabel = new JLabel("  Set normalization " + featureName + " as default for subsequent experiments.");
		saveAsDefaultPanel.setLayout(new BorderLayout());
		saveAsDefaultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		saveAsDefaultPanel.add(saveAsDefaultButton, BorderLayout.WEST);
		saveAsDefaultPanel.add(saveAsDefaultLabel, BorderLayout.CENTER);
		
		// The selector row fills the center, while the save row sits at WEST inside the south
		// wrapper, so the button and label keep their preferred width and stay left-aligned
		// instead of stretching.
		mainPanel.add(customSelectorPanel, BorderLayout.CENTER);
		
		JPanel wrapper = new JPanel();
		wrapper.setLayout(new BorderLayout());
		wrapper.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		wrapper.add(saveAsDefaultPanel, BorderLayout.WEST);
		mainPanel.add(wrapper, BorderLayout.SOUTH);
		
		
		return mainPanel;
	}
	
	protected JPanel createCustomSelectorPanel() {
		JPanel result = new JPanel();
		// The row uses a horizontal JideBoxLayout with a 5 pixel gap, and each child is added with
		// FIX so the row reads as one sentence of labels and buttons.
		result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
		result.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		
		radioButtonTop100 = new JRadioButton("Top 100");
		radioButtonHousekeeper = new JRadioButton("Housekeeper");
		radioButtonLigation = new JRadioButton("Ligation");
		radioButtonAllGenes = new JRadioButton("All");
		// One group makes the four options mutually exclusive, so at most one is selected when
		// updateModel checks them.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioButtonHousekeeper);
		buttonGroup.add(radioButtonTop100);
		buttonGroup.add(radioButtonAllGenes);
		buttonGroup.add(radioButtonLigation);
		
		// Handlers look the list up at click time rather than capturing it, so they rely on
		// initialize having run and see the lists it stored in the cache.
		radioButtonTop100.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.Top100)));
		radioButtonHousekeeper.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.Housekeeping)));
		radioButtonLigation.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.Ligation)));		
		radioButtonAllGenes.addActionListener(e -> selectCodesetRecords(geneTable, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.All)));
		
		setRadioButtonProperties(radioButtonHousekeeper);
		setRadioButtonProperties(radioButtonTop100);
		setRadioButtonProperties(radioButtonAllGenes);
		setRadioButtonProperties(radioButtonLigation);

		result.add(new JLabel("Select"), JideBoxLayout.FIX);
		result.add(radioButtonTop100, JideBoxLayout.FIX);
		result.add(new JLabel("OR"), JideBoxLayout.FIX);
		result.add(radioButtonHousekeeper, JideBoxLayout.FIX);
		result.add(new JLabel("OR"), JideBoxLayout.FIX);
		result.add(radioButtonLigation, JideBoxLayout.FIX);
		result.add(new JLabel("OR"), JideBoxLayout.FIX);
		result.add(radioButtonAllGenes, JideBoxLayout.FIX);
		result.add(new JLabel("genes for normalization"), JideBoxLayout.FIX);
		
		return result;
	}
	
	@Override
	public void initialize(AnalyteTypeDetails analyteTypeDetails, NormalizationParameter parameter, 
			PreferenceNormalizationProperties properties) {
		super.initialize(analyteTypeDetails, parameter, properties);
		// The map is looked up by analyteTypeDetails, so lists computed once are reused when the
		// component is initialized again for the same details.
		Map<HousekeepingGenesOption, List<CodesetRecord>> codesetRecordsMap = codesetRecordsCache.get(analyteTypeDetails);
		// If either the Housekeeping or the Ligation entry is missing, all three lists are rebuilt
		// and stored together. For example, a map that has Housekeeping but no Ligation gets fresh
		// Top100, Housekeeping and Ligation lists, and the old Housekeeping list is overwritten.
		if (!codesetRecordsMap.containsKey(HousekeepingGenesOption.Housekeeping) 
				|| !codesetRecordsMap.containsKey(HousekeepingGenesOption.Ligation)) {
			List<CodesetRecord> top100CodesetRecords = AnalyteTypeDetailsUtil.getTop100CodesetRecords(analyteTypeDetails);
			List<CodesetRecord> housekeepingCodesetRecords = AnalyteTypeDetailsUtil.getHousekeepingCodesetRecords(analyteTypeDetails);
			List<CodesetRecord> ligationCodesetRecords = AnalyteTypeDetailsUtil.getLigationCodesetRecords(analyteTypeDetails);
			// Each list is populated from the model's lanes before caching, so later clicks hand
			// the table records that already carry those statistics.
			CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), top100CodesetRecords);
			CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), housekeepingCodesetRecords);
			CodesetRecordUtil.populateCodesetRecordsWithStatistic(model.getLanes(), ligationCodesetRecords);
			
			codesetRecordsMap.put(HousekeepingGenesOption.Top100, top100CodesetRecords);
			codesetRecordsMap.put(HousekeepingGenesOption.Housekeeping, housekeepingCodesetRecords);
			codesetRecordsMap.put(HousekeepingGenesOption.Ligation, ligationCodesetRecords);
		}	
		
		// Enabled state is set from the cached lists before the stored option is replayed; the All
		// button gets no such check.
		disableRadioButtonIfNeeded(radioButtonTop100, codesetRecordsMap.get(HousekeepingGenesOption.Top100));
		disableRadioButtonIfNeeded(radioButtonHousekeeper, codesetRecordsMap.get(HousekeepingGenesOption.Housekeeping));
		disableRadioButtonIfNeeded(radioButtonLigation, codesetRecordsMap.get(HousekeepingGenesOption.Ligation));
		selectHousekeepingGenesOption();
	}
	
	@Override
	public void switchOffOnStartUp() {
		// Reapplies the enabled state from the cache without rebuilding it, so initialize must
		// already have stored the lists for the current analyteTypeDetails.
		disableRadioButtonIfNeeded(radioButtonTop100, codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.Top100));
		disableRadioButtonIfNeeded(radioButtonHousekeeper, codesetRecordsCache.get(analyteTypeDetails)
				.get(HousekeepingGenesOption.Housekeeping));
		disableRadioButtonIfNeeded(radioButtonLigation, codesetRecordsCache.get(analyteTypeDetails).get(HousekeepingGenesOption.Ligation));
	}
	
	@Override
	public void updateModel() {
		// Only one button can be selected, so the order of checks does not matter; with none
		// selected, the parameter keeps its previous option.
		if (radioButtonTop100.isSelected()) {
			parameter.setHousekeepingGenesOption(HousekeepingGenesOption.Top100);
		} else if (radioButtonHousekeeper.isSelected()) {
			parameter.setHousekeepingGenesOption(HousekeepingGenesOption.Housekeeping);
		} else if (radioButtonAllGenes.isSelected()) {
			parameter.setHousekeepingGenesOption(HousekeepingGenesOption.All);
		} else if (radioButtonLigation.isSelected()) {
			parameter.setHousekeepingGenesOption(HousekeepingGenesOption.Ligation);
		}
	}

	@Override
	public void resetModel() {
	}
	
	/**
	 * Maps the parameter's stored option to its button: setSelected fixes the state and doClick
	 * fires the handler so the gene table matches. Options without a button here, such as Protein,
	 * leave the selection untouched.
	 */
	private void selectHousekeepingGenesOption() {
		switch(this.parameter.getHousekeepingGenesOption()) {
			case Top100:
				radioButtonTop100.setSelected(true);
				radioButtonTop100.doClick();
				break;
			case Housekeeping:
				radioButtonHousekeeper.setSelected(true);
				radioButtonHousekeeper.doClick();
				break;
			case Ligation: 
				radioButtonLigation.setSelected(true);
				radioButtonLigation.doClick();
				break;
			case All:
				radioButtonAllGenes.setSelected(true);
				radioButtonAllGenes.doClick();
			default:
				break;
		}
	}
}
