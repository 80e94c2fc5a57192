package com.lorrivik.ui.component.renderer;

import com.lorrivik.model.Gender;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a gender by its name. Annotation columns may hold the gender as its ordinal number, which
 * is shown by name as well.
 */
public class GenderRenderer extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        if (value instanceof Number) {
            // The number must be a valid ordinal: 0 gives the first constant, while a negative or
            // too large value throws ArrayIndexOutOfBoundsException.
            value = Gender.values()[((Number) value).intValue()];
        }
        super.setValue(value == null ? "" : ((value instanceof Gender) ? ((Gender) value).name() : value));
    }
}
