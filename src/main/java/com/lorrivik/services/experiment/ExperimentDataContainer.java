/*
 * Bundles an experiment, its codesets and its probe- and gene-level data cubes, each of which is
 * given either as a built DataCube or as a path plus an algorithm id. Each constructor fills a
 * different subset of fields, and the setters fill the rest. When the constructors that take an
 * experiment resolve the codesets, a merged experiment gets its merged codesets from
 * ExperimentUtil, and any other experiment uses its own list.
 */
package com.lorrivik.services.experiment;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.impl.LocalDataCubeService;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.util.ExperimentUtil;

import java.util.List;

public class ExperimentDataContainer {

    private Experiment experiment;
    private List<Codeset> codesets;

    private String probeDataCubePath;
    private String geneDataCubePath;

    private String probeAlgorithmId;
    private String geneAlgorithmId;

    private ExperimentDataKind experimentDataKind;
    /**
     * No constructor sets dataCubeType, so it stays null until setDataCubeType is called, even
     * though it has the same type as experimentDataKind.
     */
    private ExperimentDataKind dataCubeType;

    private DataCube probeDataCube;
    private DataCube geneDataCube;

    /**
     * Every container, including one built with no arguments, creates its own
     * LocalDataCubeService, which getDataCubeService returns.
     */
    private final LocalDataCubeService dataCubeService = new LocalDataCubeService();

    /**
     * Only the probe cube is taken here, so geneDataCube, both paths and both algorithm ids stay
     * null.
     */
    public ExperimentDataContainer(DataCube probeDataCube, ExperimentDataKind experimentDataKind, Experiment experiment) {
        this.probeDataCube = probeDataCube;
        this.experimentDataKind =experimentDataKind;
        this.experiment = experiment;
        // The experiment must not be null, because the non-merged branch calls getCodesets on it
        // directly.
        if(ExperimentUtil.isMerged(experiment)){
            codesets = ExperimentUtil.getMergedCodesets(experiment);
        }else {
            codesets = this.experiment.getCodesets();
        }
    }

    /**
     * Stores the paths and algorithm ids but does not build any cube, so getProbeDataCube and
     * getGeneDataCube return null until their setters are called.
     */
    public ExperimentDataContainer(String probeDataCubePath, String geneDataCubePath, String probeAlgorithmId, String geneAlgorithmId,
                                   ExperimentDataKind experimentDataKind, Experiment experiment) {
        this.probeDataCubePath = probeDataCubePath;
        this.geneDataCubePath = geneDataCubePath;
        this.probeAlgorithmId = probeAlgorithmId;
        this.geneAlgorithmId = geneAlgorithmId;
        this.experimentDataKind = experimentDataKind;
        this.experiment = experiment;
        if(ExperimentUtil.isMerged(experiment)){
            codesets = ExperimentUtil.getMergedCodesets(experiment);
        }else {
            codesets = this.experiment.getCodesets();
        }
    }

    /**
     * Leaves experiment and codesets null, so callers must set them before they read them.
     */
    public ExperimentDataContainer(ExperimentDataKind experimentDataKind) {
        this.experimentDataKind = experimentDataKind;
    }

    public Experiment getExperiment() {
        return experiment;
    }

    public List<Codeset> getCodesets() {
        return codesets;
    }

    public String getProbeDataCubePath() {
        return probeDataCubePath;
    }

    public String getGeneDataCubePath() {
        return geneDataCubePath;
    }

    public String getProbeAlgorithmId() {
        return probeAlgorithmId;
    }

    public String getGeneAlgorithmId() {
        return geneAlgorithmId;
    }

    public ExperimentDataKind getExperimentDataKind() {
        return experimentDataKind;
    }

    public ExperimentDataKind getDataCubeType() {
        return dataCubeType;
    }

    public DataCube getProbeDataCube() {
        return probeDataCube;
    }

    public DataCube getGeneDataCube() {
        return geneDataCube;
    }

    public LocalDataCubeService getDataCubeService() {
        return dataCubeService;
    }

    /**
     * Replacing the experiment does not recompute codesets, so call setCodesets too if the
     * codesets must match the new experiment.
     */
    public void setExperiment(Experiment experiment) {
        this.experiment = experiment;
    }

    public void setCodesets(List<Codeset> codesets) {
        this.codesets = codesets;
    }

    public void setProbeDataCubePath(String probeDataCubePath) {
        this.probeDataCubePath = probeDataCubePath;
    }

    public void setGeneDataCubePath(String geneDataCubePath) {
        this.geneDataCubePath = geneDataCubePath;
    }

    public void setProbeAlgorithmId(String probeAlgorithmId) {
        this.probeAlgorithmId = probeAlgorithmId;
    }

    public void setGeneAlgorithmId(String geneAlgorithmId) {
        this.geneAlgorithmId = geneAlgorithmId;
    }

    public void setExperimentDataKind(ExperimentDataKind experimentDataKind) {
        this.experimentDataKind = experimentDataKind;
    }

    public void setDataCubeType(ExperimentDataKind dataCubeType) {
        this.dataCubeType = dataCubeType;
    }

    public void setProbeDataCube(DataCube probeDataCube) {
        this.probeDataCube = probeDataCube;
    }

    public void setGeneDataCube(DataCube geneDataCube) {
        this.geneDataCube = geneDataCube;
    }

    /**
     * Every field except dataCubeService starts as null.
     */
    public ExperimentDataContainer() {
    }
}
