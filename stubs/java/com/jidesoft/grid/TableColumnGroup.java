// Stand-in for the commercial grid component's column group: a caption shown by a NestedTableHeader
// above the columns added to it.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableColumnGroup {
    private final String name;
    private final List<TableColumn> columns = new ArrayList<>();
    private TableCellRenderer headerRenderer;

    public TableColumnGroup(String name) {
        this.name = name;
    }

    public void add(TableColumn column) {
        columns.add(column);
    }

    public int getChildCount() {
        return columns.size();
    }

    public List<TableColumn> getColumns() {
        return columns;
    }

    public String getName() {
        return name;
    }

    public TableCellRenderer getHeaderRenderer() {
        return headerRenderer;
    }

    public void setHeaderRenderer(TableCellRenderer headerRenderer) {
        this.headerRenderer = headerRenderer;
    }
}
