/*
 * Builds the wizard panel where the user picks, for one set, the reference samples from that set's
 * subcode samples, using an available/selected dual table. initCommonPart copies the subcode
 * samples into lanes and maps each lane to the factor levels of its condition. It wraps each lane
 * in a LaneRow and preselects the set's current reference samples by their position in lanes. Each
 * constructor runs initCommonPart and then adds one extra component under the table. updateModel
 * maps the selected indices back through lanes and stores them as reference samples. isPanelValid
 * rejects an empty selection.
 */
package com.lorrivik.ui.experimentDesign.subcodenormalization;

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
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Subcode Normalization Scheme Panel - allows to define the set of subcode normalization samples.
 */
public class SubcodeNormalizationParameterPanel extends ExperimentParameterPanel {
    private final ExperimentDesignModel model;
    private final int setIndex;

    private DualTable referenceTable;
    /**
     * Row order of the dual table. Indices from referenceTable.getSelectedIndices() point into
     * this list, so it must keep the order it had when the rows were built.
     */
    private List<LaneSample> lanes;

    @SuppressWarnings("ThisEscapedInObjectConstruction")
    protected SubcodeNormalizationParameterPanel(ExperimentDesignModel model, int setIndex, JCheckBox checkbox) {
        super(model, setIndex);
        this.model = model;
        this.setIndex = setIndex;
        // The table is added first, with the "vary" constraint, so it takes the stretchable space.
        // The component added here with "fix" sits below it at its preferred size.
        initCommonPart(model, setIndex);
        // Pads the checkbox by 10 pixels on the left and bottom, so it lines up with the table's
        // 10-pixel border.
        checkbox.setBorder(new EmptyBorder(0, 10, 10, 0));
        add(checkbox, "fix");
    }

    protected SubcodeNormalizationParameterPanel(ExperimentDesignModel model, int setIndex, Component component) {
        super(model, setIndex);
        this.model = model;
        this.setIndex = setIndex;
        initCommonPart(model, setIndex);
        add(component, "fix");
    }

