// Stand-in for the commercial grid component's property: a named, typed value in a category, shown
// as a row of a PropertyTable; subclasses read and write the value and may give their own renderer
// and editor. Properties sort by name.
package com.jidesoft.grid;

import javax.swing.CellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class Property implements Comparable<Property> {
    private String name;
    private final String displayName;
    private final Class<?> type;
    private final String category;
    private boolean editable = true;
    private boolean hidden;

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

    public void setName(String name) {
        this.name = name;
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

    /** A hidden property gets no row in a PropertyTableModel. */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getDescription() {
        // Always null in this stub, whereas the library's Property returns the description set on
        // it.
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

    @Override
    public int compareTo(Property other) {
        return name.compareTo(other.name);
    }
}
