/*
 * Returns the static old-id-to-CombinedData map filled by addToMap, whatever data source is
 * passed, so the pairs here are only those that other code has registered.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.migration.ver3.entity.CombinedDataV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CombinedDataLikenService
        implements EntityLikenService<CombinedData, CombinedDataV3>
{
    private static final HashMap<Long, CombinedData> resultMap = new HashMap<Long, CombinedData>();

    /**
     * Every instance shares this map; a repeated id keeps only the latest entity.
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
