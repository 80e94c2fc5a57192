/*
 * Serves a cluster request for a stored analysis. It hands the analysis's output folder, cube
 * path, cluster name, clustering parameters, experiment type and the experiment's analyte types to
 * ClusterRunner, and returns the .cdt file that it writes.
 */
package com.lorrivik.services.analysis.impl;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.ClusterService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.FileUtil;

import java.io.File;
import java.util.List;

public class ClusterServiceImpl extends AbstractService implements ClusterService {

    public ClusterServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * Any failure, checked or unchecked, comes back wrapped in a RuntimeException, so callers need
     * no throws clause.
     */
    @Override
    public File executeCluster(ProgressMonitor progressMonitor, DataCube dataCube, Analysis analysis, int[] sortedColumnIndexes, int[] sortedRowIndexes) {
        try {
            // Prepare DestFolder in user location
            File outDir = FileUtil.getActualFile(analysis.getPathToClusterFiles());
            FileUtil.createDirectoryIfNotExists(outDir);

            Experiment experiment = analysis.getExperiment();
            List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(experiment);

            return ClusterRunner.prepareFilesForAgglomerativeCluster(progressMonitor, dataCube, analysis.getPathToDataCube(), sortedColumnIndexes, sortedRowIndexes,
                    analysis.getExperimentType(), analyteTypes, outDir, analysis.getClusterName(), analysis.getClusteringParameters());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
