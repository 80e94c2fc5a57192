package com.lorrivik.ui.component.renderer;

import com.lorrivik.services.DateConstants;

import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows dates with date and time, in the format the property descriptions use.
 */
public class DateTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        // Other values, null included, are shown as the default renderer shows them.
        if (value instanceof Date) {
            // Only the display text changes; the cell value in the model stays a Date, so sorting
            // and filtering are unaffected.
            value = DateConstants.DEFAULT_DATE_WITH_TIME_FORMAT.format((Date) value);
        }
        super.setValue(value);
    }
}
