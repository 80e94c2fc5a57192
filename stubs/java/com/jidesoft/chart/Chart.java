// Stand-in for the chart library's Chart (commercial, not served): a Swing panel that paints its
// models (points, lines, bars) on an x and a y axis with Java2D, plus drawables, a title, optional
// mouse zoom/pan and a "ChartFocusPoint" property for the point under the mouse.
package com.jidesoft.chart;

import com.jidesoft.chart.annotation.AbstractLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.axis.Tick;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.jidesoft.range.Range;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

public class Chart extends JPanel {
    private static final int GAP = 8;
    private static final double FAR = 1e5;

    private final List<ChartModel> models = new ArrayList<>();
    private final Map<ChartModel, ChartStyle> styles = new IdentityHashMap<>();
    private final List<Drawable> drawables = new ArrayList<>();
    private Axis xAxis = new NumericAxis(0, 1, "");
    private Axis yAxis = new NumericAxis(0, 1, "");
    private AbstractLabel title;
    private Font tickFont;
    private DefaultPointRenderer pointRenderer = new DefaultPointRenderer();
    private double barGroupGapProportion = 0.2;
    private boolean antiAliasing = true;
    private Chartable currentChartPoint;
    private Point dragStart;

    public Chart() {
        setLayout(null);
        setBackground(Color.WHITE);
        setPreferredSize(new Dimension(400, 300));
        addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                Chartable old = currentChartPoint;
                currentChartPoint = pointAt(e.getPoint());
                if (old != currentChartPoint) {
                    firePropertyChange("ChartFocusPoint", old, currentChartPoint);
                    repaint();
                }
            }
        });
    }

    public Chart addModel(ChartModel model, ChartStyle style) {
        models.add(model);
        styles.put(model, style);
        repaint();
        return this;
    }

    public void removeModels() {
        models.clear();
        styles.clear();
        currentChartPoint = null;
        repaint();
    }

    public List<ChartModel> getModels() {
        return new ArrayList<>(models);
    }

    public ChartStyle getStyle(ChartModel model) {
        ChartStyle style = styles.get(model);
        return style != null ? style : new ChartStyle(Color.BLACK);
    }

    public void setStyle(ChartModel model, ChartStyle style) {
        styles.put(model, style);
        repaint();
    }

    public Chart addDrawable(Drawable drawable) {
        drawables.add(drawable);
        repaint();
        return this;
    }

    public void removeDrawables() {
        drawables.clear();
        repaint();
    }

    /** The colour the chart's axes and axis labels are drawn in. */
    public Color getAxisColor() {
        return getForeground();
    }

    public Axis getXAxis() { return xAxis; }
    public Axis getYAxis() { return yAxis; }

    public void setXAxis(Axis xAxis) {
        this.xAxis = xAxis;
        repaint();
    }

    public void setYAxis(Axis yAxis) {
        this.yAxis = yAxis;
        repaint();
    }

    public void setTitle(String text) {
        title = new AbstractLabel(text) {
        };
        title.setFont(getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2));
        repaint();
    }

    public AbstractLabel getTitle() { return title; }
    public Font getTickFont() { return tickFont; }

    public void setTickFont(Font tickFont) {
        this.tickFont = tickFont;
        repaint();
    }

    public void setPointRenderer(DefaultPointRenderer pointRenderer) {
        this.pointRenderer = pointRenderer;
        repaint();
    }

    public void setBarGroupGapProportion(double proportion) { barGroupGapProportion = proportion; }
    public void setAntiAliasing(boolean antiAliasing) { this.antiAliasing = antiAliasing; }

    /** The stand-in does not animate; kept for callers. */
    public void setAnimateOnShow(boolean animate) {
    }

    /** The point of a model nearest to the mouse, within a few pixels; null when none is. */
    public Chartable getCurrentChartPoint() {
        return currentChartPoint;
    }

    /** Lays out and repaints the chart after its models or axes changed. */
    public void update() {
        revalidate();
        repaint();
    }

    /** Mouse wheel zooms numeric axes around the mouse position. */
    public void addMouseZoomer(final boolean zoomX, final boolean zoomY) {
        addMouseWheelListener(new MouseAdapter() {
            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                double factor = e.getWheelRotation() > 0 ? 1.25 : 0.8;
                Point2D c = calculateUserPoint(e.getPoint());
                if (zoomX) xAxis.setRange(scaled(xAxis.getRange(), c.getX(), factor, 0));
                if (zoomY) yAxis.setRange(scaled(yAxis.getRange(), c.getY(), factor, 0));
                repaint();
            }
        });
    }

    /** Dragging with the mouse moves numeric axes. */
    public void addMousePanner(final boolean panX, final boolean panY) {
        MouseAdapter panner = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragStart = e.getPoint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragStart == null) return;
                Point2D from = calculateUserPoint(dragStart);
                Point2D to = calculateUserPoint(e.getPoint());
                if (panX) xAxis.setRange(scaled(xAxis.getRange(), 0, 1, from.getX() - to.getX()));
                if (panY) yAxis.setRange(scaled(yAxis.getRange(), 0, 1, from.getY() - to.getY()));
                dragStart = e.getPoint();
                repaint();
            }
        };
        addMouseListener(panner);
        addMouseMotionListener(panner);
    }

    private static Range<?> scaled(Range<?> range, double centre, double factor, double shift) {
        if (!(range instanceof NumericRange)) {
            return range;
        }
        return new NumericRange(centre + (range.minimum() - centre) * factor + shift,
                centre + (range.maximum() - centre) * factor + shift);
    }

    /** Pixel position of a point given in axis values. */
    public Point calculatePixelPoint(Point2D user) {
        Point2D p = toPixel(user.getX(), user.getY());
        return new Point((int) Math.round(p.getX()), (int) Math.round(p.getY()));
    }

    /** Axis values of a pixel position. */
    public Point2D calculateUserPoint(Point pixel) {
        Rectangle a = plotArea();
        Range<?> xr = xAxis.getRange();
        Range<?> yr = yAxis.getRange();
        double x = xr.minimum() + (pixel.getX() - a.x) / Math.max(1, a.width) * (xr.maximum() - xr.minimum());
        double y = yr.minimum() + (a.y + a.height - pixel.getY()) / Math.max(1, a.height) * (yr.maximum() - yr.minimum());
        return new Point2D.Double(x, y);
    }

    private Point2D toPixel(double x, double y) {
        Rectangle a = plotArea();
        Range<?> xr = xAxis.getRange();
        Range<?> yr = yAxis.getRange();
        double px = a.x + (x - xr.minimum()) / span(xr) * a.width;
        double py = a.y + a.height - (y - yr.minimum()) / span(yr) * a.height;
        return new Point2D.Double(clamp(px, a.x), clamp(py, a.y));
    }

    private static double span(Range<?> r) {
        double s = r.maximum() - r.minimum();
        return s == 0 || Double.isNaN(s) ? 1 : s;
    }

    private static double clamp(double v, double origin) {
        return Double.isNaN(v) ? origin : Math.max(origin - FAR, Math.min(origin + FAR, v));
    }

    /** The rectangle inside the axes where models are drawn. */
    Rectangle plotArea() {
        FontMetrics tm = getFontMetrics(tickFont());
        FontMetrics lm = getFontMetrics(labelFont(xAxis));
        int top = GAP + (title != null && notEmpty(title.getLabel()) ? getFontMetrics(titleFont()).getHeight() + GAP : 0);
        int left = GAP + tm.stringWidth("-0000.00") + (notEmpty(yAxis.getLabel().getLabel()) ? lm.getHeight() + GAP : 0);
        int tickHeight = tm.getHeight();
        if (xAxis.getTickLabelRotation() != 0) {
            int widest = 0;
            for (Tick t : xAxis.getTicks()) widest = Math.max(widest, tm.stringWidth(t.getLabel()));
            tickHeight = Math.max(tickHeight, Math.min(widest, getHeight() / 3));
        }
        int bottom = GAP + tickHeight + (xAxis.isVisible() && notEmpty(xAxis.getLabel().getLabel()) ? lm.getHeight() + GAP : 0);
        return new Rectangle(left, top, Math.max(1, getWidth() - left - 2 * GAP), Math.max(1, getHeight() - top - bottom));
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private Font tickFont() {
        return tickFont != null ? tickFont : getFont();
    }

    private Font labelFont(Axis axis) {
        return axis.getLabel().getFont() != null ? axis.getLabel().getFont() : getFont();
    }

    private Font titleFont() {
        return title.getFont() != null ? title.getFont() : getFont().deriveFont(Font.BOLD, getFont().getSize2D() + 2);
    }

    private Chartable pointAt(Point mouse) {
        Chartable nearest = null;
        double best = 25;
        for (ChartModel model : models) {
            ChartStyle style = getStyle(model);
            if (!style.isPointsVisible()) continue;
            for (int i = 0; i < model.getPointCount(); i++) {
                Chartable p = model.getPoint(i);
                double d = toPixel(p.getX().position(), p.getY().position()).distanceSq(mouse);
                if (d <= best) {
                    best = d;
                    nearest = p;
                }
            }
        }
        return nearest;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g.create();
        if (antiAliasing) {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        Rectangle a = plotArea();
        paintAxes(g2, a);
        Shape clip = g2.getClip();
        g2.clipRect(a.x, a.y, a.width + 1, a.height + 1);
        for (Drawable d : drawables) {
            if (d instanceof IntervalMarker && !((IntervalMarker) d).isAtFront()) d.draw(g2);
        }
        for (ChartModel model : models) {
            paintModel(g2, model, getStyle(model), a);
        }
        g2.setClip(clip);
        for (Drawable d : drawables) {
            if (!(d instanceof IntervalMarker) || ((IntervalMarker) d).isAtFront()) d.draw(g2);
        }
        g2.dispose();
    }

    private void paintModel(Graphics2D g, ChartModel model, ChartStyle style, Rectangle a) {
        int n = model.getPointCount();
        if (n == 0) return;
        if (style.isBarsVisible()) {
            double minGap = a.width / 10.0;
            for (int i = 1; i < n; i++) {
                double gap = Math.abs(toPixel(model.getPoint(i).getX().position(), 0).getX()
                        - toPixel(model.getPoint(i - 1).getX().position(), 0).getX());
                if (gap > 0) minGap = Math.min(minGap, gap);
            }
            double width = Math.max(1, minGap * (1 - barGroupGapProportion));
            double base = toPixel(0, Math.max(0, yAxis.getRange().minimum())).getY();
            g.setColor(style.getBarColor());
            for (int i = 0; i < n; i++) {
                Point2D p = toPixel(model.getPoint(i).getX().position(), model.getPoint(i).getY().position());
                g.fill(new java.awt.geom.Rectangle2D.Double(p.getX() - width / 2, Math.min(p.getY(), base), width,
                        Math.abs(base - p.getY())));
            }
        }
        if (style.isLinesVisible() && n > 1) {
            Path2D path = new Path2D.Double();
            for (int i = 0; i < n; i++) {
                Point2D p = toPixel(model.getPoint(i).getX().position(), model.getPoint(i).getY().position());
                if (i == 0) path.moveTo(p.getX(), p.getY());
                else path.lineTo(p.getX(), p.getY());
            }
            g.setColor(style.getLineColor());
            g.setStroke(style.getLineStroke());
            g.draw(path);
        }
        if (style.isPointsVisible()) {
            for (int i = 0; i < n; i++) {
                Chartable c = model.getPoint(i);
                Point2D p = toPixel(c.getX().position(), c.getY().position());
                pointRenderer.renderPoint(g, this, model, c, false, false, c == currentChartPoint,
                        (int) Math.round(p.getX()), (int) Math.round(p.getY()));
            }
        }
    }

    private void paintAxes(Graphics2D g, Rectangle a) {
        if (title != null && notEmpty(title.getLabel())) {
            g.setFont(titleFont());
            g.setColor(title.getColor() != null ? title.getColor() : getForeground());
            FontMetrics fm = g.getFontMetrics();
            g.drawString(title.getLabel(), a.x + (a.width - fm.stringWidth(title.getLabel())) / 2, GAP + fm.getAscent());
        }
        g.setFont(tickFont());
        FontMetrics tm = g.getFontMetrics();
        int bottom = a.y + a.height;
        g.setColor(yAxis.getAxisColor());
        g.drawLine(a.x, a.y, a.x, bottom);
        for (Tick t : yAxis.getTicks()) {
            int y = (int) Math.round(toPixel(0, t.getPosition()).getY());
            if (y < a.y - 1 || y > bottom + 1) continue;
            g.drawLine(a.x - 4, y, a.x, y);
            g.drawString(t.getLabel(), a.x - 6 - tm.stringWidth(t.getLabel()), y + tm.getAscent() / 2);
        }
        if (xAxis.isVisible()) {
            g.setColor(xAxis.getAxisColor());
            g.drawLine(a.x, bottom, a.x + a.width, bottom);
            double rotation = Math.toRadians(xAxis.getTickLabelRotation());
            for (Tick t : xAxis.getTicks()) {
                int x = (int) Math.round(toPixel(t.getPosition(), 0).getX());
                if (x < a.x - 1 || x > a.x + a.width + 1) continue;
                g.drawLine(x, bottom, x, bottom + 4);
                if (rotation == 0) {
                    g.drawString(t.getLabel(), x - tm.stringWidth(t.getLabel()) / 2, bottom + 4 + tm.getAscent());
                } else {
                    AffineTransform saved = g.getTransform();
                    g.rotate(-rotation, x, bottom + 6);
                    g.drawString(t.getLabel(), x - tm.stringWidth(t.getLabel()), bottom + 6 + tm.getAscent() / 2);
                    g.setTransform(saved);
                }
            }
            paintAxisLabel(g, xAxis, a.x + a.width / 2, getHeight() - GAP, false);
        }
        paintAxisLabel(g, yAxis, GAP, a.y + a.height / 2, true);
    }

    private void paintAxisLabel(Graphics2D g, Axis axis, int x, int y, boolean vertical) {
        String text = axis.getLabel().getLabel();
        if (!notEmpty(text)) return;
        g.setFont(labelFont(axis));
        g.setColor(axis.getLabel().getColor() != null ? axis.getLabel().getColor() : getForeground());
        FontMetrics fm = g.getFontMetrics();
        if (vertical) {
            AffineTransform saved = g.getTransform();
            g.rotate(-Math.PI / 2, x + fm.getAscent(), y);
            g.drawString(text, x + fm.getAscent() - fm.stringWidth(text) / 2, y);
            g.setTransform(saved);
        } else {
            g.drawString(text, x - fm.stringWidth(text) / 2, y - fm.getDescent());
        }
    }
}
