// Stand-in for the action framework's CommandMenuBar (commercial, not served): the window's menu bar.
// It is a plain Swing menu bar, which is neither floatable nor rearrangeable, so those settings
// have no effect.
package com.jidesoft.action;

import javax.swing.JMenuBar;

public class CommandMenuBar extends JMenuBar {
    public void setRearrangable(boolean rearrangable) {
    }

    public void setFloatable(boolean floatable) {
    }
}
