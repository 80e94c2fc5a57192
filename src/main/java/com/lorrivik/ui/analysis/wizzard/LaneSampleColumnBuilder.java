/*
 * Builds one lane-sample column annotation for a data cube from a lane sample, copying naming,
 * lane metadata and the codeset sample's id, and taking the condition id from the cube's first
 * existing column. It plugs into DataCubeUtil as a ColumnAnnotationBuilder and keeps no state
 * between calls.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.LaneSampleColumn;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.DataCubeUtil;

public class LaneSampleColumnBuilder implements DataCubeUtil.ColumnAnnotationBuilder{
    @Override
    public ColumnAnnotation createColumnAnnotation(LaneSample laneSample, DataCube defaultDataCube) {
        // The lane sample must have a lane and a codeset sample, since both are dereferenced
        // without checks.
        Lane lane = laneSample.getLane();
        LaneSampleColumn laneSampleColumn = new LaneSampleColumn();
        laneSampleColumn.setLaneSampleName(laneSample.getName());
        laneSampleColumn.setLaneSampleId(laneSample.getId());
        laneSampleColumn.setLaneNumber(lane.getLaneNumber());
        laneSampleColumn.setCodesetSamplePatternId(laneSample.getCodesetSample().getId());
        laneSampleColumn.setDescription(lane.getDescription());
        laneSampleColumn.setBatchId(lane.getBatchId());
        laneSampleColumn.setGender(lane.getGender());
        laneSampleColumn.setBindingDensity(lane.getBindingDensity());
        laneSampleColumn.setCartridgeId(lane.getCartridgeId());
        laneSampleColumn.setScannerId(lane.getScannerId());
        laneSampleColumn.setSampleName(lane.getSampleName());
        laneSampleColumn.setLaneNumber(lane.getLaneNumber());
        laneSampleColumn.setLaneSampleId(laneSample.getId());
        laneSampleColumn.setCalibrationReferenceFlag(true);
        // The default cube must hold at least one column and its first column must be a
        // LaneSampleColumn, or the cast fails; every new column shares that condition.
        laneSampleColumn.setConditionId(((LaneSampleColumn) defaultDataCube.getColumnsInfo().getEntity(0)).getConditionId());
        laneSampleColumn.setLaneId(lane.getId());
        laneSampleColumn.setName(lane.getRccFileName());
        return laneSampleColumn;
    }
}
