/*
 * Declares lookups and deletes of Analysis records by Experiment or name; the find-all and delete
 * operations each have an overload that also takes a Hibernate Session.
 */
package com.lorrivik.services.analysis;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Experiment;

import java.util.List;

import org.hibernate.Session;

public interface AnalysisDataService {

    List<Analysis> findAnalyzesByExperiment(Experiment experiment);

    List<Analysis> findAnalyzesByExperiment(Experiment experiment, Session session);

    Analysis findAnalysesByName(String name, Experiment experiment);

    void deleteAnalyzes(List<Analysis> analyzes);

    void deleteAnalyzes(List<Analysis> analyzes, Session session);
}
