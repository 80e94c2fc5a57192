/*
 * Matches V3 experiments to current experiments by comparing the current entity's getName with the
 * old entity's getExperimentName unchanged; ExperimentV3 and Experiment are supplied as the old
 * and new types.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class ExperimentLikenService
        extends AbstractLikenService<Experiment, ExperimentV3>
{
    @Override
    protected Class<ExperimentV3> getOldEntityClass()
    {
        return ExperimentV3.class;
    }

    @Override
    protected Class<Experiment> getEntityClass()
    {
        return Experiment.class;
    }

    @Override
    public String getEntityIdentifier(Experiment entity)
    {
        return entity.getName();
    }

    @Override
    public String getOldEntityIdentifier(ExperimentV3 oldEntity)
    {
        return oldEntity.getExperimentName();
    }
}
