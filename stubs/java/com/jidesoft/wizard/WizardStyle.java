// Stand-in for the wizard component's WizardStyle (commercial, not served). The stand-in wizard
// has a single look, so the chosen style is only kept.
package com.jidesoft.wizard;

public final class WizardStyle {
    private static int style;

    private WizardStyle() {
    }

    public static void setStyle(int newStyle) {
        style = newStyle;
    }

    public static int getStyle() {
        return style;
    }
}
