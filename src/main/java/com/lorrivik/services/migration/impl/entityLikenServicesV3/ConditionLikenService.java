/*
 * Supplies the old-id-to-Condition pairs that addToMap has stored in one static map;
 * getIdToEntityMap returns that map itself for any data source, so later additions show through
 * it.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.migration.ver3.entity.ConditionV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConditionLikenService
        implements EntityLikenService<Condition, ConditionV3>
{
    private static final HashMap<Long, Condition> resultMap = new HashMap<Long, Condition>();

    public static void addToMap(Long id, Condition entity)
    {
        resultMap.put(id, entity);
    }

    @Override
    public Map<Long, Condition> getIdToEntityMap(File dataSource)
    {
        return resultMap;
    }
}
