/*
 * Declares one clustering call that takes a ProgressMonitor, a DataCube, an Analysis and int
 * arrays of distances and linkages, and returns a File.
 */
package com.lorrivik.services.analysis;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ProgressMonitor;

import java.io.File;

public interface ClusterService {

    File executeCluster(ProgressMonitor monitor,
                        DataCube dataCube,
                        Analysis analysis,
                        int[] distances,
                        int[] linkages);
}
