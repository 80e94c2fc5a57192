// Stand-in for the application framework's ToolBarCustomizer (commercial, not served).
package com.jidesoft.app.framework.gui;

import java.awt.Container;

public interface ToolBarCustomizer {
    /** Names of the application tool bars, in order. */
    String[] getToolbarNames();

    /** Fills the application tool bar of the given name. */
    void createApplicationToolBar(String toolbarName, Container toolbar, ApplicationToolBarsUI toolBarsUI);

    /** Called for the framework's standard tool bar once it is built. */
    void customizeStandardToolBar(String toolbarName, Container toolbar, ApplicationToolBarsUI toolBarsUI);
}
