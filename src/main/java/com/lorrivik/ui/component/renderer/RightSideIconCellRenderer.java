package com.lorrivik.ui.component.renderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.SystemColor;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer allows to draw the cell value and the icon object in the same table cell.
 * The icon is painted on the right edge of the cell.
 *
 */
public class RightSideIconCellRenderer extends DefaultTableCellRenderer {

    private ImageIcon imageIcon;

    /**
     * Set during each render call and read in paint, so it holds the state of the cell that was
     * rendered last.
     */
    private boolean editable;

    public RightSideIconCellRenderer(ImageIcon imageIcon) {
        super();
        // A null icon is rejected here because paint dereferences the icon without checking it.
        if (imageIcon == null) {
            throw new IllegalArgumentException("Icon is null");
        }
        this.imageIcon = imageIcon;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (editable) {
            imageIcon.paintIcon(this, g, // Draw icon on the bottom right corner
                    this.getWidth() - imageIcon.getIconWidth(), this.getHeight() - imageIcon.getIconHeight());
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Must run before painting, because paint draws the icon only for editable cells.
        editable = table.isCellEditable(row, column);
        JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The trailing spaces keep the text from running under the icon.
        c.setText(c.getText() + "  "); // Add two blank spaces for the new icon
        c.setForeground(table.isEnabled()
                ? (isSelected ? table.getSelectionForeground() : table.getForeground())
                : SystemColor.textInactiveText);
        return c;
    }
}
