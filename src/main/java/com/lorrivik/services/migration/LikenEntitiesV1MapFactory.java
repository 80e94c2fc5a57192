/*
 * Builds and caches id-to-entity maps for first-generation data sources, one map per registered
 * class. getMap checks a static cache keyed only by class. On a miss, createMap looks up the
 * class's liken service in a static registry, has it read the given data source, and stores the
 * result. Both maps are static, so every instance shares them, and nothing in this class ever
 * evicts a cached map.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.migration.impl.BobtailedCodesetRecord;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.CodesetLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.CodesetRecordLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.CombinedDataLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.ConditionLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.ExperimentLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.LaneLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.LaneSampleLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.LevelLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.RatioParameterLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV1.StudyLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LikenEntitiesV1MapFactory {

    /**
     * Shared by all instances; once a class is present here, later getMap calls for it return this
     * same map object.
     */
    private static final Map<Class, Map<Long, Object>> cachedMaps = new HashMap<>();
    private static final Map<Class, EntityLikenService> entityLikenServices = new HashMap<>();
    static {
        entityLikenServices.put(Lane.class, new LaneLikenService());
        entityLikenServices.put(Study.class, new StudyLikenService());
        entityLikenServices.put(Experiment.class, new ExperimentLikenService());
        entityLikenServices.put(Level.class, new LevelLikenService());
        entityLikenServices.put(LaneSample.class, new LaneSampleLikenService());
        entityLikenServices.put(Codeset.class, new CodesetLikenService());
        entityLikenServices.put(RatioParameter.class, new RatioParameterLikenService());
        entityLikenServices.put(CombinedData.class, new CombinedDataLikenService());
        // Codeset records are keyed by BobtailedCodesetRecord.class rather than an entity class,
        // so callers must pass that class to reach this service.
        entityLikenServices.put(BobtailedCodesetRecord.class, new CodesetRecordLikenService());
        entityLikenServices.put(Condition.class, new ConditionLikenService());
    }

    public Map<Long, Object> getMap(Class className, File dataSource) throws IllegalStateException {
        // The data source is not part of the cache key, so a second call with a different File
        // still returns the map built from the first one.
        if (cachedMaps.containsKey(className)) {
            return cachedMaps.get(className);
        }
        createMap(className, dataSource);
        return cachedMaps.get(className);
    }

    private void createMap(Class className, File dataSource) throws IllegalStateException {

        // Classes missing from the registry fail here before any file is read, and nothing is
        // cached for them.
        if (!entityLikenServices.containsKey(className) || entityLikenServices.get(className) == null) {
            throw new IllegalStateException(new NullPointerException());
        }
        cachedMaps.put(className, entityLikenServices.get(className).getIdToEntityMap(dataSource));
    }
}
