/*
 * Holds what is needed to draw a scatter plot: the axis names, the value bounds of both axes and
 * each item's points. At construction the keys of the points map are copied into a list and
 * sorted, which gives the order of lines to show. Only xAxisItem can change after construction.
 */
package com.lorrivik.model.scatterplot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Class storing different type of data needed for drawing scatter plot.
 */
public class ScatterPlotData {
    private final String xAxisName;
    private final String yAxisName;
    private final float maxXValue;
    private final float minXValue;
    private final float maxYValue;
    private final float minYValue;
    /**
     * Each item is hashed by its id, so two items with the same id share one entry.
     */
    private final Map<DictionaryItem, List<PlotPoint>> pointsMap; //map file -> points for y axis
    private final List<DictionaryItem> linesToShow;
    /**
     * Stays null until setXAxisItem is called.
     */
    private DictionaryItem xAxisItem;

    public ScatterPlotData(final String xAxisName, final String yAxisName,
                           final float maxXValue, final float minXValue, final float maxYValue, final float minYValue,
                           final Map<DictionaryItem, List<PlotPoint>> pointsMap) {
        this.xAxisName = xAxisName;
        this.yAxisName = yAxisName;
        this.maxXValue = maxXValue;
        this.minXValue = minXValue;
        this.maxYValue = maxYValue;
        this.minYValue = minYValue;
        this.pointsMap = pointsMap;
        // The list is taken once, so keys added to the points map later do not appear in it.
        this.linesToShow = new ArrayList<DictionaryItem>(this.pointsMap.keySet());
        // Sorting uses DictionaryItem.compareTo, so the order follows each item's label type at
        // this moment, and a later change of label type does not reorder the list.
        Collections.sort(this.linesToShow);
    }

    public String getXAxisName() {
        return this.xAxisName;
    }

    public String getYAxisName() {
        return this.yAxisName;
    }

    public float getMaxXValue() {
        return this.maxXValue;
    }

    public float getMinXValue() {
        return this.minXValue;
    }

    public float getMaxYValue() {
        return this.maxYValue;
    }

    public float getMinYValue() {
        return this.minYValue;
    }

    public Map<DictionaryItem, List<PlotPoint>> getPointsMap() {
        return this.pointsMap;
    }

    public List<DictionaryItem> getLinesToShow() {
        return linesToShow;
    }

    public DictionaryItem getXAxisItem() {
        return this.xAxisItem;
    }

    public void setXAxisItem(final DictionaryItem xAxisItem) {
        this.xAxisItem = xAxisItem;
    }
}
