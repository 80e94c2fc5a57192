// Stand-in for the commercial grid component's column chooser: hides and shows table columns by model
// index; hidden columns are kept on the table (client property) so they can be shown again in place.
package com.jidesoft.grid;

import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnChooser {
    static final String HIDDEN = "TableColumnChooser.hiddenColumns";

    @SuppressWarnings("unchecked")
    private static Map<Integer, TableColumn> hidden(JTable table) {
        Map<Integer, TableColumn> map = (Map<Integer, TableColumn>) table.getClientProperty(HIDDEN);
        if (map == null) {
            map = new TreeMap<>();
            table.putClientProperty(HIDDEN, map);
        }
        return map;
    }

    public static void hideColumn(JTable table, int modelIndex) {
        TableColumnModel columns = table.getColumnModel();
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            if (column.getModelIndex() == modelIndex) {
                hidden(table).put(modelIndex, column);
                columns.removeColumn(column);
                return;
            }
        }
    }

    public static void hideColumns(JTable table, int[] modelIndexes) {
        for (int index : modelIndexes) {
            hideColumn(table, index);
        }
    }

    /** Puts a hidden column back, after the visible columns with lower model indexes. */
    public static void showColumn(JTable table, int modelIndex) {
        TableColumn column = hidden(table).remove(modelIndex);
        if (column == null) {
            return;
        }
        TableColumnModel columns = table.getColumnModel();
        int position = 0;
        while (position < columns.getColumnCount() && columns.getColumn(position).getModelIndex() < modelIndex) {
            position++;
        }
        columns.addColumn(column);
        columns.moveColumn(columns.getColumnCount() - 1, position);
    }

    public static void showAllColumns(JTable table) {
        for (Integer index : hidden(table).keySet().toArray(new Integer[0])) {
            showColumn(table, index);
        }
    }

    public static int[] getAllHiddenColumns(JTable table) {
        return hidden(table).keySet().stream().mapToInt(Integer::intValue).toArray();
    }
}
