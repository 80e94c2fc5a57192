/*
 * Pairs a chart model with its style and an optional display name, so that processing code can
 * hand models to the chart together with the style to register them under.
 */
package com.lorrivik.ui.component.chart.statisticPlot.scatterplot;

import com.jidesoft.chart.model.DefaultChartModel;
import com.jidesoft.chart.style.ChartStyle;

public class ScatterPlotDrawModel {
    /**
     * Null when the two-argument constructor is used.
     */
    private String name;
    private final DefaultChartModel chartModel;
    private final ChartStyle chartStyle;

    public ScatterPlotDrawModel(DefaultChartModel chartModel, ChartStyle chartStyle){
        this.chartModel = chartModel;
        this.chartStyle = chartStyle;
    }

    public ScatterPlotDrawModel(String name, DefaultChartModel chartModel, ChartStyle chartStyle){
        this.name = name;
        this.chartModel = chartModel;
        this.chartStyle = chartStyle;
    }

    public String getName(){
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public DefaultChartModel getChartModel() {
        return chartModel;
    }

    public ChartStyle getChartStyle() {
        return chartStyle;
    }
}
