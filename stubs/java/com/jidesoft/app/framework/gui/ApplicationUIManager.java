// Stand-in for the application framework's ApplicationUIManager (commercial, not served): holds
// the parts that build the application's menus, tool bars and windows.
package com.jidesoft.app.framework.gui;

public class ApplicationUIManager {
    private final ApplicationMenuBarsUI menuBarsUI;
    private final ApplicationToolBarsUI toolBarsUI;
    private final ApplicationWindowsUI windowsUI;
    private boolean useJideActionFramework;
    private boolean setsLookAndFeel = true;

    ApplicationUIManager(GUIApplication application) {
        menuBarsUI = new ApplicationMenuBarsUI(application, this);
        toolBarsUI = new ApplicationToolBarsUI(application, this);
        windowsUI = new ApplicationWindowsUI(application, this);
    }

    public ApplicationMenuBarsUI getMenuBarsUI() { return menuBarsUI; }
    public ApplicationToolBarsUI getToolBarsUI() { return toolBarsUI; }
    public ApplicationWindowsUI getWindowsUI() { return windowsUI; }

    /** With it, menus go on a CommandMenuBar and tool bars are CommandBars; else plain Swing bars. */
    public void setUseJideActionFramework(boolean use) { useJideActionFramework = use; }
    boolean isUseJideActionFramework() { return useJideActionFramework; }

    /** Whether the application installs the system look and feel when it starts. */
    public void setSetsLookAndFeel(boolean sets) { setsLookAndFeel = sets; }
    boolean isSetsLookAndFeel() { return setsLookAndFeel; }
}
