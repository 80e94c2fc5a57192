/*
 * Turns a data cube into the text files that a TreeView viewer reads, then writes the clustered
 * values back into the stored cube. prepareFilesForAgglomerativeCluster drives the run.
 * getPreparedDataCube clones and orders the cube, and getConvertedMatrix scales its values.
 * Hierarchical clustering of the matrix rows and then of its columns produces .atr and .gtr trees
 * through writeClusterTree, and writeCdfFile writes the .cdt table.
 * saveDataCubeWithCalculatedSheet maps the result back to the cube's own order. The z-score
 * helpers change float arrays in place, and runTreeMap opens the viewer on a .cdt file on its own
 * thread.
 */
package com.lorrivik.services.analysis.impl;

import com.lanteno.analysis.algorithm.hac.HierarchicalAgglomerativeClusterer;
import com.lanteno.analysis.algorithm.hac.dendrogram.BranchNode;
import com.lanteno.analysis.algorithm.hac.dendrogram.DendrogramBuilder;
import com.lanteno.analysis.algorithm.hac.dendrogram.DendrogramNode;
import com.lanteno.analysis.algorithm.hac.dendrogram.ObservationNode;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.Matrix;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.config.ClusterConfigurer;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.treeview.TreeViewExecutor;

import edu.stanford.genetics.treeview.LoadException;

