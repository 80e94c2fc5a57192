/*
 * Version-3 counterpart of the V1 map factory that builds, caches and counts requests for
 * id-to-entity maps. Every getMap call first bumps a per-class request counter, then returns the
 * cached map or has createMap build one through the registered liken service. clearMap and
 * clearAllMaps drop cached maps so the next getMap re-reads the data source, while the request
 * counts survive both. All three maps are static and shared by every instance.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.migration.impl.BobtailedCodesetRecord;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.AnalysisLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.ClusteringParametersLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.CodesetLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.CodesetRecordLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.CodesetSetLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.CombinedDataLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.ConditionLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.ExperimentLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.LaneLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.LaneSampleLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.LevelLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.MergedLaneLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.MergedLaneSampleLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.NormalizedDataLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.RatioDataLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.RatioParameterLikenService;
import com.lorrivik.services.migration.impl.entityLikenServicesV3.StudyLikenService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LikenEntitiesV3MapFactory {
    private static final Map<Class, Map<Long, Entity>> cachedMaps = new HashMap<>();
    private static final Map<Class, EntityLikenService> entityLikenServices = new HashMap<>();
    /**
     * Request counts are keyed by Class.toString(), so a key is "class " followed by the fully
     * qualified name, not the simple name.
     */
    private static final Map<String, Integer> requestedMaps = new HashMap<>();

    static {
        entityLikenServices.put(Lane.class, new LaneLikenService());
        entityLikenServices.put(Study.class, new StudyLikenService());
        entityLikenServices.put(Experiment.class, new ExperimentLikenService());
        entityLikenServices.put(Level.class, new LevelLikenService());
        entityLikenServices.put(LaneSample.class, new LaneSampleLikenService());
        entityLikenServices.put(Codeset.class, new CodesetLikenService());
        entityLikenServices.put(RatioParameter.class, new RatioParameterLikenService());
        entityLikenServices.put(CombinedData.class, new CombinedDataLikenService());
        entityLikenServices.put(BobtailedCodesetRecord.class, new CodesetRecordLikenService());
        entityLikenServices.put(Condition.class, new ConditionLikenService());
        entityLikenServices.put(NormalizedData.class, new NormalizedDataLikenService());
        // These two entries are keyed by the liken service classes themselves, so callers reach
        // them by passing MergedLaneLikenService.class or MergedLaneSampleLikenService.class.
        entityLikenServices.put(MergedLaneLikenService.class, new MergedLaneLikenService());
        entityLikenServices.put(MergedLaneSampleLikenService.class, new MergedLaneSampleLikenService());
        entityLikenServices.put(ClusteringParameters.class, new ClusteringParametersLikenService());
        entityLikenServices.put(Analysis.class, new AnalysisLikenService());
        entityLikenServices.put(RatioData.class, new RatioDataLikenService());
        entityLikenServices.put(CodesetSamplePattern.class, new CodesetSetLikenService());
    }

    public Map<Long, Entity> getMap(Class className, File dataSource) throws IllegalStateException {
        // Counts every request, cache hits included: three getMap calls for Lane.class leave a
        // count of 3 even though the data source is read only once.
        if (!requestedMaps.containsKey(className.toString())) {
            requestedMaps.put(className.toString(), 1);
        } else {
            Integer count = requestedMaps.get(className.toString());
            // The boxed count is incremented locally and put back, because Integer is immutable
            // and the stored value would not change otherwise.
            requestedMaps.put(className.toString(), ++count);
        }

        // As in V1, the cache key is the class alone, so the dataSource argument only matters on a
        // miss.
        if (cachedMaps.containsKey(className)) {
            return cachedMaps.get(className);
        }
        createMap(className, dataSource);
        return cachedMaps.get(className);
    }

    /**
     * Returns true only when a cached map was present and removed; the request counter for the
     * class is left unchanged.
     */
    public Boolean clearMap(Class className) throws IllegalStateException {
        if (cachedMaps.containsKey(className)) {
            cachedMaps.remove(className);
            return true;
        }
        return false;
    }

    /**
     * Drops every cached map so each class is rebuilt on its next request, but requestedMaps is
     * not reset.
     */
    public void clearAllMaps() {
        cachedMaps.clear();
    }

    /**
     * Returns the live static map rather than a copy, so counts read through it keep changing as
     * getMap is called.
     */
    public static Map<String, Integer> getRequestedMaps() {
        return requestedMaps;
    }

    private void createMap(Class className, File dataSource) throws IllegalStateException {
        // Unregistered classes throw before anything is cached, but getMap has already counted the
        // request by this point.
        if (!entityLikenServices.containsKey(className) || entityLikenServices.get(className) == null) {
            throw new IllegalStateException(new NullPointerException());
        }
        cachedMaps.put(className, entityLikenServices.get(className).getIdToEntityMap(dataSource));
    }
}
