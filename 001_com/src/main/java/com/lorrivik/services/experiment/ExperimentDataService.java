/*
 * Declares persistence operations for studies and experiments and the entities attached to them.
 * It covers loading all studies or experiments and finding them by id, name, codeset or creation
 * order. There are create and update pairs for studies, experiments, factors, levels,
 * normalization, background and ratio parameters, and conditions, plus deletion and refresh calls.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;

import java.util.List;

public interface ExperimentDataService {

    List<Study> loadStudies();

    List<Experiment> loadExperiments();

    Experiment findExperimentById(long experimentId);

    void refreshExperimentFactors(Experiment experiment);

    void createStudy(Study study);

    void updateStudy(Study study);

    /**
     * Varargs allow several studies to be deleted in one call.
     */
    void deleteStudy(Study... studies);

    void createExperiment(Experiment experiment);

    void updateExperiment(Experiment experiment);

    void populateExperiment(Experiment experiment);

    void refreshExperiment(Experiment experiment);

    void createFactor(Factor factor);

    void updateFactor(Factor factor);

    void createLevel(Level level);

    void updateLevel(Level level);

    void createNormalizationParameter(NormalizationParameter normalizationParameter);

    void updateNormalizationParameter(NormalizationParameter normalizationParameter);

    void createBackgroundParameter(BackgroundParameter backgroundParameter);

    void updateBackgroundParameter(BackgroundParameter backgroundParameter);

    void createCondition(Condition condition);

    void updateCondition(Condition condition);

    void createRatioParameter(RatioParameter ratioParameter);

    void updateRatioParameter(RatioParameter ratioParameter);

    /**
     * Lookup by name returns a single Study, not a list.
     */
    Study findStudyByName(String name);

    Experiment findExperimentByName(String name);

    List<Lane> findExperimentLanes(Experiment experiment);

    List<Experiment> findExperimentsByCodeset(Codeset codeset);

    Study findLastCreatedStudy();

    /**
     * Varargs let one call delete several experiments.
     */
    void deleteExperiment(Experiment... experiments);

    /**
     * Takes normalized data together with the experiments.
     */
    void deleteExperiments(List<NormalizedData> normalizedData, List<Experiment> experiments);

    List<Condition> findExperimentConditions(Experiment experiment);

    List<Experiment> findMergedExperiments(Experiment experiment);
}
