/*
 * Wizard page for deciding whether fold-change ratios are built and how: all pairwise, partitioned
 * by a factor level, or against reference lanes picked in a dual table. createWizardContent builds
 * the controls once, so it must run before pageOpened, which fills those fields. pageOpened copies
 * the model's RatioParameter into the combo boxes, radio buttons and checkbox, rebuilds the lanes
 * table and applies enable states. isPageValid writes the widget state back into the same
 * ratioParameter through applyRatioParameterValues before checking it, and pageClosed hands that
 * object back to the model.
 */
package com.lorrivik.ui.experimentDesign;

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
import com.lorrivik.model.RatioType;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.LaneProperty;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.awt.BorderLayout;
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class RatioDataParametersPage extends ExperimentDesignPage {

    private JCheckBox checkBoxEnableAll;

    private JComboBox comboBoxFactor;
    private JComboBox comboBoxLevel;

    private JRadioButton radioButtonAll;
    private JRadioButton radioButtonFactor;
    private JRadioButton radioButtonLanes;

    private DualTable lanesTable;

    private JPanel optionPanelAll;
    private JPanel optionPanelFactors;
    private JPanel optionPanelLanes;
    private JPanel tablePanel;
    private JPanel content;
    /**
     * Snapshot of the model's lanes taken in buildLanesTable; its order defines the dual table's
     * row indices, so a selected index i always means lanes.get(i).
     */
    private List<Lane> lanes;
    /**
     * Object obtained from the model in pageOpened; applyRatioParameterValues mutates it and
     * pageClosed passes it back with setRatioParameter.
     */
    private RatioParameter ratioParameter;

    public RatioDataParametersPage(ExperimentDesignModel model) {
        super(model, "Fold Change Estimation", "Specify baseline data for creating fold change estimates.");
    }

    /**
     * Only builds widgets and wires listeners; tablePanel stays empty until buildLanesTable fills
     * it on page open. The Build Ratios checkbox drives setupEnableState and each radio button
     * drives setupOptionPanelsState.
     */
    public JComponent createWizardContent() {
        tablePanel = new JPanel(new BorderLayout());
        tablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        
        checkBoxEnableAll = new JCheckBox("Build Ratios");
        checkBoxEnableAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupEnableState();
            }
        });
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
        radioButtonLanes = new JRadioButton("Using user selected reference lanes");
        radioButtonLanes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setupOptionPanelsState();
            }
        });

        // The group keeps at most one ratio type selected; applyRatioParameterValues treats any
        // state that is neither All nor Factor as reference lanes.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioButtonAll);
        buttonGroup.add(radioButtonFactor);
        buttonGroup.add(radioButtonLanes);

        comboBoxFactor = new JComboBox();
        comboBoxLevel = new JComboBox();
        // Levels are refilled only when the selection is a real Factor, so the "No Factors"
        // placeholder string leaves the level box alone; removeAllItems runs first because
        // fillLevelData appends and itemStateChanged fires for both deselection and selection.
        comboBoxFactor.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        Object selectedFactor = comboBoxFactor.getSelectedItem();
                        if (selectedFactor instanceof Factor) {
                            comboBoxLevel.removeAllItems();
                            fillLevelData((Factor) selectedFactor);
                        }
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

        optionsPanel.add(optionPanelAll, JideBoxLayout.FIX);
        optionsPanel.add(optionPanelFactors, JideBoxLayout.FIX);
        optionsPanel.add(optionPanelLanes, JideBoxLayout.FIX);

        content = new JPanel(new BorderLayout());
        content.setBorder(new CheckBoxBorder(content, checkBoxEnableAll));
        content.add(optionsPanel, BorderLayout.NORTH);
        content.add(tablePanel, BorderLayout.CENTER);

        return content;
    }

    /**
     * Each option row's enabled state follows its own radio button's selection, and the lanes
     * table is usable only in reference-lanes mode, since only that mode reads the selected lanes.
     */
    private void setupOptionPanelsState() {
        ComponentUtil.enableComponentTree(optionPanelAll, radioButtonAll.isSelected(), radioButtonAll);
        ComponentUtil.enableComponentTree(optionPanelFactors, radioButtonFactor.isSelected(), radioButtonFactor);
        ComponentUtil.enableComponentTree(optionPanelLanes, radioButtonLanes.isSelected(), radioButtonLanes);

        ComponentUtil.enableComponentTree(tablePanel, radioButtonLanes.isSelected(), JideButton.class);
    }

    /**
     * Enabling the whole content tree would switch on every option row and the table, so when
     * ratios are enabled setupOptionPanelsState runs afterwards to switch the unselected rows back
     * off; when disabled, the tree simply stays off.
     */
    private void setupEnableState() {
        ComponentUtil.enableComponentTree(content, checkBoxEnableAll.isSelected(), JideButton.class, checkBoxEnableAll);
        if (checkBoxEnableAll.isSelected()) {
            setupOptionPanelsState();
        }
    }

    /**
     * Rebuilt from scratch on every page open; removeAll drops the previous DualTable so only one
     * is ever in tablePanel.
     */
    private void buildLanesTable() {
        tablePanel.removeAll();

        ExperimentDesignModel model = getModel();
        lanes = new ArrayList<Lane>(model.getLanes());
        /* Create data model for all lanes table */
        final List<Factor> factors = model.getFactors(false);
        // One array per factor, indexed by lane position; LaneRow reads it with its rowIndex, so
        // rows must be numbered in the same order as lanes.
        List<Object[]> factorValues = model.getFactorValues();
        final List<LaneProperty> properties = LaneProperty.createProperties(null, false);
        List<LaneRow> laneRows = new ArrayList<LaneRow>();
        int i = 0;
        for (Lane lane : lanes) {
            laneRows.add(new LaneRow(i++, lane, factorValues, properties));
        }
        LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);

        /* Build dual table and tweak some of its settings */
        lanesTable = new DualTable(laneRows, modelAdapter);
        // The reordering buttons are hidden, leaving only the controls that move rows between the
        // two tables.
        lanesTable.setButtonVisible("moveUp", false);
        lanesTable.setButtonVisible("moveDown", false);
        lanesTable.setButtonVisible("moveToTop", false);
        lanesTable.setButtonVisible("moveToBottom", false);
        final Codeset codeset = model.getCodeset();

        /* Tweak tables for appearance and some other parameters */
        final SortableTable originalTable = (SortableTable) lanesTable.getOriginalTable();
        customizeLaneTable(originalTable, factors, properties, "All Lanes", codeset);
        final SortableTable selectedTable = (SortableTable) lanesTable.getSelectedTable();
        customizeLaneTable(selectedTable, factors, properties, "Reference Lanes", codeset);

        tablePanel.add(lanesTable, BorderLayout.CENTER);
        
        // Restores the saved reference lanes by position in the new snapshot; saved lanes that
        // indexOf cannot find (-1) are skipped silently.
        for (Lane lane : ratioParameter.getLanes()) {
            int index = lanes.indexOf(lane);
            if (index >= 0) {
                lanesTable.getModel().addSelectionInterval(index, index);
            }
        }
    }

    /**
     * Order matters: the factor box is filled and the first factor's levels loaded before the
     * saved level is applied. Example: the saved level belongs to the second factor, so
     * setSelectedItem on that factor fires the item listener, which reloads the level names for
     * it, and only then can the level's string be selected.
     */
    protected void pageOpened(ExperimentDesignModel model) {
        ratioParameter = model.getRatioParameter();

        List<Factor> factors = model.getFactors(true);
        comboBoxFactor.removeAllItems();
        for (Factor factor : factors) {
            comboBoxFactor.addItem(factor);
        }
        comboBoxLevel.removeAllItems();
        if (!factors.isEmpty()) {
            fillLevelData(factors.get(0));
        } else {
            // Placeholders are plain strings, so applyRatioParameterValues finds no Factor and
            // leaves the level null.
            comboBoxFactor.addItem("No Factors");
            comboBoxLevel.addItem("No Values");
        }
        Level level = ratioParameter.getLevel();
        if (level != null) {
            comboBoxFactor.setSelectedItem(level.getFactor());
            comboBoxLevel.setSelectedItem(level.toString());
        }
        // There is no default branch, so a ratio type outside these three leaves the radio buttons
        // as they were.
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

        buildLanesTable();

        // Set after buildLanesTable so that setupEnableState also reaches the freshly added table
        // inside tablePanel.
        checkBoxEnableAll.setSelected(ratioParameter.isEnabled());
        setupEnableState();
    }

    protected void pageClosed(ExperimentDesignModel model) {
        model.setRatioParameter(ratioParameter);
    }

    /**
     * Copies widget state into ratioParameter. The level is cleared first so a stale one never
     * survives, then looked up by matching toString against the level box text, because the box
     * holds names rather than Level objects.
     */
    private void applyRatioParameterValues() {

        ratioParameter.setLevel(null);
        // The level box holds only strings (level names or "No Values"); an empty box yields null,
        // which matches no level.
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
        if (radioButtonAll.isSelected()) {
            ratioParameter.setRatioType(RatioType.ALL);
        } else if (radioButtonFactor.isSelected()) {
            ratioParameter.setRatioType(RatioType.PARTITIONING);        
        } else {
            ratioParameter.setRatioType(RatioType.REFERENCE_LANES);        
        }

        // The lanes list is cleared and refilled in place from the table's selected indices,
        // mapped through the lanes snapshot.
        ratioParameter.getLanes().clear();
        for (int i : lanesTable.getSelectedIndices()) {
            ratioParameter.getLanes().add(lanes.get(i));
        }

        ratioParameter.setEnabled(checkBoxEnableAll.isSelected());
    }
    
    /**
     * Has a side effect: applyRatioParameterValues runs first, so the widget state is committed
     * even when the page ends up invalid. A disabled ratio setting is always valid.
     */
    protected boolean isPageValid(ExperimentDesignModel model) {
        ExperimentWizard wizard = model.getWizard();

        boolean isValid = true;
        applyRatioParameterValues();
        if (ratioParameter.isEnabled()) {
            // Reference-lane mode needs at least one selected lane; with zero selected, the
            // empty-ratio check is skipped and the warning blocks the page.
            if (radioButtonLanes.isSelected() && lanesTable.getSelectedIndices().length == 0) {
                wizard.showWarning("No Lanes Selected", "Please select lanes for creating fold change estimates.");
                isValid = false;
            } else {
                // Ratios whose conditions are empty do not block outright: the user's answer in
                // the confirmation dialog becomes the result.
                List<RatioData> emptyRatios = model.getEmptyRatios(ratioParameter);
                isValid = emptyRatios.isEmpty();
                if (!isValid) {
                    // One entry per empty ratio, holding its name, shown behind the dialog's
                    // Details button.
                    String[] details = new String[emptyRatios.size()];
                    for (int i = 0; i < details.length; i++) {
                        RatioData ratioData = emptyRatios.get(i);
                        details[i] = ratioData.getRatioName();
                    }
                    isValid = wizard.showConfirmation("Empty Ratios",
                            "<html>Some ratios have empty conditions and will not be created. Do you want to proceed?<br>" +
                                    "Click \"Details\" button to see the list of such ratios...",
                            details
                    );
                }
            }
        }
        return isValid;
    }

    /**
     * Appends without clearing, so callers clear comboBoxLevel first. Names are sorted as strings,
     * not in the factor's own order: levels "2", "10", "A" appear as "10", "2", "A".
     */
    private void fillLevelData(Factor factor) {
        final List<Level> levels = factor.getLevels();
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
     * Read-only row of the dual table: the first columns are lane properties, the rest are factor
     * values. With 3 properties, column 4 returns factorValues.get(1)[rowIndex].
     */
    private static class LaneRow extends DefaultExpandableRow {
        private final int rowIndex;
        private final Lane lane;
        private final List<Object[]> factorValues;
        private final List<LaneProperty> properties;

        private LaneRow(int rowIndex, Lane lane, final List<Object[]> factorValues, List<LaneProperty> properties) {
            this.rowIndex = rowIndex;
            this.lane = lane;
            this.factorValues = factorValues;
            this.properties = properties;
        }

        public Object getValueAt(int columnIndex) {
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getLaneProperty(lane);
            } else {
                return factorValues.get(columnIndex - properties.size())[rowIndex];
            }
        }

        /**
         * No cell is editable; the table is used only for picking lanes.
         */
        public boolean isCellEditable(int columnIndex) {
            return false;
        }
    }

    /**
     * Supplies column names and classes with the same layout LaneRow uses, properties first and
     * then factors, so the two classes must change together.
     */
    private static class LanesTableModelAdapter implements TableModelAdapter {
        private final List<Factor> factors;
        private final List<LaneProperty> properties;

        private LanesTableModelAdapter(final List<Factor> factors, final List<LaneProperty> properties) {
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
                // A factor column's class comes from its factor type, letting renderers pick
                // suitable formatting.
                return factors.get(columnIndex - properties.size()).getFactorType().getType();
            }
        }
    }

    /**
     * Applied to both halves of the dual table with a different group title, so they share
     * renderers, sorting, popup menu and column hiding.
     */
    private void customizeLaneTable(
            final SortableTable table, final List<Factor> factors, final List<LaneProperty> properties,
            String columnGroupName, Codeset codeset) {
        table.setNestedTableHeader(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        final TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        final TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        // An empty favorites array gives the column chooser menu no pinned columns.
        selectColumnMenu.setFavoriteColumns(new int[]{});
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);

        table.setSortable(true);
        // Installs the per-column renderers first so the loop below wraps them instead of
        // replacing them with the shared default.
        LanesTableModel.installRenderers(table, factors, false, false);
        DualTableRenderer renderer = new DualTableRenderer(lanesTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(lanesTable);
        // Every column gets a dual-table-aware cell renderer: an existing renderer is wrapped,
        // otherwise the single shared instance is used.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(lanesTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            // Header renderer must always be set
            TableCellRenderer columnHeaderRenderer = column.getHeaderRenderer();
            if (columnHeaderRenderer != null) {
                column.setHeaderRenderer(new DualTableHeaderRenderer(lanesTable, columnHeaderRenderer));
            } else {
                column.setHeaderRenderer(headerRenderer);
            }
        }

        // All columns sit under one nested header group titled with columnGroupName, such as "All
        // Lanes" or "Reference Lanes".
        final TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        final NestedTableHeader header = (NestedTableHeader)table.getTableHeader();
        header.addColumnGroup(columnGroup);

        // Show/hide properties according to hidden flag
        final int[] hiddenColumnIndexes = LanesTableModel.getHiddenColumnIndexes(properties, LanesViewArea.RATIO, 0,
                codeset);
        if (hiddenColumnIndexes.length > 0) {
            TableColumnChooser.hideColumns(table, hiddenColumnIndexes);
        }
        setupColumnsWidth(table);

        // --- Setup columns width when table model is changed ------------------------------------
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                setupColumnsWidth(table);
            }
        });
    }

    /**
     * Fewer than 5 columns are stretched to fill the width; with 5 or more, auto-resize is off and
     * each column is sized to its content, so the table may scroll horizontally.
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
