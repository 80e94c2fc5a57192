/*
 * Table model for lane samples whose columns form three consecutive blocks: user factors, lane
 * sample property columns, then external columns, each found by subtracting the sizes of the
 * earlier blocks. Each row is one lane sample. Factor cells live in factorValues, with one Object
 * array per factor, indexed by row and kept in the same order as factors. reload replaces samples,
 * factors and values, picks the property set by whether the experiment is merged, and rebuilds the
 * table. The fireTableStructureChanged override reinstalls renderers and applies the hidden
 * columns saved in preferences. Default hidden columns depend on the first lane's codeset and the
 * view area.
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
import com.lorrivik.services.util.ExperimentUtil;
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

import org.apache.commons.lang3.ArrayUtils;

@SuppressWarnings("serial")
public class LaneSamplesTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

	/**
	 * This model's own property columns. reload replaces its contents, so other tables keep theirs.
	 */
	private final List<LaneSampleProperty> columns = new ArrayList<>(LaneSampleProperty.createProperties(null, false));

	/**
	 * Row order of the table, and the row index into each factor value array.
	 */
	private final List<LaneSample> laneSamples = new ArrayList<>();

	/**
	 * Kept in parallel with factorValues: index i of both refers to the same factor column.
	 */
	private final List<Factor> factors = new ArrayList<>();
	private final List<Object[]> factorValues = new ArrayList<>();

	private final Application application;
	/**
	 * Decides which property columns are hidden by default and is part of the preferences key.
	 */
	private final LanesViewArea area;

	public LaneSamplesTableModel(Application application, LanesViewArea area) {
		this.application = application;
		this.area = area;
	}

	@Override
	public void customizeTable(SortableTable table) {
		// Factors come first and headers are styled, which matches the column order used by this
		// model.
		installRenderers(table, columns, factors, true, true);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Example with 2 factors: columns 0-1 are factors and column 2 maps to columns.get(0).
		if (column < factors.size()) {
			return true;
		}
		else if (column >= factors.size() && column < factors.size() + columns.size()) {
			return columns.get(column - factors.size()).isEditable();
		}
		// External columns at the end are never editable.
		return false;
	}

	public int getDataRowCount() {
		return laneSamples.size();
	}

	/**
	 * Copies the given samples into this model's own list and fires no event; reload fires its
	 * events only after all state is replaced.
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
			return factor.toString() + " (factor)"; //$NON-NLS-1$
		}
		else if (column >= factors.size() && column < factors.size() + columns.size()) {
			return columns.get(column - factors.size()).getName();
		}
		// With 2 factors and 10 property columns, column 12 maps to externalColumns.get(0).
		return externalColumns.get(column - factors.size() - columns.size()).getName();
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column < factors.size()) {
			Factor factor = factors.get(column);
			return factor.getFactorType().getType();
		}
		else if (column >= factors.size() && column < factors.size() + columns.size()) {
			return columns.get(column - factors.size()).getType();
		}
		return externalColumns.get(column - factors.size() - columns.size()).getDataClass();
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column < factors.size()) {
			Object[] objects = factorValues.get(column);
			// A missing Boolean factor value is written back into the array as FALSE, so reading a
			// cell also stores the default the check box shows.
			if (objects[row] == null && factors.get(column).getFactorType() == FactorType.Boolean) {
				objects[row] = Boolean.FALSE;
			}
			return objects[row];
		}
		else if (column >= factors.size() && column < factors.size() + columns.size()) {
			LaneSample laneSample = laneSamples.get(row);
			return columns.get(column - factors.size()).getLaneProperty(laneSample);
		}
		return externalColumns.get(column - factors.size() - columns.size()).getData().get(row);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// This guard also drops writes to external columns.
		if (!isCellEditable(row, column)) {
			return;
		}

		if (column < factors.size()) {
			// The value goes into the factor array and is mirrored as the level name at the same
			// row index. If the factor has fewer levels than the row index, the new level is
			// appended, so with 2 levels and row 5 it becomes the third level, not the sixth.
			factorValues.get(column)[row] = value;
			List<Level> levels = factors.get(column).getLevels();
			// A null value becomes the level name "null".
			String levelName = String.valueOf(value);
			if (levels.size() <= row) {
				Level newLevel = new Level();
				newLevel.setLevelName(levelName);
				levels.add(newLevel);
			}
			else {
				Level level = levels.get(row);
				level.setLevelName(levelName);
			}
		}
		else {
			LaneSample laneSample = getLaneSample(row);
			columns.get(column - factors.size()).setLaneProperty(application, laneSample, value);
		}
		scheduleTableDataChanged();
	}

	public void reload(LaneSamplesProvider lanesProvider, Experiment experiment, List<Factor> factorList, List<Object[]> factorValueList) {
		// A null provider leaves the table with no rows.
		List<LaneSample> newLanes = lanesProvider != null ? lanesProvider.getLaneSamples() : Collections.<LaneSample>emptyList();
		setLaneSamples(newLanes);
		setFactors(factorList);
		setFactorValues(factorValueList);
		// Runs after samples, factors and values are all replaced, so it receives the new row
		// count.
		FactorUtil.adjustFactorData(factors, factorValues, getRowCount());

		if (ExperimentUtil.isMerged(experiment)) {
			// A merged experiment gets property columns built from the raw data column labels and
			// its merged experiments; any other experiment gets the standard set.
			List<ColumnName> rawColumns = ColumnName.getRawDataColumnNames();
			String[] columnNames = new String[rawColumns.size()];
			for (int i = 0; i < rawColumns.size(); i++) {
				columnNames[i] = rawColumns.get(i).getLabel();
			}
			columns.clear();
			columns.addAll(LaneSampleProperty.createPropertiesForMergedExperiment(null, experiment.getMergedExperiments(), columnNames));
		}
		else {
			columns.clear();
			columns.addAll(LaneSampleProperty.createProperties(null, false));
		}

		// The structure event rebuilds the columns through the override below, and the data event
		// then refreshes the cells.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	public LaneSample getLaneSample(int index) {
		return laneSamples.get(index);
	}

	public void addFactor(Factor factor) {
		factors.add(factor);
		// The value array is sized to the current rows and added at the same position as the
		// factor. clearFactorData looks the factor up by indexOf, so it must run after both adds.
		Object[] values = new Object[getRowCount()];
		factorValues.add(values);
		clearFactorData(factor);
		fireTableStructureChanged();
	}

	public void removeFactor(Factor factor) {
		// The index is taken before removal to drop the matching value array. An unknown factor
		// gives -1, and remove(-1) then throws IndexOutOfBoundsException.
		int i = factors.indexOf(factor);
		factors.remove(factor);
		factorValues.remove(i);
		fireTableStructureChanged();
	}

	/**
	 * Returns the internal list itself, so callers' changes affect this model directly; the same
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

	public void clearFactorData(Factor factor) {
		int i = factors.indexOf(factor);
		Object[] values = factorValues.get(i);
		FactorUtil.fillDefaultFactorValues(factor.getFactorType(), values);
	}

	/**
	 * Fails on any factor cell that is null or an empty string; with no factors it is always
	 * valid.
	 */
	public boolean isDataValid() {
		for (Object[] values : factorValues) {
			for (Object value : values) {
				if (value == null) {
					return false;
				}
				if (value instanceof String && ((String)value).length() == 0) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void fireTableStructureChanged() {
		super.fireTableStructureChanged();
		// createDefaultColumnsFromModel replaces every TableColumn, dropping earlier renderers.
		// customizeTable must therefore run after it, and the saved hidden columns are applied
		// last, after all columns are shown and resized.
		SortableTable table = getTable();
		table.setModel(this);
		table.setAutoResort(false);
		table.createDefaultColumnsFromModel();
		customizeTable(table);
		TableColumnChooser.showAllColumns(table);
		TableUtils.autoResizeAllColumns(table, true);
		List<String> hiddenColumns = getHiddenColumns(getTableProperty(application.getPreferences()));
		TableModelUtil.hideColumns(table, hiddenColumns);
	}

	@Override
	public boolean isAttribute(int columnIndex) {
		factors.size();
		return super.isAttribute(columnIndex);
	}

	@Override
	public int[] getHiddenColumnIndexesByDefault() {
		// Property columns start after the factor columns, so their indexes are offset by the
		// factor count.
		return getHiddenColumnIndexes(columns, area, factors.size(), getCodeset());
	}

	/**
	 * Only the first lane sample's lane is consulted; with no samples or no lane, the codeset is
	 * null.
	 */
	private Codeset getCodeset() {
		if (laneSamples.isEmpty()) {
			return null;
		}
		Lane lane = laneSamples.iterator().next().getLane();
		if (lane == null) {
			return null;
		}
		return lane.getCodeset();
	}

	@Override
	public List<String> getHiddenColumnsByDefault() {
		List<String> hiddenColumnNames = new ArrayList<>();
		Codeset codeset = getCodeset();
		// A non-multiplexed codeset hides both Lane Sample Name and Subcode Set. Because of the
		// else, only a multiplexed codeset can reach the 32-plex case, which hides Subcode Set
		// alone.
		if (codeset != null && !codeset.isMultiplexedFlag()) {
			hiddenColumnNames.add(ColumnName.LANE_SAMPLE_NAME.getLabel());
			hiddenColumnNames.add(ColumnName.SUBCODE_SET.getLabel());
		} else if (codeset !=null && codeset.isMultiplexed32Flag()){
			hiddenColumnNames.add(ColumnName.SUBCODE_SET.getLabel());
		}
		// Property columns outside the area or not accepting the codeset are hidden as well.
		for (LaneSampleProperty column : columns) {
			if (!column.isInArea(area) || !column.acceptCodeset(codeset)) {
				hiddenColumnNames.add(column.getName());
			}
		}
		return hiddenColumnNames;
	}

	public static int[] getHiddenColumnIndexes(List<LaneSampleProperty> properties, LanesViewArea area, int startIndex, Codeset codeset) {
		List<Integer> hiddenIndexes = new ArrayList<>();
		for (int i = 0; i < properties.size(); i++) {
			LaneSampleProperty laneProperty = properties.get(i);
			// Example: with a non-multiplexed codeset, startIndex 2 and "Lane Sample Name" at i =
			// 3, index 5 is hidden by hideColumn.
			if (codeset != null && !codeset.isMultiplexedFlag() && (hideColumn(laneProperty, "Lane Sample Name", hiddenIndexes, startIndex + i)
					||  (hideColumn(laneProperty, "Subcode Set", hiddenIndexes, startIndex + i)))) {
				// hideColumn already recorded the index, so skipping here avoids adding it a
				// second time.
				continue;
			}
			else if (codeset != null && codeset.isMultiplexed32Flag() && (hideColumn(laneProperty, "Subcode Set", hiddenIndexes, startIndex + i))) {
				continue;
			}
			else if (laneProperty.isInArea(area) && laneProperty.acceptCodeset(codeset)) {
				// Columns in the area that accept the codeset stay visible; every other column
				// falls through and is hidden.
				continue;
			}
			hiddenIndexes.add(startIndex + i);
		}
		return ArrayUtils.toPrimitive(hiddenIndexes.toArray(new Integer[hiddenIndexes.size()]));
	}

	private static boolean hideColumn(LaneSampleProperty laneProperty, String columnName, List<Integer> hiddenIndexes, int index) {
		if (laneProperty.getName().equals(columnName)) {
			hiddenIndexes.add(index);
			return true;
		}
		return false;
	}

	@Override
	protected String getKeyToPreferences() {
		// The suffix gives each codeset kind and area its own saved column settings. A
		// non-multiplexed codeset appends "false" and then the area text, a 32-plex one appends
		// "plex32" and the area, and with no codeset the base key is used.
		String result = super.getKeyToPreferences();
		Codeset codeset = getCodeset();
		if (codeset != null) {
			if (codeset.isMultiplexed32Flag()) {
				result += "plex32" + area.toString();
			}else {
				result += codeset.isMultiplexedFlag() + area.toString();
			}
		}
		return result;
	}

	/**
	 * factorsFirst decides whether factors come before the properties block or after it. Headers
	 * and bold styling are set only when editable is true.
	 */
	public static void installRenderers(SortableTable table, List<LaneSampleProperty> properties, List<Factor> factors, boolean factorsFirst, boolean editable) {
		TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
		TableCellRenderer boldHeaderRenderer = new BoldHeaderRenderer(headerRenderer);
		TableCellRenderer nameWithoutFactorHeaderRenderer = new NameWithoutFactorHeaderRenderer(headerRenderer);

		TableColumnModel columnModel = table.getColumnModel();

		for (int i = 0; i < factors.size(); i++) {
			// Example: with 2 factors, 5 properties and factorsFirst false, factor 0 is at column
			// 5 and property 0 is at column 0.
			int index = factorsFirst ? i : i + properties.size();
			TableColumn column = columnModel.getColumn(index);
			if (editable) {
				column.setHeaderRenderer(nameWithoutFactorHeaderRenderer);
			}
			// Boolean factors get a check box for both display and editing, while Number factors
			// only get a display renderer.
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
			// A renderer of type NumberAsTextTableCellRenderer is not installed, so the column
			// keeps the renderer it already had.
			if (renderer != null && !(renderer instanceof NumberAsTextTableCellRenderer)) {
				column.setCellRenderer(renderer);
			}
			CellEditor cellEditor = laneProperty.getCellEditor();
			if (cellEditor != null) {
				column.setCellEditor((TableCellEditor) cellEditor);
			}
		}
	}

}
