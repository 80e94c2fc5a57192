/*
 * Holds a static id-to-RatioParameter map shared by every instance and filled through addToMap.
 * getIdToEntityMap returns that map itself, regardless of the data source passed.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.migration.ver3.entity.RatioParameterV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Like Service for RatioParameterV3
 *
 */
public class RatioParameterLikenService implements EntityLikenService<RatioParameter, RatioParameterV3> {
    
	private static final HashMap<Long, RatioParameter> resultMap = new HashMap<>();

    /**
     * Putting an id already present overwrites its entry, and HashMap also accepts a null id.
     */
    public static void addToMap(Long id, RatioParameter entity) {
        RatioParameterLikenService.resultMap.put(id, entity);
    }
	
	@Override
	public Map<Long, RatioParameter> getIdToEntityMap(File dataSource) {
        return resultMap;
	}
}
