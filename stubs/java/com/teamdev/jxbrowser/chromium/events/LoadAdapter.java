// Stand-in for the browser component's LoadAdapter (commercial, not served): told when a page has
// finished loading.
package com.teamdev.jxbrowser.chromium.events;

public class LoadAdapter {

    public void onFinishLoadingFrame(FinishLoadingEvent event) {
    }
}
