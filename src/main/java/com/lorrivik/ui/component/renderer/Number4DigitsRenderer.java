package com.lorrivik.ui.component.renderer;

/**
 * Shows numbers with four digits after the decimal point, e.g. 0.012345 as "0.0123".
 */
public class Number4DigitsRenderer extends Number2DigitsRenderer {

    public Number4DigitsRenderer() {
        // Same rounding, alignment and blank lane highlight as the two-digit renderer; only the
        // pattern differs.
        super("0.0000");
    }
}
