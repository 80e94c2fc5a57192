// Stand-in for the browser component's FinishLoadingEvent (commercial, not served): a page has
// finished loading in a browser.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

import java.util.EventObject;

public class FinishLoadingEvent extends EventObject {

    public FinishLoadingEvent(Browser browser) {
        super(browser);
    }

    public Browser getBrowser() {
        return (Browser) getSource();
    }
}
