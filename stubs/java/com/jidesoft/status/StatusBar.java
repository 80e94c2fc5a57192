// Stand-in for the commercial status-bar component: a horizontal panel of status items laid out with
// JideBoxLayout constraints (FIX, FLEXIBLE, VARY).
package com.jidesoft.status;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import com.jidesoft.swing.JideBoxLayout;

public class StatusBar extends JPanel {
    public StatusBar() {
        setLayout(new JideBoxLayout(this, JideBoxLayout.X_AXIS, 2));
        setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    }
}