    private void initCommonPart(ExperimentDesignModel model, int setIndex) {
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS));

        // Copied into a new list so this panel keeps its own row order for index lookups.
        lanes = new ArrayList<>(model.getSubcodeSamples(setIndex));
        List<Factor> factors = model.getFactors(false);
        List<LaneSampleProperty> properties = LaneSampleProperty.createProperties(null, false);
        List<LaneRow> laneRows = new ArrayList<>();
        // All lanes of one condition share the same factor-to-level map. A lane found in two
        // conditions keeps the map of the later one, and a lane in no condition gets no entry, so
        // its row gets null.
        Map<LaneSample, Map<Factor, Object>> factorValues = new HashMap<>();
        for (Condition condition : model.getConditions()) {
            Map<Factor, Object> mapFactor = new HashMap<>();
            // The shared map is registered before its levels are filled in. This works because
            // each lane holds a reference to the same map object.
            for (LaneSample laneSample : condition.getLanes()) {
                factorValues.put(laneSample, mapFactor);
            }
            for (Level level : condition.getLevels()) {
                mapFactor.put(level.getFactor(), level.getLevelName());
            }
        }

        for (LaneSample lane : lanes) {
            laneRows.add(new LaneRow(lane, factors, factorValues.get(lane), properties));
        }

        LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);
        referenceTable = new CustomDualTable(laneRows, modelAdapter);
        referenceTable.setButtonVisible("moveUp", false);
        referenceTable.setButtonVisible("moveDown", false);
        referenceTable.setButtonVisible("moveToTop", false);
        referenceTable.setButtonVisible("moveToBottom", false);
        referenceTable.setBorder(new EmptyBorder(10, 10, 10, 10));
        // Only the first codeset decides which columns are hidden in both tables.
        Codeset codeset = model.getCodeset().get(0);
        for (LaneSample lane : model.getReferenceSamples(setIndex)) {
            // Each current reference sample is selected by its index in lanes, so the preselection
            // lines up with the rows built above.
            int index = lanes.indexOf(lane);
            referenceTable.getModel().addSelectionInterval(index, index);
        }

        SortableTable originalTable = (SortableTable) referenceTable.getOriginalTable();
        customizeLaneTable(originalTable, factors, properties, "Subcode Samples", codeset);

        SortableTable selectedTable = (SortableTable) referenceTable.getSelectedTable();
        customizeLaneTable(selectedTable, factors, properties, "Selected Samples", codeset);

        JComponent component = (JComponent) referenceTable.getComponent(1);
        // Adds a 100-pixel top gap to the dual table's second child component, which shifts that
        // component's contents down.
        component.setBorder(new EmptyBorder(100, 0, 0, 0));

        add(referenceTable, "vary");
    }

    @Override
    public void updateModel() {
        List<LaneSample> customLanes = new ArrayList<>();
        // Each selected index is a row position in lanes. For example, selections 0 and 3 store
        // lanes.get(0) and lanes.get(3), in that order.
        for (int i : referenceTable.getSelectedIndices()) {
            customLanes.add(lanes.get(i));
        }
        model.setReferenceSamples(setIndex, customLanes);
    }

    @Override
    public boolean isPanelValid() {
        ExperimentWizard wizard = getModel().getWizard();
        // With nothing selected, the wizard shows a warning and the panel reports itself invalid.
        // Both title branches give the same text.
        if (referenceTable.getSelectedIndices().length == 0) {
            String title = getModel().getExperiment().isMultiplexed() ? "No CodeSet calibration sample selected." : "No CodeSet calibration sample selected.";
            wizard.showWarning(title, "Selected Samples list cannot be empty.");
            return false;
        }
        return true;
    }

    /**
     * Applied to both halves of the dual table. It enables a nested header, row stripes, a
     * column-chooser header popup with no favorite columns, sorting and the lane-sample renderers.
     * It then wraps every column's cell and header renderer in a dual-table renderer bound to
     * referenceTable, groups all columns under columnGroupName, hides the columns chosen for the
     * RATIO view and the codeset, and sets the width policy.
     */
    private void customizeLaneTable(SortableTable table, List<Factor> factors, List<LaneSampleProperty> properties, String columnGroupName, Codeset codeset) {
        table.setNestedTableHeader(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);

        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        selectColumnMenu.setFavoriteColumns(new int[]{});
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);
        LaneSamplesTableModel.installRenderers(table, properties, factors, false, false);
        DualTableRenderer renderer = new DualTableRenderer(referenceTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(referenceTable);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            // An existing renderer is kept as the delegate of the dual-table wrapper. Columns
            // without one share the single renderer created above.
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(referenceTable, columnRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            TableCellRenderer columnHeaderRenderer = column.getHeaderRenderer();
            if (columnHeaderRenderer != null) {
                column.setHeaderRenderer(new DualTableHeaderRenderer(referenceTable, columnHeaderRenderer));
            } else {
                column.setHeaderRenderer(headerRenderer);
            }
        }
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderer);
        // The group takes every column before any are hidden, so the group header spans the full
        // set of columns.
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        ((NestedTableHeader) table.getTableHeader()).addColumnGroup(columnGroup);
        // Column hiding happens after renderers and grouping are set up, so hidden columns keep
        // their wrappers if shown again.
        int[] hiddenColumnIndexes = LaneSamplesTableModel.getHiddenColumnIndexes(properties, LanesViewArea.RATIO, 0, codeset);
        if (hiddenColumnIndexes.length > 0) {
            TableColumnChooser.hideColumns(table, hiddenColumnIndexes);
        }
        setupColumnsWidth(table);
        // Adding or removing columns, for example from the column-chooser popup, reapplies the
        // width policy for the new column count. Moves, margin changes and selection changes are
        // ignored.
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

    /**
     * With fewer than 5 columns, all columns stretch to fill the width. With 5 or more,
     * auto-resize is turned off and each column is sized to its content. For example, 4 columns
     * fill the table, while 7 columns are each sized on their own.
     */
    private static void setupColumnsWidth(SortableTable table) {
        if (table.getColumnCount() < 5) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            TableUtils.autoResizeAllColumns(table, true);
        }
    }

    /**
     * Defines the column layout of the rows: lane properties first, then factors. With 3
     * properties and 2 factors there are 5 columns, and column index 3 maps to factor 0 while
     * index 4 maps to factor 1.
     */
    private static class LanesTableModelAdapter implements TableModelAdapter {
        public final List<Factor> factors;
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
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getName();
            } else {
                return factors.get(columnIndex - properties.size()).toString();
            }
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getType();
            } else {
                // A factor column's class comes from the factor's type, so its cells get a
                // renderer and sort order matching that type.
                return factors.get(columnIndex - properties.size()).getFactorType().getType();
            }
        }

    }

    /**
     * One read-only row per lane, using the same column layout as LanesTableModelAdapter. Property
     * cells are read from the lane on each call, and factor cells are read from the lane's
     * condition map.
     */
    private static class LaneRow extends DefaultExpandableRow {
        private final LaneSample lane;
        private final Map<Factor, Object> factorValues;
        private final List<LaneSampleProperty> properties;
        private final List<Factor> factors;

        private LaneRow(LaneSample lane, List<Factor> factors, Map<Factor, Object> factorValues, List<LaneSampleProperty> properties) {
            this.lane = lane;
            this.factorValues = factorValues;
            this.factors = factors;
            this.properties = properties;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            if (columnIndex < properties.size()) {
                return properties.get(columnIndex).getLaneProperty(lane);
            } else {
                // A lane that belongs to no condition has a null map, so all of its factor cells
                // are null.
                return factorValues == null ? null : factorValues.get(factors.get(columnIndex - properties.size()));
            }
        }

        @Override
        public boolean isCellEditable(int columnIndex) {
            return false;
        }

    }
}
