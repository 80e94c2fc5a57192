/*
 * Covers loading, finding by name, creating, updating and deleting studies and experiments. It
 * also refreshes an experiment's factors, populates an experiment, and finds the experiments
 * merged with a given one.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Study;

import java.util.List;

public interface ExperimentDataService {
    List<Study> loadStudies();

    List<Experiment> loadExperiments();

    void refreshExperimentFactors(Experiment experiment);

    void createStudy(Study study);

    void updateStudy(Study study);

    /**
     * Takes any number of studies as varargs, including none.
     */
    void deleteStudy(Study... studies);

    void updateExperiment(Experiment experiment);

    void populateExperiment(Experiment experiment);

    Study findStudyByName(String name);

    Experiment findExperimentByName(String name);

    void deleteExperiment(Experiment... experiments);

    /**
     * Takes a list of normalized data and a list of experiments together, unlike the varargs
     * deleteExperiment.
     */
    void deleteExperiments(List<NormalizedData> normalizedDataList, List<Experiment> experimentList);

    List<Experiment> findMergedExperiments(Experiment experiment);
}
