/*
 * Converts numeric cell values to base-2 logarithms, then hands them to the two-digit number
 * renderer for display.
 */
package com.lorrivik.ui.expressionData.renderer;

import com.lorrivik.ui.component.renderer.Number2DigitsRenderer;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders numeric table cells on the log2 scale.
 */
public class Log2Renderer extends Number2DigitsRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column) {
        // NaN and non-numeric values are passed through unchanged.
        if ((value instanceof Number) && !Float.isNaN(((Number) value).floatValue())) {
            // Change of base, ln(x)/ln(2): 8 gives 3.0 and 1 gives 0.0; under Math.log, zero gives
            // negative infinity and a negative number gives NaN.
            value = Math.log(((Number) value).doubleValue()) / Math.log(2);//scaling
        }

        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
