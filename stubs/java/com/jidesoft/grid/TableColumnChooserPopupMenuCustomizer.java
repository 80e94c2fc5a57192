// Stand-in for the commercial grid component: header pop-up items to hide the clicked column
// ("TableColumnChooser.hide") and to choose the shown columns in a dialog ("TableColumnChooser.more").
// Fixed columns are never hidden.
package com.jidesoft.grid;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

public class TableColumnChooserPopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {
    private int[] fixedColumns = new int[0];

    /**
     * This stub ignores the columns. In JIDE, favourite columns appear as check items directly in
     * the header pop-up, and the other columns are reached through More Columns.
     */
    public void setFavoriteColumns(int[] columns) {
    }

    public void setFixedColumns(int[] columns) {
        fixedColumns = columns;
    }

    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        final JTable table = header.getTable();
        if (clickingColumn >= 0 && clickingColumn < table.getColumnCount()) {
            final int modelIndex = table.convertColumnIndexToModel(clickingColumn);
            boolean fixed = false;
            for (int c : fixedColumns) {
                fixed |= c == modelIndex;
            }
            if (!fixed) {
                JMenuItem hide = new JMenuItem("Hide \"" + table.getColumnName(clickingColumn) + "\"");
                hide.setName("TableColumnChooser.hide");
                hide.addActionListener(e -> TableColumnChooser.hideColumn(table, modelIndex));
                popup.add(hide);
            }
        }
        JMenuItem more = new JMenuItem("More Columns...");
        more.setName("TableColumnChooser.more");
        more.addActionListener(e -> {
            TableColumnChooserDialog dialog = createTableColumnChooserDialog(SwingUtilities.getWindowAncestor(table), "Choose Columns", table);
            dialog.pack();
            dialog.setLocationRelativeTo(table);
            dialog.setVisible(true);
        });
        popup.add(more);
    }

    protected TableColumnChooserDialog createTableColumnChooserDialog(Window owner, String title, JTable table) {
        return new TableColumnChooserDialog(owner instanceof Frame ? (Frame) owner : null, title, table);
    }
}
