/*
 * Matches V1 studies to current studies by study name: both identifier methods return getStudyName
 * unchanged, so studies whose names are equal strings correspond, and the class methods supply
 * StudyV1 and Study as the old and new types.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.ver1.entity.StudyV1;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class StudyLikenService
        extends AbstractLikenService<Study, StudyV1>
{
    @Override
    protected Class<StudyV1> getOldEntityClass()
    {
        return StudyV1.class;
    }

    @Override
    protected Class<Study> getEntityClass()
    {
        return Study.class;
    }

    @Override
    public String getEntityIdentifier(Study entity)
    {
        return entity.getStudyName();
    }

    @Override
    public String getOldEntityIdentifier(StudyV1 oldEntity)
    {
        return oldEntity.getStudyName();
    }
}
