/*
 * Shows an SNV detection code in a centred table cell as a flag icon instead of text.
 */
package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.SNVDetectionType;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.lang3.math.NumberUtils;

public class VariantDetectionFlagImageTableCellRenderer extends DefaultTableCellRenderer {

    private ImageIcon ICON_FLAG_GREEN = AppIconTheme.loadIcon(Icons.QC_FLAG_GREEN_SMALL);
    private ImageIcon ICON_FLAG_YELLOW = AppIconTheme.loadIcon(Icons.QC_FLAG_YELLOW_SMALL);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // The same component draws every cell, so the previous cell's icon is cleared before a new
        // one is chosen.
        setIcon(null);
        c.setHorizontalAlignment(JLabel.CENTER);

        // Null and an Integer -1 keep the default centred text with no icon.
        if (value == null || value.equals(-1)) {
            return c;
        }

        // Text made only of digits is read as an index into SNVDetectionType.values(), so "0"
        // selects the first constant. DETECTED gets the green flag, NO_CALL the yellow one and
        // other types no icon, and the digits are always cleared.
        if (NumberUtils.isDigits(c.getText())) {
            SNVDetectionType detectionType = SNVDetectionType.values()[NumberUtils.createInteger(c.getText())];
            if (detectionType == SNVDetectionType.DETECTED) {
                setIcon(ICON_FLAG_GREEN);
            } else if (detectionType == SNVDetectionType.NO_CALL) {
                setIcon(ICON_FLAG_YELLOW);
            }
            c.setText("");
        }

        return c;
    }
}
