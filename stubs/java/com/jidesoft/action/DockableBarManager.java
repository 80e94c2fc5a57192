// Stand-in for the action framework's DockableBarManager (commercial, not served): keeps a window's
// tool bars, by name, in one row at the top of the window.
package com.jidesoft.action;

import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class DockableBarManager {
    private final JPanel barArea = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));

    /** The component holding the bars; the window places it at its top. */
    public Container getBarArea() {
        return barArea;
    }

    /** Adds a bar to the row; bars stay in place there (not floatable). */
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
