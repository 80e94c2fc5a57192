/*
 * Runs ClusterRunner on small data cubes and checks the tree and table files it writes, whether
 * the chosen linkage changes which rows merge second, and that CorrelationSortCluster leaves
 * masked cells out of its sort. Each clustering test writes into its own JUnit temporary folder
 * with the file prefix "t", then reads t.atr and t.cdt back as lines.
 */
package com.lanteno.analysis.algorithm.clustering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.columnset.BasicDataTable;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.Matrix;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.joda.primitives.list.impl.ArrayObjectList;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClusterRunnerTreeTest {

    /**
     * Builds a one-column table of labels under the given column name; the tests pass one table as
     * the cube's row labels and one as its column labels.
     */
    private static BasicDataTable names(String column, String... names) {
        BasicDataTable table = new BasicDataTable();
        table.addColumn(column, new ArrayObjectList<>(Arrays.asList(names)));
        return table;
    }

    @Test
    void clustersRowsThenColumnsAndWritesTreesInLeafOrder(@TempDir File outDir) throws Exception {
        // g1 (0,0,1) and g3 (1,1,1) are closest, then g2, then g0; samples s0 and s1 are equal.
        DataCube cube = new DataCube(Matrix.factory(new float[][]{{11, 11, 12}, {0, 0, 1}, {5, 5, 5}, {1, 1, 1}}),
                names("rowDataName", "g0", "g1", "g2", "g3"), names("columnDataName", "s0", "s1", "s2"));

        ClusterRunner.executeAgglomerativeCluster(cube, MetricType.EUCLIDEAN_DISTANCE, LinkageType.CENTROID,
                PreprocessingType.NONE, outDir, "t");

        List<String> atr = Files.readAllLines(new File(outDir, "t.atr").toPath());
        // Four gene rows give three merges, so t.atr has one NODE line per merge.
        assertEquals(3, atr.size());
        // Leaves count from 1, so LEAF2 and LEAF4 are g1 and g3, whose Euclidean distance is
        // sqrt(1 + 1 + 0), about 1.41.
        assertTrue(atr.get(0).startsWith("NODE0\tLEAF2\tLEAF4\t"), atr.get(0));
        assertTrue(atr.get(1).startsWith("NODE1\tNODE0\tLEAF3\t"), atr.get(1));
        // The last node joins g0 (LEAF1) to everything else: g0 is 11 away from g2, farther than
        // any earlier merge.
        assertTrue(atr.get(2).startsWith("NODE2\tLEAF1\tNODE1\t"), atr.get(2));
        List<String> cdt = Files.readAllLines(new File(outDir, "t.cdt").toPath());
        // Gene columns appear in leaf order g0, g1, g3, g2, and the AID row names each one's leaf;
        // the samples become rows with weight 1, in input order.
        assertEquals(Arrays.asList(
                "GID\tYORF\tNAME\tGWEIGHT\tg0\tg1\tg3\tg2",
                "AID\t\t\t\tLEAF1\tLEAF2\tLEAF4\tLEAF3",
                "LEAF1\ts0\ts0\t1\t11.0\t0.0\t1.0\t5.0",
                "LEAF2\ts1\ts1\t1\t11.0\t0.0\t1.0\t5.0",
                "LEAF3\ts2\ts2\t1\t12.0\t1.0\t1.0\t5.0"), cdt);
    }

    @Test
    void clustersWithTheRequestedLinkage(@TempDir File outDir) throws Exception {
        // Rows at 0, 2, 5, 9 and 14: complete linkage joins g2 and g3 second; centroid linkage
        // would join g2 to {g0, g1} instead.
        DataCube cube = new DataCube(Matrix.factory(new float[][]{{0, 0}, {2, 2}, {5, 5}, {9, 9}, {14, 14}}),
                names("rowDataName", "g0", "g1", "g2", "g3", "g4"), names("columnDataName", "s0", "s1"));

        ClusterRunner.executeAgglomerativeCluster(cube, MetricType.EUCLIDEAN_DISTANCE, LinkageType.COMPLETE,
                PreprocessingType.NONE, outDir, "t");

        List<String> atr = Files.readAllLines(new File(outDir, "t.atr").toPath());
        // Each row has two equal coordinates, so distances are sqrt(2) times the gaps: g2 to g3 is
        // 4 gaps and {g0, g1} to g2 is 5 under complete linkage, so NODE1 joins LEAF3 and LEAF4.
        assertTrue(atr.get(1).startsWith("NODE1\tLEAF3\tLEAF4\t"), atr.get(1));
    }

    @Test
    void correlationSortLeavesMaskedCellsOut() {
        // Row 0's second cell (100) is masked out; by its first cell alone row 0 is the minimum row.
        int[] order = new CorrelationSortCluster(MetricType.EUCLIDEAN_DISTANCE.getMetric(), false).generatePermutation(
                new float[][]{{0, 100}, {5, 5}, {1, 6}}, new boolean[][]{{true, false}, {true, true}, {true, true}});
        // The result is a permutation of row indices in sorted order.
        assertArrayEquals(new int[]{0, 2, 1}, order);
    }
}
