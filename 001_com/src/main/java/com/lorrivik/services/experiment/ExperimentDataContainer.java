/*
 * Carries the inputs for analysing one experiment: the experiment, its codesets, the data kind,
 * and probe- and gene-level data. That data comes either as loaded DataCube objects or as file
 * paths with algorithm ids. Each constructor fills one of these forms, and setters fill the rest
 * later. The codeset list is chosen once, at construction: merged experiments use their merged
 * codesets and others use their own codeset list.
 */
package com.lorrivik.services.experiment;

import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.datacube.impl.LocalDataCubeService;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;

import java.util.List;

public class ExperimentDataContainer {
    private Experiment experiment;
    private List<Codeset> codesets;
    /**
     * The path constructor fills these and the algorithm ids and leaves both cube fields null.
     */
    private String probeDataCubePath, geneDataCubePath;
    private String probeAlgorithmId, geneAlgorithmId;
    private ExperimentDataKind experimentDataKind;
    /**
     * The probe-cube constructor sets only this cube; geneDataCube stays null until
     * setGeneDataCube is called.
     */
    private DataCube probeDataCube;
    private DataCube geneDataCube;
    private final LocalDataCubeService dataCubeService = new LocalDataCubeService();

    /**
     * Leaves every field null, including experiment and codesets, and no setter exists for either
     * of those two.
     */
    public ExperimentDataContainer() {

    }

    /**
     * The experiment must be non-null, since isMerged is called on it straight away.
     */
    public ExperimentDataContainer(DataCube probeDataCube, ExperimentDataKind dataKind, Experiment experiment) {
        this.probeDataCube = probeDataCube;
        this.experimentDataKind = dataKind;
        this.experiment = experiment;
        // Codesets are read from the experiment only here, so a later change to the experiment's
        // merged state is not reflected.
        if (this.experiment.isMerged()) {
            codesets = this.experiment.getMergedCodesets();
        } else {
            codesets = this.experiment.getCodeset();
        }
    }

    public ExperimentDataContainer(String probeDataCubePath, String geneDataCubePath,
                                   String probeAlgorithmId, String geneAlgorithmId, ExperimentDataKind dataKind,
                                   Experiment experiment) {
        this.probeDataCubePath = probeDataCubePath;
        this.geneDataCubePath = geneDataCubePath;
        this.probeAlgorithmId = probeAlgorithmId;
        this.geneAlgorithmId = geneAlgorithmId;
        this.experimentDataKind = dataKind;
        this.experiment = experiment;
        if (this.experiment.isMerged()) {
            codesets = this.experiment.getMergedCodesets();
        } else {
            codesets = this.experiment.getCodeset();
        }
    }

    /**
     * Only the data kind is set; getExperiment and getCodesets return null for such a container.
     */
    public ExperimentDataContainer(ExperimentDataKind experimentDataKind) {
        this.experimentDataKind = experimentDataKind;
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

    public ExperimentDataKind getExperimentDataKind() {
        return experimentDataKind;
    }

    public void setProbeDataCube(DataCube probeDataCube) {
        this.probeDataCube = probeDataCube;
    }

    public void setGeneDataCube(DataCube geneDataCube) {
        this.geneDataCube = geneDataCube;
    }

    public void setExperimentDataKind(ExperimentDataKind experimentDataKind) {
        this.experimentDataKind = experimentDataKind;
    }

    public DataCube getProbeDataCube() {
        return probeDataCube;
    }

    public DataCube getGeneDataCube() {
        return geneDataCube;
    }

    /**
     * Returns null unless one of the two experiment-taking constructors was used.
     */
    public List<Codeset> getCodesets() {
        return codesets;
    }

    public Experiment getExperiment() {
        return experiment;
    }

}