import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JFrame;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class ClusterRunner {

    /**
     * Runs the whole export and returns the .cdt file. Clustering of each axis is optional. When
     * its flag is off, that axis keeps the order from sortedColumnsIndexes or sortedRowsIndexes,
     * its permutation stays null and no tree file is written for it. All outputs share
     * clusterName, so a run named "run" writes run.cdt, run.jtv and, when enabled, run.atr and
     * run.gtr in outDir, and the cube at pathToDataCube is saved with a new sheet.
     */
    public static File prepareFilesForAgglomerativeCluster(ProgressMonitor progressMonitor,
            DataCube dataCube, String pathToDataCube, int[] sortedColumnsIndexes, int[] sortedRowsIndexes,
            ExperimentDataKind dataKind, List<AnalyteType> analyteTypes, File outDir, String clusterName,
            ClusteringParameters clusteringParameters
    ) throws CloneNotSupportedException, IOException {

        // The steps below take the cube's rows as genes and its columns as samples, so a cube
        // with samples as rows is turned around first.
        if (dataCube.getRowsDataType() == LineDataType.Samples)
            dataCube = dataCube.transpose();

        /* If dataCube is CNV it must be transform to user genes dataCube */
        DataCube geneDataCube = null;
        // geneDataCube is built from the cube as passed, not from the sorted clone, so it keeps
        // the cube's own order. For CNV data without probe level it is the target that the
        // clustered values are mapped back into.
        if ((AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) && (!clusteringParameters.isUseProbeLevel()))
            geneDataCube = DataCubeService.rebuildDataCubeByGenes(dataCube, dataKind);

        DataCube dataCubeClone = getPreparedDataCube(dataCube, sortedColumnsIndexes, sortedRowsIndexes,
                dataKind, analyteTypes, clusteringParameters);


        // prepare data for using impl cluster classes
        List<Long> rowIDs = (ArrayLongList) dataCubeClone.getRowsInfo().getIdColumn();
        // Both ID lists are read before the clone is turned, so they follow the prepared order
        // that the matrix starts in. saveDataCubeWithCalculatedSheet and the COPY_NUMBER step look
        // entries up by these IDs.
        List<Long> columnIDs = (ArrayLongList) dataCubeClone.getColumnsInfo().getIdColumn();

        // These hold the labels that go into the .cdt file, one per row and one per column, in the
        // same order as rowIDs and columnIDs.
        PrimitiveList rowClusterAnnotations = new ArrayObjectList();
        PrimitiveList columnClusterAnnotations = new ArrayObjectList();

        List<ClusterAnnotation> columnAnnotations = dataCubeClone.getColumnsInfo().getEntities();
        List<ClusterAnnotation> rowAnnotations = dataCubeClone.getRowsInfo().getEntities();
        for (ClusterAnnotation columnAnnotation : columnAnnotations)
            columnClusterAnnotations.add(columnAnnotation.getClusterAnnotation());
        for (ClusterAnnotation rowAnnotation : rowAnnotations)
            rowClusterAnnotations.add(rowAnnotation.getClusterAnnotation());


        // The clone is turned so that its rows are the Samples axis, so the first clustering below
        // groups samples, as its "assays" message says.
        if (dataCubeClone.getRowsDataType() != LineDataType.Samples)
            dataCubeClone = dataCubeClone.transpose();

        MatrixFloat matrix = getConvertedMatrix(dataCubeClone, columnIDs, clusteringParameters, dataKind);


// Prepare DestFolder in user location
        FileUtil.createDirectoryIfNotExists(outDir);

        progressMonitor.setProgress(0);
        // calculate ATR
        HierarchicalAgglomerativeClusterer hac = new HierarchicalAgglomerativeClusterer(
                clusteringParameters.getMetricType().getMetric(),
                clusteringParameters.getLinkageType().getAgglomerationRule()
        );


        // atrPremutations[i] is the original row index now at position i, and premuteRows reorders
        // the matrix to match. For example, [2,0,1] puts original row 2 first. The writers later
        // read values by position but look up labels through this array.
        int[] atrPremutations = null;
        if (clusteringParameters.isUseClusterSortingForNormalizedData()) {
            progressMonitor.setMessage("Perform Agglomerative Cluster (atr)");
            DendrogramBuilder atrBinaryTree = hac.cluster(matrix.getPrimitiveMatrix());
            atrPremutations = atrBinaryTree.premutations;
            matrix.premuteRows(atrPremutations);

            progressMonitor.setProgress(0.35f);

            progressMonitor.setMessage("Create tree for assays");

            // calculate ATR/ATV file


            File atrFile = new File(outDir, clusterName + ".atr");

            writeClusterTree(atrBinaryTree, atrFile);

            progressMonitor.setProgress(0.4f);

        }
        // calculate GTR
        matrix.transpose();
        // The transpose just above leaves the ATR-ordered samples as columns. The clustering below
        // reorders the rows the same way, which gives the layout that writeCdfFile expects.
        int[] gtrPremutations = null;
        if (clusteringParameters.isUseClusterSortingForGeneData()) {
            progressMonitor.setMessage("Perform Agglomerative Cluster (gtr)");
            DendrogramBuilder gtrBinaryTree = hac.cluster(matrix.getPrimitiveMatrix());
            gtrPremutations = gtrBinaryTree.premutations;

            matrix.premuteRows(gtrPremutations);

            progressMonitor.setProgress(.75f);

            progressMonitor.setMessage("Create tree for genes");
            // calculate GTR/GTV file
            File gtrFile = new File(outDir, clusterName + ".gtr");
            writeClusterTree(gtrBinaryTree, gtrFile);
            progressMonitor.setProgress(.8f);

        }

        // calculate CDT file
        File cdtFile = new File(outDir, clusterName + ".cdt");
        // Written whether or not any clustering ran. With both permutations null, rows and columns
        // keep the prepared order and are labeled by plain positions.
        writeCdfFile(matrix, atrPremutations, gtrPremutations, cdtFile, columnClusterAnnotations, rowClusterAnnotations);

        // CNV data at gene level saves into geneDataCube, whose rows match the gene rows clustered
        // here. Probe-level CNV and all other data save into dataCube.
        if (AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) {
            if (clusteringParameters.isUseProbeLevel()) {
                saveDataCubeWithCalculatedSheet(dataCube, pathToDataCube, matrix, dataKind, columnIDs, rowIDs, atrPremutations, gtrPremutations);
            } else {
                saveDataCubeWithCalculatedSheet(geneDataCube, pathToDataCube, matrix, dataKind, columnIDs, rowIDs, atrPremutations, gtrPremutations);
            }
        }
        else saveDataCubeWithCalculatedSheet(dataCube, pathToDataCube, matrix, dataKind, columnIDs, rowIDs, atrPremutations, gtrPremutations);

        // The .jtv preferences go beside the cluster files. A global preference file is also
        // written, named jtview.xml on Windows and JavaTreeView Config elsewhere.
        ClusterConfigurer.savePreferencesFile(outDir, clusterName + ".jtv");
        if (SystemInfo.isWindowsOS())
            ClusterConfigurer.saveGlobalPreferencesFile("jtview.xml");
        else {
            String treeViewPreferenceFileName = "JavaTreeView Config";

            ClusterConfigurer.saveGlobalPreferencesFile(treeViewPreferenceFileName);

            Runtime runtime = Runtime.getRuntime();
            // On macOS (the only other system with chflags) the preference file in the user's home
            // folder is hidden with chflags. The process is started but never waited for.
            if (System.getProperty("os.name", "").toLowerCase().startsWith("mac"))
                runtime.exec(new String[] {"chflags", "hidden", System.getProperty("user.home") + "/" + treeViewPreferenceFileName });
        }

        // Nothing here starts a viewer despite the message; runTreeMap takes a .cdt file for that.
        progressMonitor.setProgress(0.9f);
        progressMonitor.setMessage("Run tree view");
        progressMonitor.setProgress(1f);

        return cdtFile;
    }

    /**
     * Clones the data cube and sorts its rows and columns by the given indexes for every axis that is not
     * sorted by clustering. A CNV data cube is rebuilt by genes unless probe level is used.
     */
    public static DataCube getPreparedDataCube(DataCube dataCube,
                                               int[] sortedColumnsIndexes,
                                               int[] sortedRowsIndexes,
                                               ExperimentDataKind dataKind,
                                               List<AnalyteType> analyteTypes,
                                               ClusteringParameters clusteringParameters
    ) throws CloneNotSupportedException {
        DataCube dataCubeClone = dataCube.clone();
        // The indexes refer to the cube as passed, so sorting happens before the CNV rebuild
        // changes its rows.
        if(!clusteringParameters.isUseClusterSortingForGeneData())
            dataCubeClone = DataCubeService.sortDataCubeUsingRowIndexes(dataCubeClone, sortedRowsIndexes);

        // Columns are sorted by turning the cube, sorting its rows and turning it back, which
        // reuses the row sort for the other axis.
        if(!clusteringParameters.isUseClusterSortingForNormalizedData())
            dataCubeClone = DataCubeService.sortDataCubeUsingRowIndexes(dataCubeClone.transpose(), sortedColumnsIndexes).transpose();
        // If dataCube is CNV it must be transform to user genes dataCube.
        if ((AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV)) && (!clusteringParameters.isUseProbeLevel())) {
            dataCubeClone = DataCubeService.rebuildDataCubeByGenes(dataCubeClone, dataKind);
        }
        return dataCubeClone;
    }

    /**
     * This method converts the matrix depending on the current ZScoreType type.
     */
    public static MatrixFloat getConvertedMatrix(DataCube dataCubeClone, List<Long> columnIDs, ClusteringParameters clusteringParameters, ExperimentDataKind dataKind) {
        // The values come from the cube's sheet for dataKind. Every z-score mode takes log2 first
        // and then standardizes in place; Z_SCORE does columns before rows.
        MatrixFloat matrix = (MatrixFloat) DataCubeService.getActualMatrix(dataCubeClone, dataKind);
        switch (clusteringParameters.getZScoreType()) {
            case Z_SCORE:
                matrix = MatrixUtil.convertMatrixToLog2(matrix);
                zScoreCols(matrix.getPrimitiveMatrix());
                zScoreRows(matrix.getPrimitiveMatrix());
                break;
            case Z_SCORE_GENES:
                matrix = MatrixUtil.convertMatrixToLog2(matrix);
                zScoreCols(matrix.getPrimitiveMatrix());
                break;
            case Z_SCORE_ARRAYS:
                matrix = MatrixUtil.convertMatrixToLog2(matrix);
                zScoreRows(matrix.getPrimitiveMatrix());
                break;
            case LOG2:
                matrix = MatrixUtil.convertMatrixToLog2(matrix);
                break;
            case FOLD_CHANGE:
                matrix = MatrixUtil.convertMatrixToFoldChange(matrix);
                break;
            case COPY_NUMBER:
                // Genders are placed at the position of each RatioData's id in columnIDs, whatever
                // order the query returns them in. Any slots that get no result stay null.
                Gender[] denominatorGenders = new Gender[columnIDs.size()];
                // The session is opened only for this lookup and is closed in the finally block
                // even when the query fails.
                Session session = ServiceFactory.getInstance().openSession();
                try {
                    Query query = session.getNamedQuery("findRatioDataByIds");
                    query.setParameterList("ids", columnIDs);
                    List<RatioData> ratioDataList = query.list();
                    for (int i=0; i<ratioDataList.size(); i++) {
                        denominatorGenders[columnIDs.indexOf(ratioDataList.get(i).getId())] = ExperimentUtil.getDenominatorGender(ratioDataList.get(i), session);
                    }
                } finally {
                    session.close();
                }
                // The matrix is turned before the copy number conversion and turned back after it,
                // so the caller gets the matrix in the orientation it was read in.
                matrix.transpose();
                matrix = MatrixUtil.convertProbesToCopyNumber(matrix, denominatorGenders, dataCubeClone.getColumnsInfo().getEntities());
                matrix.transpose();
                break;
        }
        // A ZScoreType with no case here returns the matrix as read from the cube.
        return matrix;
    }

    // Store the clustered values as a sheet of the data cube, in the data cube's own row and column order
    private static void saveDataCubeWithCalculatedSheet(DataCube dataCube, String pathToDataCube, MatrixFloat matrix,
                                                        ExperimentDataKind dataKind,
                                                        List<Long> sortedColumnIDs, List<Long> sortedRowIDs, int[] atrPremutations, int[] gtrPremutations) {
        // The IDs here come from the target cube, while sortedColumnIDs and sortedRowIDs give the
        // prepared order of the matrix, so each clustered line is placed by ID. Example: with
        // sortedColumnIDs [10,20,30], atrPremutations [2,0,1] and columnIDs [30,10,20], position 0
        // holds ID 30 and goes to column 0, and position 1 holds ID 10 and goes to column 1.
        List<Long> rowIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
        List<Long> columnIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
        float[][] values = matrix.getPrimitiveMatrix();
        // Both buffers take the matrix size, and the loops run over the target cube's ID counts,
        // so the cube must match the matrix in rows and columns. An empty matrix fails at
        // values[0].
        float[][] resultCol = new float[values.length][values[0].length];
        float[][] resultRow = new float[values.length][values[0].length];
        for (int i = 0; i<columnIDs.size(); i++) {
            int columnIndex;
            if (atrPremutations!=null) columnIndex = columnIDs.indexOf(sortedColumnIDs.get(atrPremutations[i]));
            else columnIndex = columnIDs.indexOf(sortedColumnIDs.get(i));
            for (int j = 0; j<values.length; j++) {
                resultCol[j][columnIndex] = values[j][i];
            }
        }
        for (int i = 0; i<rowIDs.size(); i++) {
            int rowIndex;
            if (gtrPremutations!=null) rowIndex = rowIDs.indexOf(sortedRowIDs.get(gtrPremutations[i]));
            else rowIndex = rowIDs.indexOf(sortedRowIDs.get(i));
            // Whole row arrays are moved by reference, so resultRow shares its rows with
            // resultCol.
            resultRow[rowIndex] = resultCol[i];
        }
        // RAW data goes into the raw-data sheet and every other kind into the default sheet. The
        // cube is then saved to pathToDataCube.
        if (dataKind==ExperimentDataKind.RAW) dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(resultRow));
        else dataCube.addSheet(MatrixName.DEFAULT_SHEET.getName(), Matrix.factory(resultRow));
        DataCubeService.saveDataCube(dataCube, pathToDataCube);
    }


    /**
     * Builds and shows the viewer window on a new single-thread executor, placed relative to
     * parent, and returns at once. A LoadException is wrapped in a RuntimeException inside the
     * task, and the executor keeps it in the Future that this method does not hold.
     */
    public static void runTreeMap(final File cdtFile, final Frame parent) {
        Executors.newSingleThreadExecutor().submit(() -> {
            try {
                JFrame tvFrame = new TreeViewExecutor().execute(cdtFile);
                tvFrame.setLocationRelativeTo(parent);
                tvFrame.setVisible(true);
                tvFrame.toFront();
            } catch (LoadException e) {
                throw new RuntimeException(e);
            }
        });

    }

    /**
     * Writes a tab-separated table: a header row of gene fields and sample names, an AID row, then
     * one row per matrix row. Each such row has its ID, the gene label twice, weight 1 and its
     * values. With permutations the IDs are LEAF<n>, where n is the original index, matching the
     * leaf names from writeClusterTree; without them they are plain positions. Labels are looked
     * up through the permutation because sampleNames and geneNames stay in pre-clustering order
     * while the matrix is already reordered.
     */
    public static void writeCdfFile(MatrixFloat matrix, int[] atrPremutations, int[] gtrPremutations, File cdtFile, PrimitiveList sampleNames, PrimitiveList geneNames) throws IOException {
        int gtrRows = matrix.getRowCount();
        int atrCols = matrix.getColumnCount();
        FileWriter writer = null;

        try {
            writer = new FileWriter(cdtFile);
            // print header =========================================================================================
            writer.write("GID\tYORF\tNAME\tGWEIGHT");

            for (int i = 0; i < atrCols; i++) {
                if(atrPremutations != null) {
                    writer.write("\t" + sampleNames.get(atrPremutations[i]));
                } else {
                    writer.write("\t" + sampleNames.get(i));
                }
            }
            writer.write("\n");

            // The three tabs after AID leave the YORF, NAME and GWEIGHT cells empty, so each
            // sample ID lines up under its column.
            writer.write("AID\t\t\t");
            for (int i = 0; i < atrCols; i++) {
                if(atrPremutations != null) {
                    writer.write("\tLEAF" + atrPremutations[i]);
                } else {
                    writer.write("\t" + String.valueOf(i));
                }
            }
            writer.write("\n");

            float[][] values = matrix.getPrimitiveMatrix();

            for (int i = 0; i < gtrRows; i++) {
                if(gtrPremutations != null) {
                    writer.write("LEAF" + gtrPremutations[i] + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t1");
                } else {
                    writer.write(String.valueOf(i) + "\t" + geneNames.get(i).toString() + "\t" + geneNames.get(i).toString() + "\t1");
                }

                for (int j = 0; j < atrCols; j++) {
                    writer.write("\t" + values[i][j]);
                }
                writer.write("\n");
            }


        } finally {
            // The writer is closed even when a write fails, and the IOException still reaches the
            // caller.
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Writes one tab-separated line per branch node, in getBranchNodes order: NODE<index>, left
     * child, right child and the node's y value, for example NODE3, LEAF0, NODE1, 0.42. A leaf
     * child is named LEAF plus its observation index, the same names writeCdfFile uses, so tree
     * and table join by name. Entries that report isLeaf get no line.
     */
    public static void writeClusterTree(DendrogramBuilder binaryTree, File treeFile) throws IOException {

        FileWriter writer = null;
        try {
            writer = new FileWriter(treeFile);

            BranchNode[] branchNodes = binaryTree.getBranchNodes();

            for (int i = 0; i < branchNodes.length; i++) {

                DendrogramNode branchNode = branchNodes[i];

                if (!branchNode.isLeaf()) {
                    DendrogramNode leftChild = branchNode.getLeft();
                    String leftLabel;
                    if (leftChild.isLeaf()) {
                        int dataCubeIndex = ((ObservationNode) leftChild).getObservation();
                        leftLabel = "LEAF" + String.valueOf(dataCubeIndex);
                    } else {
                        leftLabel = "NODE" + ((BranchNode) leftChild).index;
                    }

                    DendrogramNode rightChild = branchNode.getRight();
                    String rightLabel;
                    if (rightChild.isLeaf()) {
                        int dataCubeIndex = ((ObservationNode) rightChild).getObservation();
                        rightLabel = "LEAF" + String.valueOf(dataCubeIndex);
                    } else {
                        rightLabel = "NODE" + ((BranchNode) rightChild).index;
                    }
                    writer.write(
                            "NODE" + branchNode.index + "\t" +
                                    leftLabel + "\t" +
                                    rightLabel + "\t" +
                                    branchNode.y + "\n"
                    );
                }
            }
        } finally {
            if (writer != null)
                writer.close();
        }

    }


    /**
     * Returns {means, deviations} with one entry per column, computed in double by commons-math,
     * whose StandardDeviation is the bias-corrected (n-1) form. Example: a column of 1, 2, 3 gives
     * mean 2 and deviation 1. A single row gives deviation 0, a NaN value makes both results NaN,
     * and an empty array fails at data[0].
     */
    public static float[][] stddevCols(float[][] data) {
        int rows = data.length;
        int cols = data[0].length;
        float[] stdvs = new float[cols];
        float[] means = new float[cols];
        for (int i = 0; i < cols; i++) {
            double[] rowValues = new double[rows];
            for (int j = 0; j < rows; j++) {
                rowValues[j] = data[j][i];
            }
            Mean mean = new Mean();
            means[i] = (float)mean.evaluate(rowValues);
            StandardDeviation standardDeviation = new StandardDeviation();
            stdvs[i] = (float)standardDeviation.evaluate(rowValues);
        }
        return new float[][]{means, stdvs};
    }
    /**
     * Same as stddevCols but per row. A row of 4, 4 gives mean 4 and deviation 0, which zScoreRows
     * turns into zeros.
     */
    public static float[][] stddevRows(float[][] data) {
        int rows = data.length;
        int cols = data[0].length;
        float[] stdvs = new float[rows];
        float[] means = new float[rows];
        for (int i = 0; i < rows; i++) {
            double[] rowValues = new double[cols];
            for (int j = 0; j < cols; j++) {
                rowValues[j] = data[i][j];
            }
            Mean mean = new Mean();
            means[i] = (float)mean.evaluate(rowValues);
            StandardDeviation standardDeviation = new StandardDeviation();
            stdvs[i] = (float)standardDeviation.evaluate(rowValues);
        }
        return new float[][]{means, stdvs};
    }

    /**
     * Standardizes each column in place with its own mean and deviation, so a column of 1, 2, 3
     * becomes -1, 0, 1.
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
     * The arrays may be longer than the column count but not shorter. A positive deviation gives
     * (value - mean) / deviation. A zero deviation gives 0 for finite values and NaN otherwise,
     * and a NaN deviation makes the whole column NaN.
     */
    public static void zScoreCols(float[][] experimentSet, float[] means,
                               float[] stddev) {
        int rows = experimentSet.length;
        int cols = experimentSet[0].length;

        if (means.length < cols) {
            throw new IllegalArgumentException(
                    "mean.length < experimentSet.columns()");
        }
        if (stddev.length < cols) {
            throw new IllegalArgumentException(
                    "stddev.length < experimentSet.columns()");
        }
        for (int i = 0; i < cols; i++) {
            float mean = means[i];
            float stdv = stddev[i];
            for (int j = 0; j < rows; j++) {
                float value = experimentSet[j][i];
                if (stddev[i] > 0) {
                    experimentSet[j][i] = (value - mean) / stdv;
                } else {
                    // no variance: finite values become 0.0, anything else Float.NaN
                    if (stdv == 0) {
                        if (finite(value) && finite(mean)) {
                            experimentSet[j][i] = 0;
                        } else {
                            experimentSet[j][i] = Float.NaN;
                        }
                    } else {
                        experimentSet[j][i] = Float.NaN;
                    }
                }
            }
        }
    }

    /**
     * Row counterpart of zScoreCols with the same rules, with the means and deviations indexed by
     * row.
     */
    public static void zScoreRows(float[][] experimentSet, float[] means,
                               float[] stddev) {
        int rows = experimentSet.length;
        int cols = experimentSet[0].length;

        if (means.length < rows) {
            throw new IllegalArgumentException(
                    "mean.length < experimentSet.columns()");
        }
        if (stddev.length < rows) {
            throw new IllegalArgumentException(
                    "stddev.length < experimentSet.columns()");
        }
        for (int i = 0; i < rows; i++) {
            float mean = means[i];
            float stdv = stddev[i];
            for (int j = 0; j < cols; j++) {
                float value = experimentSet[i][j];
                if (stddev[i] > 0) {
                    experimentSet[i][j] = (value - mean) / stdv;
                } else {
                    // no variance: finite values become 0.0, anything else Float.NaN
                    if (stdv == 0) {
                        if (finite(value) && finite(mean)) {
                            experimentSet[i][j] = 0;
                        } else {
                            experimentSet[i][j] = Float.NaN;
                        }
                    } else {
                        experimentSet[i][j] = Float.NaN;
                    }
                }
            }
        }
    }



    /**
     * True for every number except NaN and the two infinities.
     */
    public static boolean finite(float value) {
        return ! Float.isNaN(value) && ! Float.isInfinite(value);
    }


}
