package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;

import java.util.List;

/**
 * Services for saving Experiment data to the underlying persistence
 */
public interface ExperimentDataService {

    /**
     * load all studies
     */
    List<Study> loadStudies();

    /**
     * load all experiments
     */
    List<Experiment> loadExperiments();

    /**
     * find Experiment By Id
     */
    Experiment findExperimentById(long id);

    /**
     * create study
     * 
     * @param study study to save
     */
    void createStudy(Study study);

    /**
     * update study
     * 
     * @param study study to update
     */
    void updateStudy(Study study);

    /**
     * delete study
     */
    void deleteStudy(Study... study);

    /**
     * create experiment
     */
    void createExperiment(Experiment experiment);

    /**
     * update experiment
     */
    void updateExperiment(Experiment experiment);

    /**
     * create factor
     */
    void createFactor(Factor factor);

    /**
     * update factor
     */
    void updateFactor(Factor factor);

    /**
     * create level
     */
    void createLevel(Level level);

    /**
     * update level
     */
    void updateLevel(Level level);

    /**
     * create normalization parameters
     */
    void createNormalizationParameter(NormalizationParameter normalizationParameter);

    /**
     * Update the stored normalization parameter.
     */
    void updateNormalizationParameter(NormalizationParameter normalizationParameter);

    /**
     * create background parameters
     */
    void createBackgroundParameter(BackgroundParameter backgroundParameter);

    /**
     * update background parameters
     */
    void updateBackgroundParameter(BackgroundParameter backgroundParameter);

    /**
     * create condition
     */
    void createCondition(Condition condition);

    /**
     * update condition
     */
    void updateCondition(Condition condition);

    /**
     * Create and persist a ratio parameter.
     */
    void createRatioParameter(RatioParameter ratioParameter);

    /**
     * Update the stored ratio parameter.
     */
    void updateRatioParameter(RatioParameter ratioParameter);

    /**
     * find study by name
     */
    Study findStudyByName(String studyName);

    /**
     * find experiment by name
     */
    Experiment findExperimentByName(String experimentName);

    /**
     * find lanes of experiment
     */
    List<Lane> findExperimentLanes(Experiment experiment);

    /**
     * Find all experiments that use the given codeset.
     */
    List<Experiment> findExperimentsByCodeset(Codeset codeset);

    /**
     * find last new study
     */
    Study findLastCreatedStudy();

    /**
     * Method deletes given experiments.
     * 
     * @param experiment Experiment to delete.
     */
    void deleteExperiment(Experiment ... experiment);
}
