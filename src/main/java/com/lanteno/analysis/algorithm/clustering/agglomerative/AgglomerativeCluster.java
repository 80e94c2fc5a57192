/*
 * Builds a binary merge tree from input rows by repeated nearest-pair merging and then lays the
 * tree out for drawing. performClustering runs initialize, which builds the pairwise distance
 * matrix, patches NaN entries and caches each row's nearest neighbour. It then runs buildUpTree,
 * which performs rows - 1 merges, and calculateCoordinates, which places the nodes. Those steps
 * share the distances matrix, the temporary entries, maxDistance and nextX, so they must run in
 * that order. Merged clusters keep the slot of their lower row index, and the other slot is marked
 * dead instead of shrinking the matrix.
 */
package com.lanteno.analysis.algorithm.clustering.agglomerative;

import com.lanteno.analysis.algorithm.clustering.AbstractCluster;
import com.lanteno.analysis.algorithm.clustering.ClusterCoreInterface;
import com.lanteno.analysis.algorithm.clustering.ClusterResult;
import com.lanteno.analysis.algorithm.clustering.SimpleClusterTreeResult;
import com.lanteno.analysis.algorithm.metric.Metric;

import java.util.Arrays;

/**
 * Agglomerative hierarchical clustering over a symmetric distance matrix, using a pluggable agglomeration rule.
 * The distance measure need not be a properly normalized distance measure, just a dissimilarity measure.
 */

public class AgglomerativeCluster extends AbstractCluster implements ClusterCoreInterface {

    /**
     * The rule turns the distances of the two merged clusters to a third cluster into that third
     * cluster's distance to the merged one.
     */
    public AgglomerativeCluster(Metric metric, AgglomerationRule agglomerationRule) {
        super(metric);
        linkage = agglomerationRule;
    }

    /**
     * Performs the clustering algorithm
     *
     * @param inputData . the input vectors
     * @return the clustering result
     */

    public ClusterResult performClustering(float[][] inputData, boolean[][] mask) throws Exception {
        // The matrix holds rows * (rows - 1) / 2 floats, e.g. 10000 rows need about 50 million
        // floats, so running out of memory is turned into a checked exception.
        try {
            initialize(inputData, mask);
            buildUpTree();
            // The last merge, at index rows - 2, is the root, and layout must happen before finish
            // sorts leaves by x.
            calculateCoordinates(binaryTree.innerNodes[rows - 2]);
            binaryTree.finish();
            return binaryTree;
        } catch (OutOfMemoryError err) {
            throw new Exception("Agglomerative clustaer is out of memory", err);
        }
    }

    /**
     * Initialize.
     *
     * @param inputData the input data
     * @throws Exception the exception
     */
    void initialize(float[][] inputData, boolean[][] mask) throws Exception {
        // Leaves are placed at consecutive x values starting from 1, so each run restarts the
        // counter.
        nextX = 1;
        rows = inputData.length;
        if (rows < 2) {
            throw new Exception("The number of rows should be > 2.");
        }

        temporary = new BinaryTreeResult.TempEntry[rows];
        binaryTree = new BinaryTreeResult(rows);
        for (int i = 0; i < rows; i++) {
            BinaryTreeResult.LeafNode node = new BinaryTreeResult.LeafNode(i);
            binaryTree.leafNodes[i] = node;
            temporary[i] = new BinaryTreeResult.TempEntry(node);
        }
        if (mask == null) {
            createUnweightedDistMatrix(inputData);
        } else {
            createUnweightedDistMatrix(inputData, mask);
        }
        // This must come before the neighbour caching so that NaN never takes part in the
        // comparisons there.
        patchMissingDistances();
        for (int i = 0; i < rows; i++) {
            minimumDistanceForRow(i);
        }
    }

    /**
     * Deal with NaN values.
     */

    void patchMissingDistances() {
        float maxDist = distances.maxValue();
        float patchValue;
        // NaN distances become just above the largest real distance, so pairs without a usable
        // distance are merged after all others.
        if (maxDist != 0.0)
            patchValue = 1.00001F * maxDist;
        else
            patchValue = Float.MIN_VALUE;
        distances.replaceNaNs(patchValue);
    }

    /**
     * Creates initial distance matrix.
     *
     * @param inputData the input data
     */
    void createUnweightedDistMatrix(float[][] inputData) {
        distances = new SymmetricFloatMatrix(rows);
        float[] row1, row2;

        // This shadows the field with the same value, so the loops cover every input row.
        int rows = inputData.length;

        for (int i = 0; i < rows; i++) {
            // Progress is printed once every logInterval rows.
            if (i > 0 && i % logInterval == 0) {
                System.out.println("AgglomerativeCluster: creating distance matrix for row " + i + "; time = "
                        + System.currentTimeMillis());
            }
            row1 = inputData[i];
            // Only pairs with j > i are computed, because the matrix stores the upper triangle
            // only.
            for (int j = i + 1; j < rows; j++) {
                row2 = inputData[j];
                float z = getMetric().applyDistance(row1, row2);
                distances.set(i, j, z);
            }
            // The abort check runs once per finished row.
            checkAborted();
        }
    }

