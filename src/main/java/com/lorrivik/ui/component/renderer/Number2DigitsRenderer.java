package com.lorrivik.ui.component.renderer;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows numbers right aligned with two digits after the decimal point, e.g. 12.3456 as "12.35".
 * A column of a blank lane is highlighted.
 */
public class Number2DigitsRenderer extends DefaultTableCellRenderer {

    /**
     * Background of the cells of a blank lane column.
     */
    private static final Color BLANK_LANE_BACKGROUND = new Color(230, 230, 250);

    /**
     * DecimalFormat rounds HALF_EVEN and uses the default locale's symbols, so 0.125 shows as
     * "0.12", 0.375 as "0.38", and some locales show a comma instead of a point.
     */
    private final NumberFormat format;

    /**
     * Applies to every cell drawn by this renderer, so a blank lane column needs its own renderer
     * instance.
     */
    private boolean blankLaneColumn;

    public Number2DigitsRenderer() {
        this("0.00");
    }

    /**
     * Subclasses pass a DecimalFormat pattern; right alignment applies to all of them.
     */
    protected Number2DigitsRenderer(String pattern) {
        format = new DecimalFormat(pattern);
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public void setBlankLaneColumn(boolean blankLaneColumn) {
        this.blankLaneColumn = blankLaneColumn;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The renderer is shared between columns: the highlight of the previous cell is dropped
        // first, so the default renderer falls back to the table background.
        setBackground(null);
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Selected cells keep the selection background, so the highlight never hides the
        // selection.
        if (blankLaneColumn && !isSelected) {
            setBackground(BLANK_LANE_BACKGROUND);
        }
        return c;
    }

    @Override
    protected void setValue(Object value) {
        // Non-numeric values, null included, are shown as the default renderer shows them.
        super.setValue(value instanceof Number ? format.format(((Number) value).doubleValue()) : value);
    }
}
