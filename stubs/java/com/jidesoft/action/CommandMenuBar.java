// Stand-in for the action framework's CommandMenuBar (commercial, not served): the window's menu bar.
// It is a plain Swing menu bar, which is neither floatable nor rearrangeable; the settings are kept.
package com.jidesoft.action;

import javax.swing.JMenuBar;

public class CommandMenuBar extends JMenuBar {
    private boolean rearrangable = true;
    private boolean floatable = true;

    public boolean isRearrangable() { return rearrangable; }
    public void setRearrangable(boolean rearrangable) { this.rearrangable = rearrangable; }
    public boolean isFloatable() { return floatable; }
    public void setFloatable(boolean floatable) { this.floatable = floatable; }
}
