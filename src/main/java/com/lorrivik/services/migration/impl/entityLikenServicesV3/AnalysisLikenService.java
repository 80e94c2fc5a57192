/*
 * Hands back, whatever the data source, the single static map from old id to Analysis that
 * addToMap fills; every instance shares it and callers receive the map itself.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.migration.ver3.entity.AnalysisV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AnalysisLikenService
        implements EntityLikenService<Analysis, AnalysisV3>
{
    private static final HashMap<Long, Analysis> resultMap = new HashMap<Long, Analysis>();

    public static void addToMap(Long id, Analysis entity)
    {
        resultMap.put(id, entity);
    }

    @Override
    public Map<Long, Analysis> getIdToEntityMap(File dataSource)
    {
        return resultMap;
    }
}
