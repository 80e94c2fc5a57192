/*
 * Loads a data cube from a file through a local data cube service, then clusters it
 * agglomeratively with Pearson correlation, centroid linkage and log2 preprocessing, writing
 * output under a directory with a name prefix. Helper methods turn cluster tree nodes, each
 * pointing at its parent index, into a ParentChildTree table, using a map from parent node index
 * to that parent's table row. A separate method reorders labels by a permutation vector.
 */
package com.lanteno.analysis.algorithm.test;

import com.lanteno.analysis.algorithm.clustering.ClusterRunner;
import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.SimpleClusterTreeResult;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.impl.LocalDataCubeService;
import com.lanteno.datacube.internal.DataCubePersister;

import java.io.File;
import java.util.HashMap;

public class ClusterRunnerTest {

    public static void main(String[] args) {
        String normalizedDataCubeFile = "/Users/jdoe/nSolverAnalysisSoftware2/data/analysis/New_Experiment/Normalized Data/Agglomerative cluster analysis/New_Analysis_2.datacube";
        String combinedDataCubeFile = "/Users/jdoe/Development/nsolver2.0/sources/data/combined/2013/10/nPlexTest_probe.datacube";
        String ratioDataCubeFile = "/Users/jdoe/Development/nSolverDataCube/RatioDataCube.bin";
        String outDir = "/Users/jdoe/Development/nSolverDataCube";

        try {
            LocalDataCubeService dataCubeService = new LocalDataCubeService();
            DataCubePersister persister = dataCubeService.createPersister(new File(normalizedDataCubeFile));
            DataCube dataCube = persister.readAll();
            ClusterRunner.executeAgglomerativeCluster(dataCube, MetricType.PEARSON_CORRELATION, LinkageType.CENTROID, PreprocessingType.LOG2, new File(outDir), "nPlexTest");
        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }


    /**
     * Adds one edge from a node to its parent without climbing further. A parent seen for the
     * first time gets a new row with this node as its left child, while a known parent gets this
     * node as its right child. A node whose parent index equals its own index or is 0 adds
     * nothing.
     */
    private static void addLeafs(SimpleClusterTreeResult.ClusterTreeNode[] treeNodes, int childNodeIndex, ParentChildTree parentChildTree, HashMap<Integer, Integer> parentMap) {
        int parentNodeIndex = treeNodes[childNodeIndex].parentIndex();
        if (parentNodeIndex != childNodeIndex && parentNodeIndex != 0) {
            if (!parentMap.containsKey(parentNodeIndex)) {
                // The row number is taken before addRecord, which increments currentRow. On an
                // empty tree the parent maps to row 0 and currentRow becomes 1.
                parentMap.put(parentNodeIndex, parentChildTree.getCurrentRow());
                parentChildTree.addRecord(parentNodeIndex, childNodeIndex, treeNodes[parentNodeIndex].y());
            } else {
                int row = parentMap.get(parentNodeIndex);
                // A later child of the same parent overwrites column 2, so each parent keeps at
                // most two children.
                parentChildTree.addChild(row, childNodeIndex);
            }
        }
    }

    private static void goUpTheTree(SimpleClusterTreeResult.ClusterTreeNode[] treeNodes, int childNodeIndex, ParentChildTree parentChildTree, HashMap<Integer, Integer> parentMap) {
        int parentNodeIndex = treeNodes[childNodeIndex].parentIndex();
        if (parentNodeIndex != childNodeIndex && parentNodeIndex != 0) {
            if (!parentMap.containsKey(parentNodeIndex)) {
                parentMap.put(parentNodeIndex, parentChildTree.getCurrentRow());
                parentChildTree.addRecord(parentNodeIndex, childNodeIndex, treeNodes[parentNodeIndex].y());
                // Recursion continues only through newly added parents, because a parent that is
                // already mapped had its ancestors recorded when it was first added.
                goUpTheTree(treeNodes, parentNodeIndex, parentChildTree, parentMap);
            } else {
                int row = parentMap.get(parentNodeIndex);
                parentChildTree.addChild(row, childNodeIndex);
            }
        }
    }

    /**
     * Each label moves to the position given by its entry, so labels {a, b, c} with {2, 0, 1} give
     * {b, c, a}. Repeated entries leave null slots, and an out-of-range entry throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] premute(String[] labels, int[] premutations) {
        if (premutations.length != labels.length) {
            throw new IllegalArgumentException("Premutation vector length " + premutations.length + " != row count " + labels.length);
        }
        String[] newLabels = new String[labels.length];
        for (int i = 0; i < labels.length; i++) {
            newLabels[premutations[i]] = labels[i];
        }
        return newLabels;
    }

    public static class ParentChildTree {
        int[][] parentChildTree;
        float[] distances;
        int currentRow = 0;
        /**
         * Float.MIN_VALUE is the smallest positive float, not the most negative one. Distances 2
         * and 4 give maxDistance 4 and normalize to 0.5 and 1.0.
         */
        float maxDistance = Float.MIN_VALUE;

        public ParentChildTree(int rows) {
            parentChildTree = new int[rows][3];
            for (int i = 0; i < parentChildTree.length; i++) {
                // Rows that are never filled read -1 as their left child, while their parent and
                // right child stay 0.
                parentChildTree[i][1] = -1;
            }
            distances = new float[rows];
        }

        /**
         * Adding more records than the row count given to the constructor throws
         * ArrayIndexOutOfBoundsException.
         */
        private void addRecord(int parent, int child, float distance) {
            parentChildTree[currentRow][0] = parent;
            parentChildTree[currentRow][1] = child;
            distances[currentRow] = distance;
            if (distance > maxDistance) {
                maxDistance = distance;
            }
            this.currentRow++;
        }

        private void addChild(int row, int child) {
            parentChildTree[row][2] = child;
        }

        public int getParent(int row) {
            return parentChildTree[row][0];
        }

        public int getLeftChild(int row) {
            return parentChildTree[row][1];
        }

        public int getRightChild(int row) {
            return parentChildTree[row][2];
        }

        public float getDistance(int row) {
            return distances[row];
        }

        public float getNormalizedDistance(int row) {
            return distances[row] / maxDistance;
        }

        public float getMaxDistance() {
            return maxDistance;
        }

        public int getCurrentRow() {
            return currentRow;
        }
    }

}
