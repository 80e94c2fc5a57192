/*
 * Matches V1 experiments to current ones by name, comparing the current entity's getName with the
 * old entity's getExperimentName; the two class methods supply ExperimentV1 and Experiment as the
 * old and new types.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.migration.ver1.entity.ExperimentV1;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class ExperimentLikenService
        extends AbstractLikenService<Experiment, ExperimentV1>
{
    @Override
    protected Class<ExperimentV1> getOldEntityClass()
    {
        return ExperimentV1.class;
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
    public String getOldEntityIdentifier(ExperimentV1 oldEntity)
    {
        return oldEntity.getExperimentName();
    }
}
