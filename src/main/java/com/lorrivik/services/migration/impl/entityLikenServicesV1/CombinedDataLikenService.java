/*
 * Hands out a prefilled old-id-to-CombinedData map rather than computing matches: getIdToEntityMap
 * ignores the data source and returns the one static map that addToMap fills.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.migration.ver1.entity.CombinedDataV1;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CombinedDataLikenService
        implements EntityLikenService<CombinedData, CombinedDataV1>
{
    private static final HashMap<Long, CombinedData> resultMap = new HashMap<Long, CombinedData>();

    /**
     * The map is shared by every instance; a repeated id replaces the earlier entity.
     */
    public static void addToMap(Long id, CombinedData entity)
    {
        resultMap.put(id, entity);
    }

    @Override
    public Map<Long, CombinedData> getIdToEntityMap(File dataSource)
    {
        return resultMap;
    }
}
