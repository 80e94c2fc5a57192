// Stand-in for the commercial combo-box component's colour split button: a button showing the chosen
// colour; a click opens Swing's colour chooser. The last chosen colour is kept too.
package com.jidesoft.combobox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

public class JideColorSplitButton extends JButton {
    private Color selectedColor;
    private Color lastSelectedColor;

    public JideColorSplitButton() {
        setIcon(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(selectedColor != null ? selectedColor : lastSelectedColor != null ? lastSelectedColor : Color.white);
                g.fillRect(x, y, 24, 12);
                g.setColor(Color.darkGray);
                g.drawRect(x, y, 23, 11);
            }

            public int getIconWidth() {
                return 24;
            }

            public int getIconHeight() {
                return 12;
            }
        });
        addActionListener(e -> {
            Color color = JColorChooser.showDialog(this, "Choose Color", getSelectedColor());
            if (color != null) {
                setSelectedColor(color);
                setLastSelectedColor(color);
            }
        });
    }

    public Color getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(Color color) {
        selectedColor = color;
        repaint();
    }

    public Color getLastSelectedColor() {
        return lastSelectedColor;
    }

    public void setLastSelectedColor(Color color) {
        lastSelectedColor = color;
        repaint();
    }
}
