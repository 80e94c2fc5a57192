/*
 * Keeps one static id-to-Lane map, shared by every instance and filled through addToMap.
 * getIdToEntityMap returns that map itself whatever data source is passed.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Like Service for LaneV3
 *
 */
public class MergedLaneLikenService implements EntityLikenService<Lane, LaneV3> {

    private static final HashMap<Long, Lane> resultMap =  new HashMap<>();

    /**
     * Putting an existing id overwrites its lane.
     */
    public static void addToMap(Long id, Lane entity){
        resultMap.put(id, entity);
    }

	@Override
	public Map<Long, Lane> getIdToEntityMap(File dataSource) {
        return resultMap;
	}
}
