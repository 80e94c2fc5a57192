/*
 * Mutable settings bean for a chart. It holds the title and axis titles with their visibility
 * flags, three fonts, whether each axis is numeric with its start and end bounds, regression
 * display, a digit count, tick position, scale type, line labelling and grouping. Fields are plain
 * get/set except isResized, which starts false, and two getters that fill in defaults.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.lorrivik.model.ScaleType;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.ui.component.chart.TickPosition;
import com.lorrivik.ui.component.chart.statisticPlot.scatterplot.ShowRegressionType;

import java.awt.Font;

public class ChartProperties {
    private boolean showTitle;
    private String title;
    private String xTitle;
    private String yTitle;
    private boolean visibleXTitle;
    private Font axisFont;
    private Font titleFont;
    private Font axisLabelFont;
    private boolean xAxisNumeric;
    /**
     * Axis bounds are stored as given; nothing here checks that start lies below end.
     */
    private double xStart;
    private double xEnd;
    private boolean yAxisNumeric;
    private double yStart;
    private double yEnd;
    /**
     * Stays false until setResized(true) is called.
     */
    private boolean isResized = false;
    private boolean showRegression;
    private ShowRegressionType showRegressionType;
    private int digitsAfterComa;
    private TickPosition tickPosition;
    private ScaleType scaleType;
    private LineLabelType lineLabelType;
    private GroupType groupType;

    /**
     * Leaves object fields null, numbers zero and the other flags false until the setters fill
     * them.
     */
    public ChartProperties() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Font getAxisFont() {
        return axisFont;
    }

    public void setAxisFont(Font axisFont) {
        this.axisFont = axisFont;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    public Font getAxisLabelFont() {
        return axisLabelFont;
    }

    public void setAxisLabelFont(Font axisLabelFont) {
        this.axisLabelFont = axisLabelFont;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String yTitle) {
        this.yTitle = yTitle;
    }

    /**
     * These stored flags are separate from NumericPlot, whose isXAxisNumeric and isYAxisNumeric
     * return fixed answers.
     */
    public boolean isXAxisNumeric() {
        return xAxisNumeric;
    }

    public void setXAxisNumeric(boolean xAxisNumeric) {
        this.xAxisNumeric = xAxisNumeric;
    }

    public double getXStart() {
        return xStart;
    }

    public void setXStart(double xStart) {
        this.xStart = xStart;
    }

    public double getXEnd() {
        return xEnd;
    }

    public void setXEnd(double xEnd) {
        this.xEnd = xEnd;
    }

    public boolean isYAxisNumeric() {
        return yAxisNumeric;
    }

    public void setYAxisNumeric(boolean yAxisNumeric) {
        this.yAxisNumeric = yAxisNumeric;
    }

    public double getYStart() {
        return yStart;
    }

    public void setYStart(double yStart) {
        this.yStart = yStart;
    }

    public double getYEnd() {
        return yEnd;
    }

    public void setYEnd(double yEnd) {
        this.yEnd = yEnd;
    }



    /**
     * showRegression and showRegressionType are stored independently; nothing here keeps them
     * consistent.
     */
    public boolean isShowRegression() {
        return showRegression;
    }

    public void setShowRegression(boolean showRegression) {
        this.showRegression = showRegression;
    }

    public ShowRegressionType getShowRegressionType() {
        return showRegressionType;
    }

    public void setShowRegressionType(ShowRegressionType showRegressionType) {
        this.showRegressionType = showRegressionType;
    }

    public int getDigitsAfterComa() {
        return digitsAfterComa;
    }

    public void setDigitsAfterComa(int digitsAfterComa) {
        this.digitsAfterComa = digitsAfterComa;
    }

    public boolean isResized() {
        return isResized;
    }

    public void setResized(boolean isResized) {
        this.isResized = isResized;
    }

    /**
     * showTitle is kept apart from title, so a title can be stored while hidden.
     */
    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public TickPosition getTickPosition() {
        return tickPosition;
    }

    public void setTickPosition(TickPosition tickPosition) {
        this.tickPosition = tickPosition;
    }

    public boolean isVisibleXTitle() {
        return visibleXTitle;
    }

    public void setVisibleXTitle(boolean visibleXTitle) {
        this.visibleXTitle = visibleXTitle;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public LineLabelType getLineLabelType() {
        // A null value, whether unset or set explicitly, is replaced by RCC_FILE_NAME and stored.
        // Later calls return that same default, and setLineLabelType(null) therefore only resets
        // to it.
        if (lineLabelType == null) {
            lineLabelType = LineLabelType.RCC_FILE_NAME;
        }
        return lineLabelType;
    }

    public void setLineLabelType(LineLabelType lineLabelType) {
        this.lineLabelType = lineLabelType;
    }

    public GroupType getGroupType() {
        // Same lazy default as the label type: null becomes GroupType.NONE and is stored.
        if (groupType == null) {
            groupType = GroupType.NONE;
        }
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

}
