/*
 * Matches version-3 lane samples to current LaneSample entities by building a text key for each
 * side. Merged samples are keyed by sample name, and codeset samples by codeset id and set index;
 * the lane id ends each key. For old records the lane and codeset ids are first translated through
 * liken maps loaded in getIdToEntityMap, so both keys hold current ids. getIdToEntityMap must
 * therefore run before getOldEntityIdentifier.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.ver3.entity.LaneSampleV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

import java.io.File;
import java.util.Map;

/**
 * Like Service for LaneSampleV3
 *
 */
public class LaneSampleLikenService extends AbstractLikenService<LaneSample, LaneSampleV3> {

	/**
	 * Maps an old lane id to its liked current Lane; it is checked before mergedLanesMap.
	 */
	private Map<Long, Entity> laneLikenMap;

	private Map<Long, Entity> mergedLanesMap;

	private Map<Long, Entity> codesetLikenMap;

	private File dataSource;

    @Override
	protected Class<LaneSampleV3> getOldEntityClass() {
		return LaneSampleV3.class;
	}

	@Override
	protected Class<LaneSample> getEntityClass() {
		return LaneSample.class;
	}

	@Override
	public String getEntityIdentifier(LaneSample entity) {
        StringBuilder result= new StringBuilder();
        // A non-empty merged list gives N:name:lane, so sample S1 on lane 7 gives N:S1:7.
        // Otherwise codeset 3, set index 2 and lane 7 give C:3:2:7, and codesetSample must be
        // non-null.
        if(entity.getMergedLaneSamples()!=null && !entity.getMergedLaneSamples().isEmpty()){
            result.append("N:").append(entity.getSampleName());
        }else {
            result.append("C:").append(entity.getCodesetSample().getCodeset().getId());
            result.append(':').append(entity.getCodesetSample().getSetIndex());
        }
        result.append(':').append(String.valueOf(entity.getLane().getId()));
		return result.toString();
	}

	@Override
	public String getOldEntityIdentifier(LaneSampleV3 oldEntity) {
        // A lane found in neither map means the sample has no counterpart, so null is returned.
        Lane lane = (Lane) laneLikenMap.get(oldEntity.getLane().getId());
        if (null == lane){
            lane = (Lane) mergedLanesMap.get(oldEntity.getLane().getId());
        }
        if (null == lane){
            return null;
        }
		StringBuilder result = new StringBuilder();
        if(oldEntity.getMergedLaneSamples()!=null && !oldEntity.getMergedLaneSamples().isEmpty()){
            result.append("N:").append(oldEntity.getSampleName());
        }else {
            // The codeset is expected to be liked already; a missing entry means no counterpart.
            Codeset codeset = (Codeset) codesetLikenMap.get(oldEntity.getCodesetSample().getCodeset().getId());
            if (null == codeset){
                return null;
            }
            result.append("C:").append(codeset.getId());
            result.append(':').append(oldEntity.getCodesetSample().getSetIndex());
        }
		// The liked lane's current id is used here, so this key can equal the one
		// getEntityIdentifier builds.
		result.append(':').append(String.valueOf(lane.getId()));
		return result.toString();
	}
	
	@Override
	public Map<Long, LaneSample> getIdToEntityMap(File dataSource) {
		// All three maps are assigned before delegating, because getOldEntityIdentifier reads them
		// and throws while they are still null.
		laneLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);
		mergedLanesMap = likenEntitiesMapFactory.getMap(MergedLaneLikenService.class, dataSource);
		codesetLikenMap = likenEntitiesMapFactory.getMap(Codeset.class, dataSource);
		this.dataSource = dataSource;
		return super.getIdToEntityMap(dataSource);
	}
}
