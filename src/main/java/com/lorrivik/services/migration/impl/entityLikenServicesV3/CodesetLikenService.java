/*
 * Matches V3 codesets to current codesets by name: getEntityIdentifier and getOldEntityIdentifier
 * both return the codeset name as is, so codesets pair by equal names, with CodesetV3 and Codeset
 * supplied as the old and new types.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class CodesetLikenService
        extends AbstractLikenService<Codeset, CodesetV3>
{

    @Override
    protected Class<CodesetV3> getOldEntityClass()
    {
        return CodesetV3.class;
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
    public String getOldEntityIdentifier(CodesetV3 oldEntity)
    {
        return oldEntity.getCodesetName();
    }
}
