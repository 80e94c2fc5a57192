// Stand-in for the application framework's MenuBarCustomizer (commercial, not served).
package com.jidesoft.app.framework.gui;

import javax.swing.JMenu;

public interface MenuBarCustomizer {
    /** Called for each standard menu ("fileMenu", "helpMenu") once it is on the menu bar. */
    void customizeStandardMenu(String menuName, JMenu menu, ApplicationMenuBarsUI menuBarsUI);

    /** The application's own menus, placed between the file and help menus. */
    JMenu[] createApplicationMenus(ApplicationMenuBarsUI menuBarsUI);
}
