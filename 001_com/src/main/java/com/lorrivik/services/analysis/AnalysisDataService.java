/*
 * Declares Analysis lookups for an Experiment, all of them or one by name, plus deletion of a
 * given list.
 */
package com.lorrivik.services.analysis;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;

import java.util.List;

public interface AnalysisDataService {
    List<Analysis> findAnalyzesByExperiment(Experiment experiment);

    Analysis findAnalysesByName(String name, Experiment experiment);

    void deleteAnalyzes(List<Analysis> analyzes);
}
