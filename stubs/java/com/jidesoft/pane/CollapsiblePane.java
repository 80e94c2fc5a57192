// Stand-in for the commercial pane component's collapsible pane: a title row (a toggle button and an
// optional title component) above a content pane that the toggle shows or hides.
package com.jidesoft.pane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class CollapsiblePane extends JPanel {
    private final JPanel titlePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    private final JToggleButton toggle = new JToggleButton("\u25BE");
    private Container content = new JPanel();

    public CollapsiblePane() {
        super(new BorderLayout());
        toggle.setBorderPainted(false);
        toggle.setContentAreaFilled(false);
        toggle.addActionListener(e -> collapse(toggle.isSelected()));
        titlePanel.add(toggle);
        add(titlePanel, BorderLayout.NORTH);
        add(content, BorderLayout.CENTER);
    }

    public void setTitleLabelComponent(JComponent component) {
        titlePanel.add(component);
    }

    public void setTitleLabelGap(int gap) {
        ((FlowLayout) titlePanel.getLayout()).setHgap(gap);
    }

    public void setContentPane(Container contentPane) {
        remove(content);
        content = contentPane;
        content.setVisible(!toggle.isSelected());
        add(content, BorderLayout.CENTER);
        revalidate();
    }

    public void collapse(boolean collapse) {
        toggle.setSelected(collapse);
        toggle.setText(collapse ? "\u25B8" : "\u25BE");
        content.setVisible(!collapse);
        revalidate();
        repaint();
    }
}
