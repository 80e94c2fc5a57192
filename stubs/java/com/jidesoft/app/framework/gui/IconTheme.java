// Stand-in for the application framework's IconTheme (commercial, not served): supplies the icons
// of the application window and of its actions; install puts them on the application.
package com.jidesoft.app.framework.gui;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class IconTheme {

    /** Sets each action's small and large icon and makes this the application's theme. */
    public void install(GUIApplication application) {
        application.setIconTheme(this);
        for (Object key : application.getActionMap().allKeys()) {
            Action action = application.getActionMap().get(key);
            ImageIcon small = getSmallActionIcon(key, application.getStyle());
            ImageIcon large = getLargeActionIcon(key, application.getStyle());
            if (small != null) action.putValue(Action.SMALL_ICON, small);
            if (large != null) action.putValue(Action.LARGE_ICON_KEY, large);
        }
    }

    public ImageIcon getSmallApplicationIcon(int style) {
        return null;
    }

    public ImageIcon getLargeApplicationIcon(int style) {
        return null;
    }

    public ImageIcon getSmallActionIcon(Object actionKey, int style) {
        return null;
    }

    public ImageIcon getLargeActionIcon(Object actionKey, int style) {
        return null;
    }
}
