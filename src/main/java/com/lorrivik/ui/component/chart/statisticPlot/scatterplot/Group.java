/*
 * Collects the points of the selected dictionary items that belong to one group and feeds them to
 * a chart model. selectLines clears the model, then walks each selected item's points from the
 * full pointsMap and keeps only those whose id is in the group description's ids. Kept points go
 * into the model and into groupPointsMap under their item. The map, list and model passed in are
 * stored as given, so the caller's later changes are seen here.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDescription;
import com.lorrivik.model.scatterplot.PlotPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * stores ChartModel and ChartStyle for points in chart 
 * 
 * see also DefaultGroup
 * 
 */
public class Group {

    protected GroupDescription groupDescription;
    /**
     * all dictionary items and points in ChartModel
     */
    protected Map<DictionaryItem, List<PlotPoint>> pointsMap;
    /**
      * DictionaryItem and points in this local group
      */
    protected Map<DictionaryItem, List<PlotPoint>> groupPointsMap;
    /**
     * selected DictionaryItems
     */
    protected List<DictionaryItem> selectedLines;
    /**
     * point Model in this group
     */
    protected DefaultChartModel pointModel;
    protected ChartStyle pointStyle;

    public Group(GroupDescription groupDescription, Map<DictionaryItem, List<PlotPoint>> pointsMap,
            List<DictionaryItem> selectedLines, DefaultChartModel pointModel, ChartStyle pointStyle) {
        this.groupDescription = groupDescription;
        this.pointsMap = pointsMap;
        this.selectedLines = selectedLines;
        this.pointModel = pointModel;
        this.pointStyle = pointStyle;
    }

    public GroupDescription getGroupDescription() {
        return groupDescription;
    }

    public Map<DictionaryItem, List<PlotPoint>> getGroupPointsMap() {
        // Null until selectLines has run once.
        return groupPointsMap;
    }

    public DefaultChartModel getPointModel() {
        return pointModel;
    }

    public ChartStyle getPointStyle() {
        return pointStyle;
    }

    /**
     * gets points for this group
     */
    public void selectLines() {
        // clear last Points
        pointModel.clearPoints();
        // A TreeMap without a comparator keeps keys in DictionaryItem's natural ordering, which it
        // therefore needs.
        groupPointsMap = new TreeMap<>();
        for (DictionaryItem selectedLine : selectedLines) {
            final List<PlotPoint> plotPoints = pointsMap.get(selectedLine);
            final List<PlotPoint> groupPlotPoints = new ArrayList<>();
            for (PlotPoint point : plotPoints) {
                if (groupDescription.getIds().contains(point.getId())) {
                    pointModel.addPoint(point);
                    groupPlotPoints.add(point);
                }
            }
            // An item with no point in this group still gets an entry, holding an empty list.
            groupPointsMap.put(selectedLine, groupPlotPoints);
        }
    }
}
