/*
 * Declares analysis operations for an experiment. It builds plain and ratio analysis results from
 * experiment data plus any number of normalized data holders, and fetches the experiment's stored
 * normalized, combined, ratio and analysis records.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.ProbeGeneLevelsDataHolder;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;

import java.util.List;

public interface ExperimentAnalysisService {

    /**
     * The holders are varargs, so callers may pass none, one or several.
     */
    AnalysisResult getAnalysisResult(ExperimentDataContainer experimentData, ProbeGeneLevelsDataHolder... normalizedDataHolders);

    RatioAnalysisResult getRatioAnalysisResult(ExperimentDataContainer experimentData, ProbeGeneLevelsDataHolder... normalizedDataHolders);

    List<NormalizedData> getExperimentNormalizedData(Experiment experiment);

    List<CombinedData> getExperimentCombinedData(Experiment experiment);

    List<RatioData> getExperimentRatioData(final Experiment experiment);

    List<Analysis> getAnalysisData(final Experiment experiment);

}
