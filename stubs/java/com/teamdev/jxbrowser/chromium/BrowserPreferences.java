// Stand-in for the browser component's BrowserPreferences (commercial, not served). There is no
// browser engine behind the stand-in, so engine switches have no effect.
package com.teamdev.jxbrowser.chromium;

public final class BrowserPreferences {
    private BrowserPreferences() {
    }

    public static void setChromiumSwitches(String... switches) {
    }
}
