/*
 * Builds the column annotation for one lane sample, implementing DataCubeUtil's
 * ColumnAnnotationBuilder. It copies the lane's identifying and run metadata, plus the sample's
 * own id and name, into a NormalizeColumn.
 */
package com.lorrivik.services.pipeline.algorithm.calibration;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.NormalizeColumn;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.DataCubeUtil;

public class NormalizeColumnBuilder implements DataCubeUtil.ColumnAnnotationBuilder {

    @Override
    public ColumnAnnotation createColumnAnnotation(LaneSample laneSample, DataCube defaultDataCube) {
        Lane lane = laneSample.getLane();
        NormalizeColumn normalizeColumn = new NormalizeColumn();
        // The fields copied from the lane identify the physical lane and its run; the two sample
        // fields below tell apart lane samples that share one lane.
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

        // Every column built here is marked as a calibration reference, whatever sample is passed
        // in.
        normalizeColumn.setCalibrationReferenceFlag(true);
        return normalizeColumn;
    }
}
