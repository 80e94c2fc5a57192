/*
 * Matches V1 codesets to current codesets by name: both identifier methods return the codeset name
 * unchanged, and the two class methods supply CodesetV1 and Codeset as the old and new types, so
 * codesets pair up by equal names.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.migration.ver1.entity.CodesetV1;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class CodesetLikenService
        extends AbstractLikenService<Codeset, CodesetV1>
{

    @Override
    protected Class<CodesetV1> getOldEntityClass()
    {
        return CodesetV1.class;
    }

    @Override
    protected Class<Codeset> getEntityClass()
    {
        return Codeset.class;
    }

    @Override
    public String getEntityIdentifier(Codeset entity)
    {
        return entity.getCodesetName();
    }

    @Override
    public String getOldEntityIdentifier(CodesetV1 oldEntity)
    {
        return oldEntity.getCodesetName();
    }
}
