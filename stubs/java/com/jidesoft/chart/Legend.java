// Stand-in for the chart library's Legend (commercial, not served): a panel listing the models of
// its charts (except excluded ones). Child 0 is the title label; each further child is a row
// holding a sample of the model's style and a label with the model's name. Rows are laid out in
// a given number of columns. As a Drawable it paints itself onto a chart at its location.
package com.jidesoft.chart;

import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class Legend extends JPanel implements Drawable {
    private final List<Chart> charts = new ArrayList<>();
    private final Set<ChartModel> excluded = Collections.newSetFromMap(new IdentityHashMap<>());
    private final List<JLabel> rowLabels = new ArrayList<>();
    private JLabel titleLabel = new JLabel();
    private int columns = 1;

    public Legend() {
        super(new GridBagLayout());
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        rebuild();
    }

    public Legend(Chart chart) {
        this();
        addChart(chart);
    }

    public void addChart(Chart chart) {
        charts.add(chart);
        rebuild();
    }

    public void addExcludedModels(ChartModel model) {
        excluded.add(model);
        rebuild();
    }

    public JLabel getTitleLabel() {
        return titleLabel;
    }

    public void setTitleLabel(JLabel label) {
        titleLabel = label;
        rebuild();
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
        rebuild();
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (rowLabels != null) {
            for (JLabel label : rowLabels) label.setFont(font);
        }
    }

    /** Paints the legend at its location, for a chart drawing it over its plot. */
    public void draw(Graphics g) {
        if (!isVisible()) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            setSize(getPreferredSize());
        }
        layOut(this);
        Graphics cg = g.create(getX(), getY(), getWidth(), getHeight());
        printAll(cg);
        cg.dispose();
    }

    private static void layOut(Container c) {
        c.doLayout();
        for (Component child : c.getComponents()) {
            if (child instanceof Container) layOut((Container) child);
        }
    }

    private void rebuild() {
        removeAll();
        rowLabels.clear();
        GridBagConstraints title = new GridBagConstraints();
        title.gridx = 0;
        title.gridy = 0;
        title.gridwidth = GridBagConstraints.REMAINDER;
        title.anchor = GridBagConstraints.WEST;
        add(titleLabel, title);
        int i = 0;
        for (Chart chart : charts) {
            for (ChartModel model : chart.getModels()) {
                if (excluded.contains(model)) continue;
                JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
                row.setOpaque(false);
                row.add(new StyleSample(chart.getStyle(model)));
                JLabel label = new JLabel(model.getName());
                label.setFont(getFont());
                rowLabels.add(label);
                row.add(label);
                GridBagConstraints c = new GridBagConstraints();
                c.gridx = i % columns;
                c.gridy = 1 + i / columns;
                c.anchor = GridBagConstraints.WEST;
                add(row, c);
                i++;
            }
        }
        revalidate();
        repaint();
    }

    /** A small picture of how a model is drawn: bar, line and/or point. */
    private static final class StyleSample extends JComponent {
        private final ChartStyle style;

        StyleSample(ChartStyle style) {
            this.style = style;
            int size = Math.max(style.getPointSize(), 8);
            setPreferredSize(new Dimension(style.isLinesVisible() || style.isBarsVisible() ? 24 : size, size));
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getWidth();
            int mid = getHeight() / 2;
            if (style.isBarsVisible()) {
                g2.setColor(style.getBarColor());
                g2.fillRect(0, mid - 4, w, 8);
            }
            if (style.isLinesVisible()) {
                g2.setColor(style.getLineColor());
                g2.setStroke(style.getLineStroke());
                g2.drawLine(0, mid, w, mid);
            }
            if (style.isPointsVisible()) {
                g2.setColor(style.getPointColor());
                DefaultPointRenderer.paintShape(g2, style.getPointShape(), w / 2.0, mid, style.getPointSize());
            }
            g2.dispose();
        }
    }
}
