// Stand-in for the commercial grid component's base table: a Swing JTable that adds cell-editor
// listeners told when editing starts, a table-wide click count to start editing, a default renderer
// for all cells and an optional nested (grouped) header.
package com.jidesoft.grid;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JideTable extends JTable {
    private final EventListenerList editorListeners = new EventListenerList();
    private int clickCountToStart = 1;
    private TableCellRenderer defaultCellRenderer;

    public JideTable() {
    }

    public JideTable(TableModel model) {
        super(model);
    }

    /** Columns made anew from the model are all shown: the columns hidden before are forgotten. */
    @Override
    public void createDefaultColumnsFromModel() {
        putClientProperty(TableColumnChooser.HIDDEN, null);
        super.createDefaultColumnsFromModel();
    }

    @Override
    protected void createDefaultEditors() {
        super.createDefaultEditors();
        defaultEditorsByColumnClass.put(String.class, new StringCellEditor());
    }

    public void addCellEditorListener(CellEditorListener listener) {
        editorListeners.add(CellEditorListener.class, listener);
    }

    public void setClickCountToStart(int clickCountToStart) {
        this.clickCountToStart = clickCountToStart;
    }

    public int getClickCountToStart() {
        return clickCountToStart;
    }

    public void setDefaultCellRenderer(TableCellRenderer renderer) {
        defaultCellRenderer = renderer;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        if (defaultCellRenderer != null && getColumnModel().getColumn(column).getCellRenderer() == null) {
            return defaultCellRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    public void setNestedTableHeader(boolean nested) {
        if (nested && !(getTableHeader() instanceof NestedTableHeader)) {
            setTableHeader(new NestedTableHeader(getColumnModel()));
        }
    }

    public void scrollRowToVisible(int row) {
        if (row >= 0 && row < getRowCount()) {
            scrollRectToVisible(getCellRect(row, 0, true));
        }
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        if (e instanceof MouseEvent && ((MouseEvent) e).getClickCount() < clickCountToStart) {
            return false;
        }
        boolean editing = super.editCellAt(row, column, e);
        if (editing) {
            ChangeEvent event = new ChangeEvent(getCellEditor());
            for (CellEditorListener l : editorListeners.getListeners(CellEditorListener.class)) {
                if (l instanceof JideCellEditorAdapter) {
                    ((JideCellEditorAdapter) l).editingStarted(event);
                }
            }
        }
        return editing;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        for (CellEditorListener l : editorListeners.getListeners(CellEditorListener.class)) {
            l.editingStopped(e);
        }
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        super.editingCanceled(e);
        for (CellEditorListener l : editorListeners.getListeners(CellEditorListener.class)) {
            l.editingCanceled(e);
        }
    }
}
