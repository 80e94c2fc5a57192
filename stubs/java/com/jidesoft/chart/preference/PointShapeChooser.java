// Stand-in for the chart library's PointShapeChooser (commercial, not served): a combo box that
// shows the point shapes and lets the user pick one.
package com.jidesoft.chart.preference;

import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.render.DefaultPointRenderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class PointShapeChooser extends JComboBox<PointShape> {

    public PointShapeChooser() {
        super(PointShape.values());
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, "", index, isSelected, cellHasFocus);
                label.setIcon(new ShapeIcon((PointShape) value));
                return label;
            }
        });
    }

    public PointShape getPointShape() {
        return (PointShape) getSelectedItem();
    }

    public void setPointShape(PointShape shape) {
        setSelectedItem(shape);
    }

    private static final class ShapeIcon implements Icon {
        private final PointShape shape;

        ShapeIcon(PointShape shape) {
            this.shape = shape;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(c.getForeground());
            DefaultPointRenderer.paintShape(g2, shape, x + 8, y + 8, 10);
            g2.dispose();
        }

        public int getIconWidth() { return 16; }
        public int getIconHeight() { return 16; }
    }
}
