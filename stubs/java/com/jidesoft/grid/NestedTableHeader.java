// Stand-in for the commercial grid component's nested header: a JTableHeader that paints a band with
// the captions of its column groups above the column headers.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class NestedTableHeader extends javax.swing.table.JTableHeader {
    private final List<TableColumnGroup> groups = new ArrayList<>();

    public NestedTableHeader(TableColumnModel model) {
        super(model);
    }

    public TableColumnGroup[] getTableColumnGroups() {
        return groups.toArray(new TableColumnGroup[0]);
    }

    public void addColumnGroup(TableColumnGroup group) {
        groups.add(group);
        revalidate();
        repaint();
    }

    private int groupHeight() {
        if (groups == null || groups.isEmpty()) {
            return 0;
        }
        return getDefaultRenderer().getTableCellRendererComponent(getTable(), "X", false, false, -1, 0).getPreferredSize().height;
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        d.height += groupHeight();
        return d;
    }

    @Override
    public Rectangle getHeaderRect(int column) {
        Rectangle r = super.getHeaderRect(column);
        int h = groupHeight();
        r.y += h;
        r.height -= h;
        return r;
    }

    /**
     * Only one band of group captions is painted here, over columns taken directly from each
     * group; the library's nested header can give each level of nested column groups its own row.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int h = groupHeight();
        for (TableColumnGroup group : groups) {
            Rectangle area = null;
            int first = -1;
            for (TableColumn column : group.getColumns()) {
                int index = indexOf(column);
                if (index >= 0) {
                    Rectangle r = super.getHeaderRect(index);
                    area = area == null ? r : area.union(r);
                    first = first < 0 ? index : Math.min(first, index);
                }
            }
            if (area == null) {
                continue;
            }
            TableCellRenderer renderer = group.getHeaderRenderer() != null ? group.getHeaderRenderer() : getDefaultRenderer();
            Component c = renderer.getTableCellRendererComponent(getTable(), group.getName(), false, false, -1, first);
            javax.swing.SwingUtilities.paintComponent(g, c, this, area.x, 0, area.width, h);
        }
    }

    private int indexOf(TableColumn column) {
        TableColumnModel model = getColumnModel();
        for (int i = 0; i < model.getColumnCount(); i++) {
            if (model.getColumn(i) == column) {
                return i;
            }
        }
        return -1;
    }
}
