// Stand-in for the commercial grid component's group table: a SortableTable for a
// DefaultGroupTableModel; a group row is painted as its group name across the row, and a click on
// a group row collapses or expands it.
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class GroupTable extends SortableTable {
    private final GroupRowRenderer groupRowRenderer = new GroupRowRenderer();

    public GroupTable(TableModel model) {
        super(model);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = rowAtPoint(e.getPoint());
                if (row >= 0 && getModel() instanceof DefaultGroupTableModel) {
                    ((DefaultGroupTableModel) getModel()).toggleExpanded(row);
                }
            }
        });
    }

    /** The row shown at the given index of the group model. */
    public Row getRowAt(int row) {
        return getModel() instanceof DefaultGroupTableModel ? ((DefaultGroupTableModel) getModel()).getRowAt(row) : null;
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        return getRowAt(row) instanceof DefaultGroupTableModel.GroupRow ? groupRowRenderer : super.getCellRenderer(row, column);
    }

    /** Paints a group row's name as text; each cell draws the part of the name that falls in it. */
    private static class GroupRowRenderer extends DefaultTableCellRenderer {
        private int offset;

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            offset = table.getCellRect(row, column, false).x;
            return super.getTableCellRendererComponent(table, String.valueOf(((GroupTable) table).getRowAt(row)), isSelected, false, row, column);
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(getForeground());
            FontMetrics metrics = g.getFontMetrics(getFont());
            g.setFont(getFont());
            g.drawString(getText(), 4 - offset, (getHeight() + metrics.getAscent() - metrics.getDescent()) / 2);
        }
    }
}
