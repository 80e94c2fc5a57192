// Stand-in for the browser component's BrowserView (commercial, not served): the Swing component
// showing a Browser's page.
package com.teamdev.jxbrowser.chromium;

import java.awt.Component;

public class BrowserView {
    private final Component component;

    BrowserView(Component component) {
        this.component = component;
    }

    public Component getComponent() {
        return component;
    }
}
