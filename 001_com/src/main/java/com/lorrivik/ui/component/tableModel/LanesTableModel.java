/*
 * Backs a Swing table with one row per Lane, with factor columns first and LaneProperty columns
 * after them. Factor cells live in per-factor Object arrays indexed by row, while property cells
 * read and write through LaneProperty against the row's lane. reload sorts the new lanes by
 * getRccFileName, replaces lanes, factors and values, pads or trims the arrays, and rebuilds the
 * property columns when the first lane's sample count changes. Excluding or keeping lanes moves
 * rows into a separate excluded list and reorders every value array to match.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.Property;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableUtils;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.renderer.NumberAsTextTableCellRenderer;
import com.lorrivik.ui.component.table.TableProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ArrayUtils;

public class LanesTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    /**
     * Lanes taken out of view: they are not rows, but their factor values stay in the arrays after
     * the visible rows, so an array can be longer than getRowCount.
     */
    private final List<Lane> excludedLanes = new ArrayList<Lane>();
    private final List<Factor> factors = new ArrayList<Factor>();
    private final List<Object[]> factorValues = new ArrayList<Object[]>();
    private final Application application;
    private final LanesViewArea area;
	/**
	 * Rebuilt by reload whenever the first lane's sample count differs from annotationCount.
	 */
	private final List<LaneProperty> lanePropertiesColumns = new ArrayList<LaneProperty>();
    private List<Lane> lanes = new ArrayList<Lane>();
	/**
	 * Sample count the current property columns were built for; starting at 1 means a first reload
	 * with one sample per lane keeps the constructor's columns.
	 */
	private int annotationCount = 1;

	public LanesTableModel(Application application, LanesViewArea area) {
        this.application = application;
        this.area = area;
        lanePropertiesColumns.addAll(LaneProperty.createProperties(application, null, false));
    }

    @Override
    public void customizeTable(SortableTable table) {
		// Factors first and editable, so both factor headers and editable property headers get the
		// bold renderer.
		installRenderers(table, lanePropertiesColumns, factors, true, true);
	}


	/**
	 * Shared with other callers through List<? extends Property>; unlike the lane samples version,
	 * factor headers get the bold renderer when editable is set.
	 */
	public static void installRenderers(SortableTable table,
			List<? extends Property> lanePropertiesColumns, List<Factor> factors, boolean factorsFirst, boolean editable) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < factors.size(); i++) {
			int index = factorsFirst ? i : i + lanePropertiesColumns.size();
			TableColumn column = columnModel.getColumn(index);
            if (editable) column.setHeaderRenderer(boldHeaderRenderer);
			if (factors.get(i).getFactorType() == FactorType.Boolean) {
				column.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
				column.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
			}
			if (factors.get(i).getFactorType() == FactorType.Number) {
				column.setCellRenderer(RENDERER_NUMBER_2);
			}
		}
		for (int i = 0; i < lanePropertiesColumns.size(); i++) {
			Property laneProperty = lanePropertiesColumns.get(i);
			int index = factorsFirst ? i + factors.size() : i;
			TableColumn column = columnModel.getColumn(index);
            if (laneProperty.isEditable() && editable) {
                column.setHeaderRenderer(boldHeaderRenderer);
            }
            TableCellRenderer renderer = laneProperty.getTableCellRenderer();
	        if (renderer != null && !(renderer instanceof NumberAsTextTableCellRenderer)) {
	        	column.setCellRenderer(renderer);
	        }
	        CellEditor cellEditor = laneProperty.getCellEditor();
	        if (cellEditor != null) {
	        	column.setCellEditor((TableCellEditor) cellEditor);
	        }
		}
	}

    @Override
    public boolean isCellEditable(int row, int column) {
        // Factor columns are always editable; any other index is looked up in
        // lanePropertiesColumns, so column must be below getColumnCount.
        return (column < factors.size() || lanePropertiesColumns
                .get(column - (factors.size()))
                .isEditable());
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
        } else {
            return lanePropertiesColumns.get(column - factors.size()).getName();
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column < factors.size()) {
            Factor factor = factors.get(column);
            return factor.getFactorType().getType();
        } else {
            return lanePropertiesColumns.get(column - factors.size()).getType();
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column < factors.size()) {
            Object[] objects = factorValues.get(column);
            // A missing Boolean value becomes false and is stored back, so later reads see false;
            // other types stay null.
            if (objects[row] == null && factors.get(column).getFactorType() == FactorType.Boolean) {
                objects[row] = false;
            }
            return objects[row];
        } else {
            Lane lane = lanes.get(row);
            return lanePropertiesColumns.get(column - (factors.size())).getLaneProperty(lane);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        if (!isCellEditable(row, column)) return;
        // Factor edits are stored in the factor value arrays; the rest go to the lane property.
        if (column < factors.size()) {
            factorValues.get(column)[row] = value;
        } else {
            Lane lane = getLane(row);
            lanePropertiesColumns.get(column - factors.size()).setLaneProperty(application, lane, value);
        }
        scheduleTableDataChanged();
    }

    /**
     * structureChanged records whether factors, values or property columns changed, and only then
     * are sorting and column sizes reapplied from the stored table property; the structure event
     * itself fires on every call. The isSame checks compare against the model's lists before they
     * are cleared.
     */
    public void reload(LanesProvider lanesProvider, List<Factor> factorList, List<Object[]> factorValueList) {
        boolean structureChanged = false;
        if (!ObjectUtil.isSame(factorList, factors) || !ObjectUtil.isSame(factorValueList, factorValues)) {
            structureChanged = true;
        }
        final List<Lane> newLanes = lanesProvider != null ? lanesProvider.getLanes() : Collections.<Lane>emptyList();
        // The provider's list is sorted in place, and only when it holds more than one lane, so
        // the empty list used for a null provider is never sorted.
        if (newLanes.size() > 1) {
            Collections.sort(newLanes, new Comparator<Lane>() {
                @Override
                public int compare(Lane o1, Lane o2) {
                    return o1.getRccFileName().compareTo(o2.getRccFileName());
                }
            });
        }
        lanes.clear();
        // Clearing the excluded list makes every lane from the provider visible again.
        excludedLanes.clear();
        factors.clear();
        factorValues.clear();
        lanes.addAll(newLanes);
        factors.addAll(factorList);
        factorValues.addAll(factorValueList);
        adjustFactorData();

        // Sample count comes from the first lane only; zero lanes give 0, which differs from the
        // starting 1 and so forces a rebuild.
        int sampleCount = (newLanes.size() > 0) ? newLanes.get(0).getLaneSamples().size() : 0;
        if (sampleCount != annotationCount) {
            annotationCount = sampleCount;
            lanePropertiesColumns.clear();
            lanePropertiesColumns.addAll(LaneProperty.createProperties(application, null, false, sampleCount));
            structureChanged = true;
        }
        fireTableStructureChanged();
        fireTableDataChanged();
        SortableTable table = getTable();
        TableProperty tableProperty = getTableProperty(application.getPreferences());
        int []hiddenColumnIndexes = getHiddenColumnIndexes(tableProperty);
		int []actualHidden = TableColumnChooser.getAllHiddenColumns(table);
		// Hidden columns are reset only when the wanted indexes differ from those the table hides
		// now.
		if (!ObjectUtil.isSame(hiddenColumnIndexes, actualHidden)) {
			TableColumnChooser.showAllColumns(table);
	        TableColumnChooser.hideColumns(table, hiddenColumnIndexes);
		}
        if (structureChanged) {
	        sortColumn(tableProperty);
	        resizeAllColumns(tableProperty);
        }
    }

    /**
     * Runs after excludedLanes is cleared, so the arrays are fitted to the visible lanes alone.
     * Each new array is filled with type defaults and then given the old values over the common
     * prefix; example: 4 old values and 2 rows keep values 0 and 1.
     */
    private void adjustFactorData() {
        int rowCount = getRowCount();
        if (!factorValues.isEmpty() && rowCount != factorValues.get(0).length) {
            List<Object[]> newValues = new ArrayList<Object[]>();
            int i = 0;
            for (Object[] values : factorValues) {
                Object[] column = new Object[rowCount];
                fillDefaultValues(factors.get(i++).getFactorType(), column);
                System.arraycopy(values, 0, column, 0, Math.min(values.length, column.length));
                newValues.add(column);
            }
            factorValues.clear();
            factorValues.addAll(newValues);
        }
    }

    public Lane getLane(int index) {
        return lanes.get(index);
    }

    /**
     * The model then uses the caller's list itself, so excludeLanes and keepLanes change it; no
     * factor arrays are resized and no event fires.
     */
    public void setLanes(List<Lane> lanes) {
        this.lanes = lanes;
    }

    /**
     * The old lanes-then-excluded order is taken before any change so reorderFactorValues can find
     * each lane's former slot. Example: lanes A, B, C with B excluded give the new order A, C, B.
     */
    public void excludeLanes(List<Lane> lanes) {
        List<Lane> oldOrder = getLanesThenExcluded();
        excludedLanes.addAll(lanes);
        this.lanes.removeAll(lanes);
        reorderFactorValues(oldOrder);
        fireTableDataChanged();
    }

    /**
     * Every visible lane missing from the given list is excluded in current row order, then
     * retainAll drops those lanes from the rows.
     */
    public void keepLanes(List<Lane> lanes) {
        List<Lane> oldOrder = getLanesThenExcluded();
        for (Lane lane : this.lanes) {
            if (!lanes.contains(lane)) {
                excludedLanes.add(lane);
            }
        }
        this.lanes.retainAll(lanes);
        reorderFactorValues(oldOrder);
        fireTableDataChanged();
    }

    private List<Lane> getLanesThenExcluded() {
        List<Lane> order = new ArrayList<Lane>(lanes);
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
            Object[] oldValues = values.clone();
            for (int row = 0; row < newOrder.size(); row++) {
                // Example: old order A, B, C and new order A, C, B set values[1] to the old
                // values[2] and values[2] to the old values[1].
                values[row] = oldValues[oldOrder.indexOf(newOrder.get(row))];
            }
        }
    }

    /**
     * Appends the excluded lanes after the visible ones without moving any value, so each
     * returning lane keeps the value it held in the excluded part of the arrays; only a data event
     * fires because the columns are unchanged.
     */
    public void clearExcludedList() {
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

    /**
     * Boolean columns get false; Number and every other type get null.
     */
    private void fillDefaultValues(FactorType factorType, final Object[] values) {
        if (factorType == FactorType.Boolean) {
            Arrays.fill(values, false);
        } else if (factorType == FactorType.Number) {
            Arrays.fill(values, null);
        } else {
            Arrays.fill(values, null);
        }
    }

	/**
	 * Unlike the lane samples model, it neither calls createDefaultColumnsFromModel nor hides
	 * columns; reload applies the hidden set after calling this.
	 */
	@Override
	public void fireTableStructureChanged() {
		super.fireTableStructureChanged();

        SortableTable table = getTable();
		table.setModel(this);
		table.setAutoResort(false);
		customizeTable(table);
        TableColumnChooser.showAllColumns(table);
        TableUtils.autoResizeAllColumns(table, true);
	}



    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        // Property indexes are offset by the factor count to give table column indexes.
        return getHiddenColumnIndexes(lanePropertiesColumns, area, factors.size(), getCodeset());
    }

    private Codeset getCodeset() {
        // Only the first visible lane is consulted; null when no lane is visible.
        return lanes.isEmpty() ? null : lanes.iterator().next().getCodeset();
    }

    /**
     * At most one rule applies per property: with a non-null codeset, "Gender" is hidden unless
     * the codeset type is CNV, and "Sample Name" is hidden for a non-multiplexed codeset. Anything
     * left over is hidden when it is outside the area. With a null codeset only the area test
     * applies.
     */
    public static int[] getHiddenColumnIndexes(List<LaneProperty> properties, LanesViewArea area, int startIndex, Codeset codeset) {
        List<Integer> hiddenIndexes = new ArrayList<Integer>();
        for (int i=0; i<properties.size(); i++) {
            LaneProperty laneProperty = properties.get(i);
            if ((codeset != null) && (codeset.getCodesetType() != CodesetType.CNV) && laneProperty.getName().equals("Gender")) {
                addToHidden(startIndex, hiddenIndexes, i);
            } else if (((codeset != null) && (!codeset.isMultiplexedFlag())) && laneProperty.getName().equals("Sample Name")) {
                addToHidden(startIndex, hiddenIndexes, i);
            } else if (!laneProperty.isInArea(area)) {
                addToHidden(startIndex, hiddenIndexes, i);
            }
        }
        return ArrayUtils.toPrimitive(hiddenIndexes.toArray(new Integer[hiddenIndexes.size()]));
    }

    private static void addToHidden(int startIndex, List<Integer> hiddenIndexes, int i) {
        // The index is the property's own position after the factor columns.
        hiddenIndexes.add(startIndex + i);
    }

    @Override
    protected String getKeyToPreferences() {
        // The key joins the simple class name, the area and the codeset name, so each area and
        // codeset name gets its own key; with no visible lanes the codeset part is empty.
        Codeset codeset = getCodeset();
        String result = getClass().getSimpleName();
        result += area;
        result += (codeset == null) ? "" : codeset.getCodesetName();
        return result;
    }
}
