// Stand-in for the action framework's CommandBar (commercial, not served): a named tool bar.
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {
    private boolean rearrangable = true;
    private boolean chevronAlwaysVisible = true;

    public CommandBar(String name) {
        super(name);
        setName(name);
    }

    public boolean isRearrangable() { return rearrangable; }
    public void setRearrangable(boolean rearrangable) { this.rearrangable = rearrangable; }
    public boolean isChevronAlwaysVisible() { return chevronAlwaysVisible; }
    public void setChevronAlwaysVisible(boolean visible) { chevronAlwaysVisible = visible; }
}
