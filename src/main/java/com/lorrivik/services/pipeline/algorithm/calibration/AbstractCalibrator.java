/*
 * Shared base for calibrators. It keeps the experiment and offers helpers that pick column
 * positions by group index, batch ID or code set and list the distinct group indexes. Other
 * helpers reduce each row of a matrix to a single average, geometric mean or median.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;

import java.util.List;

import org.joda.primitives.list.impl.ArrayIntList;
import org.joda.primitives.list.impl.ArrayLongList;

import static com.lorrivik.services.util.MathUtil.getAverage;
import static com.lorrivik.services.util.MathUtil.getGeometricMean;
import static com.lorrivik.services.util.MathUtil.getMedian;

public abstract class AbstractCalibrator implements Calibrated {

    protected final Experiment experiment;

    protected AbstractCalibrator(Experiment experiment) {
        this.experiment = experiment;
    }

    /**
     * Returns, in ascending order, the positions of annotations whose group index equals
     * groupIndex. For group indexes [1, 2, 1] and groupIndex 1 the result is [0, 2], and no match
     * gives an empty array.
     */
    protected int[] getSetElementIndexes(long groupIndex, List<ColumnAnnotation> columnAnnotations) {
        ArrayIntList indexes = new ArrayIntList();
        for (int i = 0; i < columnAnnotations.size(); i++) {
            if (groupIndex == columnAnnotations.get(i).getGroupIndex()) {
                indexes.add(i);
            }
        }
        return indexes.toIntArray();
    }

    /**
     * Same selection, but a position also needs a matching batch ID; the annotation's batch ID
     * must not be null, since equals is called on it.
     */
    protected int[] getSetElementIndexes(long groupIndex, String batchId, List<ColumnAnnotation> columnAnnotations) {
        ArrayIntList indexes = new ArrayIntList();
        for (int i = 0; i < columnAnnotations.size(); i++) {
            ColumnAnnotation columnAnnotation = columnAnnotations.get(i);
            if (groupIndex == columnAnnotation.getGroupIndex() && columnAnnotation.getBatchId().equals(batchId)) {
                indexes.add(i);
            }
        }
        return indexes.toIntArray();
    }


    /**
     * Returns the positions of the lane samples of the experiment's own code sets, in column order:
     * every position when no lane samples of other code sets were added.
     */
    protected int[] getOriginalColumns(List<LaneSample> laneSamples, boolean hasAdditionalLaneSamples) {
        ArrayIntList indexes = new ArrayIntList();
        for (int i = 0; i < laneSamples.size(); i++) {
            if (!hasAdditionalLaneSamples
                    || experiment.getCodesets().contains(laneSamples.get(i).getCodesetSample().getCodeset())) {
                indexes.add(i);
            }
        }
        return indexes.toIntArray();
    }

    /**
     * Collects distinct group indexes in order of first appearance, so [3, 1, 3, 2] gives [3, 1,
     * 2]. The contains check scans the list, so the cost grows with the square of the annotation
     * count.
     */
    protected long[] getSetIndexes(List<ColumnAnnotation> columnAnnotations) {
        ArrayLongList indexes = new ArrayLongList();

        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (!indexes.contains(columnAnnotation.getGroupIndex())) {
                indexes.add(columnAnnotation.getGroupIndex());
            }
        }

        return indexes.toLongArray();
    }

    /**
     * Reduces each row to one value, so the result has one entry per row and an empty matrix gives
     * an empty array. avg, geomean and median all pass the per-row work to MathUtil.
     */
    protected float[] avg(float[][] data) {
        float[] result = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = getAverage(data[i]);
        }

        return result;
    }

    protected float[] geomean(float[][] data) {
        float[] result = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = getGeometricMean(data[i]);
        }

        return result;
    }

    protected float[] median(float[][] data) {
        float[] result = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = getMedian(data[i]);
        }

        return result;
    }
}
