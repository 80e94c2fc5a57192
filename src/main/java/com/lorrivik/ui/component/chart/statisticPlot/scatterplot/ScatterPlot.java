/*
 * Draws a zoomable, pannable scatter chart with numeric axes. Points come from a
 * ScatterPlotProcessingData helper, and the chart can add trend lines and group markers. The
 * constructor only sets up the chart and the helper; init must be called afterwards to store the
 * inputs, set the axes, rebuild the helper's groups, add the chart models and install a
 * GroupPointRenderer. ChartProperties, when present, can override the axis ranges and titles, pick
 * the label type and switch on regression lines. initAxis writes the final ranges and titles back
 * into them. createScaledChart rebuilds a fresh instance from the helper's data and the arguments
 * of the last init call.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.chart.Chart;
import com.jidesoft.chart.PointShape;
import com.jidesoft.chart.annotation.AbstractLabel;
import com.jidesoft.chart.axis.Axis;
import com.jidesoft.chart.axis.NumericAxis;
import com.jidesoft.chart.model.ChartModel;
import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;
import com.jidesoft.range.NumericRange;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.scatterplot.DictionaryItem;
import com.lorrivik.model.scatterplot.GroupType;
import com.lorrivik.model.scatterplot.LineLabelType;
import com.lorrivik.model.scatterplot.PlotPoint;
import com.lorrivik.model.scatterplot.ScatterPlotData;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.PointProperties;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.border.LineBorder;

public class ScatterPlot extends StyledChart {

    /**
     * Holds the groups, draw models and per-item point properties; init rebuilds its groups on
     * every call.
     */
    private ScatterPlotProcessingData processingData;

    /**
     * These fields keep the arguments of the last init call so that createScaledChart can replay
     * init on the copy; they stay null until init runs.
     */
    private DataCube dataCube;
    private ScatterPlotData scatterPlotData;
    private List<DictionaryItem> linesToShow;
    private List<String> groupsToShow;
    private GroupType groupType;
    private String titleYAxisName;


    public ScatterPlot(DataCube dataCube, Experiment experiment, ScatterPlotData scatterPlotData){
        // The listener reacts to focus-point changes and shows a hover label with the focused
        // point's name.
        addPropertyChangeListener(new ToolTipListener());

        setAnimateOnShow(false);
        setAntiAliasing(true);
        addMouseZoomer(true, true);
        addMousePanner(true, true);
        setBackground(Color.white);
        // The helper is built here with GroupType.NONE and the RCC_FILE_NAME label type, so
        // getMapPointProperties already has entries before init is first called.
        processingData = new ScatterPlotProcessingData(dataCube, experiment, scatterPlotData);
    }

    /**
     * Must run before the chart is shown or scaled. Each call removes all models and drawables and
     * adds them again, so calling it repeatedly does not stack models.
     */
    public void init(DataCube dataCube, ScatterPlotData scatterPlotData,
                     List<DictionaryItem> linesToShow, List<String> groupsToShow, GroupType groupType,String titleYAxisName){
        this.dataCube           = dataCube;
        this.scatterPlotData    = scatterPlotData;
        this.linesToShow        = linesToShow;
        this.groupsToShow       = groupsToShow;
        this.groupType          = groupType;
        this.titleYAxisName     = titleYAxisName;

        applyChartStyle();

        // Padding of 0.01 on each side keeps the range from having zero width when all values are
        // equal: every x equal to 5 gives 4.99..5.01 before stretch(1.1) widens it further.
        NumericRange xRange = new NumericRange(scatterPlotData.getMinXValue() - 0.01, scatterPlotData.getMaxXValue() + 0.01).stretch(1.1);
        NumericRange yRange = new NumericRange(scatterPlotData.getMinYValue() - 0.01, scatterPlotData.getMaxYValue() + 0.01).stretch(1.1);

        ChartProperties properties = getProperties();
        if(properties != null) {
            // After a resize the user's stored ranges replace the computed ones; the titles always
            // come from the properties in this branch.
            if(properties.isResized()) {
                xRange = new NumericRange(properties.getXStart(), properties.getXEnd());
                yRange = new NumericRange(properties.getYStart(), properties.getYEnd());
            }
            initAxis(properties.getXTitle(), properties.getYTitle(), xRange, yRange);
            // Tick rotation is applied after initAxis because initAxis installs a new x axis.
            getXAxis().setTickLabelRotation(properties.getTickPosition().getValue());
        } else {
            initAxis(scatterPlotData.getXAxisName(), titleYAxisName, xRange, yRange);
        }

        // Falls back to RCC_FILE_NAME when there are no properties or no label type is set, the
        // same default the constructor uses.
        LineLabelType lineLabelType;
        if(properties != null && properties.getLineLabelType() != null){
            lineLabelType = properties.getLineLabelType();
        } else {
            lineLabelType = LineLabelType.RCC_FILE_NAME;
        }
        // Must come before initModels and the renderer, since both read the group maps that this
        // call replaces.
        processingData.initProcessingData(dataCube, scatterPlotData, lineLabelType, groupType);

        initModels(linesToShow, groupsToShow, groupType);

        setPointRenderer(new GroupPointRenderer(processingData.getGroups(groupType), groupsToShow, groupType));
    }

    /**
     * Adds chart models for each shown line in the order returned by getPointModels, and a
     * trend-line model before each line when regression is on. When a group type is chosen it also
     * adds one point-less model per shown group. Assumes every item in linesToShow has a default
     * group, so that pointModels holds at least linesToShow.size() entries.
     */
    private void initModels(final List<DictionaryItem> linesToShow, final List<String> groupsToShow, final GroupType groupType){

        removeModels();
        removeDrawables();

        List<ScatterPlotDrawModel> pointModels = processingData.getPointModels(linesToShow, groupsToShow, groupType);
        List<ScatterPlotDrawModel> trendLineModels = null;

        // Index i pairs point and trend models; both lists are built by iterating the same
        // default-group map with the same filter, so their orders match.
        for(int i = 0; i < linesToShow.size(); i ++){
            ScatterPlotDrawModel pointModel = pointModels.get(i);
            if(isTrend()){
                // Trend models are fetched once, on the first pass. isTrend has already checked
                // that properties is non-null.
                if(trendLineModels == null){
                    ChartProperties properties = getProperties();
                    trendLineModels = processingData.getTrendLineModels(linesToShow, properties.getShowRegressionType(),properties.getDigitsAfterComa());
                }
                ScatterPlotDrawModel trendLineModel = trendLineModels.get(i);
                ChartStyle chartStyle = trendLineModel.getChartStyle();
                // Styles are copied before recoloring, so the group's own trend style stays
                // unchanged for later rebuilds.
                if(groupType != GroupType.NONE){
                    chartStyle = new ChartStyle(chartStyle);
                    chartStyle.setLineColor(Color.BLACK);
                }
                addModel(trendLineModel.getChartModel(), chartStyle);
                // The point model takes the trend line's name.
                pointModel.getChartModel().setName(trendLineModel.getName());
            }
            if(groupType != GroupType.NONE){
                ChartStyle chartStyle = pointModel.getChartStyle();
                ChartStyle cloneStyle = new ChartStyle(chartStyle);
                cloneStyle.setPointColor(Color.BLACK);
                // An empty model with the original name and black points is added first. The real
                // point model then gets the "%hide on legend%" suffix, so each name appears once
                // without the marker.
                addModel(new DefaultChartModel(pointModel.getChartModel().getName()), cloneStyle);
                pointModel.getChartModel().setName(pointModel.getChartModel().getName() + "%hide on legend%");
                addModel(pointModel.getChartModel(), chartStyle);
            } else {
                addModel(pointModel.getChartModel(), pointModel.getChartStyle());
            }
        }

        // These group models carry no points, only a name and a copied style forced to DISC shape.
        if(groupType != GroupType.NONE){
            for(ScatterPlotDrawModel groupModel : processingData.getGroupModels(groupType, groupsToShow)){
                ChartStyle chartStyle = groupModel.getChartStyle();
                ChartStyle groupStyle = new ChartStyle(chartStyle);
                groupStyle.setPointShape(PointShape.DISC);
                addModel(groupModel.getChartModel(), groupStyle);
            }
        }
    }

    private boolean isTrend(){
        return  getProperties() != null && getProperties().isShowRegression();
    }

    /**
     * Builds both numeric axes and, when properties exist, records the titles and exact min/max
     * there. That record is what a later resized init reads back.
     */
    private void initAxis(String xAxisName, String yAxisName, NumericRange xRange, NumericRange yRange){
        Axis xAxis = new NumericAxis(xRange, xAxisName);
        Axis yAxis = new NumericAxis(yRange, yAxisName);

        if(getProperties() != null) {
            getProperties().setXTitle(xAxisName);
            getProperties().setYTitle(yAxisName);
            getProperties().setXStart(xRange.getMin());
            getProperties().setXEnd(xRange.getMax());
            getProperties().setYStart(yRange.getMin());
            getProperties().setYEnd(yRange.getMax());
        }

        applyAxisesStyle(xAxis, yAxis);

        setXAxis(xAxis);
        setYAxis(yAxis);
    }

    @Override
    public boolean isXAxisNumeric() {
        return true;
    }

    @Override
    public boolean isYAxisNumeric() {
        return true;
    }

    @Override
    public boolean isRegressionAvailable() {
        return true;
    }

    /**
     * Returns a new, scaled ScatterPlot. If clone throws CloneNotSupportedException, the unscaled
     * chart itself is returned. Properties and the point-property map are copied before init so
     * that init's group rebuild picks up the user's colors, shapes and sizes.
     */
    @Override
    public Chart createScaledChart(double scalingFactor) {
        try {
            ChartProperties properties = getProperties();
            ScatterPlot clone = (ScatterPlot) clone();
            clone.setProperties(properties);
            clone.setMapPointProperties(getMapPointProperties());
            clone.init(dataCube, scatterPlotData, linesToShow, groupsToShow, groupType, titleYAxisName);
            applyCommonScaledStyles(clone, scalingFactor);
            return clone;
        } catch (CloneNotSupportedException e) {
            return this;
        }
    }

    @Override
    protected void applyCommonScaledStyles(Chart newChart, final double scalingFactor) {

        // Fonts and points use scalingFactor minus 2, while the chart size uses the full factor.
        // For example, with a factor of 4, points and fonts double and a 400x300 chart becomes
        // 1600x1200.
        double fontScalingFactor = scalingFactor - 2.00;
        double pointScalingFactor = scalingFactor - 2.00;

        // scale chart points and line
        for (Object modelObj : getModels()) {
            ChartModel model = (ChartModel) modelObj;
            ChartStyle oldStyle = getStyle(model);
            ChartStyle newStyle = new ChartStyle(oldStyle);
            // The int casts truncate: a point size of 5 with a factor of 1.5 becomes 7.
            newStyle.setPointSize((int) (oldStyle.getPointSize() * pointScalingFactor));
            newStyle.setLineStroke(oldStyle.getLineStroke());
            newStyle.setLineWidth((int) (oldStyle.getLineWidth() * pointScalingFactor));
            newChart.setStyle(model, newStyle);
        }

        // copy title label
        AbstractLabel title = (AbstractLabel) getTitle();
        // The title text is copied and its font is derived from this chart's title font. Without a
        // title, the copy gets an empty title.
        if (title != null) {
            newChart.setTitle(title.getLabel());
            ((AbstractLabel) newChart.getTitle()).setFont(getNewFont(((AbstractLabel) getTitle()).getFont(), fontScalingFactor));
        } else {
            newChart.setTitle("");
        }

        update();

        // Set Chart Size
        newChart.setSize(new Dimension((int) (getWidth() * scalingFactor), (int) (getHeight() * scalingFactor)));

        // disable animation
        newChart.setAnimateOnShow(false);

        // Each axis is replaced with a plain Axis over the same range and label; rotation,
        // visibility and fonts are then copied onto it.
        String xAxisLabel = getXAxis().getLabel().getLabel();
        // set xAxis
        newChart.setXAxis(new Axis(getXAxis().getRange(), xAxisLabel));

        // set ticks fonts
        Font tickFont = getTickFont() == null ? getFont() : getTickFont();
        newChart.setTickFont(getNewFont(tickFont, fontScalingFactor));
        newChart.getXAxis().setTickLabelRotation(this.getXAxis().getTickLabelRotation());
        newChart.getXAxis().setVisible(getXAxis().isVisible());

        // set yAxis
        newChart.setYAxis(new Axis(getYAxis().getRange(), getYAxis().getLabel().getLabel()));

        // set axis label fonts
        Font newFont = getNewFont(getXAxis().getLabel().getFont(), fontScalingFactor);
        // Both axis labels take a font derived from the x-axis label font.
        newChart.getXAxis().getLabel().setFont(newFont);
        newChart.getYAxis().getLabel().setFont(newFont);

        newChart.setBackground(getBackground());

        newChart.update();
        newChart.repaint();
    }

    public Map<DictionaryItem, PointProperties> getMapPointProperties(){
        return processingData.getPointPropertiesMap();
    }

    public void setMapPointProperties(final Map<DictionaryItem, PointProperties> mapPointProperties){
        processingData.setPointPropertiesMap(mapPointProperties);
    }

    public GroupType getSelectedGroupType(){
        return processingData.getSelectedGroupType();
    }

    /**
     * Returns a new Vector with every LineLabelType constant in declaration order on each call.
     */
    public Vector<LineLabelType> getLineLabelTypes(){
        Vector<LineLabelType> types = new Vector<LineLabelType>();
        Collections.addAll(types, LineLabelType.values());
        return types;
    }

    /**
     * Reads the x-axis item's name for the given label type from the helper's current
     * ScatterPlotData.
     */
    public String getXAxisName(LineLabelType labelType){
        return processingData.getScatterPlotData().getXAxisItem().getName(labelType);
    }

    /**
     * Shows a bordered grey JLabel with the focused point's name next to that point, and removes
     * it when focus is cleared.
     */
    private class ToolTipListener implements PropertyChangeListener{
        public static final int INDENT_FROM_CURSOR = 15;

        private JLabel label;

        private ToolTipListener(){
            label = new JLabel();
            label.setBackground(new Color(227, 227, 227));
            label.setOpaque(true);
            label.setBorder(new LineBorder(Color.BLACK));
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            if("ChartFocusPoint".equals(evt.getPropertyName())){
                // Assumes every point the chart can focus is a PlotPoint.
                PlotPoint p = (PlotPoint) getCurrentChartPoint();
                if(p == null){
                    remove(label);
                } else {
                    label.setText(p.getName());
                    Point point = calculatePixelPoint(new Point2D.Double(p.getX().position(), p.getY().position()));
                    // The label is placed 15 pixels right of and below the point's pixel position
                    // and sized to its preferred size, because the absolute location needs an
                    // explicit size.
                    label.setLocation(point.x + INDENT_FROM_CURSOR, point.y + INDENT_FROM_CURSOR);
                    label.setSize(label.getPreferredSize());
                    add(label);
                }
            }
        }
    }

    /**
     * Returns a new, uninitialised ScatterPlot over the helper's cube, experiment and data;
     * callers must still set properties and call init.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        DataCube            dataCube            = processingData.getDataCube();
        Experiment          experiment          = processingData.getExperiment();
        ScatterPlotData     scatterPlotData     = processingData.getScatterPlotData();
        return new ScatterPlot(dataCube, experiment, scatterPlotData);
    }

}
