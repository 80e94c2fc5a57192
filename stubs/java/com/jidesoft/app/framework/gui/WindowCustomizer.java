// Stand-in for the application framework's WindowCustomizer (commercial, not served).
package com.jidesoft.app.framework.gui;

import java.awt.Container;

public interface WindowCustomizer {
    /** Called once the window is built, before it is shown. */
    void customizeWindow(ApplicationWindowsUI windowsUI, Container window);

    /** Called when the application closes the window. */
    void disposingWindow(ApplicationWindowsUI windowsUI, Container window);
}
