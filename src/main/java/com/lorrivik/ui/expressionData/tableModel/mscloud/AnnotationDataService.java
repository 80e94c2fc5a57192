package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lanteno.common.utils.datacube.DataCube;

/**
 * Adds annotation to a data cube. Implementations in this package may return the same cube they
 * receive.
 */
public interface AnnotationDataService {

    /**
     * Prepare annotation for the provided dotmatrix
     *
     * @param dataCube dotmatrix to proceed with
     * @return data cube with annotation
     */
    DataCube prepareAnnotationData(DataCube dataCube);

}
