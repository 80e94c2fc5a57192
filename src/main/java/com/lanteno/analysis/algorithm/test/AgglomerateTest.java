/*
 * Clusters the six rows of a fixed ten-column matrix with an agglomerative method that uses cosine
 * correlation as the metric and complete linkage, and passes a boolean mask of the same shape
 * along with the data. Any exception from building or running the clustering is caught and its
 * stack trace printed.
 */
package com.lanteno.analysis.algorithm.test;

import com.lanteno.analysis.algorithm.clustering.ClusterResult;
import com.lanteno.analysis.algorithm.clustering.agglomerative.AgglomerativeCluster;
import com.lanteno.analysis.algorithm.clustering.agglomerative.CompleteLink;
import com.lanteno.analysis.algorithm.metric.CosineCorrelation;

public class AgglomerateTest {

    public static void main(String[] args) {
        float[][] matrix = new float[][]{
                {0.5f, 1.0f, 0.5f, 2.0f, 2.5f, 3.0f, 2.5f, 3.0f, 2.5f, 2.0f},
                {0.0f, -1.0f, -0.5f, 2.0f, 2.5f, -3.0f, 3.5f, -4.0f, 4.5f, -5.0f},
                {2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f, 4.5f, 4.0f, 3.5f, 3.0f},
                {4.5f, 5.0f, 0.5f, 7.0f, 8.5f, 9.0f, 9.5f, 4.0f, 6.5f, 7.0f},
                {0.5f, -0.5f, 2.5f, 3.0f, -2.5f, 3.0f, 3.5f, 4.0f, 4.5f, 5.0f},
                {3.5f, 4.0f, 4.5f, 5.0f, 5.5f, 6.0f, 5.5f, 4.0f, 3.5f, 3.0f}
        };
        // There is one flag per matrix cell in the same six-by-ten layout, so mask[r][c] pairs
        // with matrix[r][c].
        boolean[][] mask = new boolean[][]{
                {true, true, true, true, false, true, true, true, true, true},
                {true, true, false, true, true, true, true, true, true, true},
                {true, true, false, true, true, true, true, true, true, true},
                {true, true, false, true, true, true, true, true, true, true},
                {true, true, false, true, true, true, false, false, true, true},
                {true, true, false, true, true, false, true, true, true, false}
        };

        try {
            final AgglomerativeCluster cluster = new AgglomerativeCluster(new CosineCorrelation(), new CompleteLink());
            // The data and the mask go in together, and the returned ClusterResult holds the
            // outcome.
            ClusterResult result = cluster.performClustering(matrix, mask);
            result.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
