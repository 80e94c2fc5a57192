/*
 * Declares one clustering operation taking a ProgressMonitor, a DataCube, the Analysis concerned,
 * and int arrays of sample columns and gene rows.
 */
package com.lorrivik.services.analysis;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ProgressMonitor;

public interface ClusterService {
    void executeCluster(ProgressMonitor progressMonitor, DataCube dataCube, Analysis analysis,
                        int[] sampleColumns, int[] geneRows);
}
