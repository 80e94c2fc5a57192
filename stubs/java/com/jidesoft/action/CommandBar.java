// Stand-in for the action framework's CommandBar (commercial, not served): a named tool bar. Its
// buttons are never rearranged and it has no chevron, so those settings have no effect.
package com.jidesoft.action;

import javax.swing.JToolBar;

public class CommandBar extends JToolBar {
    public CommandBar(String name) {
        super(name);
        setName(name);
    }

    public void setRearrangable(boolean rearrangable) {
    }

    public void setChevronAlwaysVisible(boolean visible) {
    }
}
