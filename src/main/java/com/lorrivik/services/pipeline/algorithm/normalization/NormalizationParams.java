/*
 * Bundles everything a normalizer reads from one experiment and its data cube, gathered once in
 * the constructor. Normalization parameters are split by type into a positive map and a content
 * map. Sample and feature ids come from the cube's column and row id columns, and blank-lane
 * sample ids come from the experiment's background parameters. The default sheet is taken both as
 * a MatrixFloat and as a float array. Only contentMap and normalizedMatrix can be replaced
 * afterwards, and the getters return the held objects themselves, so changes made through them
 * reach every holder of this instance.
 */
package com.lorrivik.services.pipeline.algorithm.normalization;

import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.lorrivik.model.AnalyteType;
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
     * Keyed by analyte type, so a later POSITIVE parameter for the same analyte type replaces an
     * earlier one.
     */
    private final Map<AnalyteType, NormalizationParameter> positiveMap = new HashMap<>();
    private final List<ColumnAnnotation> columnAnnotations;
    private final List<RowAnnotation> rowAnnotations;
    private final Experiment experiment;
    private final DataCube dataCube;
    private final List<Long> sampleIDs;
    private final List<Long> blankLaneSampleIDs;
    private final List<Long> featureIDs;
    private final MatrixFloat matrix;
    private final int normalizedDataSize;

    /**
     * Receives every parameter whose type is not POSITIVE; not final because setContentMap may
     * swap the whole map.
     */
    private Map<AnalyteType, NormalizationParameter> contentMap = new HashMap<>();
    /**
     * Starts as the default sheet's float array and may be replaced through setNormalizedMatrix;
     * matrix and normalizedDataSize are not updated when that happens.
     */
    private float[][] normalizedMatrix;

    public NormalizationParams(Experiment experiment, DataCube dataCube) {
        this.experiment = experiment;
        this.dataCube = dataCube;

        final List<NormalizationParameter> normalizationParameters = experiment.getNormalizationParameters();
        for (NormalizationParameter normalizationParameter : normalizationParameters) {

            final AnalyteType analyteType = normalizationParameter.getAnalyteType();
            final NormalizationType normalizationType = normalizationParameter.getNormalizationType();
            if (normalizationType == NormalizationType.POSITIVE) {
                positiveMap.put(analyteType, normalizationParameter);
            } else {
                contentMap.put(analyteType, normalizationParameter);
            }
        }

        final DataContainer<ColumnAnnotation> columnsInfo = dataCube.getColumnsInfo();
        columnAnnotations = columnsInfo.getEntities();
        final DataContainer<RowAnnotation> rowsInfo = dataCube.getRowsInfo();
        rowAnnotations = rowsInfo.getEntities();
        // Both id columns are cast to ArrayLongList, so a container holding any other id column
        // type fails construction with ClassCastException.
        sampleIDs = (ArrayLongList) columnsInfo.getIdColumn();
        // Must run after experiment is assigned, since getBlankLaneSampleIDs reads that field.
        blankLaneSampleIDs = getBlankLaneSampleIDs();
        featureIDs = (ArrayLongList) rowsInfo.getIdColumn();
        matrix = (MatrixFloat)dataCube.getSheet(MatrixName.DEFAULT_SHEET.getName());
        normalizedMatrix = DataCubeService.getFloatMatrix(dataCube, MatrixName.DEFAULT_SHEET.getName());
        normalizedDataSize = dataCube.getColumnCount();
    }

    /**
     * Collects the ids of every lane sample on every lane of each BackgroundParameter whose type
     * is BlankLine, in encounter order; other background types are ignored, a lane sample listed
     * under two such parameters appears twice, and an experiment without any yields an empty list.
     */
    private List<Long> getBlankLaneSampleIDs() {
        final ArrayLongList blankLaneSampleIDs = new ArrayLongList();
        final List<BackgroundParameter> backgroundParameters = experiment.getBackgroundParameters();
        if (!backgroundParameters.isEmpty()) {
            for (BackgroundParameter backgroundParameter : backgroundParameters) {
                if (backgroundParameter.getType() == BackgroundType.BlankLine) {
                    final List<Lane> lanes = backgroundParameter.getLanes();
                    for (Lane lane : lanes) {
                        for (LaneSample ls : lane.getLaneSamples()) {
                            blankLaneSampleIDs.add(ls.getId());
                        }
                    }
                }
            }
        }
        return blankLaneSampleIDs;
    }

    public Map<AnalyteType, NormalizationParameter> getPositiveMap() {
        return positiveMap;
    }

    public Map<AnalyteType, NormalizationParameter> getContentMap() {
        return contentMap;
    }

    public void setContentMap(Map<AnalyteType, NormalizationParameter> contentMap) {
        this.contentMap = contentMap;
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

    public List<Long> getSampleIDs() {
        return sampleIDs;
    }

    public List<Long> getBlankLaneIDs() {
        return blankLaneSampleIDs;
    }

    public List<Long> getFeatureIDs() {
        return featureIDs;
    }

    public MatrixFloat getMatrix() {
        return matrix;
    }

    public int getNormalizedDataSize() {
        return normalizedDataSize;
    }

    public float[][] getNormalizedMatrix() {
        return normalizedMatrix;
    }

    public void setNormalizedMatrix(float[][] normalizedMatrix) {
        this.normalizedMatrix = normalizedMatrix;
    }
}
