// Stand-in for the action framework's DockableBarHolder (commercial, not served): a window that
// holds tool bars through a DockableBarManager.
package com.jidesoft.action;

public interface DockableBarHolder {
    DockableBarManager getDockableBarManager();
}
