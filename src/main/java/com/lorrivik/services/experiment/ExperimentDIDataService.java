/*
 * Finds all ExperimentDependentInfo entries for an experiment, with an overload that takes a
 * Hibernate Session supplied by the caller.
 */
package com.lorrivik.services.experiment;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;

import java.util.List;

import org.hibernate.Session;

public interface ExperimentDIDataService {

    List<ExperimentDependentInfo> findAllByExperiment(Experiment experiment);

    List<ExperimentDependentInfo> findAllByExperiment(Experiment experiment, Session session);
}
