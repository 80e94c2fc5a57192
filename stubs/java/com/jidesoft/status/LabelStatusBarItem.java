// Stand-in for the commercial status-bar component's label item: shows a line of text.
package com.jidesoft.status;

import java.awt.BorderLayout;

import javax.swing.JLabel;

public class LabelStatusBarItem extends StatusBarItem {
    private final JLabel label = new JLabel(" ");

    public LabelStatusBarItem(String name) {
        setName(name);
        add(label, BorderLayout.CENTER);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setAlignment(int alignment) {
        label.setHorizontalAlignment(alignment);
    }
}
