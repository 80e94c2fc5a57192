/*
 * Backs a Swing table with one row per LaneSample. Factor cells are read from and written to
 * per-factor Object arrays indexed by row, and each factor edit is also copied into the factor's
 * Level names. Property cells go through LaneSampleProperty objects against the row's sample, and
 * the trailing columns read the base class's external column data. reload swaps in new samples,
 * factors and values, fits the value arrays to the row count and rebuilds the property set for
 * merged or plain experiments. It then rebuilds the table's columns, renderers and hidden set,
 * which come from the codeset of the first sample's lane.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableUtils;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.LaneSamplesProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.services.util.FactorUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.BoldHeaderRenderer;
import com.lorrivik.ui.component.renderer.NameWithoutFactorHeaderRenderer;
import com.lorrivik.ui.component.renderer.NumberAsTextTableCellRenderer;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang.ArrayUtils;

/**
 * Table model over lane samples. Columns run as factors first, then the entries of columns, then
 * external columns, and every index lookup below relies on that order.
 */
public class LaneSamplesTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * This model's own property columns; reload replaces its contents in place, and other
     * instances keep theirs.
     */
    private final List<LaneSampleProperty> columns = new ArrayList<LaneSampleProperty>(LaneSampleProperty.createProperties(null, false));
    /**
     * Row list: row r is laneSamples.get(r), and its size is the row count that adjustFactorData
     * fits every factor array to.
     */
    private final List<LaneSample> laneSamples = new ArrayList<LaneSample>();
    /**
     * Order here is the order of the leading columns; getColumnName, getColumnClass and getValueAt
     * index it directly by column number.
     */
    private final List<Factor> factors = new ArrayList<Factor>();
    /**
     * Entry i is the value array for factors.get(i), one slot per row, so addFactor, removeFactor
     * and every index lookup keep the two lists in step.
     */
    private final List<Object[]> factorValues = new ArrayList<Object[]>();
    private final Application application;
    private final LanesViewArea area;

    public LaneSamplesTableModel(Application application, LanesViewArea area) {
        this.application = application;
        this.area = area;
    }

    @Override
    public void customizeTable(SortableTable table) {
        // Factors first and editable: factor columns get the name-without-factor header, and
        // editable property columns a bold header.
        installRenderers(table, columns, factors, true, true);
    }


    @Override
    public boolean isCellEditable(int row, int column) {
        // Factor cells are always editable. Property cells follow their property's editable flag.
        if (column < factors.size()) {
            return true;
        } else if (column >= factors.size() && column < factors.size() + columns.size()) {
            return columns.get(column - factors.size()).isEditable();
        }
        // External columns, and any index past them, are read only.
        return false;
    }

    @Override
    public int getDataRowCount() {
        return laneSamples.size();
    }

    /**
     * Copies the entries into the model's own list, so later changes to the caller's list leave
     * the rows alone; no event is fired here, so callers such as reload fire afterwards.
     */
    public void setLaneSamples(List<LaneSample> laneSamples) {
        this.laneSamples.clear();
        this.laneSamples.addAll(laneSamples);
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return factors.size() + columns.size() + externalColumns.size();
    }

    @Override
    public String getColumnName(int column) {
        if (column < factors.size()) {
            Factor factor = factors.get(column);
            // The " (factor)" suffix is on every factor header; installRenderers gives these
            // columns the NameWithoutFactorHeaderRenderer.
            return factor.toString() + " (factor)";
        } else if (column >= factors.size() && column < factors.size() + columns.size()) {
            return columns.get(column - factors.size()).getName();
        } else {
            return externalColumns.get(column - factors.size() - columns.size()).getName();
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        if (column < factors.size()) {
            Factor factor = factors.get(column);
            // The factor type's class lets JTable pick its default renderer and editor for columns
            // that installRenderers leaves alone.
            return factor.getFactorType().getType();
        } else if (column >= factors.size() && column < factors.size() + columns.size()) {
            return columns.get(column - factors.size()).getType();
        } else {
            return externalColumns.get(column - factors.size() - columns.size()).getDataClass();
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column < factors.size()) {
            Object[] objects = factorValues.get(column);
            // A missing Boolean value becomes false and is written back into the array, so later
            // reads and isDataValid see false; other types stay null.
            if (objects[row] == null) {
                if (factors.get(column).getFactorType() == FactorType.Boolean) {
                    objects[row] = false;
                }
            }
            return objects[row];
        } else if (column >= factors.size() && column < factors.size() + columns.size()) {
            LaneSample laneSample = laneSamples.get(row);
            return columns.get(column - factors.size()).getLaneProperty(laneSample);
        } else {
            // External columns keep their own per-row data list, indexed by the same row.
            return externalColumns.get(column - factors.size() - columns.size()).getData().get(row);
        }
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Read-only cells are dropped without any change notice.
        if (!isCellEditable(row, column)) return;
        if (column < factors.size()) {
            // Each factor edit also goes to the Level at the same row index. When the list is
            // shorter than the row, levels are appended up to that row, named from the row values,
            // so the row and the level index line up.
            factorValues.get(column)[row] = value;
            List<Level> levels = factors.get(column).getLevels();
            if (levels.size() <= row) {
                // Example: with one level and an edit at row 3, this loop adds levels 1 and 2
                // named by String.valueOf of row values 1 and 2, and the edited value then becomes
                // level 3.
                while (levels.size() < row) {
                    Level padLevel = new Level();
                    padLevel.setLevelName(String.valueOf(factorValues.get(column)[levels.size()]));
                    levels.add(padLevel);
                }
                Level newLevel = new Level();
                newLevel.setLevelName(String.valueOf(value));
                levels.add(newLevel);
            } else {
                Level level = levels.get(row);
                level.setLevelName(String.valueOf(value));
            }
        } else {
            // Any editable column past the factors is taken as a columns entry; external columns
            // never get here because isCellEditable rejects them.
            LaneSample lane = getLaneSample(row);
            columns.get(column - factors.size()).setLaneProperty(application, lane, value);
        }
        scheduleTableDataChanged();
    }

    /**
     * experiment must be non-null because isMerged is called on it; a null provider gives zero
     * rows. The given lists are copied, but the value arrays inside them stay shared with the
     * caller unless adjustFactorData replaces them for a wrong length.
     */
    public void reload(LaneSamplesProvider lanesProvider, Experiment experiment, List<Factor> factorList, List<Object[]> factorValueList) {
        List<LaneSample> newLanes = lanesProvider != null ? lanesProvider.getLaneSamples() : Collections.<LaneSample>emptyList();
        // Samples are set before adjustFactorData because the row count it fits the arrays to
        // comes from laneSamples.
        setLaneSamples(newLanes);
        setFactors(factorList);
        setFactorValues(factorValueList);
        // adjustFactorData resizes before columns is rebuilt; factor sizing does not depend on
        // it.
        adjustFactorData();

        if (experiment.isMerged()) {
            // Merged experiments get properties built from the merged experiments and the raw data
            // column labels, in ColumnName order.
            List<ColumnName> rawColumns = ColumnName.getRawDataColumnNames();
            String[] columnNames = new String[rawColumns.size()];
            for (int i = 0; i < rawColumns.size(); i++) {
                columnNames[i] = rawColumns.get(i).getLabel();
            }

            columns.clear();
            columns.addAll(LaneSampleProperty.createPropertiesForMergedExperiment(null, experiment.getMergedExperiments(), columnNames));
        } else {
            columns.clear();
            columns.addAll(LaneSampleProperty.createProperties(null, false));
        }
        // This override rebuilds the columns and renderers, so columns must already hold the new
        // set at this point.
        fireTableStructureChanged();
        // The data event follows the structure event so the rebuilt columns are repainted with the
        // new rows.
        fireTableDataChanged();
    }

    /**
     * Only runs when the first array's length differs from the row count, taking all arrays to
     * share that length and factors to match factorValues in size. Each new array is filled with
     * the type defaults, then the old values are copied over the common prefix. Example: 5 old
     * values and 3 rows keep values 0 to 2; 2 old values and 4 rows keep both and leave rows 2 and
     * 3 at defaults.
     */
    private void adjustFactorData() {
        int rowCount = getRowCount();
        if (!factorValues.isEmpty() && rowCount != factorValues.get(0).length) {
            List<Object[]> newValues = new ArrayList<Object[]>();
            int i = 0;
            for (Object[] values : factorValues) {
                Object[] column = new Object[rowCount];
                FactorUtil.fillDefaultFactorValues(factors.get(i++).getFactorType(), column);
                System.arraycopy(values, 0, column, 0, Math.min(values.length, column.length));
                newValues.add(column);
            }
            factorValues.clear();
            factorValues.addAll(newValues);
        }
    }

    public LaneSample getLaneSample(int index) {
        return laneSamples.get(index);
    }

    /**
     * Appends the factor with a default-filled array sized to the current row count, then rebuilds
     * the table; the new column sits after the existing factors and before the properties.
     */
    public void addFactor(Factor factor) {
        factors.add(factor);
        Object[] values = new Object[getRowCount()];
        factorValues.add(values);
        clearFactorData(factor);
        fireTableStructureChanged();
    }

    /**
     * The index is taken before removal so the matching value array goes too; a factor not in the
     * list gives -1, and factorValues.remove(-1) throws IndexOutOfBoundsException.
     */
    public void removeFactor(Factor factor) {
        int i = factors.indexOf(factor);
        factors.remove(factor);
        factorValues.remove(i);
        fireTableStructureChanged();
    }

    /**
     * Returns the model's own list, so caller changes alter the model without any event; the same
     * holds for getFactorValues.
     */
    public List<Factor> getFactors() {
        return factors;
    }

    private void setFactors(List<Factor> factors) {
        this.factors.clear();
        this.factors.addAll(factors);
    }

    public List<Object[]> getFactorValues() {
        return factorValues;
    }

    private void setFactorValues(List<Object[]> factorValues) {
        this.factorValues.clear();
        this.factorValues.addAll(factorValues);
    }

    /**
     * Resets the factor's existing array in place to its type defaults, keeping its length; the
     * factor must already be in factors.
     */
    public void clearFactorData(Factor factor) {
        int i = factors.indexOf(factor);
        Object[] values = factorValues.get(i);
        FactorUtil.fillDefaultFactorValues(factor.getFactorType(), values);
    }

    /**
     * Valid only if every factor cell is non-null and no String cell is empty; with no factors or
     * no rows it returns true.
     */
    public boolean isDataValid() {
        for (Object[] values : factorValues) {
            for (Object value : values) {
                if (value == null) {
                    return false;
                }
                if (value instanceof String) {
                    if (((String) value).length() == 0) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * After the standard event, re-binds the model, turns off auto-resort, recreates the columns,
     * reinstalls renderers, then shows and autosizes every column before hiding the stored set.
     * Hiding comes last because showAllColumns would undo it.
     */
    @Override
    public void fireTableStructureChanged() {
        super.fireTableStructureChanged();

        SortableTable table = getTable();
		table.setModel(this);
		table.setAutoResort(false);
		// Columns are recreated before customizeTable because installRenderers looks them up by
		// position in the column model.
		table.createDefaultColumnsFromModel();
		customizeTable(table);
        TableColumnChooser.showAllColumns(table);
    	TableUtils.autoResizeAllColumns(table, true);
        TableColumnChooser.hideColumns(table, getHiddenColumnIndexes(getTableProperty(application.getPreferences())));
    }

    @Override
    public boolean isAttribute(int columnIndex) {
        int clustersColumn = factors.size();
        return super.isAttribute(columnIndex);
    }

    @Override
    public int[] getHiddenColumnIndexesByDefault() {
        // Property indexes are offset by the factor count; external columns are never hidden by
        // default.
        return getHiddenColumnIndexes(columns, area, factors.size(), getCodeset());
    }

    /**
     * Only the first sample's lane is consulted; null with no samples or when that sample has no
     * lane.
     */
    private Codeset getCodeset() {
        if (laneSamples.isEmpty()) {
        	return null;
        }
		Lane lane = laneSamples.iterator().next().getLane();
        if (lane == null) return null;
        return lane.getCodeset();
    }

    /**
     * For a non-multiplexed codeset "Lane Sample Name" and "Subcode Set" are hidden; for a 32-plex
     * codeset "Subcode Set" is hidden; any other property is hidden when it is outside the area or
     * rejects the codeset. A property hidden by name skips the later tests, so each index is added
     * at most once. With a null codeset only the area and codeset test applies. Example:
     * startIndex 2 and "Subcode Set" at property 4 give hidden index 6.
     */
    public static int[] getHiddenColumnIndexes(List<LaneSampleProperty> properties, LanesViewArea area, int startIndex, Codeset codeset) {
        List<Integer> hiddenIndexes = new ArrayList<Integer>();
        for (int i = 0; i < properties.size(); i++) {
            LaneSampleProperty laneProperty = properties.get(i);
            if ((codeset != null) && (!codeset.isMultiplexedFlag()) ){
                int related = startIndex + i;
                if (hideColumn(laneProperty, "Lane Sample Name", hiddenIndexes, related)) continue;
                if (hideColumn(laneProperty, "Subcode Set", hiddenIndexes, related)) continue;
            }
            if ((codeset != null) && (codeset.isMultiplexed32Flag()) ){
                int related = startIndex + i;
                if (hideColumn(laneProperty, "Subcode Set", hiddenIndexes, related)) continue;
            }
            if (!laneProperty.isInArea(area) || !laneProperty.acceptCodeset(codeset)) {
                hiddenIndexes.add(startIndex + i);
            }
        }
        return ArrayUtils.toPrimitive(hiddenIndexes.toArray(new Integer[hiddenIndexes.size()]));
    }

    /**
     * Adds the index and returns true only on an exact, case-sensitive name match.
     */
    private static boolean hideColumn(LaneSampleProperty laneProperty, String columnName, List<Integer> hiddenIndexes, int related) {
        if (laneProperty.getName().equals(columnName)) {
            hiddenIndexes.add(related);
            return true;
        }
        return false;
    }

    /**
     * The suffix splits stored column settings by codeset kind and area: "plex32" plus the area
     * for 32-plex, otherwise "true" or "false" plus the area; with no codeset the base key is used
     * unchanged.
     */
    @Override
    protected String getKeyToPreferences() {
        String result = super.getKeyToPreferences();
        Codeset codeset = getCodeset();
        if (codeset != null) {
        	if(codeset.isMultiplexed32Flag()){
        		result += "plex32" + area.toString();
        	}else{
                result += codeset.isMultiplexedFlag() + area.toString();
        	}
        }
        return result;
    }

    /**
     * factorsFirst sets the column layout, and editable controls whether headers mark editable
     * columns. getColumn takes the column model's own position, so the indexes match model order
     * only while no column has been moved or removed.
     */
    public static void installRenderers(SortableTable table, List<LaneSampleProperty> properties, List<Factor> factors, boolean factorsFirst, boolean editable) {
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
        TableCellRenderer nameWithoutFactorHeaderRenderer = new NameWithoutFactorHeaderRenderer(headerRenderer);
        TableColumnModel columnModel = table.getColumnModel();
        for (int i = 0; i < factors.size(); i++) {
            // factorsFirst picks the layout. Either the factors come first, or they follow all of
            // the properties.
            int index = factorsFirst ? i : i + properties.size();
            TableColumn column = columnModel.getColumn(index);
            if (editable) column.setHeaderRenderer(nameWithoutFactorHeaderRenderer);
            if (factors.get(i).getFactorType() == FactorType.Boolean) {
                column.setCellRenderer(RENDERER_BOOLEAN_CHECKBOX);
                column.setCellEditor(EDITOR_BOOLEAN_CHECKBOX);
            }
            if (factors.get(i).getFactorType() == FactorType.Number) {
                column.setCellRenderer(RENDERER_NUMBER_2);
            }
        }
        for (int i = 0; i < properties.size(); i++) {
            LaneSampleProperty laneProperty = properties.get(i);
            int index = factorsFirst ? i + factors.size() : i;
            TableColumn column = columnModel.getColumn(index);
            if (laneProperty.isEditable() && editable) {
                column.setHeaderRenderer(boldHeaderRenderer);
            }
            TableCellRenderer renderer = laneProperty.getTableCellRenderer();
            // NumberAsTextTableCellRenderer is skipped, so those columns keep their current
            // renderer, which for freshly created columns is the table's default for the column
            // class.
            if (renderer != null && !(renderer instanceof NumberAsTextTableCellRenderer)) {
                column.setCellRenderer(renderer);
            }
            CellEditor cellEditor = laneProperty.getCellEditor();
            if (cellEditor != null) {
                // The cast needs every property editor to be a TableCellEditor, or a
                // ClassCastException is thrown.
                column.setCellEditor((TableCellEditor) cellEditor);
            }
        }
    }
}
