/*
 * Shows Boolean cell values as the text Yes or No through the default table cell rendering.
 */
package com.lorrivik.ui.component.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class YesNoRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Unboxing requires a non-null Boolean value.
        boolean flag = (boolean) value;
        return super.getTableCellRendererComponent(table, flag ? "Yes" : "No", isSelected, hasFocus, row, column);
    }

}
