// Stand-in for the application framework's ApplicationMenuBarsUI (commercial, not served): builds
// the window's menu bar: a file menu (exit), the application's menus from the menu bar
// customizers, and a help menu (about).
package com.jidesoft.app.framework.gui;

import com.jidesoft.action.CommandMenuBar;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class ApplicationMenuBarsUI {
    private final GUIApplication application;
    private final ApplicationUIManager uiManager;
    private boolean showIcons;

    ApplicationMenuBarsUI(GUIApplication application, ApplicationUIManager uiManager) {
        this.application = application;
        this.uiManager = uiManager;
    }

    public void setShowIcons(boolean showIcons) { this.showIcons = showIcons; }

    /** The stand-in opens a single window, so it has no window menu either way. */
    public void setUseWindowMenu(boolean useWindowMenu) {
    }

    /** A menu of the given name holding the actions whose "MenuID" value is that name, in the order they were added. */
    public JMenu defaultMenu(String menuName) {
        JMenu menu = new JMenu(menuName);
        for (Object key : application.getActionMap().allKeys()) {
            Action action = application.getActionMap().get(key);
            if (menuName.equals(action.getValue("MenuID"))) {
                menu.add(item(action));
            }
        }
        return menu;
    }

    private JMenuItem item(Action action) {
        JMenuItem item = new JMenuItem(action);
        if (!showIcons) {
            item.setIcon(null);
        }
        return item;
    }

    JMenuBar createMenuBar() {
        JMenuBar bar = uiManager.isUseJideActionFramework() ? new CommandMenuBar() : new JMenuBar();
        JMenu fileMenu = standardMenu("File", "exit");
        bar.add(fileMenu);
        for (MenuBarCustomizer customizer : application.menuBarCustomizers) {
            for (JMenu menu : customizer.createApplicationMenus(this)) {
                bar.add(menu);
            }
        }
        JMenu helpMenu = standardMenu("Help", "about");
        bar.add(helpMenu);
        for (MenuBarCustomizer customizer : application.menuBarCustomizers) {
            customizer.customizeStandardMenu("fileMenu", fileMenu, this);
            customizer.customizeStandardMenu("helpMenu", helpMenu, this);
        }
        return bar;
    }

    private JMenu standardMenu(String title, String actionKey) {
        JMenu menu = new JMenu(title);
        Action action = application.getActionMap().get(actionKey);
        if (action != null) {
            menu.add(item(action));
        }
        return menu;
    }
}
