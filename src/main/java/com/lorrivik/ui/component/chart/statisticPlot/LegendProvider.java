/*
 * Holds one replaceable StyledLegend reference, given at construction and swapped through
 * setLegend.
 */
package com.lorrivik.ui.component.chart.statisticPlot;

public class LegendProvider {
    private StyledLegend legend;
    
    public LegendProvider(StyledLegend legend) {
        this.legend = legend;
    }

    public StyledLegend getLegend() {
        return legend;
    }

    public void setLegend(StyledLegend legend) {
        this.legend = legend;
    }
    
}
