package com.lanteno.analysis.algorithm.clustering;

import com.lanteno.analysis.algorithm.metric.Metric;
import com.lanteno.common.utils.arraylist.FloatArray;
import com.lanteno.common.utils.datacube.FloatMatrixUtils;

/**
 * <P>A simple Cluster object that computes the minimum/maximum values
 * across all columns, picks the row closest to them and sorts the rows
 * by their distance to that row.</P>
 */
public class CorrelationSortCluster extends AbstractCluster {

  public static final String SORT_DIRECTION = "sortDirection";


    private boolean descending;

    public CorrelationSortCluster(Metric metric, boolean sortDescending) {
    super(metric);
    descending = sortDescending;
  }

  /**
   * Produces a single class that holds every row in sorted order.
   */
  public ClusterResult performClustering(float features[][], boolean mask[][]) throws Exception {
      SimpleClusterSequenceResult seqResult = new SimpleClusterSequenceResult();
      seqResult.prepare(features.length);
      seqResult.addClass();

      int result[] = generatePermutation(features, mask);

      for (int i = 0; i < result.length; i++)
          seqResult.addItem(result[i]);

      seqResult.finish();
      return seqResult;
  }

  /**
   * First finds the row nearest to the column-wise max vector (when descending) or min vector,
   * then orders all rows by their distance to that row.
   */
  public int[] generatePermutation(float[][] features, boolean mask[][]) {
      float base[];

      if (mask != null)
        //      Extract the maximum value by taking into account the mask
        base = descending ? FloatMatrixUtils.columnMaxVector(features, mask)
        //                    Extract the minimum value by taking into account the mask
          : FloatMatrixUtils.columnMinVector(features, mask);
      else
        //      Extract the maximum value by ignoring the mask
        base = descending ? FloatMatrixUtils.columnMaxVector(features)
        //                    Extract the minimum value by ignoring the mask
          : FloatMatrixUtils.columnMinVector(features);

      int minIdx = 0;
      float minDistance = Float.POSITIVE_INFINITY;

      for (int i = 0; i < features.length; i++) {
          float item[] = features[i];
          boolean itemMask[] = null;
          // The base has no masked cells of its own, so the item's mask serves for both sides.
          if (mask != null) itemMask = mask[i];

          float distance = itemMask != null ? getMetric().applyDistance(item, itemMask, base, itemMask)
                  : getMetric().applyDistance(item, base);

          // Strict less-than keeps the first row on ties. If every distance is NaN, row 0 becomes
          // the reference.
          if (distance < minDistance) {
              minIdx = i;
              minDistance = distance;
          }
      }

      base = features[minIdx];
      float distances[] = new float[features.length];
      for (int i = 0; i < distances.length; i++) {
          float item[] = features[i];
          distances[i] = mask != null ? getMetric().applyDistance(item, mask[i], base, mask[minIdx])
                  : getMetric().applyDistance(item, base);
      }

      // The order returned by FloatArray.sort decides the permutation. The reference row has
      // distance 0 to itself.
      return FloatArray.sort(distances);
  }
}
