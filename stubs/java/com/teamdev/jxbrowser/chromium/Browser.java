// Stand-in for the browser component's Browser (commercial, not served; its engine is not rebuilt):
// shows a page in Swing's JEditorPane and keeps the page's element tree (getDocument) for reading
// and changing; changes are shown again. Scripts are not run: script calls return "undefined".
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class Browser {
    private final JEditorPane pane = new JEditorPane("text/html", "");
    private final BrowserView view = new BrowserView(new JScrollPane(pane));
    private final List<LoadAdapter> loadListeners = new CopyOnWriteArrayList<>();
    private DOMDocument document = new DOMDocument("", this::showDocument);
    private boolean showPending;

    Browser() {
        pane.setEditable(false);
    }

    public BrowserView getView() {
        return view;
    }

    public DOMDocument getDocument() {
        return document;
    }

    public void loadHTML(String html) {
        document = new DOMDocument(html, this::showDocument);
        showDocument();
        finishLoading();
    }

    public void loadURL(String url) {
        if (url == null) {
            return;
        }
        // Unlike the real Browser, a page opened by URL is only shown; its tree is not read, so
        // getDocument gives an empty page.
        document = new DOMDocument("", this::showDocument);
        SwingUtilities.invokeLater(() -> {
            try {
                pane.setPage(url);
            } catch (IOException e) {
                pane.setText("Cannot open " + url + ": " + e.getMessage());
            }
        });
        finishLoading();
    }

    /** Scripts are not run by the stand-in. */
    public JSValue executeJavaScriptAndReturnValue(String script) {
        return JSValue.UNDEFINED;
    }

    /** Scripts are not run by the stand-in. */
    public void executeJavaScript(String script) {
    }

    public void addLoadListener(LoadAdapter listener) {
        loadListeners.add(listener);
    }

    /** There is no debugging server behind the stand-in. */
    public String getRemoteDebuggingURL() {
        return null;
    }

    public void dispose() {
        loadListeners.clear();
    }

    /** Shows the current tree, once per burst of changes. */
    private synchronized void showDocument() {
        if (showPending) {
            return;
        }
        showPending = true;
        SwingUtilities.invokeLater(() -> {
            synchronized (this) {
                showPending = false;
            }
            pane.setText(document.toHtml());
            pane.setCaretPosition(0);
        });
    }

    private void finishLoading() {
        SwingUtilities.invokeLater(() -> {
            for (LoadAdapter listener : loadListeners) {
                listener.onFinishLoadingFrame(new FinishLoadingEvent(this));
            }
        });
    }
}
