/*
 * Maps readable labels to the six metric kinds and builds a metric object for each kind.
 * fromString finds a kind by an exact match on its label, labelValue gives the label back, and
 * getMetric makes a new instance on every call, so callers share no metric state.
 */
package com.lanteno.analysis.algorithm.metric;

public enum MetricType {
    PEARSON_CORRELATION("Pearson Correlation"),
    SPEARMAN_CORRELATION("Spearman Correlation"),
    COSINE_CORRELATION("Cosine Correlation"),
    EUCLIDEAN_DISTANCE("Euclidean Distance"),
    MANHATTAN_DISTANCE("Manhattan Distance"),
    MAXIMUM_DISTANCE("Maximum Distance");

    private final String label;

    MetricType(String label) {
        this.label = label;
    }

    /**
     * The match is case-sensitive, so "Euclidean Distance" gives EUCLIDEAN_DISTANCE but "euclidean
     * distance" gives null. A null label also gives null, since equals(null) is false.
     */
    public static MetricType fromString(String label) {
        for (MetricType type : MetricType.values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Each case covers one of the six constants and builds a fresh object with the default
     * constructor.
     */
    public Metric getMetric() {
        Metric metric = null;
        switch (this) {
            case PEARSON_CORRELATION:
                metric = new PearsonCorrelation();
                break;
            case SPEARMAN_CORRELATION:
                metric = new SpearmanCorrelation();
                break;
            case COSINE_CORRELATION:
                metric = new CosineCorrelation();
                break;
            case EUCLIDEAN_DISTANCE:
                metric = new EuclideanDist();
                break;
            case MANHATTAN_DISTANCE:
                metric = new ManhattanDistance();
                break;
            case MAXIMUM_DISTANCE:
                metric = new MaximumDistance();
                break;
        }
        return  metric;
    }

    public String labelValue() {
        return label;
    }
}
