/*
 * A Group for one dictionary item that also carries a straight trend line fitted to that item's
 * points. The constructor evaluates the trend line and stores its two end points in a separate
 * chart model, drawn with lines in the point style's line color. selectLines adds every point of
 * the item to the shared point model with no group filtering. getLineModelName builds the legend
 * title from the chosen regression display type.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupDescription;
import com.lorrivik.model.scatterplot.PlotPoint;
import com.lorrivik.services.analysis.scatterplot.trendline.TrendLine;
import com.lorrivik.services.analysis.scatterplot.trendline.TrendLineEvaluator;

import java.util.List;
import java.util.Map;

/**
 * ChartModel and regression(trendLine) of one dictionary item
 * 
 * @see com.lorrivik.ui.component.chart.statisticPlot.scatterplot.Group
 */
public class DefaultGroup extends Group {

    private DictionaryItem dictionaryItem;
    private TrendLine trendLine;
    private DefaultChartModel trendLineModel;
    /**
     * trendLine style
     */
    private ChartStyle trendLineStyle;

    public DefaultGroup(GroupDescription groupDescription, DictionaryItem dictionaryItem,
            Map<DictionaryItem, List<PlotPoint>> pointsMap,
            List<DictionaryItem> selectedLines, DefaultChartModel pointModel, ChartStyle pointStyle) {
        super(groupDescription, pointsMap, selectedLines, pointModel, pointStyle);
        this.dictionaryItem = dictionaryItem;
        // Fits over every point mapped to this item in pointsMap, not only the points of the group
        // description; a null result means no trend line.
        trendLine = new TrendLineEvaluator().evaluate(pointsMap.get(dictionaryItem));
        trendLineModel = new DefaultChartModel();
        // getPointStyle works here only because the super constructor has already stored the point
        // style.
        trendLineStyle = new ChartStyle(getPointStyle().getLineColor()).withLines();
        // No trend line gives an empty model, and getLineModelName gives the plain name.
        if (trendLine != null) {
            // The model name is the item's text followed by the literal marker "%hide on legend%".
            trendLineModel.addPoint(trendLine.start.getX(), trendLine.start.getY())
                    .addPoint(trendLine.end.getX(), trendLine.end.getY())
                    .setName(dictionaryItem + "%hide on legend%");
        }
    }

    public DefaultChartModel getTrendLineModel() {
        return trendLineModel;
    }

    public DictionaryItem getDictionaryItem() {
        return dictionaryItem;
    }

    public ChartStyle getTrendLineStyle() {
        return trendLineStyle;
    }

    /**
     * adds the points of the dictionary item
     */
    @Override
    public void selectLines() {
        // Unlike Group.selectLines, this neither clears pointModel nor fills groupPointsMap, so
        // points are added to whatever the model already holds.
        if (dictionaryItem != null) {
            final List<PlotPoint> plotPoints = pointsMap.get(dictionaryItem);
            for (PlotPoint point : plotPoints)
                pointModel.addPoint(point);
        }
    }

    /**
     * gets title of element
     * 
     * @param type
     * @param digitsAfterComa
     * @return title
     */
    public String getLineModelName(ShowRegressionType type, int digitsAfterComa) {
        if (trendLine == null) {
            return dictionaryItem.getName();
        }

        // Any other type falls through to the plain item name, as when there is no trend line.
        switch (type) {
        case SHOW_R2:
            return dictionaryItem + trendLine.getR2Title(digitsAfterComa);
        case SHOW_EQUATION:
            return dictionaryItem + trendLine.getEquation();
        case SHOW_ALL:
            return dictionaryItem + trendLine.getR2AndEquation(digitsAfterComa);
        default:
            break;
        }

        return dictionaryItem.getName();
    }
}
