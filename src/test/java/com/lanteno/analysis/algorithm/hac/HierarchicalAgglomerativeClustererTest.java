/*
 * Calls HierarchicalAgglomerativeClusterer directly on tiny matrices and checks the
 * DendrogramBuilder it returns. The builder's branch nodes list the merges in the order they
 * happen, each with its merge height in y, and its premutations field gives the observations in
 * leaf order. The tests vary the linkage rule with the metric fixed, then vary the metric with
 * complete linkage fixed.
 */
package com.lanteno.analysis.algorithm.hac;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.hac.dendrogram.BranchNode;
import com.lanteno.analysis.algorithm.hac.dendrogram.DendrogramBuilder;
import com.lanteno.analysis.algorithm.hac.dendrogram.ObservationNode;
import com.lanteno.analysis.algorithm.metric.MetricType;

import org.junit.jupiter.api.Test;

class HierarchicalAgglomerativeClustererTest {

    // One value per row: 11, 0, 5, 1. Rows 1 and 3 are closest (1), then row 2 joins them
    // (complete: max(5, 4) = 5 < 6 to row 0), then row 0 joins all.
    private static final float[][] ROWS = {{11}, {0}, {5}, {1}};

    /**
     * Builds a new clusterer on each call, pairing the Euclidean metric with the linkage's
     * agglomeration rule, and always clusters ROWS.
     */
    private static DendrogramBuilder cluster(LinkageType linkage) {
        return new HierarchicalAgglomerativeClusterer(MetricType.EUCLIDEAN_DISTANCE.getMetric(),
                linkage.getAgglomerationRule()).cluster(ROWS);
    }

    @Test
    void completeLinkageMergesClosestFirstAndGivesLeafOrder() {
        DendrogramBuilder dendrogram = cluster(LinkageType.COMPLETE);
        BranchNode[] branches = dendrogram.getBranchNodes();

        // Four observations give three merges.
        assertEquals(3, branches.length);
        // The first merge joins rows 1 and 3 at |0 - 1| = 1, with the lower observation on the
        // left.
        assertEquals(1, ((ObservationNode) branches[0].getLeft()).getObservation());
        assertEquals(3, ((ObservationNode) branches[0].getRight()).getObservation());
        assertEquals(1f, branches[0].y);
        // A later branch refers to the earlier branch object itself, not a copy.
        assertEquals(branches[0], branches[1].getLeft());
        assertEquals(2, ((ObservationNode) branches[1].getRight()).getObservation());
        assertEquals(5f, branches[1].y);
        // Row 0 joins last, at max(|11 - 0|, |11 - 5|, |11 - 1|) = 11.
        assertEquals(0, ((ObservationNode) branches[2].getLeft()).getObservation());
        assertEquals(branches[1], branches[2].getRight());
        assertEquals(11f, branches[2].y);
        // The last branch's index matches its place in the branch array.
        assertEquals(2, branches[2].index);
        // Reading the tree left to right gives row 0, then rows 1 and 3 from the first merge, then
        // row 2.
        assertArrayEquals(new int[]{0, 1, 3, 2}, dendrogram.premutations);
    }

    @Test
    void linkageDecidesMergeHeights() {
        // average: {1,3}-2 = (5 + 4) / 2 = 4.5; {1,3,2}-0 = (2 * 10.5 + 6) / 3 = 9
        BranchNode[] average = cluster(LinkageType.AVERAGE).getBranchNodes();
        assertEquals(4.5f, average[1].y);
        assertEquals(9f, average[2].y);
        // Ward: {1,3}-2 = (2 * 5 + 2 * 4 - 1 * 1) / 3; the order of the merges stays the same
        DendrogramBuilder ward = cluster(LinkageType.WARDS_MINIMUM_DISTANCE);
        // 17 / 3 is about 5.667, which lies between the complete (5) and average (4.5) heights;
        // the float result is compared within 1e-5.
        assertEquals(17f / 3, ward.getBranchNodes()[1].y, 1e-5);
        assertArrayEquals(new int[]{0, 1, 3, 2}, ward.premutations);
    }

    @Test
    void maximumDistanceIsTheLargestDifference() {
        // Rows 0 and 1 differ by 1 and 3, so they join at 3; row 2 is 10 away from both.
        BranchNode[] branches = new HierarchicalAgglomerativeClusterer(MetricType.MAXIMUM_DISTANCE.getMetric(),
                LinkageType.COMPLETE.getAgglomerationRule()).cluster(new float[][]{{0, 0}, {1, 3}, {10, 10}}).getBranchNodes();
        // Rows 0 and 1 differ by 1 and 3 per coordinate, and the largest difference, 3, is the
        // distance.
        assertEquals(3f, branches[0].y);
        // Row 2 is max(10, 10) = 10 from row 0 and max(9, 7) = 9 from row 1, and complete linkage
        // keeps the larger.
        assertEquals(10f, branches[1].y);
    }

    @Test
    void cosineDistanceJoinsRowsPointingTheSameWayFirst() {
        // Rows 0 and 2 point almost the same way (1 - cos is about 0.005); row 1 is at a right angle to row 0.
        BranchNode[] branches = new HierarchicalAgglomerativeClusterer(MetricType.COSINE_CORRELATION.getMetric(),
                LinkageType.COMPLETE.getAgglomerationRule()).cluster(new float[][]{{1, 0}, {0, 1}, {1, 0.1f}}).getBranchNodes();
        assertEquals(0, ((ObservationNode) branches[0].getLeft()).getObservation());
        assertEquals(2, ((ObservationNode) branches[0].getRight()).getObservation());
        // Row 1 is at distance 1 - 0 = 1 from row 0 and about 1 - 0.0995 from row 2, so complete
        // linkage merges at 1.
        assertEquals(1f, branches[1].y, 1e-6);
    }
}
