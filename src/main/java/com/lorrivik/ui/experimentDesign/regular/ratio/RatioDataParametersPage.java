/*
 * Wizard page that collects the settings for building fold-change ratios and keeps them in a
 * RatioParameter taken from the ExperimentDesignModel. createWizardContent must run first, because
 * it creates every widget that the other methods use. pageOpened copies the saved parameter into
 * the widgets and rebuilds the lane dual table, with the saved reference lanes preselected.
 * isPageValid writes the widget state back through applyRatioParameterValues and then checks it.
 * pageClosed stores the same RatioParameter object back in the model. The lanes list and the
 * table's row indices must stay aligned, since selected indices are mapped back to LaneSample
 * objects through that list.
 */
package com.lorrivik.ui.experimentDesign.regular.ratio;

import com.jidesoft.grid.DefaultExpandableRow;
import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RatioDataParametersPage extends ExperimentDesignPage {
	private JCheckBox checkBoxEnableAll;
	private JComboBox comboBoxFactor;
	private JComboBox<String> comboBoxLevel;
	private JRadioButton radioButtonAll;
	private JRadioButton radioButtonFactor;
	private JRadioButton radioButtonLanes;
	private JCheckBox makeFDR;

	private DualTable lanesTable;

	private JPanel optionPanelAll;
	private JPanel optionPanelFactors;
	private JPanel optionPanelLanes;
	private JPanel tablePanel;
    private JPanel content;

	/**
	 * Copy of the model's lane samples, made in buildLanesTable; table row i and factorValues
	 * column i both refer to lanes.get(i).
	 */
	private List<LaneSample> lanes;
	/**
	 * Fetched from the model in pageOpened, changed only by applyRatioParameterValues, and handed
	 * back to the model in pageClosed.
	 */
	private RatioParameter ratioParameter;

    public RatioDataParametersPage(ExperimentDesignModel model) {
        super(model,
			  "Fold Change Estimation",
			  "Specify baseline data for creating fold change estimates.\n" +
				  "If replicate samples are included in the sample groups and reference groups a t-test will be performed to return p value and 95% confidence interval of the fold change.\n" +
				  "A DE call based on the known confidence limits at the expression count level shall be determined when replicates are not included in the ratio.");
    }

	public JComponent createWizardContent() {

		tablePanel = new JPanel(new BorderLayout());	   
		tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
       	// With exactly one condition the checkbox starts cleared and cannot be changed; any other
       	// count, zero included, starts it selected and enabled.
       	checkBoxEnableAll = new JCheckBox("Build Ratios", getModel().getConditions().size() != 1);
		checkBoxEnableAll.setEnabled(getModel().getConditions().size() != 1);
		// Toggling first refreshes the enabled state of the whole section. Selecting also sets the
		// build flag on every RatioData in the model and rechecks whether FDR is possible;
		// clearing leaves the flags as they are.
		checkBoxEnableAll.addActionListener(e -> {
			setupEnableState();
			if(checkBoxEnableAll.isSelected()){
				List<RatioData> ratioData = getModel().getRatioData();
				for(RatioData data: ratioData)
				{
					data.setBuildFlag(true);
				}

				enableFDR();
			}
		});

		radioButtonAll = new JRadioButton("All pairwise ratios");
		radioButtonAll.addActionListener(e -> setupOptionPanelsState());

		radioButtonFactor = new JRadioButton("Partitioning by");
		radioButtonFactor.addActionListener(e -> setupOptionPanelsState());

		radioButtonLanes = new JRadioButton("Using user selected reference samples");
		radioButtonLanes.addActionListener(e -> setupOptionPanelsState());

		// The group makes the three ratio modes mutually exclusive, and applyRatioParameterValues
		// reads exactly one of them.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(radioButtonAll);
		buttonGroup.add(radioButtonFactor);
		buttonGroup.add(radioButtonLanes);

		comboBoxFactor = new JComboBox();
		comboBoxLevel = new JComboBox<>();
		// Only a real Factor refills the level list, so the "No Factors" placeholder string leaves
		// "No Values" in place; clearing first stops levels from piling up when the listener fires
		// more than once.
		comboBoxFactor.addItemListener(e -> {
			Object selectedFactor = comboBoxFactor.getSelectedItem();
			if (selectedFactor instanceof Factor) {
				comboBoxLevel.removeAllItems();
				fillLevelData((Factor)selectedFactor);
			}
		});

		JPanel optionsPanel = new JPanel();
		optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		optionsPanel.setLayout(new JideBoxLayout(optionsPanel, JideBoxLayout.Y_AXIS, 5));

		optionPanelAll = new JPanel();
		optionPanelAll.setLayout(new JideBoxLayout(optionPanelAll, JideBoxLayout.X_AXIS, 5));
		optionPanelAll.add(radioButtonAll, JideBoxLayout.FIX);
		optionPanelAll.add(new JLabel(""), JideBoxLayout.FIX);

		optionPanelFactors = new JPanel();
		optionPanelFactors.setLayout(new JideBoxLayout(optionPanelFactors, JideBoxLayout.X_AXIS, 5));
		optionPanelFactors.add(radioButtonFactor, JideBoxLayout.FIX);
		optionPanelFactors.add(new JLabel(""), JideBoxLayout.FIX);
		optionPanelFactors.add(comboBoxFactor, JideBoxLayout.FIX);
		optionPanelFactors.add(new JLabel("using"), JideBoxLayout.FIX);
		optionPanelFactors.add(comboBoxLevel, JideBoxLayout.FIX);

		optionPanelLanes = new JPanel();
		optionPanelLanes.setLayout(new JideBoxLayout(optionPanelLanes, JideBoxLayout.X_AXIS, 5));
		optionPanelLanes.add(radioButtonLanes, JideBoxLayout.FIX);
		optionPanelLanes.add(new JLabel(""), JideBoxLayout.FIX);


		JPanel optionPanelFDR = new JPanel();
		optionPanelFDR.setLayout(new JideBoxLayout(optionPanelFDR, JideBoxLayout.X_AXIS, 5));
		makeFDR = new JCheckBox("Calculate False Discovery Rate", false);
		optionPanelFDR.add(makeFDR, JideBoxLayout.FIX);


		optionsPanel.add(optionPanelAll, JideBoxLayout.FIX);
		optionsPanel.add(optionPanelFactors, JideBoxLayout.FIX);
		optionsPanel.add(optionPanelLanes, JideBoxLayout.FIX);
		optionsPanel.add(optionPanelFDR);

		content = new JPanel(new BorderLayout());
		content.setBorder(new CheckBoxBorder(content, checkBoxEnableAll));
		content.add(optionsPanel, BorderLayout.NORTH);
		content.add(tablePanel, BorderLayout.CENTER);

        return content;
    }

    /**
     * FDR is offered when at least one condition has two or more lanes, that is, replicates; for
     * example lane counts 1, 1, 3 enable it and 1, 1, 1 disable it. The state is left untouched
     * while Build Ratios is cleared.
     */
    private void enableFDR(){
		if(checkBoxEnableAll.isSelected()) {
			boolean isFDREnabled = false;
			for (Condition condition : getModel().getConditions()) {
				if (condition.getLanes().size() >= 2) {
					isFDREnabled = true;
				}
			}
			makeFDR.setEnabled(isFDREnabled);
		}
	}

	private void setupOptionPanelsState() {
		// The warning panel is always the last child of optionPanelAll and is found by its name,
		// so repeated calls replace it rather than stacking copies.
		Component lastComponent = optionPanelAll.getComponent(optionPanelAll.getComponents().length - 1);
		if (lastComponent.getName() != null &&
			lastComponent.getName().equals("Warning")) {
			optionPanelAll.remove(optionPanelAll.getComponents().length - 1);
		}
		// Above 200 groups the "All pairwise ratios" option is disabled outright, and a saved
		// all-pairwise choice moves to reference samples; the warning is re-added on every call
		// after the removal above.
		if (getModel().getConditions().size() > 200) {
			// 200 conditions create 40K ratios
			radioButtonAll.setEnabled(false);
			// setSelected does not fire action listeners, so this switch does not call back into
			// this method; the ButtonGroup clears the all-pairwise button.
			if (radioButtonAll.isSelected())
				radioButtonLanes.setSelected(true);
			JLabel warning = new JLabel("Too many groups to build all pairwise ratios");
			JPanel warningPanel = new JPanel();
			warningPanel.add(warning);
			warningPanel.setBackground(UIConstants.PANEL_LIGHT_BACKGROUND_COLOR);
			warningPanel.setBorder(ExperimentParameterPanel.ROUND_BORDER);
			warningPanel.setName("Warning");
			optionPanelAll.add(warningPanel, JideBoxLayout.FIX);
		} else {
			// At 200 groups or fewer, the all-pairwise row is enabled according to whether its
			// radio button is selected.
			ComponentUtil.enableComponentTree(optionPanelAll, radioButtonAll.isSelected(), radioButtonAll);
		}
		ComponentUtil.enableComponentTree(optionPanelFactors , radioButtonFactor.isSelected(), radioButtonFactor);
		ComponentUtil.enableComponentTree(optionPanelLanes   , radioButtonLanes.isSelected(), radioButtonLanes);
		// Lanes can be picked in the table only in reference-sample mode.
		ComponentUtil.enableComponentTree(tablePanel         , radioButtonLanes.isSelected(), JideButton.class);
	}
	
	/**
	 * The master checkbox is applied to the whole content first, and the per-mode panels are
	 * refined after it; reversing the order would let the blanket call overwrite the per-mode
	 * states.
	 */
	private void setupEnableState() {
		ComponentUtil.enableComponentTree(content, checkBoxEnableAll.isSelected(), JideButton.class, checkBoxEnableAll);
		if(checkBoxEnableAll.isSelected())
			setupOptionPanelsState();
	}

	private void buildLanesTable() {
		// pageOpened can run many times, so the old table is dropped and everything is rebuilt
		// from the current model.
		tablePanel.removeAll();

		ExperimentDesignModel model = getModel();
		this.lanes = new ArrayList<>(model.getLaneSamples());

		List<Factor> factors = model.getFactors(false);
		List<Object[]> factorValues = model.getFactorValues();
		Experiment experiment = getModel().getExperiment();

		List<LaneSampleProperty> properties;
		// Merged experiments get properties built from the raw-data column labels of their merged
		// experiments; other experiments get the default lane properties.
		if (ExperimentUtil.isMerged(experiment)) {
			List<ColumnName> rawColumns = ColumnName.getRawDataColumnNames();
			String[] columnNames = new String[rawColumns.size()];
			for (int i = 0; i < rawColumns.size(); i++) {
				columnNames[i] = rawColumns.get(i).getLabel();
			}

			properties = LaneSampleProperty.createPropertiesForMergedExperiment(null, ExperimentUtil.getMergedExperiments(experiment), columnNames);
		}
		else
			properties = LaneSampleProperty.createProperties(null, false);

		// The running index i is the lane's position in lanes, and LaneRow uses it to pick that
		// lane's value from each factor's value array.
		List<LaneRow> laneRows = new ArrayList<>();
		int i = 0;
		for (LaneSample lane : lanes)
			laneRows.add(new LaneRow(i++, lane, factorValues, properties));

		// Columns list the properties first and the factors after them; with 3 properties and 2
		// factors, column 4 is the second factor.
		LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);

		lanesTable = new CustomDualTable(laneRows, modelAdapter);
		lanesTable.setButtonVisible("moveUp", false);
		lanesTable.setButtonVisible("moveDown", false);
		lanesTable.setButtonVisible("moveToTop", false);
		lanesTable.setButtonVisible("moveToBottom", false);
		// Needs at least one codeset; only the first one is used, to decide which columns are
		// hidden.
		Codeset codeset = model.getCodesets().get(0);
		SortableTable originalTable = (SortableTable)lanesTable.getOriginalTable();
		// lanesTable is assigned before this call because the renderers created inside
		// customizeLaneTable are built around that field.
		customizeLaneTable(originalTable, factors, properties, "All Samples", codeset);

		SortableTable selectedTable = (SortableTable)lanesTable.getSelectedTable();
		customizeLaneTable(selectedTable, factors, properties, "Base Samples", codeset);

		tablePanel.add(lanesTable, BorderLayout.CENTER);

		// Saved reference lanes are preselected by equality lookup, and lanes no longer in the
		// model (index -1) are skipped.
		for (LaneSample lane : ratioParameter.getLanes()) {
			int index = lanes.indexOf(lane);
			if (index >= 0)
				lanesTable.getModel().addSelectionInterval(index, index);
		}
		// Add top padding to the dual table's second component
		final JComponent component = (JComponent)lanesTable.getComponent(1);
		component.setBorder(new EmptyBorder(100, 0, 0, 0));
	}

	@Override
    protected void pageOpened(ExperimentDesignModel model) {
        // Widgets are filled first, then the table is rebuilt, and enabled states are set last so
        // they apply to the new table panel.
        ratioParameter = model.getRatioParameter();

		List<Factor> factors = model.getFactors(true);

		comboBoxFactor.removeAllItems();
		for (Factor factor : factors)
			comboBoxFactor.addItem(factor);

		// Adding the first factor already selected it, and its listener filled the levels;
		// clearing again here keeps the following fill from duplicating them.
		comboBoxLevel.removeAllItems();
		if (!factors.isEmpty())
			fillLevelData(factors.get(0));
		else {
			// These placeholders are plain strings, not Factor or Level objects, so
			// applyRatioParameterValues leaves the level null.
			comboBoxFactor.addItem("No Factors");
			comboBoxLevel.addItem("No Values");
		}

		// Selecting the saved factor refills the levels through the item listener, and the saved
		// level is then matched by its toString text.
		Level level = ratioParameter.getLevel();
		if (level != null) {
			comboBoxFactor.setSelectedItem(level.getFactor());
			comboBoxLevel.setSelectedItem(level.toString());
		}

		switch (ratioParameter.getRatioType()) {
			case ALL:
				radioButtonAll.setSelected(true);
				break;
			case PARTITIONING:
				radioButtonFactor.setSelected(true);
				break;
			case REFERENCE_LANES:
				radioButtonLanes.setSelected(true);
				break;
		}

		// Reads from the model's current parameter, the same object as ratioParameter in this
		// method.
		makeFDR.setSelected(model.getRatioParameter().isFDREnabled());

		buildLanesTable();

		// Disable ratio section for Fusion experiments
		if (!CodesetRecordUtil.allCodesetRecordsExceptSystemAreFusion(CodesetUtil.getCodesetRecords(model.getSingleCodeset())))
		{
			// Restore the saved state only if the checkbox may be changed
			if (checkBoxEnableAll.isEnabled()) {
				// When the checkbox is locked, the saved flag is ignored, so a one-condition
				// experiment stays off.
				checkBoxEnableAll.setSelected(ratioParameter.isEnabled());
			}
			setupEnableState();
			enableFDR();
		}
		else
		{
			// setSelected fires no action listener, so the content is disabled directly, before
			// the checkbox itself is locked.
			checkBoxEnableAll.setSelected(false);
			ComponentUtil.enableComponentTree(content, checkBoxEnableAll.isSelected(), JideButton.class, checkBoxEnableAll);
			checkBoxEnableAll.setEnabled(false);
		}
    }
	
	@Override
    protected void pageClosed(ExperimentDesignModel model) {
        // Widget values reach ratioParameter only through isPageValid, so this stores whatever was
        // last applied there.
        model.setRatioParameter(ratioParameter);
    }
	
    private void applyRatioParameterValues() {
		// The level is reset and set again only if a level of the selected factor has the chosen
		// text; with no match it stays null.
		ratioParameter.setLevel(null);

		String levelText = (String)comboBoxLevel.getSelectedItem();
		Object selectedFactor = comboBoxFactor.getSelectedItem();

		if (selectedFactor instanceof Factor) {
			Factor factor = (Factor)selectedFactor;

			for (Level level : factor.getLevels()) {
				if (level.toString().equals(levelText)) {
					ratioParameter.setLevel(level);
					break;
				}
			}
		}

		if (radioButtonAll.isSelected())
			ratioParameter.setRatioType(RatioType.ALL);
		else if (radioButtonFactor.isSelected())
			ratioParameter.setRatioType(RatioType.PARTITIONING);
		else
			ratioParameter.setRatioType(RatioType.REFERENCE_LANES);

		// The lane list is rebuilt from the selected table indices, mapped through lanes, so it
		// relies on buildLanesTable having run.
		ratioParameter.getLanes().clear();
		for (int i : lanesTable.getSelectedIndices())
			ratioParameter.getLanes().add(lanes.get(i));

        ratioParameter.setEnabled(checkBoxEnableAll.isSelected());
		ratioParameter.setFDREnabled(makeFDR.isSelected());
	}

	@Override
	public boolean isPageValid(ExperimentDesignModel model) {
		ExperimentWizard wizard = model.getWizard();
		boolean isValid = true;

		// The widget state is written into ratioParameter before any check, even when validation
		// then fails.
		applyRatioParameterValues();

		if (ratioParameter.isEnabled()) {
			// Reference-sample mode with no lanes selected blocks the page without asking the
			// user.
			if (radioButtonLanes.isSelected() && lanesTable.getSelectedIndices().length == 0) {
                wizard.showWarning("No Lanes Selected", "Please select lanes for creating fold change estimates.");
				return false;
			}

			// Each empty ratio is listed by name under Details, and the user's answer becomes the
			// result.
			List<RatioData> emptyRatios = model.getEmptyRatios(ratioParameter);

			isValid = emptyRatios.isEmpty();
			if (!isValid) {
				String[] details = new String[emptyRatios.size()];
				for (int i = 0; i < details.length; i++)
					details[i] = emptyRatios.get(i).getRatioName();

				isValid = wizard.showConfirmation("Empty Ratios",
												  "<html>Some ratios have empty conditions and will not be created. Do you want to proceed?<br>" +
												  "Click \"Details\" button to see the list of such ratios...",
												  details);
			}
		}

		return isValid;
	}

	
	/**
	 * Level names are sorted with String ordering, which is case-sensitive: "high", "low", "Mid"
	 * become "Mid", "high", "low". Items are appended without clearing, so callers empty
	 * comboBoxLevel first.
	 */
	private void fillLevelData(Factor factor) {
        List<Level> levels = factor.getLevels();

        String[] levelNames = new String[levels.size()];

        int i = 0;
        for (Level level : levels)
            levelNames[i++] = level.toString();

        Arrays.sort(levelNames);

        for (String levelName : levelNames)
            comboBoxLevel.addItem(levelName);
	}

	/**
	 * Read-only table row for one lane. It shares the page's properties and factor-values lists
	 * and holds its own position in lanes.
	 */
	private static class LaneRow extends DefaultExpandableRow {
		private final int rowIndex;
		private final LaneSample lane;
		private final List<Object[]> factorValues;
		private final List<LaneSampleProperty> properties;

		private LaneRow(int rowIndex, LaneSample lane, List<Object[]> factorValues, List<LaneSampleProperty> properties) {
			this.rowIndex = rowIndex;
			this.lane = lane;
			this.factorValues = factorValues;
			this.properties = properties;
		}

		@Override
		public Object getValueAt(int columnIndex) {
			// Column indices past the properties address factors; with 3 properties, column 4
			// returns factorValues.get(1)[rowIndex].
			if (columnIndex < properties.size())
				return properties.get(columnIndex).getLaneProperty(lane);
			else
				return factorValues.get(columnIndex - properties.size())[rowIndex];
		}

		@Override
		public boolean isCellEditable(int columnIndex) {
			return false;
		}
	}

	/**
	 * Describes the columns in the same properties-then-factors order that LaneRow.getValueAt
	 * uses.
	 */
	private static class LanesTableModelAdapter implements TableModelAdapter {
		private final List<Factor> factors;
		private final List<LaneSampleProperty> properties;

		private LanesTableModelAdapter(List<Factor> factors, List<LaneSampleProperty> properties) {
			this.factors = factors;
			this.properties = properties;
		}

		@Override
		public int getColumnCount() {
			return factors.size() + properties.size();
		}

		@Override
		public String getColumnName(int columnIndex) {
			if (columnIndex < properties.size())
				return properties.get(columnIndex).getName();
			else
				return factors.get(columnIndex - properties.size()).toString();
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			if (columnIndex < properties.size())
				return properties.get(columnIndex).getType();
			else
				return factors.get(columnIndex - properties.size()).getFactorType().getType();
		}
	}


	/**
	 * Applied to both sides of the dual table, so each side gets the same renderers, grouped
	 * header, hidden columns and width rules under its own group caption.
	 */
	private void customizeLaneTable(final SortableTable table, List<Factor> factors, List<LaneSampleProperty> properties, String columnGroupName, Codeset codeset) {
		table.setNestedTableHeader(true);
		table.setAutoResizeMode(SortableTable.AUTO_RESIZE_OFF);
		table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

		TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
		TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
		selectColumnMenu.setFavoriteColumns(new int[]{});
		installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
		table.setSortable(true);

		// Render Columns
		LaneSamplesTableModel.installRenderers(table, properties, factors, false, false);

		// Renderers that a column already has are wrapped rather than replaced; columns without
		// one share a single plain DualTableRenderer.
		DualTableRenderer renderer = new DualTableRenderer(lanesTable);
		DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(lanesTable);
		for (int i = 0; i < table.getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			TableCellRenderer columnRenderer = column.getCellRenderer();
			if (columnRenderer != null) {
				column.setCellRenderer(new DualTableRenderer(lanesTable, columnRenderer));
			}
			else {
				column.setCellRenderer(renderer);
			}

			TableCellRenderer columnHeaderRenderer = column.getHeaderRenderer();
			if (columnHeaderRenderer != null) {
				column.setHeaderRenderer(new DualTableHeaderRenderer(lanesTable, columnHeaderRenderer));
			}
			else {
				column.setHeaderRenderer(headerRenderer);
			}
		}

		// Set Grouped Heading
		TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
		columnGroup.setHeaderRenderer(headerRenderer);
		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
			columnGroup.add(table.getColumnModel().getColumn(i));
		}

		NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
		header.addColumnGroup(columnGroup);

		// Setup hidden Columns
		int[] hiddenColumnIndexes = LaneSamplesTableModel.getHiddenColumnIndexes(properties, LanesViewArea.RATIO, 0, codeset);
		if (hiddenColumnIndexes.length > 0) {
			TableColumnChooser.hideColumns(table, hiddenColumnIndexes);
		}

		// Setup Column Width
		setupColumnsWidth(table);

		// When columns are added to or removed from the column model, the width rule is applied
		// again so sizing follows the current column count.
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			@Override
			public void columnAdded(TableColumnModelEvent e) {
				setupColumnsWidth(table);
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e) {
				setupColumnsWidth(table);
			}

			@Override
			public void columnMoved(TableColumnModelEvent e) {
			}

			@Override
			public void columnMarginChanged(ChangeEvent e) {
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e) {
			}
		});
	}

	private static void setupColumnsWidth(SortableTable table) {
		// Fewer than 5 columns stretch to fill the width; with 5 or more, each column is sized to
		// its content and the table may scroll sideways.
		if (table.getColumnCount() < 5) {
			table.setAutoResizeMode(SortableTable.AUTO_RESIZE_ALL_COLUMNS);
		}
		else {
			table.setAutoResizeMode(SortableTable.AUTO_RESIZE_OFF);
			TableUtils.autoResizeAllColumns(table, true);
		}
	}
}
