// Stand-in for the commercial grid component's property: a named, typed value in a category, shown
// as a row of a PropertyTable; subclasses read and write the value and may give their own renderer
// and editor.
package com.jidesoft.grid;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class Property {
    private final String name;
    private final String displayName;
    private final Class<?> type;
    private final String category;
    private boolean editable = true;

    protected Property(String name, String displayName, Class<?> type, String category) {
        this.name = name;
        this.displayName = displayName;
        this.type = type;
        this.category = category;
    }

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Class<?> getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getDescription() {
        return null;
    }

    /** Renderer of the value cell, or null for the table's default one for the type. */
    public TableCellRenderer getTableCellRenderer() {
        return null;
    }

    /** Editor of the value cell, or null for the table's default one for the type. */
    public CellEditor getCellEditor() {
        return null;
    }
}
