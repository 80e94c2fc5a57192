// Stand-in for the browser component's BrowserFactory (commercial, not served).
package com.teamdev.jxbrowser.chromium;

public final class BrowserFactory {

    private BrowserFactory() {
    }

    public static Browser create() {
        return new Browser();
    }
}
