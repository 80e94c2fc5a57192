/*
 * Checks how the number renderers write cell text and colour blank lane columns. The JVM-wide
 * default locale is set to US before all tests, so the decimal separator is a dot, and restored
 * after them. Each cell is rendered through a one-cell table.
 */
package com.lorrivik.ui.component.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class NumberRendererTest {
    private static Locale saved;
    private final JTable table = new JTable(1, 1);

    @BeforeAll
    static void useUsLocale() {
        saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @AfterAll
    static void restoreLocale() {
        Locale.setDefault(saved);
    }

    /**
     * Reads the text from the rendered component, so this works only while the renderers return a
     * JLabel.
     */
    private String text(Number2DigitsRenderer renderer, Object value) {
        return ((JLabel) renderer.getTableCellRendererComponent(table, value, false, false, 0, 0)).getText();
    }

    @Test
    void numbersAreRoundedToTheRendererDigits() {
        // 12.3456 rounds up to 12.35 at two digits; the int 3 is padded to 3.00.
        assertEquals("12.35", text(new Number2DigitsRenderer(), 12.3456));
        assertEquals("3.00", text(new Number2DigitsRenderer(), 3));
        // 0.012345f at four digits gives 0.0123, since the fifth digit is 4.
        assertEquals("0.0123", text(new Number4DigitsRenderer(), 0.012345f));
        // Values that are not numbers are shown as they are.
        assertEquals("n/a", text(new Number2DigitsRenderer(), "n/a"));
        // A null value gives empty text.
        assertEquals("", text(new Number2DigitsRenderer(), null));
    }

    @Test
    void onlyBlankLaneColumnsAreHighlighted() {
        Number2DigitsRenderer renderer = new Number2DigitsRenderer();
        renderer.setBlankLaneColumn(true);
        assertNotEquals(table.getBackground(), renderer.getTableCellRendererComponent(table, 1, false, false, 0, 0).getBackground());
        // The shared renderer drops the highlight for the next column that is not a blank lane.
        renderer.setBlankLaneColumn(false);
        assertEquals(table.getBackground(), renderer.getTableCellRendererComponent(table, 1, false, false, 0, 0).getBackground());
    }
}
