// Stand-in for the wizard component's WizardStyle (commercial, not served). The stand-in wizard
// has a single look, so choosing a style has no effect.
package com.jidesoft.wizard;

public final class WizardStyle {
    private WizardStyle() {
    }

    public static void setStyle(int style) {
    }
}
