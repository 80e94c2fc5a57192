/*
 * Hierarchically clusters the "DefaultSheet" matrix of a DataCube along both axes and writes the
 * results as tab-separated .atr, .gtr and .cdt files, then asks the OS to open the .cdt in a tree
 * viewer app. executeAgglomerativeCluster drives the whole path: optional preprocessing,
 * clustering the rows, applying that order, transposing, clustering again, then calling the
 * writers and runTreeMap. The static mean, standard-deviation, centering and z-score helpers all
 * work in place on the float[][] that getPrimitiveMatrix returns, so they must run before any
 * clustering. Every helper reads data[0].length, so an input with no rows throws
 * ArrayIndexOutOfBoundsException.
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
import java.nio.file.Paths;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.log4j.Logger;
import org.joda.primitives.list.PrimitiveList;

public class ClusterRunner {

    private static final Logger logger = Logger.getLogger(ClusterRunner.class);

    public static void executeAgglomerativeCluster(DataCube dataCube, MetricType metricType, LinkageType linkageType, PreprocessingType preprocessingType, File outDir, String clusterName) throws Exception {
        // featureNames label the sheet's original rows and sampleNames its original columns; they
        // are later passed to writeCdfFile as (featureNames, sampleNames), so featureNames fill
        // that method's first name parameter, which labels the header columns.
        PrimitiveList featureNames = dataCube.getRowsInfo().getColumn("rowDataName").getData();
        PrimitiveList sampleNames = dataCube.getColumnsInfo().getColumn("columnDataName").getData();

        Matrix<Float> matrixFLoat = dataCube.getSheet("DefaultSheet");
        // The cast requires the sheet to be a MatrixFloat; any other Matrix implementation throws
        // ClassCastException here.
        MatrixFloat matrix = (MatrixFloat) matrixFLoat;

        // Log2 or fold-change conversion can return a different matrix object, so matrix is
        // reassigned before the in-place helpers touch its array. A preprocessing constant with no
        // case here leaves the data as read. Z_SCORE subtracts column means and then row means,
        // and divides by nothing.
        switch (preprocessingType) {
            case Z_SCORE:
                matrix = FloatMatrixUtils.convertMatrixToLog2(matrix);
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

        // The output directory has to exist before the FileWriters below open files inside it.
        if(!outDir.exists()) {
            outDir.mkdirs();
        }

        // This switch expression has no default, so each LinkageType constant needs its own arm or
        // the code does not compile.
        AgglomerationRule agglomerationRule = switch (linkageType) {
            case AVERAGE -> new AverageLink();
            case MEDIAN -> new Median();
            case COMPLETE -> new CompleteLink();
            case CENTROID -> new Centroid();
            case MCQUITTY -> new McQuitty();
            case WARDS_MINIMUM_DISTANCE -> new WardsMinimumDistance();
        };
        AgglomerativeCluster agglomerativeCluster = new AgglomerativeCluster(metricType.getMetric(), agglomerationRule);

        // The first pass clusters the original rows. Its leaf order goes to premuteRows before the
        // transpose, so after the transpose it orders the columns of the CDT.
        BinaryTreeResult atrBinaryTree = (BinaryTreeResult) agglomerativeCluster.performClustering(matrix.getPrimitiveMatrix(), null);
        int[] atrPremutations = atrBinaryTree.premutations;
        matrix.premuteRows(atrPremutations);
        matrix.transpose();

        // The second pass runs on the transposed matrix, so it clusters what were the original
        // columns and then orders the CDT rows.
        BinaryTreeResult gtrBinaryTree = (BinaryTreeResult) agglomerativeCluster.performClustering(matrix.getPrimitiveMatrix(), null);
        int[] gtrPremutations = gtrBinaryTree.premutations;
        matrix.premuteRows(gtrPremutations);

        if (!outDir.exists()) {
            outDir.mkdir();
        }

        File atrFile = new File(outDir, clusterName + ".atr");
        writeClusterTree(atrBinaryTree, atrFile);

        File gtrFile = new File(outDir, clusterName + ".gtr");
        writeClusterTree(gtrBinaryTree, gtrFile);

        File cdtFile = new File(outDir, clusterName + ".cdt");
        writeCdfFile(matrix, atrPremutations, gtrPremutations, cdtFile, featureNames, sampleNames);

        runTreeMap(cdtFile.getAbsolutePath());
    }

    /**
     * Builds an "open" command that launches JavaTreeView.app from lib/tree_view_app under the
     * working directory and passes "-r" and the CDT path after "--args". exec returns without
     * waiting for the viewer. A launch failure only prints a stack trace, so the files already
     * written stay and no exception reaches the caller.
     */
    public static void runTreeMap(String pathToCDTFile) {
        Runtime runtime = Runtime.getRuntime();

        String currentFolder = System.getProperty("user.dir");
        logger.info("Current folder: " + currentFolder);
        String path = currentFolder + "/lib/tree_view_app/";
        logger.info("Path to tree_view_lib: " + Paths.get(path));

        String[] cmdArray = new String[]{
                "open",
                path + "JavaTreeView.app",
                "--args",
                "-r",
                pathToCDTFile
        };

        try {
            runtime.exec(cmdArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a CDT table. The first header line holds GID, YORF, NAME, GWEIGHT and one name per
     * column. The second holds AID, three empty fields and one column id each. Then each matrix
     * row follows as id, name twice, weight 1 and its values. Leaf ids are 1-based, so permutation
     * entry 4 is written as LEAF5, matching the leaf labels in writeClusterTree. When a
     * permutation array is null, names come in plain index order and the ids are 0-based indices
     * without the LEAF prefix.
     */
    public static void writeCdfFile(MatrixFloat matrix, int[] atrPremutations, int[] gtrPremutations, File cdtFile, PrimitiveList sampleNames, PrimitiveList geneNames) throws IOException {
        int gtrRows = matrix.getRowCount();
        int atrCols = matrix.getColumnCount();

        FileWriter writer = new FileWriter(cdtFile);

        writer.write("GID\tYORF\tNAME\tGWEIGHT");

        for (int i = 0; i < atrCols; i++) {
            if (atrPremutations != null) {
                // Column i of the already permuted matrix shows the name of the input element at
                // atrPremutations[i], so the header follows the reordered data.
                writer.write("\t" + sampleNames.get(atrPremutations[i]));
            } else {
                writer.write("\t" + sampleNames.get(i));
            }
        }

        writer.write("\n");
        writer.write("AID\t\t\t");        // header fields should be tab separated!
        for (int i = 0; i < atrCols; i++) {
            if (atrPremutations != null) {
                writer.write("\tLEAF" + (atrPremutations[i] + 1));
            } else {
                writer.write("\t" + i);
            }
        }
        writer.write("\n");

        float[][] values = matrix.getPrimitiveMatrix();

        for (int i = 0; i < gtrRows; i++) {
            if (gtrPremutations != null) {
                // The row id, the repeated name and the GWEIGHT of 1 fill the four fixed fields
                // before the values of row i.
                writer.write(("LEAF" + (gtrPremutations[i] + 1)) + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t" + "1");
            } else {
                writer.write(i + "\t" + geneNames.get(i).toString() + "\t" + geneNames.get(i).toString() + "\t" + "1");
            }
            for (int j = 0; j < atrCols; j++) {
                // Values are written with Java's float-to-string form, so missing values appear as
                // the text NaN.
                writer.write("\t" + values[i][j]);
            }
            writer.write("\n");
        }
        writer.close();
    }

    /**
     * Writes one line per inner node: its name, its left and right child labels and its y value,
     * all tab-separated. The node's own name uses its array position i, while inner children are
     * named from getIndex(). Leaf children become LEAF plus inputIndex + 1, so input index 0 is
     * LEAF1.
     */
    public static void writeClusterTree(BinaryTreeResult binaryTree, File treeFile) throws Exception {
        FileWriter writer = new FileWriter(treeFile);

        BinaryTreeResult.InnerNode[] innerNodes = binaryTree.innerNodes;

        for (int i = 0; i < binaryTree.innerNodes.length; i++) {
            String leftLabel;
            String rightLabel;

            BinaryTreeResult.InnerNode innerNode = innerNodes[i];

            if (innerNode.leftChild instanceof BinaryTreeResult.LeafNode) {
                int dataCubeIndex = ((BinaryTreeResult.LeafNode)innerNode.leftChild).inputIndex;
                leftLabel = "LEAF" + String.valueOf(dataCubeIndex + 1);
            } else {
                leftLabel = "NODE" + ((BinaryTreeResult.InnerNode)innerNode.leftChild).getIndex();
            }

            if (innerNode.rightChild instanceof BinaryTreeResult.LeafNode) {
                int dataCubeIndex = ((BinaryTreeResult.LeafNode)innerNode.rightChild).inputIndex;
                rightLabel = "LEAF" + String.valueOf(dataCubeIndex + 1);
            } else {
                rightLabel = "NODE" + ((BinaryTreeResult.InnerNode)innerNode.rightChild).getIndex();
            }

            writer.write("NODE" + i + "\t" + leftLabel + "\t" + rightLabel + "\t" + innerNode.y + "\n");
        }

        writer.close();
    }

    /**
     * Each column's mean skips NaN entries and adds in double before narrowing to float. For the
     * column {1, NaN, 3} the mean is 4 / 2 = 2. A column holding only NaN gets NaN.
     */
    public static float[] meanCols(float[][] data) {
        int rows = data.length;
        int cols = data[0].length;

        float[] means = new float[cols];

        for (int i = 0; i < cols; i++) {
            double sum = 0;
            int usedEntries = 0;

            for (int j = 0; j < rows; j++) {
                final float value = data[j][i];
                if (!Float.isNaN(value)) {
                    sum += value;
                    usedEntries++;
                }
            }

            if (usedEntries > 0) {
                means[i] = (float)(sum / usedEntries);
            } else {
                means[i] = Float.NaN;
            }
        }

        return means;
    }

    /**
     * Same NaN-skipping mean as meanCols, taken across each row.
     */
    public static float[] meanRows(float[][] data) {
        int rows = data.length;
        int cols = data[0].length;

        float[] means = new float[rows];

        for (int i = 0; i < rows; i++) {
            double sum = 0;
            int usedEntries = 0;
            for (int j = 0; j < cols; j++) {
                final float value = data[i][j];

                if (!Float.isNaN(value)) {
                    sum += value;
                    usedEntries++;
                }
            }

            if (usedEntries > 0) {
                means[i] = (float)(sum / usedEntries);
            } else {
                means[i] = Float.NaN;
            }
        }

        return means;
    }

    /**
     * Returns {means, stdvs} per column, using the commons-math Mean and StandardDeviation, which
     * do not skip NaN, so one NaN makes that column's statistics NaN. StandardDeviation here is
     * the n-1 sample form: {1, 2, 3} gives mean 2 and deviation 1. A single-row input gives
     * deviation 0.
     */
    public static float[][] stddevCols(float[][] data) {
        int rows = data.length;
        int cols = data[0].length;

        float[] stdvs = new float[cols];
        float[] means = new float[cols];

        double[] rowValues;

        for (int i = 0; i < cols; i++) {
            rowValues = new double[rows];
            for (int j = 0; j < rows; j++) {
                rowValues[j] = data[j][i];
            }

            Mean mean = new Mean();
            means[i] = (float) mean.evaluate(rowValues);

            StandardDeviation standardDeviation = new StandardDeviation();
            stdvs[i] = (float) standardDeviation.evaluate(rowValues);
        }

        return new float[][] {means, stdvs};
    }

    /**
     * Row-wise counterpart of stddevCols, with the same {means, stdvs} layout and the same NaN
     * behaviour.
     */
    public static float[][] stddevRows(float[][] data) {
        int rows = data.length;
        int cols = data[0].length;

        float[] stdvs = new float[rows];
        float[] means = new float[rows];

        double[] rowValues;

        for (int i = 0; i < rows; i++) {
            rowValues = new double[cols];
            for (int j = 0; j < cols; j++) {
                rowValues[j] = data[i][j];
            }

            Mean mean = new Mean();
            means[i] = (float) mean.evaluate(rowValues);

            StandardDeviation standardDeviation = new StandardDeviation();
            stdvs[i] = (float) standardDeviation.evaluate(rowValues);
        }

        return new float[][] {means, stdvs};
    }

    /**
     * Index 0 of the pair holds the means and index 1 the deviations, in the order stddevCols
     * builds them.
     */
    public static void zScoreCols(float[][] data) {
        float[][] stdvs = stddevCols(data);
        zScoreCols(data, stdvs[0], stdvs[1]);
    }

    public static void zScoreRows(float[][] data) {
        float[][] stdvs = stddevRows(data);
        zScoreRows(data, stdvs[0], stdvs[1]);
    }

    /**
     * Rewrites each entry in place using its column's statistics. Arrays shorter than the column
     * count are rejected. With a positive deviation, value 3, mean 2 and deviation 1 become 1.
     * With a deviation of exactly 0 and a finite value and mean, the entry becomes 0. Every other
     * case, such as a NaN deviation or a non-finite value, becomes NaN.
     */
    public static void zScoreCols(float[][] experimentSet, float[] means, float[] stddev) {
        int rows = experimentSet.length;
        int cols = experimentSet[0].length;

        if (means.length < cols) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        if (stddev.length < cols) {
            throw new IllegalArgumentException("stddev.length < experimentSet.columns()");
        }

        for (int i = 0; i < cols; i++) {
            float mean = means[i];
            float stdv = stddev[i];

            for (int j = 0; j < rows; j++) {
                float value = experimentSet[j][i];

                if (stddev[i] > 0) {
                    experimentSet[j][i] = (value - mean) / stdv;
                } else if (stdv == 0 && finite(value) && finite(mean)) {
                    experimentSet[j][i] = 0;
                } else {
                    experimentSet[j][i] = Float.NaN;
                }
            }
        }
    }

    /**
     * Row-wise counterpart of zScoreCols, taking one mean and one deviation per row and applying
     * the same three cases.
     */
    public static void zScoreRows(float[][] experimentSet, float[] means, float[] stddev) {
        int rows = experimentSet.length;
        int cols = experimentSet[0].length;

        if (means.length < rows) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        if (stddev.length < rows) {
            throw new IllegalArgumentException("stddev.length < experimentSet.columns()");
        }

        for (int i = 0; i < rows; i++) {
            float mean = means[i];
            float stdv = stddev[i];

            for (int j = 0; j < cols; j++) {
                float value = experimentSet[i][j];

                if (stddev[i] > 0) {
                    experimentSet[i][j] = (value - mean) / stdv;
                } else if (stdv == 0 && finite(value) && finite(mean)) {
                    experimentSet[i][j] = 0;
                } else {
                    experimentSet[i][j] = Float.NaN;
                }
            }
        }
    }

    /**
     * Subtracts each column's NaN-skipping mean in place. NaN entries stay NaN, and every entry of
     * an all-NaN column becomes NaN.
     */
    public static void centerCols(float[][] experimentSet) {
        float[] means = meanCols(experimentSet);

        int rows = experimentSet.length;
        int cols = experimentSet[0].length;

        if (means.length < cols) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        for (int i = 0; i < cols; i++) {
            float mean = means[i];

            for (int j = 0; j < rows; j++) {
                float value = experimentSet[j][i];
                experimentSet[j][i] = value - mean;
            }
        }
    }

    /**
     * Subtracts each row's NaN-skipping mean in place. After centerCols this gives the double
     * centering used by Z_SCORE.
     */
    public static void centerRows(float[][] experimentSet) {
        float[] means = meanRows(experimentSet);

        int rows = experimentSet.length;
        int cols = experimentSet[0].length;

        if (means.length < rows) {
            throw new IllegalArgumentException("mean.length < experimentSet.columns()");
        }

        for (int i = 0; i < rows; i++) {
            float mean = means[i];

            for (int j = 0; j < cols; j++) {
                float value = experimentSet[i][j];
                experimentSet[i][j] = value - mean;
            }
        }
    }

    /**
     * Returns false for NaN and for both infinities. The z-score methods use it to decide whether
     * a zero deviation yields 0 or NaN.
     */
    public static boolean finite(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

}
