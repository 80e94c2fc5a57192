/*
 * Dual table that keeps two sets of item indices. For indices in frozenRows, moveRight and
 * moveAllRight reverse any selection they make. Indices in frozenSelectedRows stay selected
 * through moveLeft and moveAllLeft. Each reversal notifies the registered FrozenRowMovedListeners.
 * The inner renderer greys out the text of rows whose selected index is in frozenSelectedRows.
 */
package com.lorrivik.ui.component;

import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelAdapter;
import com.jidesoft.list.DualListModel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CustomDualTable extends DualTable {
	public interface FrozenRowMovedListener {
		void apply();
	}

	private List<FrozenRowMovedListener> listeners = new ArrayList<CustomDualTable.FrozenRowMovedListener>();
	private Set<Integer> frozenRows = new HashSet<Integer>();
	private Set<Integer> frozenSelectedRows = new HashSet<Integer>();

	public CustomDualTable(List listData, TableModelAdapter tableModelAdapter) {
		super(listData, tableModelAdapter);
	}

	public CustomDualTable(DualListModel model, TableModelAdapter tableModelAdapter) {
		super(model, tableModelAdapter);
	}

	/**
	 * Rebuilds the selection instead of calling the base move. It maps the chosen view rows of the
	 * selected table to model rows, clears everything, then re-adds each selected index whose
	 * position is not among those rows, or that is frozen. E.g. selected indices [3, 7, 9] with
	 * model row 1 chosen leave [3, 9] unless 7 is frozen.
	 */
	public void moveLeft() {
		SortableTable selectedTable = (SortableTable) this.getSelectedTable();
		int[] selectedIndices = this.getSelectedIndices();
		int[] selectedRows = selectedTable.getSelectedRows();
		int[] toRemove = new int[selectedRows.length];
		int index = 0;
		for (int i : selectedRows) {
			toRemove[index++] = selectedTable.getActualRowAt(i);
		}

		// Sorted because the loop below looks rows up with Arrays.binarySearch.
		Arrays.sort(toRemove);

		clearSelection();
		index = 0;
		for (int i : selectedIndices) {
			// index counts positions in selectedIndices and is compared with the selected table's
			// model row numbers; i is the item index itself.
			if (Arrays.binarySearch(toRemove, index) < 0 || frozenSelectedRows.contains(i)) {
				addSelectionInteval(i, i);
			}
			index++;
		}
	}

	@Override
	public void moveAllLeft() {
		super.moveAllLeft();
		// The base move empties the selection, so frozen selected rows are added back afterwards.
		for (Integer row : frozenSelectedRows) {
			addSelectionInteval(row, row);
		}
	}

	@Override
	public void moveRight() {
		// The base class moves first; afterwards any frozen row that ended up selected is taken
		// out again.
		super.moveRight();

		int[] selectedRows = getSelectedIndices();
		List<Integer> toRemove = new ArrayList<Integer>();
		for (int row : selectedRows) {
			if (frozenRows.contains(row)) {
				toRemove.add(row);
			}
		}

		if (!toRemove.isEmpty()) {
			Collections.sort(toRemove);

			clearSelection();
			for (int index : selectedRows) {
				if (!toRemove.contains(index)) {
					addSelectionInteval(index, index);
				}
			}

			// Listeners run only when at least one frozen row was taken back out.
			for (FrozenRowMovedListener listener : listeners) {
				listener.apply();
			}
		}
	}

	@Override
	public void moveAllRight() {
		// Same reversal as moveRight, applied after the base class selects everything.
		super.moveAllRight();

		int[] selectedRows = getSelectedIndices();
		List<Integer> toRemove = new ArrayList<Integer>();
		for (int row : selectedRows) {
			if (frozenRows.contains(row)) {
				toRemove.add(row);
			}
		}

		if (!toRemove.isEmpty()) {
			Collections.sort(toRemove);

			clearSelection();
			for (int index : selectedRows) {
				if (!toRemove.contains(index)) {
					addSelectionInteval(index, index);
				}
			}

			for (FrozenRowMovedListener listener : listeners) {
				listener.apply();
			}
		}
	}

	public void addFrozenRowMovingListener(FrozenRowMovedListener listener) {
		// No duplicate check, so a listener added twice runs twice; remove drops one occurrence
		// per call.
		listeners.add(listener);
	}

	public void removeFrozenRowMovingListener(FrozenRowMovedListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	public void removeAllFrozenRowMovingListeners() {
		listeners.clear();
	}

	/**
	 * Indices are in the same numbering as getSelectedIndices; repeated calls with one index have
	 * no effect beyond the first.
	 */
	public void freezeRow(int rowIndex) {
		frozenRows.add(rowIndex);
	}

	public void freezeSelectedRow(int rowIndex) {
		frozenSelectedRows.add(rowIndex);
	}

	public void removeFrozenSelectedRows() {
		frozenSelectedRows.clear();
	}

	public void removeFrozenRows() {
		frozenRows.clear();
	}

	public FrozenSelectedRowsRenderer createRenderer() {
		return new FrozenSelectedRowsRenderer();
	}

	private class FrozenSelectedRowsRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected,
					hasFocus, row, column);

			// Uses the rendered row as a position in getSelectedIndices(), so it fits a table
			// whose rows follow the selection order.
			int[] selectedIndices = getSelectedIndices();
			if (frozenSelectedRows.contains(selectedIndices[row])) {
				// The cast holds because DefaultTableCellRenderer returns itself as the component.
				String text = ((FrozenSelectedRowsRenderer) c).getText();
				((FrozenSelectedRowsRenderer) c)
						.setText("<html><font color='gray'>" + text + "</font></html>");
			}

			return c;
		}
	}
}
