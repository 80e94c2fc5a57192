/*
 * Backs a sortable lanes table with one row per lane, where the factor columns come first and the
 * lane property columns follow. reload rebuilds the lanes, factors and factor values from a
 * provider, then resets the structure, renderers, hidden columns, sort and widths. Factor values
 * are kept in per-factor arrays indexed by row. Excluding or keeping lanes moves rows to an
 * excluded tail and permutes every array to match. Table settings are stored under a preferences
 * key built from the area and the first lane's codeset.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableUtils;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.renderer.NumberAsTextTableCellRenderer;
import com.lorrivik.ui.component.table.TableProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class LanesTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Lanes removed from view; their factor values sit after those of the visible lanes, in this
     * list's order.
     */
    private final List<Lane> excludedLanes = new ArrayList<>();
    private final List<Factor> factors = new ArrayList<>();
    /**
     * Holds one array per factor, indexed by row, so factorValues.get(column)[row] is the value
     * shown for that factor and lane; the values of excluded lanes follow, in excludedLanes order.
     */
    private final List<Object[]> factorValues = new ArrayList<>();
    private final Application application;
    private final LanesViewArea area;
    /**
     * Column definitions shown after the factor columns; reload rebuilds them for the current
     * lanes' sample count.
     */
    private final List<LaneProperty> lanePropertiesColumns = new ArrayList<>();
    private List<Lane> lanes = new ArrayList<>();
    /**
     * Set by reload to the sample count of the first lane, or 0 when there are no lanes.
     */
    private int annotationCount = 1;

    public LanesTableModel(Application application, LanesViewArea area) {
        this.application = application;
        this.area = area;
        // Starts with properties built without a lane provider; reload replaces them once lanes
        // are known.
        lanePropertiesColumns.addAll(LaneProperty.createProperties(application, null, false));
    }

    /**
     * With factorsFirst false, factor i sits after all properties: for 2 factors and 3 properties,
     * factor 1 goes to column 4, and property 1 to column 1. Bold headers mark columns the user
     * can edit when editable is true.
     */
    public static void installRenderers(SortableTable table, List<LaneProperty> lanePropertiesColumns, List<Factor> factors, boolean factorsFirst, boolean editable) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < factors.size(); i++) {
            int index = factorsFirst ? i : i + lanePropertiesColumns.size();
            TableColumn column = columnModel.getColumn(index);
            if (editable) {
                column.setHeaderRenderer(boldHeaderRenderer);
            }
            if (factors.get(i).getFactorType() == FactorType.Boolean) {
                column.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
                column.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
            }
            if (factors.get(i).getFactorType() == FactorType.Number) {
                column.setCellRenderer(RENDERER_NUMBER_2);
            }
        }

        for (int i = 0; i < lanePropertiesColumns.size(); i++) {
            LaneProperty laneProperty = lanePropertiesColumns.get(i);
            int index = factorsFirst ? i + factors.size() : i;
            TableColumn column = columnModel.getColumn(index);
            if (laneProperty.isEditable() && editable) {
                column.setHeaderRenderer(boldHeaderRenderer);

            }
            TableCellRenderer renderer = laneProperty.getTableCellRenderer();
            // A NumberAsTextTableCellRenderer is skipped, leaving the column's existing renderer
            // in place.
            if (renderer != null && !(renderer instanceof NumberAsTextTableCellRenderer)) {
                column.setCellRenderer(renderer);

            }
            CellEditor cellEditor = laneProperty.getCellEditor();
            if (cellEditor != null) {
                // The editor is cast, so a property's editor must also be a TableCellEditor or
                // this throws ClassCastException.
                column.setCellEditor((TableCellEditor) cellEditor);
            }
        }
    }

    @Override
    public void customizeTable(SortableTable table) {
        // Factors first matches this model's column order, where factor columns precede property
        // columns.
        installRenderers(table, lanePropertiesColumns, factors, true, true);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Factor columns are editable for every row; a property column is editable only if its
        // LaneProperty says so.
        return column < factors.size() || lanePropertiesColumns.get(column - factors.size()).isEditable();
    }

    @Override
    public int getDataRowCount() {
        return lanes.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return factors.size() + lanePropertiesColumns.size();
    }

    @Override
    public String getColumnName(int column) {
        if (column < factors.size()) {
            Factor factor = factors.get(column);
            return factor.toString();
        }

        return lanePropertiesColumns.get(column - factors.size()).getName();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column < factors.size()) {
            Factor factor = factors.get(column);
            return factor.getFactorType().getType();
        }

        return lanePropertiesColumns.get(column - factors.size()).getType();
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column < factors.size()) {
            Object[] objects = factorValues.get(column);
            // A missing Boolean value is stored back as false, so the checkbox renderer never gets
            // null and later reads see the same value.
            if (objects[row] == null && factors.get(column).getFactorType() == FactorType.Boolean) {
                objects[row] = false;
            }
            return objects[row];
        }
        Lane lane = lanes.get(row);
        // Property cells are read from the lane on each call rather than cached.
        return lanePropertiesColumns.get(column - factors.size()).getLaneProperty(lane);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Factor edits are stored in the factor value arrays; the rest go to the lane property.
        if (!isCellEditable(row, column)) {
            return;
        }
        if (column < factors.size()) {
            factorValues.get(column)[row] = value;
        } else {
            Lane lane = getLane(row);
            lanePropertiesColumns.get(column - factors.size()).setLaneProperty(application, lane, value);
        }
        scheduleTableDataChanged();
    }

    /**
     * A provider that is a Codeset has its lanes collected through CodesetUtil, and a null
     * provider leaves the table empty. Lanes are sorted by their natural order.
     */
    public void reload(LanesProvider lanesProvider, List<Factor> factorList, List<Object[]> factorValueList) {
        List<Lane> newLanes = new ArrayList<>();
        if (lanesProvider instanceof Codeset) {
            newLanes.addAll(CodesetUtil.getLanes((Codeset) lanesProvider));
        } else if (lanesProvider != null) {
            newLanes.addAll(lanesProvider.getLanes());
        }
        if (newLanes.size() > 1) {
            Collections.sort(newLanes);
        }

        // Everything is cleared and refilled so factorValues lines up with the sorted lanes; lanes
        // must be filled before getRowCount is passed to adjustFactorData.
        this.lanes.clear();
        this.excludedLanes.clear();
        this.factors.clear();
        this.factorValues.clear();
        lanes.addAll(newLanes);
        factors.addAll(factorList);
        factorValues.addAll(factorValueList);
        FactorUtil.adjustFactorData(this.factors, this.factorValues, getRowCount());

        int sampleCount = newLanes.size() > 0 ? newLanes.get(0).getLaneSamples().size() : 0;
        annotationCount = sampleCount;

        lanePropertiesColumns.clear();
        // The provider reads the lanes field each time it is asked, so it yields the current first
        // lane, or null when there are none.
        LaneProvider laneProvider = () -> lanes.stream().findFirst().orElse(null);
        lanePropertiesColumns.addAll(LaneProperty.createProperties(application, laneProvider, false, sampleCount));

        // The structure change reinstalls renderers and shows every column, so hidden columns,
        // sort and widths from preferences are applied only afterwards.
        this.fireTableStructureChanged();
        this.fireTableDataChanged();
        TableProperty tableProperty = getTableProperty(application.getPreferences());
        List<String> hiddenColumns = getHiddenColumns(tableProperty);
        TableModelUtil.hideColumns(getTable(), hiddenColumns);
        sortColumn(tableProperty);
        resizeAllColumns(tableProperty);
    }

    public Lane getLane(int index) {
        return lanes.get(index);
    }

    public void setLanes(List<Lane> lanes) {
        // The passed list itself becomes the row list; excludeLanes and keepLanes later modify it
        // in place.
        this.lanes = lanes;
    }

    public void excludeLanes(List<Lane> lanes) {
        // The order is captured before any change so reorderFactorValues can map each lane from
        // its old slot. Example: lanes A, B, C and excluding B give old order A, B, C and new
        // order A, C, B.
        List<Lane> oldOrder = getLanesThenExcluded();
        excludedLanes.addAll(lanes);
        this.lanes.removeAll(lanes);
        reorderFactorValues(oldOrder);
        fireTableDataChanged();
    }

    public void keepLanes(List<Lane> lanes) {
        List<Lane> oldOrder = getLanesThenExcluded();
        // Lanes not in the kept list move to the excluded tail in their current order, before
        // retainAll drops them from the rows.
        for (Lane lane: this.lanes) {
            if (!lanes.contains(lane)) {
                excludedLanes.add(lane);
            }
        }
        this.lanes.retainAll(lanes);
        reorderFactorValues(oldOrder);
        fireTableDataChanged();
    }

    private List<Lane> getLanesThenExcluded() {
        List<Lane> order = new ArrayList<>(lanes);
        order.addAll(excludedLanes);
        return order;
    }

    /**
     * Moves each factor value, in place, to the new place of its lane, so the arrays keep the order
     * of lanes followed by excludedLanes, which clearExcludedList keeps too.
     */
    private void reorderFactorValues(List<Lane> oldOrder) {
        List<Lane> newOrder = getLanesThenExcluded();
        for (Object[] values : factorValues) {
            // The copy is read from because values is rewritten while the loop runs. Each lane is
            // found with indexOf, so matching relies on Lane equality. For A, B, C becoming A, C,
            // B, row 1 takes old slot 2 and row 2 takes old slot 1.
            Object[] oldValues = values.clone();
            for (int row = 0; row < newOrder.size(); row++) {
                values[row] = oldValues[oldOrder.indexOf(newOrder.get(row))];
            }
        }
    }

    public void clearExcludedList() {
        // Appending the excluded lanes after the visible ones matches the order factorValues
        // already has, so no reordering is needed; the rows are not re-sorted.
        lanes.addAll(excludedLanes);
        excludedLanes.clear();
        fireTableDataChanged();
    }

    public boolean isExcludedListEmpty() {
        return excludedLanes.isEmpty();
    }

    public List<Factor> getFactors() {
        return factors;
    }

    public List<Object[]> getFactorValues() {
        return factorValues;
    }

    @Override
    public void fireTableStructureChanged() {
        super.fireTableStructureChanged();
        SortableTable table = getTable();
        // The model is set again and the renderers reinstalled, so the columns rebuilt by the
        // structure change get this model's renderers and editors.
        table.setModel(this);
        table.setAutoResort(false);
        customizeTable(table);
        TableColumnChooser.showAllColumns(table);
        TableUtils.autoResizeAllColumns(table, true);
    }

    @Override
    public List<String> getHiddenColumnsByDefault() {
        Codeset codeset = getCodeset();
        List<String> hiddenColumns = new ArrayList<>();
        // Sample name is hidden only when a codeset exists and is not multiplexed.
        if (codeset != null && !codeset.isMultiplexedFlag()) {
            hiddenColumns.add(ColumnName.SAMPLE_NAME.getLabel());
        }
        for (LaneProperty laneProperty : lanePropertiesColumns) {
            // A property is hidden when it does not belong to this area or does not accept the
            // codeset, which is null for an empty table.
            if (!laneProperty.isInArea(area) || !laneProperty.acceptCodeset(codeset)) {
                hiddenColumns.add(laneProperty.getName());
            }
        }
        return hiddenColumns;
    }

    private Codeset getCodeset() {
        // The first lane's codeset stands for the whole table; an empty table has none.
        return lanes.isEmpty() ? null : lanes.iterator().next().getCodeset();
    }

    @Override
    protected String getKeyToPreferences() {
        Codeset codeset = getCodeset();
        // For area RAW and a codeset named X the key is LanesTableModelRAWX; with no lanes it is
        // LanesTableModelRAW.
        String result = getClass().getSimpleName() + area;
        result += codeset == null ? "" : codeset.getCodesetName();
        return result;
    }
}
