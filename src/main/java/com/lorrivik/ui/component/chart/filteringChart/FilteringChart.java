/*
 * Histogram chart with draggable filter bounds over the bins. init rebuilds the bars from
 * HistogramPlotData, sets the axes and replaces the Bounds object. Every bound getter, setter and
 * listener registration delegates to that Bounds. Before init runs, bounds is null, so those calls
 * need init first. Listeners are dropped on each init and must be added again afterwards.
 */
package com.lorrivik.ui.component.chart.filteringChart;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;

import java.awt.Color;
import java.awt.Dimension;

/**
 * Delegate filtering histogram.
 */
public class FilteringChart extends StyledChart {
    private Bounds bounds;
    private DefaultChartModel model;

    public FilteringChart() {
        setBarGroupGapProportion(0.3);
        setAnimateOnShow(false);
    }

    /**
     * The thresholds are the bin edges, so there must be exactly one more of them than there are
     * frequencies, otherwise this throws. An empty frequency array fails when the first frequency
     * is read. With inverse set, the values between the bounds are the ones left out.
     */
    public void init(HistogramPlotData hd, TypeBounds typeBounds, String xTitle, boolean inverse) throws IllegalArgumentException {
        // Clears the previous bars and the previous Bounds' lines, markers and tooltip before new
        // ones are added.
        removeDrawables();
        removeModels();

        int[] frequencies = hd.getFrequencies();
        Float[] thresholds = hd.getLogThresholds();

        model = new DefaultChartModel();

        if (frequencies.length != thresholds.length - 1) {
            throw new IllegalArgumentException("Problem with size frequencies and thresholds.");
        }

        // Reading the first frequency fails on an empty array, before any comparison.
        int max = frequencies[0];

        for (int i = 0; i < frequencies.length; i++) {
            // Each bar sits at the centre of its bin. For example, thresholds 0, 1, 2 with step 1
            // give bars at 0.5 and 1.5.
            model.addPoint(thresholds[i] + hd.getStep() / 2, frequencies[i]);
            max = max < frequencies[i] ? frequencies[i] : max;
        }

        // The x axis is padded by one step on each side, and the y axis runs from 0 to one above
        // the tallest bar.
        Axis xAxis = new NumericAxis(thresholds[0] - hd.getStep(), thresholds[thresholds.length - 1] + hd.getStep(), xTitle);
        Axis yAxis = new Axis(new NumericRange(0, max + 1), "# of instances");

        // found properties
        ChartProperties properties = getProperties();
        // When the saved properties are marked as resized, their titles and y range replace the
        // defaults, and the x axis drops the one-step padding.
        if (properties != null && properties.isResized()) {
            xAxis = new NumericAxis(thresholds[0], thresholds[thresholds.length - 1], properties.getXTitle());
            yAxis = new Axis(new NumericRange(properties.getYStart(), properties.getYEnd()), properties.getYTitle());
        }

        setXAxis(xAxis);
        setYAxis(yAxis);

        if (bounds != null) {
            bounds.removeChangeBoundListeners();
        }
        // Created after the axes are set, and it adds its own lines and markers to this chart.
        bounds = new Bounds(this, thresholds, hd.getStep(), typeBounds, inverse);

        ChartStyle g = new ChartStyle(new Color(213, 229, 150), true, true);
        g.withBars();
        addModel(model, g);

        setSize(new Dimension(getWidth() - 1, getHeight() - 1));
        applyChartStyle();
    }

    public int getLowerBoundPosition() {
        return bounds.getLowerBoundPosition();
    }

    public int getUpperBoundPosition() {
        return bounds.getUpperBoundPosition();
    }

    /**
     * Clamped by Bounds to the threshold range and kept below the upper bound.
     */
    public void setLoverBoundPosition(double position) {
        bounds.setLowerBoundPosition(position);
    }

    public void setUpperBoundPosition(double position) {
        bounds.setUpperBoundPosition(position);
    }

    public void addChangeBoundListener(ChangeBoundListener changeBoundListener) {
        bounds.addChangeBoundListener(changeBoundListener);
    }

    @Override
    public boolean isXAxisNumeric() {
        return false;
    }

    @Override
    public boolean isYAxisNumeric() {
        return true;
    }

    @Override
    public boolean isRegressionAvailable() {
        return false;
    }

    /**
     * Returns an empty chart carrying only the scaled common styles. No data or bounds are copied,
     * so init must still be called on it.
     */
    @Override
    public Chart createScaledChart(double scale) {
        FilteringChart c = new FilteringChart();
        applyCommonScaledStyles(c, scale);
        return c;
    }
}