    void createUnweightedDistMatrix(float[][] inputData, boolean[][] mask) {
        distances = new SymmetricFloatMatrix(rows);
        float[] row1, row2;
        boolean[] mask1 = null, mask2 = null;

        int rows = inputData.length;

        for (int i = 0; i < rows; i++) {
            if (i > 0 && i % logInterval == 0) {
                System.out.println("AgglomerativeCluster: creating distance matrix for row " + i + "; time = "
                        + System.currentTimeMillis());
            }
            row1 = inputData[i];
            if (mask != null)
                mask1 = mask[i];
            for (int j = i + 1; j < rows; j++) {
                row2 = inputData[j];
                if (mask == null)
                    distances.set(i, j, getMetric().applyDistance(row1, row2));
                else {
                    mask2 = mask[j];
                    // The masked metric receives the mask row of each vector together with that
                    // vector.
                    distances.set(i, j, getMetric().applyDistance(row1, mask1, row2, mask2));
                }
            }
            checkAborted();
        }
    }

    /**
     * minimum distance for row (utility). The following method computes minimum distances for each row, and caches them,
     * exemptd the main diagonal.
     *
     * @param row the row
     */
    final void minimumDistanceForRow(int row) throws Exception {
        float min = Float.POSITIVE_INFINITY;
        int indexNN = Integer.MAX_VALUE;
        for (int i = 0; i < rows; i++) {
            // Only live slots count, because a dead slot's matrix row is stale. On ties the lower
            // index wins, since the comparison is strict.
            if (i != row && temporary[i].alive) {
                float z = distances.get(row, i);
                if (z < min) {
                    min = z;
                    indexNN = i;
                }
            }
        }
        // This is reached only when no other live slot exists. buildUpTree stops before
        // recomputing after the final merge to avoid it.
        if (indexNN == Integer.MAX_VALUE)
            throw new Exception("Isoltated points");
        BinaryTreeResult.TempEntry entry = temporary[row];
        entry.distNearestNeighbor = min;
        entry.indexNearestNeighbor = indexNN;
    }

    /**
     * Build greedily upwards from the leaf node.
     *
     * @throws Exception the exception
     */
    void buildUpTree() throws Exception {
        // Each pass merges one pair, so rows - 1 passes leave a single live slot.
        for (int jj = 0; jj < rows - 1; jj++) {
            float currentDist = Float.POSITIVE_INFINITY;
            int nearest = Integer.MAX_VALUE;
            for (int i = 0; i < rows; i++) {
                BinaryTreeResult.TempEntry item = temporary[i];
                float z = item.distNearestNeighbor;
                if (item.alive && z < currentDist) {
                    currentDist = z;
                    nearest = i;
                }
            }
            // Merge distances never decrease, because new distances below currentDist throw, so
            // after the loop this holds the root's join distance.
            maxDistance = currentDist;
            BinaryTreeResult.TempEntry fromEntry = temporary[nearest];
            // The lower index survives, e.g. merging slots 3 and 1 keeps slot 1 and kills slot 3.
            int i1 = Math.min(nearest, fromEntry.indexNearestNeighbor);
            int i2 = Math.max(nearest, fromEntry.indexNearestNeighbor);
            BinaryTreeResult.TempEntry entryI1 = temporary[i1];
            BinaryTreeResult.TempEntry entryI2 = temporary[i2];
            // The old nodes are captured before slot i1 is repointed, so the member counts used
            // below are those of the two clusters being joined.
            BinaryTreeResult.Node node1 = entryI1.node;
            BinaryTreeResult.Node node2 = entryI2.node;
            // Inner nodes are numbered after the leaves, so merge jj gets index rows + jj, e.g.
            // the first merge of 4 rows is 4.
            node1.setParentIndex(jj + rows);
            node2.setParentIndex(jj + rows);
            BinaryTreeResult.InnerNode innerNode = new BinaryTreeResult.InnerNode(node1, node2, jj, currentDist);
            binaryTree.innerNodes[jj] = innerNode;
            entryI2.alive = false;
            entryI1.node = innerNode;
            // Row i1 of the matrix is overwritten with the merged cluster's distances. Row i2 is
            // skipped because it is already dead.
            for (int k = 0; k < rows; k++) {
                BinaryTreeResult.TempEntry entryK = temporary[k];
                if (k != i1 && entryK.alive) {
                    int numberOfK = entryK.node.numberOfMembers();
                    int numberOfI = node1.numberOfMembers();
                    int numberOfJ = node2.numberOfMembers();
                    float distanceIK = distances.get(i1, k);
                    float distanceJK = distances.get(i2, k);
                    float dist = linkage.distance(numberOfK, numberOfI, numberOfJ, distanceIK, distanceJK,
                            currentDist);
                    // Distances must not fall below the current merge distance, or the ordering of
                    // merges and the y scaling would break.
                    if (dist < currentDist)
                        throw new Exception("Invalid linkage");
                    distances.set(i1, k, dist);
                }
            } /* for k */
            // After the final merge only one slot is alive, so neighbour recomputation would
            // throw.
            if (jj == rows - 2)
                break;
            for (int i = 0; i < rows; i++) {
                BinaryTreeResult.TempEntry item = temporary[i];
                if (item.alive) {
                    // A full rescan is needed when the slot is the merged one, or when its cached
                    // neighbour was i1 or i2, since that distance changed or the neighbour died.
                    // Other slots can only gain i1 as a closer neighbour.
                    if (i == i1 || item.indexNearestNeighbor == i1 || item.indexNearestNeighbor == i2) {
                        minimumDistanceForRow(i);
                    } else {
                        float z = distances.get(i1, i);
                        if (item.distNearestNeighbor > z) {
                            item.indexNearestNeighbor = i1;
                            item.distNearestNeighbor = z;
                        }
                    }
                }
            } /* for i */
            checkAborted();
        } /* for jj */
    }

