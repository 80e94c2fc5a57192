/*
 * Tabbed pane with tabs along the top and a fixed tab shape.
 */
package com.lorrivik.ui.component;

import com.jidesoft.swing.JideTabbedPane;

public class TabbedPane extends JideTabbedPane {
    public TabbedPane() {
        super(JideTabbedPane.TOP);
        setTabShape(11);
    }
}
