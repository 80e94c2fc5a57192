/*
 * Fits a least-squares line Y = AX + B to scatter-plot points and returns it as a TrendLine.
 * evaluate computes the slope, then the intercept from that slope, builds the equation text,
 * measures fit quality as R², and draws the line from the smallest X to the largest. Every sum is
 * taken in float through the sum helper and the four extractor functions.
 */
package com.lorrivik.services.analysis.scatterplot.trendline;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.lorrivik.model.scatterplot.PlotPoint;
import com.lorrivik.model.scatterplot.RealPosition;
import com.lorrivik.services.util.NumberUtil;

import java.util.Collections;
import java.util.List;

public class TrendLineEvaluator
{
    /**
     * Extractors passed to sum, giving x·y, x, y and x² for each point, each cast to float.
     */
    private final Function<PlotPoint, Float> multiplyXY = new Function<PlotPoint, Float>() {
        @Override
        public Float apply(PlotPoint input) {
            return (float)(input.getX().position() * input.getY().position());
        }
    };
    private final Function<PlotPoint, Float> xCallback = new Function<PlotPoint, Float>() {
        @Override
        public Float apply(PlotPoint input) {
            return (float) input.getX().position();
        }
    };
    private final Function<PlotPoint, Float> yCallback = new Function<PlotPoint, Float>() {
        @Override
        public Float apply(PlotPoint input) {
            return (float) input.getY().position();
        }
    };
    private final Function<PlotPoint, Float> squareX = new Function<PlotPoint, Float>() {
        @Override
        public Float apply(PlotPoint input) {
            return (float)(input.getX().position() * input.getX().position());
        }
    };

    /**
     * Returns null for an empty list. It also returns null when the slope is NaN or infinite,
     * which happens when every point has the same X and the slope denominator is zero.
     */
    @SuppressWarnings("PMD.MethodNamingConventions")
    public TrendLine evaluate(List<PlotPoint> points) {
        if (points.isEmpty()) {
            return null;
        }

        float A = evaluateSlope(points);
        if (Float.isNaN(A) || Float.isInfinite(A)) {
            return null;
        }
        float B = evaluateOffset(points, A);

        NumberUtil.setMaximumFractionDigits(2);
        final String equation;
        // A negative intercept has its minus sign replaced by a space. With A formatted as 2 and B
        // as -1.5, the text reads Y = 2X - 1.5 rather than Y = 2X + -1.5.
        if (B >= 0) {
            equation = "Y = " + NumberUtil.format(A) + "X + " + NumberUtil.format(B);
        } else  {
            equation = "Y = " + NumberUtil.format(A) + "X -" + NumberUtil.format(B).replace('-', ' ');
        }

        // ESS adds up the squared residuals against the fitted line. meanY is summed in the same
        // pass and divided by the point count afterwards.
        float ESS = 0, meanY = 0;
        for (PlotPoint point : points) {
            final float evaluatedYValue = (float) (A * point.getX().position() + B);
            ESS += Math.pow(point.getY().position() - evaluatedYValue, 2);
            meanY += point.getY().position();
        }

        meanY /= points.size();
        float TSS = 0;
        for (PlotPoint point : points) {
            TSS += Math.pow(point.getY().position() - meanY, 2);
        }

        // Coefficient of determination.
        final float R2 = 1 - ESS / TSS;

        // R² is 1 − ESS/TSS. If every Y is equal, TSS is 0 and the float division gives NaN or an
        // infinity instead of throwing.
        final float startX = (float)Collections.min(Lists.transform(points, xCallback));
        final float endX = (float)Collections.max(Lists.transform(points, xCallback));
        final float startY = A * startX + B ;
        final float endY = A * endX + B;

        return new TrendLine(
            new PlotPoint(new RealPosition(startX), new RealPosition(startY)),
            new PlotPoint(new RealPosition(endX), new RealPosition(endY)),
            R2,
            equation);
    }

    private float evaluateOffset(List<PlotPoint> points, float A){
        final float N = points.size();
        return (sum(points, yCallback) - A * sum(points, xCallback)) / N;
    }

    /**
     * Least-squares slope (NΣxy − ΣxΣy)/(NΣx² − (Σx)²). For (0,1),(1,3),(2,5) this is (39 −
     * 27)/(15 − 9) = 2, and evaluateOffset then gives (9 − 2·3)/3 = 1.
     */
    private float evaluateSlope(List<PlotPoint> points) {
        final float N = points.size();
        return (N * sum(points, multiplyXY) - sum(points, xCallback) * sum(points, yCallback)) /
               (N * sum(points, squareX) - (float)Math.pow(sum(points, xCallback) , 2));
    }

    private <T> float sum(List<T> points, Function<T, Float> callback) {
        float result = 0;
        for (T point : points) {
            result += callback.apply(point);
        }
        return result;
    }
}
