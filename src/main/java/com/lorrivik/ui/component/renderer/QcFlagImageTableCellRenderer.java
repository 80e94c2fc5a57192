/*
 * Shows a centered flag icon in cells whose QCFlag value is raised and renders every other cell
 * empty and right-aligned. A value may arrive as an Integer ordinal, a QCFlag or a Boolean, and
 * each form is converted to a QCFlag before the check.
 */
package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.QCFlag;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * This cell will only render the image on the red flag
 */
public class QcFlagImageTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Loaded once when the class is initialized and shared by every cell this class renders.
     */
    private static final ImageIcon ICON_FLAG = AppIconTheme.loadIcon(Icons.QC_FLAG_SMALL);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel c = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        c.setHorizontalAlignment(JLabel.RIGHT);
        c.setText("");
        setIcon(null);
        
        // The value -1 is treated as no value, like null, and gives an empty cell.
        if(value == null || value.equals(-1)){
            return c;
        }

        final QCFlag flag;
        if (value instanceof Integer) {
            // An Integer is used as a position in QCFlag.values(), so it must lie within the
            // enum's range; for example, 0 selects the first constant.
            flag = QCFlag.values()[(Integer) value];
        } else if (value instanceof QCFlag) {
            flag = (QCFlag) value;
        } else if (value instanceof Boolean) {
            flag = QCFlag.getQCFlag((Boolean) value);
        } else {
            // Values of any other type give a null flag, which is passed to isFlagUp as is.
            flag = null;
        }

        if(QCFlag.isFlagUp(flag)){
            c.setHorizontalAlignment(JLabel.CENTER);
            c.setText("");
            setIcon(ICON_FLAG);
        }

        return c;
    }
    
}
