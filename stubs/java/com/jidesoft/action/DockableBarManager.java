// Stand-in for the action framework's DockableBarManager (commercial, not served): keeps a window's
// tool bars, by name, one row each at the top of the window.
package com.jidesoft.action;

import java.awt.Container;
import java.awt.GridLayout;

import javax.swing.JPanel;

public class DockableBarManager {
    private final JPanel barArea = new JPanel(new GridLayout(0, 1));

    /** The component holding the bars; the window places it at its top. */
    public Container getBarArea() {
        return barArea;
    }

    /** Adds a bar in a row of its own; bars stay in place there (not floatable). */
    public void addDockableBar(CommandBar bar) {
        bar.setFloatable(false);
        barArea.add(bar);
        barArea.revalidate();
    }

    public void removeDockableBar(String name) {
        for (java.awt.Component c : barArea.getComponents()) {
            if (c instanceof CommandBar && name != null && name.equals(c.getName())) {
                barArea.remove(c);
            }
        }
        barArea.revalidate();
        barArea.repaint();
    }
}
