/*
 * Clusters a data cube's matrix with hierarchical agglomerative clustering, writes the result as
 * TreeView files and opens a viewer on them. executeAgglomerativeCluster drives the run.
 * getPreparedDataCube fixes the row and column order and the gene aggregation, and
 * getConvertedMatrix scales the values by log2, fold change, z-scores or copy number.
 * HierarchicalAgglomerativeClusterer builds the sample and gene trees, writeClusterTree and
 * writeCdfFile write the .atr, .gtr and .cdt files, and saveDataCubeWithCalculatedSheet stores the
 * scaled values back in the cube. runTreeMap then starts the viewer in the background, and the
 * z-score helpers normalize float arrays in place.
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
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Gender;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.config.ClusterConfigurer;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.services.util.SystemInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.PrimitiveList;
import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class ClusterRunner {
   private static final Logger logger = Logger.getLogger(ClusterRunner.class);

   /**
    * The order of steps matters. IDs come from the prepared clone before it is turned to have
    * samples as rows, and the atr pass then permutes those sample rows. The matrix is transposed
    * so the gtr pass clusters genes, which leaves genes as rows and samples as columns for the
    * .cdt file and the saved sheet. Each pass can be switched off by its ClusteringParameters
    * flag, leaving its permutation null, which later methods read as keeping the prepared order.
    */
   public static void executeAgglomerativeCluster(ProgressMonitor progressMonitor, DataCube dataCube, String pathToDataCube, int[] sortedColumnsIndexes, int[] sortedRowsIndexes,
                                                  ExperimentDataKind dataKind, CodesetType codesetType, File outDir, String clusterName, ClusteringParameters clusteringParameters) throws CloneNotSupportedException, IOException {
      // The steps below take the cube's rows as genes and its columns as samples, so a cube with
      // samples as rows is turned around first.
      if (dataCube.getRowsDataType() == LineDataType.Samples) {
         dataCube = dataCube.transpose();
      }
      // Built from the unsorted cube, and only for gene-level CNV; in that case it is the cube
      // that receives the result sheet, because its rows are genes like the rows of the prepared
      // clone.
      DataCube geneDataCube = null;
      // gene level CNV: aggregate the original data cube by genes
      if (codesetType == CodesetType.CNV && !clusteringParameters.getUseProbeLevel()) {
         geneDataCube = DataCubeService.rebuildDataCubeByGenes(dataCube, dataKind);
      }
      DataCube dataCubeClone = getPreparedDataCube(dataCube, sortedColumnsIndexes, sortedRowsIndexes, dataKind,
              codesetType, clusteringParameters);

      // IDs and annotations are read before the transpose below, so they follow the cube's own row
      // and column order; saveDataCubeWithCalculatedSheet later uses them to map the clustered order
      // back.
      ArrayLongList rowIDs = (ArrayLongList) dataCubeClone.getRowsInfo().getIdColumn();
      ArrayLongList columnIDs = (ArrayLongList) dataCubeClone.getColumnsInfo().getIdColumn();
      // for ClusterTable
      PrimitiveList rowClusterAnnotations = new ArrayObjectList();
      PrimitiveList columnClusterAnnotations = new ArrayObjectList();

      List<ClusterAnnotation> columnAnnotations = dataCubeClone.getColumnsInfo().getEntities();
      List<ClusterAnnotation> rowAnnotations = dataCubeClone.getRowsInfo().getEntities();
      for (ClusterAnnotation columnAnnotation : columnAnnotations) {
         columnClusterAnnotations.add(columnAnnotation.getClusterAnnotation());
      }
      for (ClusterAnnotation rowAnnotation : rowAnnotations) {
         rowClusterAnnotations.add(rowAnnotation.getClusterAnnotation());
      }
      // From here the clone has samples as rows, so the first clustering pass below works on
      // samples and builds the assay tree.
      if (dataCubeClone.getRowsDataType() != LineDataType.Samples) {
         dataCubeClone = dataCubeClone.transpose();
      }

      // columnIDs are the sample IDs read above; only the COPY_NUMBER scaling uses them.
      MatrixFloat matrix = getConvertedMatrix(dataCubeClone, columnIDs, clusteringParameters, dataKind);

      if (!outDir.exists()) {
         outDir.mkdirs();
      }
      progressMonitor.setProgress(0f);

      HierarchicalAgglomerativeClusterer hac =
              new HierarchicalAgglomerativeClusterer(clusteringParameters.getMetricType().getMetric(),
                      clusteringParameters.getLinkageType().getAgglomerationRule());
      // For each position in clustered order, premutations gives the index of the row placed
      // there. premuteRows applies that order to the matrix, and the writers later look up names
      // and IDs through the same array.
      int[] atrPremutations = null;
      if (clusteringParameters.getUseClusterSortingForNormalizedData()) {
         progressMonitor.setMessage("Perform Agglomerative Cluster (atr)");
         DendrogramBuilder atrBinaryTree = hac.cluster(matrix.getPrimitiveMatrix());
         atrPremutations = atrBinaryTree.premutations;
         matrix.premuteRows(atrPremutations);
         progressMonitor.setProgress(0.35f);
         progressMonitor.setMessage("Create tree for assays");
         File atrFile = new File(outDir, clusterName + ".atr");
         writeClusterTree(atrBinaryTree, atrFile);
         progressMonitor.setProgress(0.4f);
      }
      // Turns samples into columns and genes into rows whether or not the atr pass ran, so from
      // here the matrix is genes by samples.
      matrix.transpose();

      int[] gtrPremutations = null;
      if (clusteringParameters.getUseClusterSortingForGeneData()) {
         // Perform Clustering (gtr)
         progressMonitor.setMessage("Perform Agglomerative Cluster (gtr)");
         DendrogramBuilder gtrBinaryTree = hac.cluster(matrix.getPrimitiveMatrix());
         gtrPremutations = gtrBinaryTree.premutations;
         matrix.premuteRows(gtrPremutations);
         progressMonitor.setProgress(0.75f);
         progressMonitor.setMessage("Create tree for genes");
         File gtrFile = new File(outDir, clusterName + ".gtr");
         writeClusterTree(gtrBinaryTree, gtrFile);
         progressMonitor.setProgress(0.8f);
      }
      // The sample and gene annotation lists are still in the prepared order; writeCdfFile
      // reorders them through the permutations to match the clustered matrix.
      File cdtFile = new File(outDir, clusterName + ".cdt");
      writeCdfFile(matrix, atrPremutations, gtrPremutations, cdtFile, columnClusterAnnotations, rowClusterAnnotations);


      // The cube passed on must carry the same row and column IDs as the prepared clone.
      // Probe-level runs and non-CNV runs use the cube itself, while gene-level CNV uses
      // geneDataCube, which was rebuilt by genes just like the clone.
      if (codesetType == CodesetType.CNV) {
         if (clusteringParameters.getUseProbeLevel()) { // to create hyperlinks on tree view use real dataCube with real gene's name
            saveDataCubeWithCalculatedSheet(dataCube, pathToDataCube, matrix, dataKind, columnIDs, rowIDs,
                atrPremutations, gtrPremutations);
         } else {
            saveDataCubeWithCalculatedSheet(geneDataCube, pathToDataCube, matrix, dataKind, columnIDs, rowIDs,
                atrPremutations, gtrPremutations);
         }
      } else {
         saveDataCubeWithCalculatedSheet(dataCube, pathToDataCube, matrix, dataKind, columnIDs, rowIDs,
                 atrPremutations, gtrPremutations);
      }
      // Viewer preferences are written next to the .cdt file and also globally. On systems other
      // than Windows, the global file is hidden with the macOS chflags command, and that process
      // is not waited for.
      ClusterConfigurer.savePreferencesFile(outDir, clusterName + ".jtv");
      if (SystemInfo.isWindowsOS()) {
         ClusterConfigurer.saveGlobalPreferencesFile("jtview.xml"); //to change URL for url hyperlinks
      }
      else {
         String treeViewPreferenceFileName = "JavaTreeView Config";
         ClusterConfigurer.saveGlobalPreferencesFile(treeViewPreferenceFileName); // to change hyperlinks on tree view

         Runtime runtime = Runtime.getRuntime();
         runtime.exec(new String[]{"chflags", "hidden", System.getProperty("user.home") + "/" + treeViewPreferenceFileName});  // hide the preferences file
      }
      progressMonitor.setProgress(0.9f);
      progressMonitor.setMessage("Run tree view");
      // runTreeMap returns at once, so progress reaches 1 before the viewer has started.
      runTreeMap(cdtFile.getAbsolutePath());
      progressMonitor.setProgress(1f);

   }

   /**
    * The caller's sort indexes are applied only to an axis that will not be clustered, because a
    * clustered axis gets its order from the dendrogram instead. The sort helper reorders rows
    * only, so columns are sorted by transposing, sorting and transposing back. All of this works
    * on a clone of the input cube.
    */
   public static DataCube getPreparedDataCube(DataCube dataCube, int[] sortedColumnsIndexes, int[] sortedRowsIndexes,
                                              ExperimentDataKind dataKind, CodesetType codesetType, ClusteringParameters clusteringParameters) throws CloneNotSupportedException {
      DataCube dataCubeClone = dataCube.clone();
      // keep the given order for dimensions that are not clustered
      if (!clusteringParameters.getUseClusterSortingForGeneData()) {
         dataCubeClone = DataCubeService.sortDataCubeUsingRowIndexes(dataCubeClone, sortedRowsIndexes);
      }
      if (!clusteringParameters.getUseClusterSortingForNormalizedData()) {
         dataCubeClone = DataCubeService.sortDataCubeUsingRowIndexes
                 (dataCubeClone.transpose(), sortedColumnsIndexes).transpose();
      }
      // for CNV without probe level
      if (codesetType == CodesetType.CNV && !clusteringParameters.getUseProbeLevel()) {
         dataCubeClone = DataCubeService.rebuildDataCubeByGenes(dataCubeClone, dataKind);
      }
      return dataCubeClone;
   }

   /**
    * Starts from the matrix that DataCubeService picks for dataKind and applies the ZScoreType
    * scaling. When called from executeAgglomerativeCluster, rows are samples, so zScoreCols
    * normalizes each gene across samples (Z_SCORE_GENES) and zScoreRows normalizes each sample
    * across genes (Z_SCORE_ARRAYS). Z_SCORE does both, and its row pass uses values already
    * normalized by column. Every z-score mode takes log2 first.
    */
   public static MatrixFloat getConvertedMatrix(DataCube dataCubeClone, ArrayLongList columnIDs,
                                                ClusteringParameters clusteringParameters, ExperimentDataKind dataKind) {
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
            // One entry per column, placed at the position of each RatioData's id in columnIDs,
            // whatever order the query returns them in. Entries that get no result stay null.
            Gender[] denominatorGenders = new Gender[columnIDs.size()]; // columns size
            // The denominator genders come from the RatioData records with these column IDs,
            // fetched by one query in a session that is closed right after.
            Session session = ServiceFactory.getInstance().openSession();
            try {
               Query query = session.getNamedQuery("findRatioDataByIds");
               query.setParameterList("ids", columnIDs);
               List<RatioData> ratioDataList = query.list();
               for (int i = 0; i < ratioDataList.size(); i++) {
                  denominatorGenders[columnIDs.indexOf(ratioDataList.get(i).getId())] = ExperimentUtil.getDenominatorGender(ratioDataList.get(i), session);
               }
            } finally {
               session.close();
            }
            // temporary transpose matrix for converting matrix to copy number
            matrix.transpose();

            matrix = MatrixUtil.convertProbesToCopyNumber(matrix, denominatorGenders, dataCubeClone.getColumnsInfo().getEntities());
            // Transposing back returns the matrix to the orientation it had on entry, which the
            // clustering in the caller relies on.
            matrix.transpose();
            break;
      }
      return matrix;
   }

   /**
    * Maps the clustered values back to the cube's own row and column order before storing them, so
    * the new sheet lines up with the cube's IDs whatever permutation was used. sortedColumnIDs and
    * sortedRowIDs are in the prepared clone's order, and a null permutation means the matrix still
    * follows that order. The loops assume that the cube and the matrix have the same dimensions.
    */
   private static void saveDataCubeWithCalculatedSheet(DataCube dataCube, String pathToDataCube, MatrixFloat matrix, ExperimentDataKind dataKind,
                                                       ArrayLongList sortedColumnIDs, ArrayLongList sortedRowIDs, int[] atrPremutations, int[] gtrPremutations) {
      ArrayLongList rowIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
      ArrayLongList columnIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
      float[][] values = matrix.getPrimitiveMatrix();
      float[][] result = new float[values.length][values[0].length];
      // With atr, matrix column i holds the sample whose ID is sortedColumnIDs[atr[i]], so it is
      // written at that ID's position in the cube. For example, with cube IDs [10,20,30], the same
      // sorted IDs and atr [2,0,1], matrix column 0 (ID 30) goes to column 2. Without atr, cube
      // column i takes its values from wherever its ID sits among the sorted IDs.
      for (int i = 0; i < columnIDs.size(); i++) {
         if (atrPremutations != null) {
            int columnIndex = columnIDs.indexOf(sortedColumnIDs.get(atrPremutations[i]));
            for (int j = 0; j < values.length; j++) {
               result[j][columnIndex] = values[j][i];
            }
         } else {
            int columnIndex = sortedColumnIDs.indexOf(columnIDs.get(i));
            for (int j = 0; j < values.length; j++) {
               result[j][i] = values[j][columnIndex];
            }
         }
      }
      // Rows are mapped the same way, reading from the column-mapped array, so both permutations
      // are undone.
      float[][] columnMapped = result;
      result = new float[values.length][values[0].length];
      for (int i = 0; i < rowIDs.size(); i++) {
         if (gtrPremutations != null) {
            // Whole row arrays are moved from the column-mapped result, not copied.
            int rowIndex = rowIDs.indexOf(sortedRowIDs.get(gtrPremutations[i]));
            result[rowIndex] = columnMapped[i];
         } else {
            int rowIndex = sortedRowIDs.indexOf(rowIDs.get(i));
            result[i] = columnMapped[rowIndex];
         }
      }
      // RAW data is stored under the raw-data sheet name and every other kind under the default
      // sheet name, and then the whole cube is saved to pathToDataCube.
      if (dataKind == ExperimentDataKind.RAW) {
         dataCube.addSheet(MatrixName.RAW_DATA_SHEET.getName(), Matrix.factory(result));
      } else {
         dataCube.addSheet(MatrixName.DEFAULT_SHEET.getName(), Matrix.factory(result));
      }
      DataCubeService.saveDataCube(dataCube, pathToDataCube);
   }

   /**
    * Starts the viewer on the .cdt file from a new thread and returns immediately. The launched
    * process is neither waited for nor read, and a launch failure is only printed. Paths are built
    * from the working directory. On Windows the bundled TreeView.jar is run with the current JRE's
    * java.exe; elsewhere the bundled JavaTreeView.app is started with the macOS open command. Both
    * are passed -r and the file path.
    */
   public static void runTreeMap(final String pathToCDTFile) {
      new Thread(new Runnable() {
         @Override
         public void run() {
            Runtime runtime = Runtime.getRuntime();
            String currentFolder = System.getProperty("user.dir");
            logger.info("Current folder: " + currentFolder);
            if (SystemInfo.isWindowsOS()) {
               String path = currentFolder + "/lib/tree_view_lib/";
               logger.info("Path to tree_view_lib: " + Paths.get(path));
               String javaPath = new File(System.getProperty("java.home") + "/bin", "java.exe").getPath();
               String[] cmdArray = new String[]{javaPath, "-jar", "-Xmx500m", path + "TreeView.jar", "-r", pathToCDTFile};
               try {
                  logger.info("Path to TreeView.jar: " + path);
                  runtime.exec(cmdArray);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            } else {
               String path = currentFolder + "/lib/tree_view_app/";
               logger.info("Path to tree_view_lib: " + Paths.get(path));
               String[] cmdArray = new String[]{"open", path + "JavaTreeView.app", "--args", "-r", pathToCDTFile};
               try {
                  runtime.exec(cmdArray);
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }
         }
      }).start();
   }

   /**
    * Writes a tab-separated CDT table: a header of GID, YORF, NAME, GWEIGHT and one sample name
    * per column, then an AID row, then one row per gene. Names are looked up through the
    * permutations because the matrix is already in clustered order but the name lists are not. For
    * example, with atr [2,0] the header lists sample 2 and then sample 0, and the AID row reads
    * LEAF2, LEAF0. These are the same labels writeClusterTree gives to leaves.
    */
   public static void writeCdfFile(MatrixFloat matrix, int[] atrPremutations, int[] gtrPremutations, File cdtFile,
                                   PrimitiveList sampleNames,
                                   PrimitiveList geneNames) throws IOException {
      int gtrRows = matrix.getRowCount();
      int atrCols = matrix.getColumnCount();
      FileWriter writer = null;
      try {
         writer = new FileWriter(cdtFile);
         //HEADER
         writer.write("GID\tYORF\tNAME\tGWEIGHT"); //unique identifier for row
         for (int i = 0; i < atrCols; i++) {
            if (atrPremutations != null) {
               writer.write("\t" + sampleNames.get(atrPremutations[i]));
            } else {
               writer.write("\t" + sampleNames.get(i));
            }
         }
         writer.write("\n");
         // The three empty fields put the first AID value under the first sample name; without
         // atr, the plain column index is written instead.
         writer.write("AID\t\t\t");//unique identifier for col
         for (int i = 0; i < atrCols; i++) {
            if (atrPremutations != null) {
               writer.write("\t" + "LEAF" + atrPremutations[i]);
            } else {
               writer.write("\t" + i);
            }
         }
         writer.write("\n");

         float[][] values = matrix.getPrimitiveMatrix();
         for (int i = 0; i < gtrRows; i++) {
            if (gtrPremutations != null) {
               // The gene annotation fills both YORF and NAME, and every row gets a weight of 1;
               // without gtr, the GID is the plain row index.
               writer.write("LEAF" + gtrPremutations[i] + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t" + geneNames.get(gtrPremutations[i]).toString() + "\t" + "1");
            } else {
               writer.write(i + "\t" + geneNames.get(i).toString() + "\t" + geneNames.get(i).toString() + "\t" + "1");
            }
            for (int j = 0; j < atrCols; j++) {
               writer.write("\t" + values[i][j]);
            }
            writer.write("\n");
         }
      } finally {
         if (writer != null) {
            writer.close();
         }
      }
   }

   /**
    * Writes one tab-separated line per branch node, in the order getBranchNodes returns them: the
    * node's label, its left and right child labels, and its y value. A leaf child is labelled LEAF
    * plus its observation index, which is its row in the matrix that was clustered. A branch child
    * is labelled NODE plus its index. Nodes that are themselves leaves are skipped.
    */
   public static void writeClusterTree(DendrogramBuilder binaryTree, File treeFile) throws IOException {
      FileWriter writer = null;
      try {
         writer = new FileWriter(treeFile);
         BranchNode[] branchNodes = binaryTree.getBranchNodes();
         for (int i = 0; i < branchNodes.length; i++) {
            DendrogramNode branchNode = branchNodes[i];
            if (!branchNode.isLeaf()) {
               String leftLabel;
               DendrogramNode leftChild = branchNode.getLeft();
               if (leftChild.isLeaf()) {
                  int dataCubeIndex = ((ObservationNode) leftChild).getObservation();
                  leftLabel = "LEAF" + String.valueOf(dataCubeIndex);
               } else {
                  leftLabel = "NODE" + ((BranchNode) leftChild).index;
               }
               String rightLabel;
               DendrogramNode rightChild = branchNode.getRight();
               if (rightChild.isLeaf()) {
                  int dataCubeIndex = ((ObservationNode) rightChild).getObservation();
                  rightLabel = "LEAF" + String.valueOf(dataCubeIndex);
               } else {
                  rightLabel = "NODE" + ((BranchNode) rightChild).index;
               }
               writer.write("NODE" + branchNode.index + "\t" + leftLabel + "\t" + rightLabel + "\t" + branchNode.y + "\n");
            }
         }
      } finally {
         if (writer != null) {
            writer.close();
         }
      }
   }


   /**
    * Returns a two-row array with the column means in [0] and the standard deviations in [1].
    * Commons Math StandardDeviation is bias-corrected (n-1) by default. So the column 1,2,3 gives
    * mean 2 and deviation 1, and a single row gives deviation 0. The width is read from data[0],
    * so an empty array throws.
    */
   public static float[][] stddevCols(float[][] data) {
      int rows = data.length;
      int cols = data[0].length;
      float stdvs[] = new float[cols];
      float means[] = new float[cols];

      for (int i = 0; i < cols; i++) {
         // Calculate columns mean and stddev, store in array
         double arr[] = new double[rows];
         for (int j = 0; j < rows; j++) arr[j] = data[j][i];
         Mean mcc = new Mean();
         means[i] = (float) mcc.evaluate(arr);

         StandardDeviation scc = new StandardDeviation();
         stdvs[i] = (float) scc.evaluate(arr);
      }
      return new float[][]{means, stdvs};
   }

   /**
    * Works like stddevCols but across each row: [0] holds the row means and [1] the row standard
    * deviations.
    */
   public static float[][] stddevRows(float[][] data) {
      int rows = data.length;
      int cols = data[0].length;
      float stdvs[] = new float[rows];
      float means[] = new float[rows];
      for (int i = 0; i < rows; i++) {
         // Calculate rows mean and stddev, store in array
         double arr[] = new double[cols];
         for (int j = 0; j < cols; j++) arr[j] = data[i][j];

         Mean mcc = new Mean();
         means[i] = (float) mcc.evaluate(arr);
         StandardDeviation scc = new StandardDeviation();
         stdvs[i] = (float) scc.evaluate(arr);
      }
      return new float[][]{means, stdvs};
   }

   /**
    * Normalizes each column in place, using statistics taken from the data itself; the zScoreRows
    * overload below does the same for each row.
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
    * Replaces each value in place by (value - mean) / stddev of its column; for example, the
    * column 1,2,3 with mean 2 and stddev 1 becomes -1,0,1. In a column with stddev 0, values
    * become 0 where both the value and the mean are finite, and NaN otherwise. Any column whose
    * stddev is NaN or negative becomes all NaN. Statistics arrays longer than the column count are
    * accepted, and the extra entries are ignored.
    */
   public static void zScoreCols(float[][] experimentSet, float[] means, float[] stddev) {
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
         final float mean = means[i];
         final float stdv = stddev[i];
         for (int j = 0; j < rows; j++) {
            float value = experimentSet[j][i];
            if (stddev[i] > 0) {
               experimentSet[j][i] = (value - mean) / stdv;
            } else if ((stdv == 0) && finite(value) && finite(mean)) {
               experimentSet[j][i] = 0;
            } else {
               experimentSet[j][i] = Float.NaN;
            }
         }
      }
   }

   /**
    * Row counterpart of the method above: means and stddev are indexed by row and must have at
    * least one entry per row.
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
         final float mean = means[i];
         final float stdv = stddev[i];
         for (int j = 0; j < cols; j++) {
            float value = experimentSet[i][j];
            if (stddev[i] > 0) {
               experimentSet[i][j] = (value - mean) / stdv;
            } else if ((stdv == 0) && finite(value) && finite(mean)) {
               experimentSet[i][j] = 0;
            } else {
               experimentSet[i][j] = Float.NaN;
            }
         }
      }
   }

   /**
    * True for any float that is neither NaN nor positive or negative infinity.
    */
   public static boolean finite(float value) {
      return !Float.isNaN(value) && !Float.isInfinite(value);
   }
}
