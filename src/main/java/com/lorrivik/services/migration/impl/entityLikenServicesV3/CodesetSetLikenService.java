/*
 * Matches V3 codeset sample patterns to current ones by set index plus the new codeset id.
 * getIdToEntityMap first loads the old-codeset-id-to-Codeset map through likenEntitiesMapFactory.
 * getOldEntityIdentifier then translates each old pattern's codeset through that map, so both
 * sides name the codeset by its new id.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.migration.ver3.entity.CodesetSamplePatternV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

import java.io.File;
import java.util.Map;

public class CodesetSetLikenService
        extends AbstractLikenService<CodesetSamplePattern, CodesetSamplePatternV3>
{
    private Map<Long, Entity> codesetLikenMap;
    private File dataSource;

    @Override
    protected Class<CodesetSamplePatternV3> getOldEntityClass()
    {
        return CodesetSamplePatternV3.class;
    }

    @Override
    protected Class<CodesetSamplePattern> getEntityClass()
    {
        return CodesetSamplePattern.class;
    }

    @Override
    public String getEntityIdentifier(CodesetSamplePattern entity)
    {
        if (entity.getCodeset() != null) {
            // Set index and codeset id are joined with a separator so distinct pairs never share a key.
            return String.valueOf(entity.getSetIndex()) + ":" + String.valueOf(entity.getCodeset().getId());
        }

        // A pattern with no codeset is keyed by set index alone, e.g. "2".
        return String.valueOf(entity.getSetIndex());
    }

    @Override
    public String getOldEntityIdentifier(CodesetSamplePatternV3 oldEntity)
    {
        if (oldEntity.getCodeset() != null) {
            // For example, set index 2 with old codeset 5 matched to new codeset 9 yields "2:9";
            // an old codeset with no match yields null. codesetLikenMap is null until
            // getIdToEntityMap runs.
            Codeset newCodeset = (Codeset) codesetLikenMap.get(oldEntity.getCodeset().getId());

            if (newCodeset == null) {
                return null;
            }

            return String.valueOf(oldEntity.getSetIndex()) + ":" + String.valueOf(newCodeset.getId());
        }

        return String.valueOf(oldEntity.getSetIndex());
    }

    @Override
    public Map<Long, CodesetSamplePattern> getIdToEntityMap(File dataSource)
    {
        codesetLikenMap = likenEntitiesMapFactory.getMap(Codeset.class, dataSource);
        this.dataSource = dataSource;
        return super.getIdToEntityMap(dataSource);
    }
}
