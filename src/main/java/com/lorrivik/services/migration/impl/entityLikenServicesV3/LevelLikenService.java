/*
 * Exposes a static id-to-Level map that other code fills through addToMap. getIdToEntityMap
 * ignores its data source and returns that same shared map.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Level;
import com.lorrivik.model.migration.ver3.entity.LevelV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Like Service for LevelV3
 *
 */
public class LevelLikenService implements EntityLikenService<Level, LevelV3> {

    private static final HashMap<Long, Level> resultMap =  new HashMap<>();

    /**
     * A repeated id replaces the earlier entry.
     */
    public static void addToMap(Long id, Level entity){
        resultMap.put(id, entity);
    }

	@Override
	public Map<Long, Level> getIdToEntityMap(File dataSource) {
        return resultMap;
	}
}
