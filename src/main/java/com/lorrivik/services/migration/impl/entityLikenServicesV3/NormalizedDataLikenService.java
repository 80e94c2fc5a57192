/*
 * Pairs version-3 normalized data with current NormalizedData through a key of a lane-level id and
 * an experiment id joined by an underscore. Old records have both ids translated through the
 * Experiment and LaneSample liken maps. getIdToEntityMap loads these maps before delegating to the
 * base class, so it must run before getOldEntityIdentifier.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.migration.ver3.entity.NormalizedDataV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

import java.io.File;
import java.util.Map;

/**
 * Like Service for NormalizedDataV3
 *
 */
public class NormalizedDataLikenService extends AbstractLikenService<NormalizedData, NormalizedDataV3> {

	/**
	 * Maps an old experiment id to its liked current Experiment.
	 */
	private Map<Long, Entity> experimentLikenMap;

	private Map<Long, Entity> laneSampleLikenMap;

    @Override
	protected Class<NormalizedDataV3> getOldEntityClass() {
		return NormalizedDataV3.class;
	}

	@Override
	protected Class<NormalizedData> getEntityClass() {
		return NormalizedData.class;
	}

	@Override
	public String getEntityIdentifier(NormalizedData entity) {
		// The key is lane id followed by experiment id, joined by a separator.
		return String.valueOf(entity.getLane().getId()) + "_" + String.valueOf(entity.getExperiment().getId());
	}

	@Override
	public String getOldEntityIdentifier(NormalizedDataV3 oldEntity) {
        // A missing reference, or an id with no liked counterpart, yields null instead of a key.
        if(null == oldEntity.getExperiment()){
            return null;
        }
        Experiment experiment = (Experiment) experimentLikenMap.get(oldEntity.getExperiment().getId());
        if(null == oldEntity.getLane()){
            return null;
        }
        // The old lane id is looked up in the LaneSample liken map. For example, old experiment 4
        // liked to 9 and old lane 6 liked to entity 15 give the key 15_9.
        Entity laneSample = laneSampleLikenMap.get(oldEntity.getLane().getId());
        if (null == experiment || null == laneSample){
            return null;
        }
		return String.valueOf(laneSample.getId()) + "_" + String.valueOf(experiment.getId());
	}
	
	@Override
	public Map<Long, NormalizedData> getIdToEntityMap(File dataSource) {
		// Both maps are set before the super call, since getOldEntityIdentifier reads them.
		experimentLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
		laneSampleLikenMap = likenEntitiesMapFactory.getMap(LaneSample.class, dataSource);
		return super.getIdToEntityMap(dataSource);
	}
}
