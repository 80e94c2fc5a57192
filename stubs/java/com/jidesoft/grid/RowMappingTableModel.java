// Stand-in for the commercial grid component: base of the wrapper table models (sorting, filtering,
// grouping). It shows the rows of an inner model in another order or subset and maps row indexes both ways.
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public abstract class RowMappingTableModel extends AbstractTableModel implements TableModelListener {
    protected final TableModel _model;

    protected RowMappingTableModel(TableModel model) {
        _model = model;
        model.addTableModelListener(this);
    }

    public TableModel getActualModel() {
        return _model;
    }

    /** Row of the inner model shown at the given row of this model, -1 when out of range. */
    public abstract int getActualRowAt(int row);

    /** Rebuilds the row mapping after the inner model changed. */
    protected abstract void refresh(boolean structureChanged);

    public void tableChanged(TableModelEvent e) {
        boolean structure = e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW;
        refresh(structure);
        if (structure) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return _model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        int actual = getActualRowAt(row);
        return actual < 0 ? null : _model.getValueAt(actual, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        int actual = getActualRowAt(row);
        if (actual >= 0) {
            _model.setValueAt(value, actual, column);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        int actual = getActualRowAt(row);
        return actual >= 0 && _model.isCellEditable(actual, column);
    }
}
