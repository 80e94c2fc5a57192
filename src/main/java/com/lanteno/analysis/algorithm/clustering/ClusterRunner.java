/*
 * Runs two-way agglomerative clustering on a data cube's default sheet, writes the results as
 * tab-separated tree and table files, and then launches an external viewer on the table.
 * executeAgglomerativeCluster may first transform the matrix with the static helpers below. It
 * then clusters the rows, reorders them, transposes the matrix, clusters the new rows and reorders
 * them again. writeClusterTree dumps each tree's inner nodes, and writeCdfFile writes labels in
 * leaf order beside the already reordered values. Both use the same one-based LEAF ids, so the
 * files refer to each other.
 */
package com.lanteno.analysis.algorithm.clustering;

import com.lanteno.analysis.algorithm.clustering.agglomerative.AgglomerationRule;
import com.lanteno.analysis.algorithm.clustering.agglomerative.AgglomerativeCluster;
import com.lanteno.analysis.algorithm.clustering.agglomerative.AverageLink;
import com.lanteno.analysis.algorithm.clustering.agglomerative.BinaryTreeResult;
import com.lanteno.analysis.algorithm.clustering.agglomerative.Centroid;
import com.lanteno.analysis.algorithm.clustering.agglomerative.CompleteLink;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.McQuitty;
import com.lanteno.analysis.algorithm.clustering.agglomerative.Median;
import com.lanteno.analysis.algorithm.clustering.agglomerative.WardsMinimumDistance;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.FloatMatrixUtils;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.joda.primitives.list.PrimitiveList;

public class ClusterRunner {
    /**
     * Precondition: the rows info needs a rowDataName column and the columns info a columnDataName
     * column; these lists label the original rows and columns.
     */
    public static void executeAgglomerativeCluster(DataCube dataCube,
                                                   MetricType metricType,
                                                   LinkageType linkageType,
                                                   PreprocessingType preprocessingType,
                                                   File outDir,
                                                   String clusterName) throws Exception {

        PrimitiveList featureNames = dataCube.getRowsInfo().getColumn("rowDataName").getData();
        PrimitiveList sampleNames = dataCube.getColumnsInfo().getColumn("columnDataName").getData();
        Matrix<Float> matrixFLoat = dataCube.getSheet(DataCube.DEFAULT_SHEET_NAME);
        // Throws ClassCastException if the default sheet is another Matrix<Float> implementation.
        MatrixFloat matrix = (MatrixFloat) matrixFLoat;
        // NONE and COPY_NUMBER match no case and leave the matrix as it is. Each z-score case
        // takes log2 first, then rewrites the float[][] that getPrimitiveMatrix() returns, in
        // place.
        switch (preprocessingType) {
            case Z_SCORE:
                matrix = FloatMatrixUtils.convertMatrixToLog2(matrix);
                // Order matters: column means are subtracted first, so the row means are taken
                // from already centered values. Example: rows {1,3} and {5,11} have column means 3
                // and 7, giving {-2,-4} and {2,4}; row means -3 and 3 then give {1,-1} and {-1,1}.
                centerCols(matrix.getPrimitiveMatrix());
                centerRows(matrix.getPrimitiveMatrix());
                break;
            case Z_SCORE_GENES:
                matrix = FloatMatrixUtils.convertMatrixToLog2(matrix);
                zScoreCols(matrix.getPrimitiveMatrix());
                break;
            case Z_SCORE_ARRAYS:
                matrix = FloatMatrixUtils.convertMatrixToLog2(matrix);
                zScoreRows(matrix.getPrimitiveMatrix());
                break;
            case LOG2:
                matrix = FloatMatrixUtils.convertMatrixToLog2(matrix);
                break;
            case FOLD_CHANGE:
                matrix = FloatMatrixUtils.convertMatrixToFoldChange(matrix);
                break;
        }
        if (!outDir.exists())
            outDir.mkdirs();
        // A switch expression over an enum with no default must cover every constant, so a new
        // LinkageType only compiles once it has a case here.
        AgglomerationRule agglomerationRule = switch (linkageType) {
            case AVERAGE -> new AverageLink();
            case MEDIAN -> new Median();
            case COMPLETE -> new CompleteLink();
            case CENTROID -> new Centroid();
            case MCQUITTY -> new McQuitty();
            case WARDS_MINIMUM_DISTANCE -> new WardsMinimumDistance();
        };
        AgglomerativeCluster agglomerativeCluster = new AgglomerativeCluster(metricType.getMetric(), agglomerationRule);
        // The first pass clusters the preprocessed rows, one per rowDataName entry, with a null
        // mask.
        BinaryTreeResult atrBinaryTree = (BinaryTreeResult) agglomerativeCluster.performClustering(matrix.getPrimitiveMatrix(), null);
        int[] atrPremutations = atrBinaryTree.premutations;
        // writeCdfFile permutes only labels, never values, so the rows must be put in leaf order
        // here, before the transpose turns them into columns.
        matrix.premuteRows(atrPremutations);

        // After transposing, rows stand for the original columns, so the same clusterer builds the
        // second tree over the columnDataName entries.
        matrix.transpose();
        BinaryTreeResult gtrBinaryTree = (BinaryTreeResult) agglomerativeCluster.performClustering(matrix.getPrimitiveMatrix(), null);
        int[] gtrPremutations = gtrBinaryTree.premutations;
        matrix.premuteRows(gtrPremutations);
        if (!outDir.exists())
            outDir.mkdir();
        File atrFile = new File(outDir, clusterName + ".atr");
        writeClusterTree(atrBinaryTree, atrFile);

        File gtrFile = new File(outDir, clusterName + ".gtr");
        writeClusterTree(gtrBinaryTree, gtrFile);
        File cdtFile = new File(outDir, clusterName + ".cdt");
        // featureNames fills writeCdfFile's first label list (output columns, indexed by
        // atrPremutations) and sampleNames its second (output rows, indexed by gtrPremutations),
        // matching the transposed matrix.
        writeCdfFile(matrix, atrPremutations, gtrPremutations, cdtFile, featureNames, sampleNames);
        runTreeMap(cdtFile.getAbsolutePath());
    }

