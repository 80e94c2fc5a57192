/*
 * Draws Boolean table cells with one shared JCheckBox that is reset for every cell, and hands null
 * cells to a plain text renderer with an empty string, so no box appears. The box is drawn enabled
 * only when both the flag and the table itself are enabled, and it takes the table's selection or
 * normal colours.
 */
package com.lorrivik.ui.component.renderer;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a centred check box, and a null cell as an empty cell. The check box
 * can be drawn disabled through {@link #setEnabledFlag(boolean)}.
 */
public class EmptyIfNullBooleanCheckBoxCellRenderer implements TableCellRenderer {

    /**
     * One component serves every cell, so each call must set the tick, the enabled state and both
     * colours, or the previous cell's values would show through.
     */
    private final JCheckBox checkBox = new JCheckBox();

    private final DefaultTableCellRenderer emptyRenderer = new DefaultTableCellRenderer();

    private boolean enabledFlag = true;

    public EmptyIfNullBooleanCheckBoxCellRenderer() {
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
        checkBox.setBorderPainted(false);
        checkBox.setOpaque(true);
    }

    public void setEnabledFlag(boolean enabledFlag) {
        this.enabledFlag = enabledFlag;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        if (value == null) {
            return emptyRenderer.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
        }
        // Boolean.TRUE.equals leaves any non-Boolean value unticked instead of failing on a cast.
        checkBox.setSelected(Boolean.TRUE.equals(value));
        checkBox.setEnabled(enabledFlag && table.isEnabled());
        checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        checkBox.setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
        return checkBox;
    }
}
