/*
 * Maps a distance mu, already scaled by the bandwidth, to a kernel weight.
 */
package com.lorrivik.ui.component.chart.statisticPlot.kernel;

public interface Kernel {

    public float fn(float mu);

}
