// Stand-in for the application framework's AutoInstallActionsFeature (commercial, not served):
// installs the application's actions in its window: each action that names a menu ("MenuID") goes
// into the menu of that name on the menu bar (a menu is added before the last, help, menu where
// the bar has none), unless that menu already shows it; and the keyboard shortcuts
// (ACCELERATOR_KEY) of the actions work anywhere in the window.
package com.jidesoft.app.framework.gui.feature;

import com.jidesoft.app.framework.gui.GUIApplication;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public class AutoInstallActionsFeature {

    /** Puts each action in its menu and binds each action that has an accelerator to it in the window's root pane. */
    public void install(GUIApplication application, JRootPane rootPane) {
        for (Object key : application.getActionMap().allKeys()) {
            Action action = application.getActionMap().get(key);
            Object menuId = action.getValue("MenuID");
            if (menuId != null && rootPane.getJMenuBar() != null) {
                JMenu menu = menu(rootPane.getJMenuBar(), menuId.toString());
                if (!shows(menu, action)) {
                    menu.add(action);
                }
            }
            Object stroke = action.getValue(Action.ACCELERATOR_KEY);
            if (stroke instanceof KeyStroke) {
                rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) stroke, key);
                rootPane.getActionMap().put(key, action);
            }
        }
    }

    /** The bar's menu of that name, added before the last menu if the bar has none. */
    private static JMenu menu(JMenuBar bar, String name) {
        for (Component c : bar.getComponents()) {
            if (c instanceof JMenu && name.equals(((JMenu) c).getText())) {
                return (JMenu) c;
            }
        }
        JMenu menu = new JMenu(name);
        bar.add(menu, bar.getComponentCount() - 1);
        return menu;
    }

    private static boolean shows(JMenu menu, Action action) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            JMenuItem item = menu.getItem(i);
            if (item != null && item.getAction() == action) {
                return true;
            }
        }
        return false;
    }
}
