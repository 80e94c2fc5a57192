package com.lanteno.analysis.algorithm.hac;

import com.lanteno.analysis.algorithm.hac.agglomeration.AgglomerationMethod;
import com.lanteno.analysis.algorithm.hac.dendrogram.DendrogramBuilder;
import com.lanteno.analysis.algorithm.hac.experiment.DissimilarityMeasure;
import com.lanteno.analysis.algorithm.hac.experiment.Experiment;
import com.lanteno.analysis.algorithm.metric.Metric;

/**
 * Hierarchical agglomerative clustering of the rows of a matrix: starting from one cluster per
 * row, the two least dissimilar clusters are merged until one is left. Row dissimilarities come
 * from the metric's distance; after each merge, the new cluster's dissimilarities follow from the
 * agglomeration method. Of equally dissimilar pairs, the one with the lowest indexes is merged.
 */
public class HierarchicalAgglomerativeClusterer {

    private final Metric metric;
    private final AgglomerationMethod agglomerationMethod;

    public HierarchicalAgglomerativeClusterer(Metric metric, AgglomerationMethod agglomerationMethod) {
        this.metric = metric;
        this.agglomerationMethod = agglomerationMethod;
    }

    /**
     * Clusters the rows of values[rows][columns]; the dendrogram's observations are row indexes.
     */
    public DendrogramBuilder cluster(final float[][] values) {
        Experiment experiment = new Experiment() {
            @Override
            public int getNumberOfObservations() {
                return values.length;
            }
        };
        DissimilarityMeasure measure = new DissimilarityMeasure() {
            @Override
            public double computeDissimilarity(Experiment e, int observation1, int observation2) {
                return metric.applyDistance(values[observation1], values[observation2]);
            }
        };
        // With zero or one row no merge runs, and the returned builder is already finished.
        return cluster(experiment, measure);
    }

    private DendrogramBuilder cluster(Experiment experiment, DissimilarityMeasure measure) {
        int n = experiment.getNumberOfObservations();
        DendrogramBuilder builder = new DendrogramBuilder(n);
        // Dissimilarities of pairs i < j (upper triangle), and for each cluster i the nearest
        // cluster j > i.
        double[][] d = new double[n][];
        for (int i = 0; i < n; i++) {
            // Row i keeps n - i slots: slot 0 is the unused diagonal, and slot j - i holds pair
            // (i, j). For n = 3, rows 0, 1 and 2 have 3, 2 and 1 slots.
            d[i] = new double[n - i];
            for (int j = i + 1; j < n; j++) {
                d[i][j - i] = measure.computeDissimilarity(experiment, i, j);
            }
        }
        int[] sizes = new int[n];
        boolean[] active = new boolean[n];
        int[] nearest = new int[n];
        for (int i = 0; i < n; i++) {
            sizes[i] = 1;
            active[i] = true;
        }
        for (int i = 0; i < n; i++) {
            // The last index has no j > i and gets -1. It is reached only as another cluster's
            // nearest.
            nearest[i] = findNearest(d, active, i);
        }
        for (int merge = 0; merge < n - 1; merge++) {
            int a = -1;
            for (int i = 0; i < n; i++) {
                if (active[i] && nearest[i] != -1
                        && (a == -1 || Double.isNaN(d[a][nearest[a] - a]) || d[i][nearest[i] - i] < d[a][nearest[a] - a])) {
                    a = i;
                }
            }
            // nearest only ever points to a higher index, so b > a and the merged cluster stays in
            // the lower slot a.
            int b = nearest[a];
            double dab = d[a][b - a];
            builder.merge(a, b, (float) dab);
            active[b] = false;
            for (int k = 0; k < n; k++) {
                if (active[k] && k != a) {
                    double dak = get(d, a, k);
                    double dbk = get(d, b, k);
                    set(d, a, k, agglomerationMethod.computeDissimilarity(dak, dbk, dab, sizes[a], sizes[b], sizes[k]));
                }
            }
            sizes[a] += sizes[b];
            for (int k = 0; k < n; k++) {
                if (!active[k]) {
                    continue;
                }
                // Rescan when k's own row changed (k == a), or when its nearest changed value or
                // went inactive. Otherwise only a can have come closer, and only clusters before a
                // hold a in their row.
                if (k == a || nearest[k] == a || nearest[k] == b) {
                    nearest[k] = findNearest(d, active, k);
                } else if (k < a && d[k][a - k] < d[k][nearest[k] - k]) {
                    nearest[k] = a;
                }
            }
        }
        builder.finish();
        return builder;
    }

    /** The active cluster j > i of least dissimilarity to i (NaN counts as largest), or -1. */
    private static int findNearest(double[][] d, boolean[] active, int i) {
        int nearest = -1;
        for (int j = i + 1; j < active.length; j++) {
            if (active[j] && (nearest == -1 || Double.isNaN(d[i][nearest - i]) || d[i][j - i] < d[i][nearest - i])) {
                nearest = j;
            }
        }
        return nearest;
    }

    /**
     * Maps either order of a pair to the upper triangle; i == j gives the diagonal slot.
     */
    private static double get(double[][] d, int i, int j) {
        return i < j ? d[i][j - i] : d[j][i - j];
    }

    private static void set(double[][] d, int i, int j, double value) {
        if (i < j) {
            d[i][j - i] = value;
        } else {
            d[j][i - j] = value;
        }
    }
}
