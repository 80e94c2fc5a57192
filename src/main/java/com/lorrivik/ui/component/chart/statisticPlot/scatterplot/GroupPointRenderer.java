/*
 * Colors scatter plot points by group while the group type is not NONE. For a point already marked
 * as changed, getStyle reuses the color stored on it. Otherwise it searches the point models of
 * the shown groups, in groupsToShow order, for an equal point, marks that point changed and caches
 * the group's point color on it. Points in no shown group keep the default style.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.jidesoft.chart.Chart;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.Chartable;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.render.DefaultPointRenderer;
import com.jidesoft.chart.style.ChartStyle;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.PlotPoint;

import java.awt.Color;
import java.util.List;
import java.util.Map;

public class GroupPointRenderer extends DefaultPointRenderer {

    private Map<String, Group> groupsMap;
    private List<String> groupsToShow;
    private GroupType groupType;

    public GroupPointRenderer(Map<String, Group> groupsMap, List<String> groupsToShow, GroupType groupType) {
        this.groupsMap = groupsMap;
        this.groupsToShow = groupsToShow;
        this.groupType = groupType;
    }

    @Override
    protected ChartStyle getStyle(Chart chart, ChartModel model, Chartable p, boolean isSelected, boolean hasRollover,
            boolean hasFocus) {
        final ChartStyle style = super.getStyle(chart, model, p, isSelected, hasRollover, hasFocus);

        // With GroupType.NONE or no point, the default style is returned unchanged.
        if (groupType != GroupType.NONE && p != null) {
            // Every Chartable passed in is cast to PlotPoint, so the chart must hold only
            // PlotPoint instances.
            if (((PlotPoint) p).isChanged()) {
                style.setPointColor(((PlotPoint) p).getPointColor());
            } else {
                Color pointColor = getPointColor(p);
                if (pointColor != null) {
                    // set point color
                    style.setPointColor(pointColor);
                    ((PlotPoint) p).setPointColor(pointColor);
                }
            }
        }
        return style;
    }

    /**
     * gets point color in this group
     * 
     * @param p
     * @return Color
     */
    private Color getPointColor(Chartable p) {
        // The first group in groupsToShow that holds an equal point wins; each name must have an
        // entry in groupsMap.
        for (String groupName : groupsToShow) {
            Group group = groupsMap.get(groupName);
            DefaultChartModel pointModel = group.getPointModel();
            // compare model with point
            for (int i = 0; i < pointModel.getPointCount(); i++) {
                PlotPoint point = ((PlotPoint) pointModel.getPoint(i));
                if (point.equals(p)) {
                    ((PlotPoint) p).setChanged(true);
                    return group.getPointStyle().getPointColor();
                }
            }
        }
        return null;
    }

}
