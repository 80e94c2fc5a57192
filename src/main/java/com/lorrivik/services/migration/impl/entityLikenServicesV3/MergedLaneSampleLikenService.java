/*
 * Holds a static id-to-LaneSample map shared across all instances and filled by addToMap.
 * getIdToEntityMap hands back that same map and does not read the data source.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Like Service for LaneSampleV3
 *
 */
public class MergedLaneSampleLikenService implements EntityLikenService<LaneSample, LaneSampleV3> {

    private static final HashMap<Long, LaneSample> resultMap =  new HashMap<>();

    /**
     * An id already present has its sample replaced.
     */
    public static void addToMap(Long id, LaneSample entity){
        resultMap.put(id, entity);
    }

	@Override
	public Map<Long, LaneSample> getIdToEntityMap(File dataSource) {
        return resultMap;
	}
}
