package com.lorrivik.ui.component.renderer;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a number as plain text: left aligned and unformatted, like the text columns next to it.
 */
public class NumberAsTextTableCellRenderer extends DefaultTableCellRenderer {

    public NumberAsTextTableCellRenderer() {
        setHorizontalAlignment(SwingConstants.LEFT);
    }

    @Override
    protected void setValue(Object value) {
        // String.valueOf gives the value unformatted, so 1234.5 stays "1234.5"; null shows as an
        // empty cell.
        setText(value == null ? "" : String.valueOf(value));
    }
}
