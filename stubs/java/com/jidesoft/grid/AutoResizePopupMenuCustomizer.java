// Stand-in for the commercial grid component: header pop-up item that fits all columns to their contents.
package com.jidesoft.grid;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;

public class AutoResizePopupMenuCustomizer implements TableHeaderPopupMenuCustomizer {
    public void customizePopupMenu(JTableHeader header, JPopupMenu popup, int clickingColumn) {
        JMenuItem item = new JMenuItem("Auto Resize All Columns");
        item.addActionListener(e -> TableUtils.autoResizeAllColumns(header.getTable()));
        popup.add(item);
    }
}
