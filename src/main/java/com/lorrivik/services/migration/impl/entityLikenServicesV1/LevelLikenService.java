/*
 * Returns, for any data source, the static old-id-to-Level map that addToMap fills; the map is
 * shared by all instances and is handed out directly rather than copied.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.ver1.entity.LevelV1;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LevelLikenService
        implements EntityLikenService<Level, LevelV1>
{
    private static final HashMap<Long, Level> resultMap = new HashMap<Long, Level>();

    public static void addToMap(Long id, Level entity)
    {
        resultMap.put(id, entity);
    }

    @Override
    public Map<Long, Level> getIdToEntityMap(File dataSource)
    {
        return resultMap;
    }
}