    /**
     * Calculate coordinates. Prepares the x and y coordinates of the binary tree.
     *
     * @param node the node
     */
    final void calculateCoordinates(BinaryTreeResult.Node node, float yOffset) {
        // Leaves are numbered left to right in tree order, and each takes its parent's y plus
        // LEAF_OFFSET.
        if (node.isLeaf()) {
            node.x = nextX;
            nextX += 1;
            node.y = yOffset;
        } else {
            BinaryTreeResult.InnerNode innerNode = (BinaryTreeResult.InnerNode) node;
            BinaryTreeResult.Node leftNode = innerNode.leftChild();
            BinaryTreeResult.Node rightNode = innerNode.rightChild();
            float joinDist = innerNode.joinDistance();
            // Children get the parent's height as an offset. Inner children ignore it and compute
            // their own y.
            calculateCoordinates(leftNode, (maxDistance - joinDist) / maxDistance + LEAF_OFFSET);
            calculateCoordinates(rightNode, (maxDistance - joinDist) / maxDistance + LEAF_OFFSET);
            // The parent is centred over its children, e.g. leaves at x 1 and 2 give 1.5.
            node.x = (leftNode.x + rightNode.x) / 2.0f;
            // Scaled to [0, 1]: the root gets 0, and merges at smaller distances sit higher. For
            // example, maxDistance 4 with joinDist 1 gives 0.75.
            node.y = ((maxDistance - joinDist) / maxDistance);
        }
    }

    /**
     * Calculate coordinates
     *
     * @param node the node
     */
    final void calculateCoordinates(BinaryTreeResult.Node node) {
        calculateCoordinates(node, 0f);
    }

    /**
     * Emits the structure.
     *
     * @return the cluster tree result
     */
    final ClusterResult emitResult() {
        SimpleClusterTreeResult result = new SimpleClusterTreeResult();
        Arrays.sort(binaryTree.leafNodes);
        result.prepare(rows);
        for (int i = 0; i < rows; i++) {
            BinaryTreeResult.LeafNode leaf = binaryTree.leafNodes[i];
            result.addNode(leaf.inputIndex(), leaf.parentIndex(), leaf.x, leaf.y, true);
        }
        for (int i = 0; i < rows - 1; i++) {
            BinaryTreeResult.InnerNode inner = binaryTree.innerNodes[i];
            result.addNode(0, inner.parentIndex(), inner.x, inner.y, false);
        }
        result.finish();
        return result;
    }

    /**
     * Supplies the distance update used for each merge.
     */
    AgglomerationRule linkage;
    SymmetricFloatMatrix distances;
    BinaryTreeResult binaryTree;
    float nextX;
    float maxDistance = Float.MIN_VALUE;
    /**
     * Indexed by original row. A slot stays alive while it represents a current cluster and points
     * at that cluster's node.
     */
    BinaryTreeResult.TempEntry[] temporary;
    static final float LEAF_OFFSET = 0.1f; // offset from a parent cluster
    int rows;
    private int logInterval = 10000;
}
