/*
 * Names the analysis kinds. Each one carries a display title, and toString returns that title, so
 * lists show the title rather than the constant name.
 */
package com.lorrivik.model;

public enum AnalysisType {
    CLUSTER_ANALYSIS("Agglomerative Cluster - Heat Map"),
    VIOLIN_PLOT("Violin Plot"),
    BOX_PLOT("Box Plot"),
    SCATTER_PLOT("Scatter Plot"),
    HISTOGRAM_PLOT("Histogram Plot"),
    ADVANCED_ANALYSIS("Advanced Analysis");

    private final String title;

    AnalysisType(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
