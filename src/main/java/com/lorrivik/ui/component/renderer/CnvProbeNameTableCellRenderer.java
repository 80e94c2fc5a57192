/*
 * Renders probe-name cells right-aligned, showing only the text before the first "|" and leaving
 * the cell blank for null values.
 */
package com.lorrivik.ui.component.renderer;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class CnvProbeNameTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setHorizontalAlignment(JLabel.RIGHT);
        // Text and icon are cleared first so a reused label carries nothing over from the previous
        // cell; null values return blank at the check below.
        c.setText("");
        setIcon(null);

        if (value == null) {
            return c;
        }
    
        // The cast requires String values; for example "ABC123|2" is shown as "ABC123", and text
        // without "|" is shown whole.
        final String probeName = parseProbeName((String) value);
        c.setText(probeName);

        return c;
    }

    /**
     * Returns the real probe name without the suffix separated by a "|" symbol.
     */
    public String parseProbeName(String probeName) {
        if(probeName == null){
            return null;
        }
        int index = probeName.indexOf("|");
        if (index != -1) {
            probeName = probeName.substring(0, index);
        }
        return probeName;
    }
}