    /**
     * Starts the viewer bundled under user.dir/lib/tree_view_app through the open command, passing
     * -r and the CDT path. The process is neither awaited nor read; a failure to start only prints
     * a stack trace, so the caller sees no error.
     */
    public static void runTreeMap(String pathToCDTFile) {
        Runtime runtime = Runtime.getRuntime();
        String currentFolder = System.getProperty("user.dir");
        String path = currentFolder + "/lib/tree_view_app/";
        String[] cmdArray = new String[5];
        cmdArray[0] = "open";
        cmdArray[1] = path + "JavaTreeView.app";
        cmdArray[2] = "--args";
        cmdArray[3] = "-r";
        cmdArray[4] = pathToCDTFile;
        try {
            runtime.exec(cmdArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The matrix values must already be in the order of both vectors; the vectors only choose
     * labels. Either vector may be null, which keeps natural order and writes plain zero-based
     * indices instead of LEAF ids.
     */
    public static void writeCdfFile(MatrixFloat matrix, int[] atrPremutations, int[] gtrPremutations, File cdtFile, PrimitiveList sampleNames, PrimitiveList geneNames) throws IOException {
        int gtrRows = matrix.getRowCount();
        int atrCols = matrix.getColumnCount();
        FileWriter writer = new FileWriter(cdtFile);
        writer.write("GID\tYORF\tNAME\tGWEIGHT");
        for (int i = 0; i < atrCols; i++) {
            // atrPremutations[i] is the original index of output column i. Example: {2,0,1} gives
            // headers names[2], names[0], names[1] and AID cells LEAF3, LEAF1, LEAF2.
            if (atrPremutations != null) {
                writer.write("\t" + sampleNames.get(atrPremutations[i]));
            } else {
                writer.write("\t" + sampleNames.get(i));
            }
        }
        writer.write("\n");
        // AID plus three empty cells spans the four header cells GID, YORF, NAME and GWEIGHT, so
        // the ids line up under the column labels.
        writer.write("AID\t\t\t");
        for (int i = 0; i < atrCols; i++) {
            if (atrPremutations != null) {
                // Ids are one-based, to match the LEAF labels writeClusterTree writes for
                // inputIndex + 1.
                writer.write("\tLEAF" + (atrPremutations[i] + 1));
            } else {
                writer.write("\t" + i);
            }
        }
        writer.write("\n");

        float[][] values = matrix.getPrimitiveMatrix();
        for (int i = 0; i < gtrRows; i++) {
            if (gtrPremutations != null) {
                // Each row gets its LEAF id, its name twice (YORF and NAME columns) and a fixed
                // weight of 1.
                writer.write("LEAF" + (gtrPremutations[i] + 1) + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t1");

            } else {
                writer.write(i + "\t" + geneNames.get(i).toString() + "\t" + geneNames.get(i).toString() + "\t1");
            }
            for (int j = 0; j < atrCols; j++) {
                // Floats print through String.valueOf, so NaN cells appear as the text NaN.
                writer.write("\t" + values[i][j]);
            }
            writer.write("\n");

        }

        writer.close();
    }

    /**
     * Writes one line per inner node: NODE plus its array position, the two child labels, and the
     * node's y value. A leaf child becomes LEAF with its one-based inputIndex; an inner child
     * becomes NODE with its getIndex().
     */
    public static void writeClusterTree(BinaryTreeResult binaryTree, File treeFile) throws Exception {
        FileWriter writer = new FileWriter(treeFile);
        BinaryTreeResult.InnerNode[] innerNodes = binaryTree.innerNodes;
        for (int i = 0; i < binaryTree.innerNodes.length; i++) {
            BinaryTreeResult.InnerNode innerNode = innerNodes[i];
            String leftLabel;
            if (innerNode.leftChild instanceof BinaryTreeResult.LeafNode) {
                int dataCubeIndex = ((BinaryTreeResult.LeafNode) innerNode.leftChild).inputIndex;
                leftLabel = "LEAF" + String.valueOf(dataCubeIndex + 1);
            } else
                leftLabel = "NODE" + ((BinaryTreeResult.InnerNode) innerNode.leftChild).getIndex();
            String rightLabel;
            if (innerNode.rightChild instanceof BinaryTreeResult.LeafNode) {
                int dataCubeIndex = ((BinaryTreeResult.LeafNode) innerNode.rightChild).inputIndex;
                rightLabel = "LEAF" + String.valueOf(dataCubeIndex + 1);
            } else
                rightLabel = "NODE" + ((BinaryTreeResult.InnerNode) innerNode.rightChild).getIndex();
            writer.write("NODE" + i + "\t" + leftLabel + "\t" + rightLabel + "\t" + innerNode.y + "\n");

        }
        writer.close();
    }

    /**
     * Returns the column-wise mean of data, ignoring NaN values.
     *
     * @param data Data values[rows][columns].
     */
    public static float[] meanCols(final float[][] data) {
        final int rows = data.length;
        // data[0] requires at least one row, and every row is taken to have this length.
        final int cols = data[0].length;
        float[] means = new float[cols];
        for (int i = 0; i < cols; i++) {
            double sum = 0;
            int usedEntries = 0;
            for (int j = 0; j < rows; j++) {
                float value = data[j][i];
                if (!Float.isNaN(value)) {
                    sum += value;
                    usedEntries++;
                }
            }

            // A column of only NaN cells yields NaN. Example: {1, NaN, 3} averages two entries to
            // 2.
            if (usedEntries > 0) means[i] = (float) (sum / usedEntries);
            else {
                means[i] = Float.NaN;
            }
        }

        return means;
    }

    /**
     * Row counterpart of meanCols: NaN cells are skipped, an all-NaN row yields NaN, and an empty
     * array fails at data[0].
     */
    public static float[] meanRows(final float[][] data) {
        final int rows = data.length;
        final int cols = data[0].length;

        float[] means = new float[rows];
        for (int i = 0; i < rows; i++) {
            double sum = 0;
            int usedEntries = 0;
            for (int j = 0; j < cols; j++) {
                float value = data[i][j];
                if (!Float.isNaN(value)) {
                    sum += value;
                    usedEntries++;
                }
            }

            if (usedEntries > 0) means[i] = (float) (sum / usedEntries);
            else {
                means[i] = Float.NaN;
            }

        }

        return means;
    }


    /**
     * @param data Data values[rows][columns].
     */
    public static float[][] stddevCols(final float[][] data) {
        // Returns {means, deviations} per column from commons-math Mean and StandardDeviation,
        // which divides by n - 1 by default. NaN is not skipped, so one NaN cell makes both
        // statistics of its column NaN. Example: column {1, 3} gives mean 2 and deviation about
        // 1.414.
        final int rows = data.length;
        final int cols = data[0].length;

        float[] stdvs = new float[cols];
        float[] means = new float[cols];

        for (int i = 0; i < cols; i++) {
            double[] rowValues = new double[rows];
            for (int j = 0; j < rows; j++) {
                rowValues[j] = data[j][i];
            }

            Mean mean = new Mean();

            means[i] = (float) mean.evaluate(rowValues);

            StandardDeviation standardDeviation = new StandardDeviation();
            stdvs[i] = (float) standardDeviation.evaluate(rowValues);
        }

        return new float[][]{means, stdvs};
    }

    /**
     * @param data Data values[rows][columns].
     */
    public static float[][] stddevRows(final float[][] data) {
        // Row counterpart of stddevCols, with the same n - 1 deviation and the same NaN
        // propagation.
        final int rows = data.length;
        final int cols = data[0].length;

        float[] stdvs = new float[rows];
        float[] means = new float[rows];

        for (int i = 0; i < rows; i++) {
            double[] rowValues = new double[cols];
            for (int j = 0; j < cols; j++) {
                rowValues[j] = data[i][j];
            }

            Mean mean = new Mean();
            means[i] = (float) mean.evaluate(rowValues);

            StandardDeviation standardDeviation = new StandardDeviation();
            stdvs[i] = (float) standardDeviation.evaluate(rowValues);
        }

        return new float[][]{means, stdvs};
    }

    /**
     * Calculates z-score values across gene expression profiles
     * (columns).
     *
     * @param data Data values[rows][columns].
     */
    public static void zScoreCols(final float[][] data) {
        // The three-argument overload applies these per-column statistics in place.
        final float[][] meansAndStdvs = stddevCols(data);

        zScoreCols(data, meansAndStdvs[0], meansAndStdvs[1]);
    }

    /**
     * Calculates z-score values across rows.
     *
     * @param data Data values[rows][columns].
     */
    public static void zScoreRows(final float[][] data) {
        final float[][] meansAndStdvs = stddevRows(data);

        zScoreRows(data, meansAndStdvs[0], meansAndStdvs[1]);
    }


    /**
     * Calculates z-score for an expreiment set.
     *
     * @param experimentSet Experiment set. The number of rows and
     *                      columns correspond to the size of the experiment set.
     * @param mean          Mean.
     * @param stddev        Standard deviation.
     */
    public static void zScoreCols(final float[][] experimentSet, final float[] mean, final float[] stddev) {

        // Example: column {1, 3} with mean 2 and deviation 1.414 becomes about {-0.707, 0.707}.
        final int rows = experimentSet.length;
        final int cols = experimentSet[0].length;

        // Check mean and stddev.
        if (mean.length < cols) {
            // Longer arrays are accepted; only the first cols entries are read.
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        if (stddev.length < cols) {
            throw new IllegalArgumentException("stddev.length < experimentSet.columns()");
        }

        for (int i = 0; i < cols; i++) {
            final float m_ = mean[i];
            final float std_ = stddev[i];

            float value;
            for (int j = 0; j < rows; j++) {
                value = experimentSet[j][i];

                // A positive deviation gives the usual z-score. A zero deviation (constant column)
                // maps finite values to 0 instead of dividing by zero. Anything else, such as a
                // NaN deviation, becomes NaN, so with stddevCols statistics one NaN cell turns its
                // whole column NaN.
                if (stddev[i] > 0) {
                    experimentSet[j][i] = ((value - m_) / std_);
                } else if (std_ == 0 && finite(value) && finite(m_)) {
                    experimentSet[j][i] = 0;
                } else {
                    experimentSet[j][i] = Float.NaN;
                }
            }
        }
    }


    /**
     * Calculates z-score for an expreiment set.
     *
     * @param experimentSet Experiment set. The number of rows and
     *                      columns correspond to the size of the experiment set.
     * @param mean          Mean.
     * @param stddev        Standard deviation.
     */
    public static void zScoreRows(final float[][] experimentSet, final float[] mean, final float[] stddev) {

        final int rows = experimentSet.length;
        final int cols = experimentSet[0].length;

        // Check mean and stddev.
        if (mean.length < rows) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        if (stddev.length < rows) {
            throw new IllegalArgumentException("stddev.length < experimentSet.columns()");
        }

        for (int i = 0; i < rows; i++) {
            final float m_ = mean[i];
            final float std_ = stddev[i];

            float value;
            for (int j = 0; j < cols; j++) {
                value = experimentSet[i][j];

                // Same three cases as zScoreCols, applied per row with mean[i] and stddev[i].
                if (stddev[i] > 0) {
                    experimentSet[i][j] = ((value - m_) / std_);
                } else if (std_ == 0 && finite(value) && finite(m_)) {
                    experimentSet[i][j] = 0;
                } else {
                    experimentSet[i][j] = Float.NaN;
                }
            }
        }
    }

    /**
     * Subtracts each column's NaN-skipping mean in place; NaN cells stay NaN. Example: {1, NaN, 3}
     * becomes {-1, NaN, 1}.
     */
    public static void centerCols(final float[][] experimentSet) {

        final float[] mean = meanCols(experimentSet);

        final int rows = experimentSet.length;
        final int cols = experimentSet[0].length;

        // Check mean.
        if (mean.length < cols) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        for (int i = 0; i < cols; i++) {
            final float m_ = mean[i];

            float value;
            for (int j = 0; j < rows; j++) {
                value = experimentSet[j][i];

                experimentSet[j][i] = value - m_;
            }
        }
    }

    /**
     * Row counterpart of centerCols.
     */
    public static void centerRows(final float[][] experimentSet) {

        final float[] mean = meanRows(experimentSet);

        final int rows = experimentSet.length;
        final int cols = experimentSet[0].length;

        // Check mean.
        if (mean.length < rows) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        for (int i = 0; i < rows; i++) {
            final float m_ = mean[i];

            float value;
            for (int j = 0; j < cols; j++) {
                value = experimentSet[i][j];

                experimentSet[i][j] = value - m_;
            }
        }
    }


    /**
     * False for NaN and both infinities; zScoreCols and zScoreRows use it to decide whether a
     * zero-deviation cell may become 0.
     */
    public static boolean finite(float value) {
        return !(Float.isNaN(value) || Float.isInfinite(value));
    }
}
