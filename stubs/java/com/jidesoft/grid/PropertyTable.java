// Stand-in for the commercial grid component's property table: shows a PropertyTableModel; category
// rows are bold captions, value cells use the property's renderer and editor, or the defaults for
// the property's type.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Font;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyTable extends JideTable {

    public PropertyTable(PropertyTableModel<?> model) {
        super(model);
        getTableHeader().setReorderingAllowed(false);
    }

    private boolean rowAutoResizes;

    /** Categories are always expanded here. */
    public void expandAll() {
    }

    /** When set, each row grows to the height its cells need (e.g. multi-line values). */
    public void setRowAutoResizes(boolean rowAutoResizes) {
        this.rowAutoResizes = rowAutoResizes;
    }

    private Property propertyAt(int row) {
        return ((PropertyTableModel<?>) getModel()).getPropertyAt(row);
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        Property property = propertyAt(row);
        if (property != null && convertColumnIndexToModel(column) == 1) {
            TableCellRenderer renderer = property.getTableCellRenderer();
            return renderer != null ? renderer : getDefaultRenderer(property.getType());
        }
        return super.getCellRenderer(row, column);
    }

    @Override
    public TableCellEditor getCellEditor(int row, int column) {
        Property property = propertyAt(row);
        if (property != null) {
            if (property.getCellEditor() instanceof TableCellEditor) {
                return (TableCellEditor) property.getCellEditor();
            }
            return getDefaultEditor(property.getType());
        }
        return super.getCellEditor(row, column);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        Component c = super.prepareRenderer(renderer, row, column);
        if (propertyAt(row) == null) {
            c.setFont(getFont().deriveFont(Font.BOLD));
        }
        if (rowAutoResizes) {
            c.setSize(getColumnModel().getColumn(column).getWidth(), Integer.MAX_VALUE);
            int height = Math.max(c.getPreferredSize().height, getRowHeight());
            if (height > getRowHeight(row)) {
                setRowHeight(row, height);
            }
        }
        return c;
    }
}
