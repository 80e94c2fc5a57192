/*
 * Builds normalized-data column annotations for a data cube from lane samples, giving each a fresh
 * normalized data id above those already in the default cube. The id counter is instance state, so
 * one builder used for a batch of samples hands out consecutive ids; condition and codeset pattern
 * ids come from the cube's first column.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.DataCubeUtil;

import java.util.List;

public class NormalizeColumnBuilder implements DataCubeUtil.ColumnAnnotationBuilder{

    /**
     * Zero marks the counter as not yet seeded; after each call it holds the last id handed out.
     */
    private long normalizedDataId = 0;
    @Override
    public ColumnAnnotation createColumnAnnotation(LaneSample laneSample, DataCube defaultDataCube) {
        // Seeds the counter once from the highest id in the cube, e.g. existing ids 3, 7 and 5
        // give 7, so the next columns get 8, then 9. Every column must be a NormalizeColumn for
        // the cast.
        if (normalizedDataId == 0){
            final List entities = defaultDataCube.getColumnsInfo().getEntities();
            for (Object entity :entities){
                final NormalizeColumn normalizeColumn = (NormalizeColumn) entity;
                final long id = normalizeColumn.getNormalizedDataId();
                normalizedDataId = id > normalizedDataId? id : normalizedDataId;
            }
        }
        Lane lane = laneSample.getLane();
        NormalizeColumn normalizeColumn = new NormalizeColumn();
        normalizeColumn.setNormalizedDataId(++normalizedDataId);
        normalizeColumn.setConditionId(((NormalizeColumn) defaultDataCube.getColumnsInfo().getEntity(0)).getConditionId());
        normalizeColumn.setCodesetSamplePatternId(((NormalizeColumn) defaultDataCube.getColumnsInfo().getEntity(0)).getCodesetSamplePatternId());
        normalizeColumn.setLaneId(lane.getId());
        normalizeColumn.setName(lane.getRccFileName());
        normalizeColumn.setDescription(lane.getDescription());
        normalizeColumn.setBatchId(lane.getBatchId());
        normalizeColumn.setGender(lane.getGender());
        normalizeColumn.setBindingDensity(lane.getBindingDensity());
        normalizeColumn.setCartridgeId(lane.getCartridgeId());
        normalizeColumn.setScannerId(lane.getScannerId());
        normalizeColumn.setSampleName(lane.getSampleName());
        normalizeColumn.setLaneNumber(lane.getLaneNumber());
        normalizeColumn.setLaneSampleId(laneSample.getId());
        normalizeColumn.setLaneSampleName(laneSample.getName());
        normalizeColumn.setCalibrationReferenceFlag(true);
        return normalizeColumn;
    }
}
