/*
 * Converts numeric cell values to their base-10 logarithm before Number2DigitsRenderer formats and
 * highlights them, e.g. 1000 is shown as "3.00".
 */
package com.lorrivik.ui.expressionData.renderer;

import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders numeric table cells on the log10 scale.
 */
public class Log10Renderer extends Number2DigitsRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // NaN and non-numeric values pass through unchanged; per Math.log10, zero becomes negative
        // infinity and a negative number becomes NaN.
        if ((value instanceof Number) && !Float.isNaN(((Number) value).floatValue())) {
            value = Math.log10(((Number) value).doubleValue());
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
