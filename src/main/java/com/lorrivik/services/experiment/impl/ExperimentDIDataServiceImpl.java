/*
 * Looks up the experiment-dependent info records of one experiment through the named query
 * findExperimentDependentInfoByExperiment, binding the experiment as its experiment parameter.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentDIDataService;

import java.util.List;

import org.hibernate.Session;

public class ExperimentDIDataServiceImpl extends AbstractService implements ExperimentDIDataService {

    public ExperimentDIDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public List<ExperimentDependentInfo> findAllByExperiment(Experiment experiment) {
        return selectList("findExperimentDependentInfoByExperiment",
                query -> query.setParameter("experiment", experiment));
    }

    /**
     * Same query run on a session the caller supplies; the one-argument form passes none and
     * leaves session handling to selectList.
     */
    @Override
    public List<ExperimentDependentInfo> findAllByExperiment(Experiment experiment, Session session) {
        return selectList("findExperimentDependentInfoByExperiment",
                query -> query.setParameter("experiment", experiment), session);
    }

}
