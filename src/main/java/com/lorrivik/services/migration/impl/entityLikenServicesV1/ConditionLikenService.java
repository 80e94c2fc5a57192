/*
 * Supplies old-id-to-Condition pairs that other code registers through addToMap; getIdToEntityMap
 * returns that same static map for any data source, so entries added later are visible through it.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.migration.ver1.entity.ConditionV1;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ConditionLikenService
        implements EntityLikenService<Condition, ConditionV1>
{
    private static final HashMap<Long, Condition> resultMap = new HashMap<Long, Condition>();

    /**
     * A repeated id replaces the earlier Condition.
     */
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
