// Stand-in for the application framework's AutoInstallActionsFeature (commercial, not served):
// makes the keyboard shortcuts (ACCELERATOR_KEY) of the application's actions work anywhere in
// its window.
package com.jidesoft.app.framework.gui.feature;

import com.jidesoft.app.framework.gui.GUIApplication;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class AutoInstallActionsFeature {

    /** Binds each action that has an accelerator to it in the window's root pane. */
    public void install(GUIApplication application, JRootPane rootPane) {
        for (Object key : application.getActionMap().allKeys()) {
            Action action = application.getActionMap().get(key);
            Object stroke = action.getValue(Action.ACCELERATOR_KEY);
            if (stroke instanceof KeyStroke) {
                rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) stroke, key);
                rootPane.getActionMap().put(key, action);
            }
        }
    }
}
