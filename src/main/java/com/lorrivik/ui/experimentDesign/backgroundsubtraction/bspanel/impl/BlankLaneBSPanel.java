/*
 * Blank lane method panel. For each codeset in the model it builds a dual table: that codeset's
 * experiment lanes on one side and the chosen blank lanes on the other. The tables sit in tabs
 * when there is more than one codeset. The constructor restores the previous choice, from an
 * enabled BlankLine parameter for a built experiment or from the saved preference otherwise. When
 * selected, updateModel emits one BlankLine parameter per codeset table, in codeset order, and
 * saves the preference. isPanelValid requires a blank lane in every table.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.impl;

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
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.LaneProperty;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.experimentDesign.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.BackgroundSubtractionParameterPanel;
import com.lorrivik.ui.experimentDesign.backgroundsubtraction.bspanel.BaseBSPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Panel which contains options for blank Lane Background Subtraction.
 */
public class BlankLaneBSPanel extends BaseBSPanel {

   /**
    * One table per codeset, in the order of model.getCodeset(), so index j here matches codeset j
    * in validation and in the restore pairing.
    */
   private List<DualTable> laneTables = new ArrayList<DualTable>();

    public BlankLaneBSPanel(final ExperimentDesignModel model, List<BackgroundParameter> parameters, PreferenceBackgroundProperties properties) {
        super(model, parameters, properties, "Blank lane background subtraction", false);
        // The content is built before the selection is restored, so laneTables is filled before
        // anything reads it.
        add(createContent(), BorderLayout.CENTER);

        Experiment experiment = model.getExperiment();
        // connectedPanels is still empty while the constructor runs. switchPanels(true) therefore
        // only enables this panel and sets LAST_SELECTED; the owner resolves the other panels
        // later.
        if (experiment.isBuild()) {
            for (BackgroundParameter parameter : parameters) {
                if (parameter.getType() == BackgroundType.BlankLine) {
                    if (parameter.isEnabled()) {
                        setSelected(true);
                        switchPanels(true);
                        break;
                    }
                }
            }
        } else {
            // For an unbuilt experiment the content starts disabled and is enabled and checked
            // only when the saved preference names BlankLine.
            setupEnabledState(this, false);
            if (properties != null) {
                if (properties.getType() == BackgroundType.BlankLine) {
                    setupEnabledState(this, true);
                    setSelected(true);

                }
            }
        }
    }

