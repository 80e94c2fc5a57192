/*
 * Groups the chart, legend and per-item point settings into one object whose three references are
 * fixed at construction. The point map is stored and returned as passed, so the caller and this
 * container share the same map.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

import com.lorrivik.model.scatterplot.DictionaryItem;

import java.util.Map;

public class SettingsContainer {
    private final ChartProperties chartProperties;
    private final LegendProperties legendProperties;
    private final Map<DictionaryItem, PointProperties> pointProperties;

    public SettingsContainer(
            ChartProperties chartProperties,
            LegendProperties legendProperties,
            Map<DictionaryItem, PointProperties> pointProperties
    ) {
        this.chartProperties = chartProperties;
        this.legendProperties = legendProperties;
        this.pointProperties = pointProperties;
    }

    public ChartProperties getChartProperties() {
        return chartProperties;
    }

    public LegendProperties getLegendProperties() {
        return legendProperties;
    }

    public Map<DictionaryItem, PointProperties> getPointProperties() {
        return pointProperties;
    }
}
