// Stand-in for the chart library's DefaultPointRenderer (commercial, not served): draws one point
// of a model with the shape, size and colour of the model's style; subclasses may change the style
// per point through getStyle.
package com.jidesoft.chart.render;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.style.ChartStyle;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

public class DefaultPointRenderer {

    public void renderPoint(Graphics2D g, Chart chart, ChartModel model, Chartable p, boolean isSelected,
                            boolean hasRollover, boolean hasFocus, int x, int y) {
        ChartStyle style = getStyle(chart, model, p, isSelected, hasRollover, hasFocus);
        g.setColor(style.getPointColor());
        paintShape(g, style.getPointShape(), x, y, style.getPointSize());
    }

    /** A copy of the model's style, so that changes made for one point stay with that point. */
    protected ChartStyle getStyle(Chart chart, ChartModel model, Chartable p, boolean isSelected, boolean hasRollover,
                                  boolean hasFocus) {
        ChartStyle style = new ChartStyle(chart.getStyle(model));
        if (hasFocus) {
            style.setPointSize(style.getPointSize() + 4);
        }
        return style;
    }

    /** Draws a shape of the given size centred on (x, y) in the current colour. */
    public static void paintShape(Graphics2D g, PointShape shape, double x, double y, int size) {
        double h = size / 2.0;
        Path2D path = new Path2D.Double();
        Shape filled = null;
        switch (shape == null ? PointShape.DISC : shape) {
            case CIRCLE:
                g.draw(new Ellipse2D.Double(x - h, y - h, size, size));
                return;
            case SQUARE:
                g.draw(new Rectangle2D.Double(x - h, y - h, size, size));
                return;
            case BOX:
                filled = new Rectangle2D.Double(x - h, y - h, size, size);
                break;
            case DIAMOND:
                path.moveTo(x, y - h);
                path.lineTo(x + h, y);
                path.lineTo(x, y + h);
                path.lineTo(x - h, y);
                path.closePath();
                filled = path;
                break;
            case UP_TRIANGLE:
                path.moveTo(x, y - h);
                path.lineTo(x + h, y + h);
                path.lineTo(x - h, y + h);
                path.closePath();
                filled = path;
                break;
            case DOWN_TRIANGLE:
                path.moveTo(x, y + h);
                path.lineTo(x + h, y - h);
                path.lineTo(x - h, y - h);
                path.closePath();
                filled = path;
                break;
            case HORIZONTAL_LINE:
                path.moveTo(x - h, y);
                path.lineTo(x + h, y);
                break;
            case VERTICAL_LINE:
                path.moveTo(x, y - h);
                path.lineTo(x, y + h);
                break;
            case UPRIGHT_CROSS:
                path.moveTo(x - h, y);
                path.lineTo(x + h, y);
                path.moveTo(x, y - h);
                path.lineTo(x, y + h);
                break;
            case DIAGONAL_CROSS:
                path.moveTo(x - h, y - h);
                path.lineTo(x + h, y + h);
                path.moveTo(x - h, y + h);
                path.lineTo(x + h, y - h);
                break;
            default:
                filled = new Ellipse2D.Double(x - h, y - h, size, size);
        }
        if (filled != null) {
            g.fill(filled);
        } else {
            g.setStroke(new BasicStroke(Math.max(1f, size / 5f)));
            g.draw(path);
        }
    }
}