    @Override
    public JComponent createContent() {
        JideTabbedPane tabbedPane = new TabbedPane();
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS));

        // One LaneProperty per column, shared by the adapter, the rows, the renderers and the
        // hidden-column lookup.
        List<LaneProperty> laneProperties = LaneProperty.createProperties(model.getApplication(), null, false);
        List<Lane> allLanes = model.getLanes();
        // BlankLine parameters keep their stored order, which updateModel writes in codeset order.
        List<BackgroundParameter> blankLaneParameters = new ArrayList<BackgroundParameter>();
        for (BackgroundParameter parameter : parameters) {
            if (parameter.getType() == BackgroundType.BlankLine) {
                blankLaneParameters.add(parameter);
            }
        }
        for (int j = 0; j < model.getCodeset().size(); j++) {
            final Codeset codeset = (Codeset) model.getCodeset().get(j);
            final List<LaneRow> laneRows = new ArrayList<LaneRow>();
            final List<Lane> codesetLanes = new LinkedList<Lane>();
            for (Lane lane : allLanes) {
                // Lanes are matched to the codeset by id and keep the order of model.getLanes().
                if (lane.getCodeset().getId() == codeset.getId()) {
                    codesetLanes.add(lane);
                }
            }
            for (Lane lane : codesetLanes) {
                laneRows.add(new LaneRow(lane, laneProperties));
            }
            TableModelAdapter tableModelAdapter = new LanesTableModelAdapter(laneProperties);
            final DualTable dualTable = new CustomDualTable(laneRows, tableModelAdapter);
            // Single selection mode is set, and the four move buttons are hidden.
            dualTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            dualTable.setButtonVisible("moveUp", false);
            dualTable.setButtonVisible("moveDown", false);
            dualTable.setButtonVisible("moveToTop", false);
            dualTable.setButtonVisible("moveToBottom", false);
            // Stored selections are restored only when there is exactly one blank-lane parameter per
            // codeset, pairing blank-lane parameter j with codeset j by position. A stored lane
            // missing from this codeset gives index -1.
            if (blankLaneParameters.size() == model.getCodeset().size()) {
                BackgroundParameter backgroundParameter = blankLaneParameters.get(j);
                for (Lane lane : backgroundParameter.getLanes()) {
                    int index = codesetLanes.indexOf(lane);
                    dualTable.getModel().addSelectionInterval(index, index);
                }
            }

            // Both sides get the same column setup, differing only in their group title.
            final SortableTable originalTable = (SortableTable) dualTable.getOriginalTable();
            customizeLaneTable(dualTable, originalTable, laneProperties, "Experiment lanes", codeset);
            final SortableTable selectedTable = (SortableTable) dualTable.getSelectedTable();
            customizeLaneTable(dualTable, selectedTable, laneProperties, "Blank lanes", codeset);

            // The dual table's child at index 1 is treated as the button panel; the 100-pixel top
            // inset pushes its buttons down.
            JComponent buttonPanel = (JComponent) dualTable.getComponent(1);
            buttonPanel.setBorder(new EmptyBorder(100, 0, 0, 0));

            // Tabs are titled with the codeset name and added in the same order as laneTables.
            tabbedPane.addTab(codeset.getCodesetName(), dualTable);
            laneTables.add(dualTable);
        }

        // With one codeset the table is shown without tabs. With no codesets laneTables is empty
        // and get(0) throws IndexOutOfBoundsException.
        if (model.getCodeset().size() > 1) {
            mainPanel.add(tabbedPane, JideBoxLayout.VARY);
        } else {
            mainPanel.add(laneTables.get(0), JideBoxLayout.VARY);
        }
        return mainPanel;
    }

    @Override
    public void updateModel(boolean updateAll) {
        // Nothing is added unless this method is chosen. Example: two codesets, master on, lane A
        // chosen for the first and lane B for the second. That gives parameters [A] and [B], both
        // enabled and of type BlankLine, in codeset order. The constructor's positional restore
        // then lines them up again.
        if (isSelected()) {
            for (DualTable dualTable : laneTables) {
                BackgroundParameter backgroundParameter = new BackgroundParameter();
                List<Lane> selectedLanes = new ArrayList<Lane>();
                // The selected values are the LaneRow objects on the chosen side; the lanes are
                // read from them.
                Object[] selectedRows = dualTable.getSelectedValues();
                for (Object selectedRow : selectedRows) {
                    LaneRow laneRow = (LaneRow)selectedRow;
                    selectedLanes.add(laneRow.getLane());
                }
                backgroundParameter.setLanes(selectedLanes);
                backgroundParameter.setEnabled(updateAll);
                backgroundParameter.setType(BackgroundType.BlankLine);
                // The preference is written once per table with the same type and enabled flag, so
                // the stored value is the same whichever codeset wrote it last.
                PreferenceBackgroundProperties currentProperties = new PreferenceBackgroundProperties(backgroundParameter.getType(), backgroundParameter.isEnabled());
                PreferencesUtil.put(model.getApplication().getPreferences(), BackgroundSubtractionParameterPanel.BACKGROUND_PREFERENCES_KEY, currentProperties);
                parameters.add(backgroundParameter);
            }
        }
    }

    @Override
    public boolean isPanelValid() {
        if (isSelected()) {
            for (int j = 0; j < laneTables.size(); j++) {
                DualTable dualTable = laneTables.get(j);
                // Stops at the first codeset with no blank lane and warns naming it, so the user
                // fixes one codeset at a time.
                if (dualTable.getSelectedIndices().length == 0) {
                    model.getWizard().showWarning("Blank Lane Not Selected", "Blank lane from " + model.getCodeset().get(j) + " CodeSet has not been selected. " +
                        "Please select the tab for this CodeSet and assign a blank lane.");
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Gives column count, names and classes straight from the LaneProperty list, so the columns
     * follow that list's order.
     */
    private class LanesTableModelAdapter implements TableModelAdapter {

        private final List<LaneProperty> properties;

        private LanesTableModelAdapter(List<LaneProperty> properties) {
            this.properties = properties;
        }

        @Override
        public int getColumnCount() {
            return properties.size();
        }

        @Override
        public String getColumnName(int columnIndex) {
            return properties.get(columnIndex).getName();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return properties.get(columnIndex).getType();
        }
    }

    /**
     * Read-only table row that computes each cell from its lane through the matching LaneProperty;
     * getLane lets updateModel map a selection back to its lane.
     */
    private class LaneRow extends DefaultExpandableRow {

        private final Lane lane;
        private final List<LaneProperty> properties;

        private LaneRow(Lane lane, List<LaneProperty> properties) {
            this.lane = lane;
            this.properties = properties;
        }

        @Override
        public Object getValueAt(int columnIndex) {
            return properties.get(columnIndex).getLaneProperty(lane);
        }

        @Override
        public boolean isCellEditable(int columnIndex) {
            return false;
        }

        public Lane getLane() {
            return lane;
        }
    }

    /**
     * Sets up one side of a dual table. It turns on a nested header, row striping, a
     * column-chooser header popup with no favorite columns and sorting. It installs the lane
     * renderers and wraps them with the dual-table renderers, groups all columns under groupName,
     * hides columns and sizes the widths.
     */
    private void customizeLaneTable(final DualTable dualTable, final SortableTable table, List<LaneProperty> laneProperties,
                                    String groupName, Codeset codeset) {

        table.setNestedTableHeader(true);
        table.setTableStyleProvider(UIConstants.ROW_STRIPE_TABLE_STYLE_PROVIDER);
        TableHeaderPopupMenuInstaller headerPopupMenuInstaller = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer chooserPopupMenuCustomizer = new TableColumnChooserPopupMenuCustomizer();
        chooserPopupMenuCustomizer.setFavoriteColumns(new int[0]);
        headerPopupMenuInstaller.addTableHeaderPopupMenuCustomizer(chooserPopupMenuCustomizer);
        table.setSortable(true);
        LanesTableModel.installRenderers(table, laneProperties, new ArrayList<Lane>(), false, false);

        DualTableRenderer renderer = new DualTableRenderer(dualTable);
        DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(dualTable);
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);

            TableCellRenderer cellRenderer = column.getCellRenderer();
            // An existing column renderer is wrapped so the dual-table styling sits on top of it;
            // columns without one share a single default renderer.
            if (cellRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(dualTable, cellRenderer));
            } else {
                column.setCellRenderer(renderer);
            }
            TableCellRenderer originalColumnHeaderRenderer = column.getHeaderRenderer();
            if (originalColumnHeaderRenderer != null) {
                column.setHeaderRenderer(new DualTableHeaderRenderer(dualTable, originalColumnHeaderRenderer));
            } else {
                column.setHeaderRenderer(headerRenderer);
            }
        }

        // One group header spans every column currently in the column model, before any are hidden
        // below.
        TableColumnGroup experimentLanesGroup = new TableColumnGroup(groupName);
        experimentLanesGroup.setHeaderRenderer(headerRenderer);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            experimentLanesGroup.add(table.getColumnModel().getColumn(i));
        }
        NestedTableHeader nestedHeader = (NestedTableHeader) table.getTableHeader();
        nestedHeader.addColumnGroup(experimentLanesGroup);

        // Columns are hidden as LanesTableModel decides for the RATIO view of this codeset; the
        // call is skipped when there is nothing to hide.
        int[] hiddenIndexes = LanesTableModel.getHiddenColumnIndexes(laneProperties, LanesViewArea.RATIO, 0, codeset);
        if (hiddenIndexes.length > 0) {
            TableColumnChooser.hideColumns(table, hiddenIndexes);
        }
        setupColumnsWidth(table);
        // Widths are recomputed when columns are shown or hidden, for example through the header
        // column chooser, since that changes the column count.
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

    private void setupColumnsWidth(SortableTable table) {
        // Example: 3 visible columns stretch to fill the table; 7 columns turn auto-resize off and
        // have their widths set by TableUtils.autoResizeAllColumns.
        if (table.getColumnCount() < 5) {
            table.setAutoResizeMode(SortableTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            table.setAutoResizeMode(SortableTable.AUTO_RESIZE_OFF);
            TableUtils.autoResizeAllColumns(table, true);
        }
    }

}
