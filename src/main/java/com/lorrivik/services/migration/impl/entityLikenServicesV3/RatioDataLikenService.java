/*
 * Matches version-3 ratio data to current RatioData by ratio name plus experiment id. The old
 * experiment id is translated through the Experiment liken map that getIdToEntityMap loads first,
 * so both keys carry current ids.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.migration.ver3.entity.RatioDataV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

import java.io.File;
import java.util.Map;

/**
 * Like Service for RatioDataV3
 *
 */
public class RatioDataLikenService extends AbstractLikenService<RatioData, RatioDataV3> {

	/**
	 * Maps an old experiment id to its liked current Experiment; it is filled by getIdToEntityMap.
	 */
	private Map<Long, Entity> experimnetLikenMap;

	private File dataSource;

    @Override
	protected Class<RatioDataV3> getOldEntityClass() {
		return RatioDataV3.class;
	}

	@Override
	protected Class<RatioData> getEntityClass() {
		return RatioData.class;
	}

	@Override
	public String getEntityIdentifier(RatioData entity) {
		// The key is ratio name and experiment id, joined by a separator; a null name becomes the text "null".
		return String.valueOf(entity.getRatioName()) + "_" + String.valueOf(entity.getExperiment().getId());
	}

	@Override
	public String getOldEntityIdentifier(RatioDataV3 oldEntity) {
		// oldEntity.getExperiment() must be non-null. For example, ratio R1 on old experiment 5
		// liked to 12 gives R1_12, the same key as the current record.
		Experiment newExperiment = (Experiment) experimnetLikenMap.get(oldEntity.getExperiment().getId());

        if (null == newExperiment){
            return null;
        }

		return String.valueOf(oldEntity.getRatioName()) + "_" + String.valueOf(newExperiment.getId());
	}
	
	@Override
	public Map<Long, RatioData> getIdToEntityMap(File dataSource) {
		experimnetLikenMap = likenEntitiesMapFactory.getMap(Experiment.class, dataSource);
		this.dataSource = dataSource;
		return super.getIdToEntityMap(dataSource);
	}
}
