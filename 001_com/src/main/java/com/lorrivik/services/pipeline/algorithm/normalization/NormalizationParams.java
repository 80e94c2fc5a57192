/*
 * Gathers everything a normalizer needs from one experiment and its data cube into a single
 * object. The constructor sorts the experiment's normalization parameters by set number into
 * positive and content maps, pulls row and column annotations and ID columns from the cube,
 * collects blank-lane sample IDs, and loads the default sheet both as a MatrixFloat and as a float
 * matrix. Only normalizedData can change afterwards, so a pass can store its output for the next
 * pass to read.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.DataCubeService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.primitives.list.impl.ArrayLongList;

public class NormalizationParams {

    /**
     * Keyed by set number; when two parameters share a set number and type, the later one in the
     * list replaces the earlier.
     */
    private final Map<Long, NormalizationParameter> positiveMap;
    private final Map<Long, NormalizationParameter> contentMap;
    private final List<ColumnAnnotation> columnAnnotations;
    private final List<RowAnnotation> rowAnnotations;
    private final Experiment experiment;
    private final DataCube dataCube;
    private final ArrayLongList sampleIDs;
    private final ArrayLongList blankLaneSampleIDs;
    private final ArrayLongList featureIDs;
    private final MatrixFloat matrix;
    private final int normalizedDataSize;
    private float[][] normalizedData;

    public NormalizationParams(Experiment experiment, DataCube dataCube) {
        this.positiveMap = new HashMap<>();
        this.contentMap = new HashMap<>();
        this.experiment = experiment;
        this.dataCube = dataCube;
        final List<NormalizationParameter> normalizationParameters = experiment.getNormalizationParameters();
        for (NormalizationParameter normalizationParameter : normalizationParameters) {
            final Long setNumber = normalizationParameter.getSetNumber();
            final NormalizationType normalizationType = normalizationParameter.getNormalizationType();
            if (normalizationType == NormalizationType.POSITIVE) {
                positiveMap.put(setNumber, normalizationParameter);
            } else {
                // Every type other than POSITIVE, not only content, lands in the content map.
                contentMap.put(setNumber, normalizationParameter);
            }
        }
        final DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        this.columnAnnotations = columnsInfo.getEntities();
        final DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        this.rowAnnotations = rowsInfo.getEntities();
        // The casts assume the cube's ID columns are ArrayLongList; any other list type throws
        // ClassCastException here.
        sampleIDs = (ArrayLongList) columnsInfo.getIdColumn();
        // Needs the experiment field, which is already assigned above.
        blankLaneSampleIDs = getBlankLaneSampleIDs();
        featureIDs = (ArrayLongList) rowsInfo.getIdColumn();
        matrix = (MatrixFloat) dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
        // Seeds the working data from the default sheet; normalizers read it and replace it via
        // setNormalizedData.
        normalizedData = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        // The column count is the number of samples, matching the length of sampleIDs.
        normalizedDataSize = dataCube.getColumnCount();
    }

    /**
     * Collects the lane-sample IDs of every lane in each BlankLine background parameter, in list
     * order; a sample reached through two parameters appears twice, and with no such parameters
     * the list is empty.
     */
    private ArrayLongList getBlankLaneSampleIDs() {
        ArrayLongList ids = new ArrayLongList();
        final List<BackgroundParameter> backgroundParameters = experiment.getBackgroundParameters();
        if (!backgroundParameters.isEmpty()) {
            for (BackgroundParameter backgroundParameter : backgroundParameters) {
                if (backgroundParameter.getType() == BackgroundType.BlankLine) {
                    final List<Lane> lanes = backgroundParameter.getLanes();
                    for (Lane lane : lanes) {
                        for (LaneSample laneSample : lane.getLaneSamples()) {
                            ids.add(laneSample.getId());
                        }
                    }
                }
            }
        }
        return ids;
    }

    public Map<Long, NormalizationParameter> getPositiveMap() {
        return positiveMap;
    }

    public Map<Long, NormalizationParameter> getContentMap() {
        return contentMap;
    }

    public List<ColumnAnnotation> getColumnAnnotations() {
        return columnAnnotations;
    }

    public List<RowAnnotation> getRowAnnotations() {
        return rowAnnotations;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public DataCube getDataCube() {
        return dataCube;
    }

    public ArrayLongList getSampleIDs() {
        return sampleIDs;
    }

    public ArrayLongList getBlankLaneIDs() {
        return blankLaneSampleIDs;
    }

    public ArrayLongList getFeatureIDs() {
        return featureIDs;
    }

    public MatrixFloat getMatrix() {
        return matrix;
    }

    public int getNormalizedDataSize() {
        return normalizedDataSize;
    }

    public float[][] getNormalizedData() {
        return normalizedData;
    }

    /**
     * Replaces the whole array reference, so later readers see the new matrix while any earlier
     * reference still holds the old one.
     */
    public void setNormalizedData(float[][] normalizedData) {
        this.normalizedData = normalizedData;
    }
}
