/*
 * Provides old-id-to-RatioParameter pairs without looking at the data source: addToMap stores into
 * one static map, and getIdToEntityMap returns that live map itself.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.ver1.entity.RatioParameterV1;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class RatioParameterLikenService
        implements EntityLikenService<RatioParameter, RatioParameterV1>
{
    private static final HashMap<Long, RatioParameter> resultMap = new HashMap<Long, RatioParameter>();

    /**
     * A later call with the same id replaces the stored entity.
     */
    public static void addToMap(Long id, RatioParameter entity)
    {
        resultMap.put(id, entity);
    }

    @Override
    public Map<Long, RatioParameter> getIdToEntityMap(File dataSource)
    {
        return resultMap;
    }
}
