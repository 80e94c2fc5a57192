// Stand-in for the commercial status-bar component: base panel of an item of a StatusBar.
package com.jidesoft.status;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class StatusBarItem extends JPanel {
    private int preferredWidth = -1;

    public StatusBarItem() {
        super(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(1, 4, 1, 4)));
    }

    public void setPreferredWidth(int width) {
        preferredWidth = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        return preferredWidth > 0 ? new Dimension(preferredWidth, d.height) : d;
    }
}
