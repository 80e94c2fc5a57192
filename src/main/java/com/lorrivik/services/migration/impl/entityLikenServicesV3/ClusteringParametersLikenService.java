/*
 * Serves old-id-to-ClusteringParameters pairs registered from outside: addToMap writes into a
 * static map shared across instances, and getIdToEntityMap ignores its argument and returns that
 * map.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.migration.ver3.entity.ClusteringParametersV3;
import com.lorrivik.services.migration.EntityLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ClusteringParametersLikenService
        implements EntityLikenService<ClusteringParameters, ClusteringParametersV3>
{
    private static final HashMap<Long, ClusteringParameters> resultMap = new HashMap<Long, ClusteringParameters>();

    /**
     * Storing an id that is already present overwrites the previous entity.
     */
    public static void addToMap(Long id, ClusteringParameters entity)
    {
        resultMap.put(id, entity);
    }

    @Override
    public Map<Long, ClusteringParameters> getIdToEntityMap(File dataSource)
    {
        return resultMap;
    }
}
