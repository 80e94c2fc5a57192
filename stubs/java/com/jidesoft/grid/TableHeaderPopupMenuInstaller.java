// Stand-in for the commercial grid component: shows a pop-up menu on a right click of the table
// header, filled by the added customizers.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeaderPopupMenuInstaller {
    private final List<TableHeaderPopupMenuCustomizer> customizers = new ArrayList<>();

    public TableHeaderPopupMenuInstaller(final JTable table) {
        MouseAdapter listener = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (!e.isPopupTrigger() || customizers.isEmpty()) {
                    return;
                }
                JTableHeader header = table.getTableHeader();
                JPopupMenu popup = new JPopupMenu();
                int column = header.columnAtPoint(e.getPoint());
                for (TableHeaderPopupMenuCustomizer customizer : customizers) {
                    customizer.customizePopupMenu(header, popup, column);
                }
                if (popup.getComponentCount() > 0) {
                    popup.show(header, e.getX(), e.getY());
                }
            }
        };
        table.getTableHeader().addMouseListener(listener);
    }

    public void addTableHeaderPopupMenuCustomizer(TableHeaderPopupMenuCustomizer customizer) {
        customizers.add(customizer);
    }
}
