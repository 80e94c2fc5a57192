/*
 * Edits the model's ratio parameter: whether ratios are built at all, whether a false discovery
 * rate is calculated, and how baselines are chosen (all pairwise, partitioning by a factor level,
 * or reference lanes picked in a dual table). createWizardContent must run before pageOpened,
 * because it creates the controls that pageOpened fills from the model's ratio parameter before
 * rebuilding the lane table. isPageValid copies the control state back into the shared
 * ratioParameter through applyRatioParameterValues, and pageClosed then hands that same object to
 * the model. setupEnableState and setupOptionPanelsState keep the enabled state of the controls in
 * line with the master checkbox and the selected radio button.
 */
package com.lorrivik.ui.experimentDesign.ratio;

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
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentDesignPage;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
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
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RatioDataParametersPage extends ExperimentDesignPage {
    private JCheckBox checkBoxEnableAll;

    private JRadioButton radioButtonAll;
    private JRadioButton radioButtonFactor;
    private JRadioButton radioButtonLanes;

    private JComboBox comboBoxFactor;
    private JComboBox comboBoxLevel;
    private JCheckBox makeFDR;

    private DualTable lanesTable;

    private JPanel optionPanelAll;
    private JPanel optionPanelFactors;
    private JPanel optionPanelLanes;
    private JPanel tablePanel;

    private JPanel content;

    /**
     * Copy of the model's lane samples in the order the table rows were built. Selected row
     * indices from the dual table are mapped back through this list, so it must match the rows
     * given to CustomDualTable.
     */
    private List<LaneSample> lanes;

    /**
     * Taken from the model when the page opens and changed in place by applyRatioParameterValues;
     * pageClosed passes this same instance back.
     */
    private RatioParameter ratioParameter;

    public RatioDataParametersPage(ExperimentDesignModel model) {
        super(model, "Fold Change Estimation", "Specify baseline data for creating fold change estimates.");
    }

    public JComponent createWizardContent() {
        tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // With exactly one condition, the checkbox starts unchecked and disabled. Ratios then
        // cannot be switched on, and pageOpened leaves its state untouched.
        checkBoxEnableAll = new JCheckBox("Build Ratios", getModel().getConditions().size() != 1);
        checkBoxEnableAll.setEnabled(getModel().getConditions().size() != 1);
        // Turning ratios on sets the build flag of every ratio in the model back to true, so flags
        // cleared earlier are reset. Turning them off changes no flags.
        checkBoxEnableAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupEnableState();
                if (checkBoxEnableAll.isSelected()) {
                    List<RatioData> ratioData = getModel().getRatioData();
                    for (RatioData data : ratioData) {
                        data.setBuildFlag(true);
                    }
                    enableFDR();
                }
            }
        });

        // Each radio button only refreshes which option row and whether the lane table is enabled.
        // The chosen type is read back later, in applyRatioParameterValues.
        radioButtonAll = new JRadioButton("All pairwise ratios");
        radioButtonAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupOptionPanelsState();
            }
        });
        radioButtonFactor = new JRadioButton("Partitioning by");
        radioButtonFactor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupOptionPanelsState();
            }
        });
        radioButtonLanes = new JRadioButton("Using user selected reference samples");
        radioButtonLanes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupOptionPanelsState();
            }
        });
        // The group allows at most one selection. If none is selected, applyRatioParameterValues
        // falls through to REFERENCE_LANES.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonAll);
        buttonGroup.add(radioButtonFactor);
        buttonGroup.add(radioButtonLanes);

        comboBoxFactor = new JComboBox();
        comboBoxLevel = new JComboBox();
        // Choosing a factor refills the level list with that factor's levels. A placeholder string
        // such as "No Factors" fails the instanceof check, so the level list is then left as it
        // is.
        comboBoxFactor.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                Object selectedFactor = comboBoxFactor.getSelectedItem();
                if (selectedFactor instanceof Factor) {
                    comboBoxLevel.removeAllItems();
                    fillLevelData((Factor) selectedFactor);
                }
            }
        });

        // The option rows are stacked vertically with 5-pixel gaps. Each row is its own panel so
        // that it can be enabled or disabled as a unit.
        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        optionsPanel.setLayout(new JideBoxLayout(optionsPanel, JideBoxLayout.Y_AXIS, 5));

        // first row: radioButtonAll
        optionPanelAll = new JPanel();
        optionPanelAll.setLayout(new JideBoxLayout(optionPanelAll, JideBoxLayout.X_AXIS, 5));
        optionPanelAll.add(radioButtonAll, JideBoxLayout.FIX);
        optionPanelAll.add(new JLabel(""), JideBoxLayout.FIX);

        // second row: radioButtonFactor, comboBoxFactor, comboBoxLevel
        optionPanelFactors = new JPanel();
        optionPanelFactors.setLayout(new JideBoxLayout(optionPanelFactors, JideBoxLayout.X_AXIS, 5));
        optionPanelFactors.add(radioButtonFactor, JideBoxLayout.FIX);
        optionPanelFactors.add(new JLabel(""), JideBoxLayout.FIX);
        optionPanelFactors.add(comboBoxFactor, JideBoxLayout.FIX);
        optionPanelFactors.add(new JLabel("using"), JideBoxLayout.FIX);
        optionPanelFactors.add(comboBoxLevel, JideBoxLayout.FIX);

        // third row: radioButtonLanes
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
        // The master checkbox is drawn in the border of content. It therefore stays outside the
        // component tree that setupEnableState disables along with content.
        content.setBorder(new CheckBoxBorder(content, checkBoxEnableAll));
        content.add(optionsPanel, BorderLayout.NORTH);
        content.add(tablePanel, BorderLayout.CENTER);
        return content;
    }

    /**
     * The FDR checkbox is enabled when at least one condition has two or more lanes. For example,
     * conditions with 1, 1 and 3 lanes enable it, while three single-lane conditions disable it.
     * When the master box is off, this method does nothing and the state set by setupEnableState
     * stays.
     */
    private void enableFDR() {
        if (checkBoxEnableAll.isSelected()) {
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
        // Any warning panel from an earlier call ends the all-pairwise row and is recognised by
        // its name "Warning". Removing it first means repeated calls never stack warnings.
        Component lastComponent = optionPanelAll.getComponent(optionPanelAll.getComponents().length - 1);
        if (lastComponent.getName() != null && lastComponent.getName().equals("Warning")) {
            optionPanelAll.remove(optionPanelAll.getComponents().length - 1);
        }

        // Above 200 conditions, the all-pairwise choice is disabled, and if it was selected the
        // selection moves to reference lanes. A new warning panel is appended on every call, after
        // the old one was removed above.
        if (getModel().getConditions().size() > 200) {
            radioButtonAll.setEnabled(false);
            if (radioButtonAll.isSelected()) {
                radioButtonLanes.setSelected(true);
            }
            JLabel warning = new JLabel("Too many groups to build all pairwise ratios");
            JPanel warningPanel = new JPanel();
            warningPanel.add(warning);
            warningPanel.setBackground(UIConstants.PANEL_LIGHT_BACKGROUND_COLOR);
            warningPanel.setBorder(ExperimentParameterPanel.ROUND_BORDER);
            warningPanel.setName("Warning");
            optionPanelAll.add(warningPanel, JideBoxLayout.FIX);
        } else {
            ComponentUtil.enableComponentTree(optionPanelAll, radioButtonAll.isSelected(), radioButtonAll);
        }
        // Each option row follows whether its own radio button is selected, and the lane table is
        // usable only when reference lanes are chosen.
        ComponentUtil.enableComponentTree(optionPanelFactors, radioButtonFactor.isSelected(), radioButtonFactor);
        ComponentUtil.enableComponentTree(optionPanelLanes, radioButtonLanes.isSelected(), radioButtonLanes);
        ComponentUtil.enableComponentTree(tablePanel, radioButtonLanes.isSelected(), JideButton.class);
    }

    private void setupEnableState() {
        // When the master box is on, the tree-wide enable is refined afterwards by
        // setupOptionPanelsState, so these calls must stay in this order. When the box is off,
        // everything stays disabled.
        ComponentUtil.enableComponentTree(content, checkBoxEnableAll.isSelected(), JideButton.class, checkBoxEnableAll);
        if (checkBoxEnableAll.isSelected()) {
            setupOptionPanelsState();
        }
    }

    private void buildLanesTable() {
        // pageOpened calls this on every opening. Clearing the panel first keeps a second table
        // from being added beside the old one.
        tablePanel.removeAll();

        ExperimentDesignModel model = getModel();
        // A fresh copy is taken on each rebuild, so the row indices match this build's rows.
        lanes = new ArrayList<LaneSample>(model.getLaneSamples());
        List<Factor> factors = model.getFactors(false);
        // factorValues is indexed first by factor column and then by lane row (see
        // LaneRow.getValueAt), so its arrays line up with the order of lanes.
        List<Object[]> factorValues = model.getFactorValues();

        List<LaneSampleProperty> properties;
        Experiment experiment = getModel().getExperiment();
        // Merged experiments get property columns built from the raw-data column labels and the
        // merged experiment list. Otherwise the default lane properties are used.
        if (experiment.isMerged()) {
        	List<ColumnName> rawColumns = ColumnName.getRawDataColumnNames();
        	
        	String[] columnNames = new String[rawColumns.size()];
            for (int i = 0; i < rawColumns.size(); i++) {
            	columnNames[i] = rawColumns.get(i).getLabel();
            }
        	
            properties = LaneSampleProperty.createPropertiesForMergedExperiment(null, experiment.getMergedExperiments(), columnNames);
        } else {
        	properties = LaneSampleProperty.createProperties(null, false);
        }

        // Each row stores its position i so that LaneRow can pick its entry from the factorValues
        // arrays.
        List<LaneRow> laneRows = new ArrayList<LaneRow>();
        int i = 0;
        for (LaneSample lane : lanes) {
            laneRows.add(new LaneRow(i++, lane, factorValues, properties));
        }
        LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);

        lanesTable = new CustomDualTable(laneRows, modelAdapter);
        lanesTable.setButtonVisible("moveUp", false);
        lanesTable.setButtonVisible("moveDown", false);
        lanesTable.setButtonVisible("moveToTop", false);
        lanesTable.setButtonVisible("moveToBottom", false);

        // Only the first codeset of the model is used to decide which columns are hidden in both
        // tables.
        Codeset codeset = (Codeset) model.getCodeset().get(0);
        SortableTable originalTable = (SortableTable) lanesTable.getOriginalTable();
        // Both halves of the dual table get the same renderers, hidden columns and width rules.
        // They differ only in the group header title.
        customizeLaneTable(originalTable, factors, properties, "All Samples", codeset);
        SortableTable selectedTable = (SortableTable) lanesTable.getSelectedTable();
        customizeLaneTable(selectedTable, factors, properties, "Base Samples", codeset);

        tablePanel.add(lanesTable, BorderLayout.CENTER);

        // Restores previously saved reference lanes by finding each one in the new lanes list.
        // Saved lanes that are not found (index -1) are skipped.
        for (LaneSample lane : ratioParameter.getLanes()) {
            int index = lanes.indexOf(lane);
            if (index >= 0) {
                lanesTable.getModel().addSelectionInterval(index, index);
            }
        }

        JComponent component = (JComponent) lanesTable.getComponent(1);
        component.setBorder(new EmptyBorder(100, 0, 0, 0));
    }

    @Override
	protected void pageOpened(ExperimentDesignModel model) {
        // The parameter is read again at each opening, so the controls reflect the model rather
        // than the last state of the screen.
        ratioParameter = model.getRatioParameter();
        List<Factor> factors = model.getFactors(true);
        comboBoxFactor.removeAllItems();
        for (Factor factor : factors) {
            comboBoxFactor.addItem(factor);
        }

        comboBoxLevel.removeAllItems();
        // With no factors, placeholder strings are shown. Because they are not Factor instances,
        // applyRatioParameterValues then stores a null level.
        if (!factors.isEmpty()) {
            fillLevelData(factors.get(0));
        }else{
        	comboBoxFactor.addItem("No Factors");
        	comboBoxLevel.addItem("No Values");
        }

        // Selecting the saved level's factor fires the item listener when the selection changes,
        // which refills the levels for that factor before the level's name is selected. If the
        // factor is already selected, the levels filled above already belong to it.
        Level level = ratioParameter.getLevel();
        if (level != null) {
            comboBoxFactor.setSelectedItem(level.getFactor());
            comboBoxLevel.setSelectedItem(level.toString());
        }

        // Any other ratio type leaves the radio buttons as they were.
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
            default:
                // doing nothing
        }

        makeFDR.setSelected(model.getRatioParameter().isFDREnabled());
        // The table is rebuilt before setupEnableState, so the new table components receive the
        // current enabled state.
        buildLanesTable();
        // The saved enabled flag is applied only when the checkbox is enabled. With one condition,
        // the box stays unchecked whatever was saved.
        if (checkBoxEnableAll.isEnabled()) {
            checkBoxEnableAll.setSelected(ratioParameter.isEnabled());
        }
        setupEnableState();
        enableFDR();
    }

    @Override
	protected void pageClosed(ExperimentDesignModel model) {
        // Stores the object that applyRatioParameterValues filled during isPageValid; no control
        // is read here.
        model.setRatioParameter(ratioParameter);
    }

    private void applyRatioParameterValues() {
        // The level is cleared first, so it stays null unless the selected text equals the
        // toString of one of the selected factor's levels.
        ratioParameter.setLevel(null);
        String levelText = (String) comboBoxLevel.getSelectedItem();
        Object selectedFactor = comboBoxFactor.getSelectedItem();
        if (selectedFactor instanceof Factor) {
            Factor factor = (Factor) selectedFactor;
            for (Level level : factor.getLevels()) {
                if (level.toString().equals(levelText)) {
                    ratioParameter.setLevel(level);
                    break;
                }
            }
        }

        // The selected radio button maps to the ratio type. With none selected, the type becomes
        // REFERENCE_LANES.
        if (radioButtonAll.isSelected()) {
            ratioParameter.setRatioType(RatioType.ALL);
        } else if (radioButtonFactor.isSelected()) {
            ratioParameter.setRatioType(RatioType.PARTITIONING);
        } else {
            ratioParameter.setRatioType(RatioType.REFERENCE_LANES);
        }

        // The saved lanes are replaced by the current base-sample selection, with each index
        // mapped back through lanes. The selection is saved even when another ratio type is
        // chosen.
        ratioParameter.getLanes().clear();
        for (int i : lanesTable.getSelectedIndices()) {
            ratioParameter.getLanes().add(lanes.get(i));
        }

        // The enabled flag is read from the checkbox state, so a disabled and unchecked box (a
        // single condition) saves false.
        ratioParameter.setEnabled(checkBoxEnableAll.isSelected());
        ratioParameter.setFDREnabled(makeFDR.isSelected());
    }

    @Override
    public boolean isPageValid(ExperimentDesignModel model) {
        // Control values are written into ratioParameter before any check, so the parameter is
        // updated even when validation fails.
        ExperimentWizard wizard = model.getWizard();
        boolean isValid = true;
        applyRatioParameterValues();
        // When ratios are off, the page is always valid. With reference lanes and nothing
        // selected, a warning blocks the page. Otherwise, empty ratios lead to a confirmation
        // listing their names, and the user's answer becomes the result.
        if (ratioParameter.isEnabled()) {
            if (radioButtonLanes.isSelected() && lanesTable.getSelectedIndices().length == 0) {
                wizard.showWarning("No Lanes Selected", "Please select lanes for creating fold change estimates.");
                return false;
            } else {
                List<RatioData> emptyRatios = model.getEmptyRatios(ratioParameter);
                isValid = emptyRatios.isEmpty();
                if (!isValid) {
                    String[] details = new String[emptyRatios.size()];
                    for (int i = 0; i < details.length; i++) {
                        details[i] = emptyRatios.get(i).getRatioName();
                    }
                    isValid = wizard.showConfirmation("Empty Ratios", "<html>Some ratios have empty conditions and will not be created. Do you want to proceed?<br>Click \"Details\" button to see the list of such ratios...", details);
                }
            }
        }
        return isValid;
    }

    /**
     * Level names are sorted as strings, so "10", "2" and "High" appear in that order: "10" comes
     * before "2".
     */
    private void fillLevelData(Factor factor) {
        List<Level> levels = factor.getLevels();
        String[] levelNames = new String[levels.size()];
        int i = 0;
        for (Level level : levels) {
            levelNames[i++] = level.toString();
        }
        Arrays.sort(levelNames);
        for (String levelName : levelNames) {
            comboBoxLevel.addItem(levelName);
        }
    }

    /**
     * One read-only row per lane. The first columns come from the lane properties and the
     * remaining ones from factorValues at this row's index.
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

        /**
         * For example, with 3 properties, column 1 reads the second property of the lane, and
         * column 4 reads factorValues.get(1)[rowIndex].
         */
        public Object getValueAt(int columnIndex) {
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getLaneProperty(lane);
            } else {
                return factorValues.get(columnIndex - properties.size())[rowIndex];
            }
        }

        public boolean isCellEditable(int columnIndex) {
            return false;
        }
    }

    /**
     * Describes the columns in the same layout as LaneRow: properties first, then one column per
     * factor. Names and classes come from the property or from the factor's type.
     */
    private static class LanesTableModelAdapter implements TableModelAdapter {
        private final List<Factor> factors;
        private final List<LaneSampleProperty> properties;

        private LanesTableModelAdapter(List<Factor> factors, List<LaneSampleProperty> properties) {
            this.factors = factors;
            this.properties = properties;
        }

        public int getColumnCount() {
            return factors.size() + properties.size();
        }

        public String getColumnName(int columnIndex) {
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getName();
            } else {
                return factors.get(columnIndex - properties.size()).toString();
            }
        }

        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getType();
            } else {
                return factors.get(columnIndex - properties.size()).getFactorType().getType();
            }
        }
    }

    /**
     * Sets up one side of the dual table: a nested header, auto-resize off, striped rows, a
     * column-chooser popup on the header, and sorting. The existing renderers are then wrapped,
     * not replaced.
     */
    private void customizeLaneTable(final SortableTable table, List<Factor> factors, List<LaneSampleProperty> properties, String columnGroupName, Codeset codeset) {
        table.setNestedTableHeader(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        selectColumnMenu.setFavoriteColumns(new int[0]);
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);

        // Renderers installed by LaneSamplesTableModel are wrapped in dual-table renderers.
        // Columns without a renderer share one default instance, and the same is done for headers.
        LaneSamplesTableModel.installRenderers(table, properties, factors, false, false);
        DualTableRenderer renderer = new DualTableRenderer(lanesTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(lanesTable);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(lanesTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            TableCellRenderer columnHeaderRenderer = column.getHeaderRenderer();
            if (columnHeaderRenderer != null) {
                column.setHeaderRenderer(new DualTableHeaderRenderer(lanesTable, columnHeaderRenderer));
            } else {
                column.setHeaderRenderer(headerRenderer);
            }
        }
        // All columns go under one header group titled with the given name, for example "All
        // Samples". The group uses the shared dual-table header renderer.
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
        header.addColumnGroup(columnGroup);

        // Columns chosen for hiding in the ratio view with this codeset are hidden through the
        // column chooser.
        int[] hiddenColumnIndexes = LaneSamplesTableModel.getHiddenColumnIndexes(properties, LanesViewArea.RATIO, 0, codeset);
        if (hiddenColumnIndexes.length > 0) {
            TableColumnChooser.hideColumns(table, hiddenColumnIndexes);
        }

        // Widths are set now and again whenever a column is added or removed, for example when the
        // chooser shows or hides one.
        setupColumnsWidth(table);
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            public void columnAdded(TableColumnModelEvent e) {
                setupColumnsWidth(table);
            }

            public void columnRemoved(TableColumnModelEvent e) {
                setupColumnsWidth(table);
            }

            public void columnMoved(TableColumnModelEvent e) {
            }

            public void columnMarginChanged(ChangeEvent e) {
            }

            public void columnSelectionChanged(ListSelectionEvent e) {
            }
        });
    }

    /**
     * With fewer than 5 columns, they are stretched to fill the width. With 5 or more, auto-resize
     * is off and each column is sized to its contents.
     */
    private static void setupColumnsWidth(SortableTable table) {
        if (table.getColumnCount() < 5) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            TableUtils.autoResizeAllColumns(table, true);
        }
    }

}
