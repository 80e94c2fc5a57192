/*
 * Matches V1 lanes to current lane samples through lane matches already made: getIdToEntityMap
 * first loads the old-lane-id-to-Lane map from the factory, then the identifiers on both sides
 * become the new Lane's id as text.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.services.migration.LikenEntitiesV1MapFactory;
import com.lorrivik.services.migration.impl.AbstractLikenService;

import java.io.File;
import java.util.Map;

public class LaneSampleLikenService
        extends AbstractLikenService<LaneSample, LaneV1>
{
    private final LikenEntitiesV1MapFactory likenEntitiesMapFactory = new LikenEntitiesV1MapFactory();
    private Map<Long, Object> laneLikenMap;
    private File dataSource;

    @Override
    protected Class<LaneV1> getOldEntityClass()
    {
        return LaneV1.class;
    }

    @Override
    protected Class<LaneSample> getEntityClass()
    {
        return LaneSample.class;
    }

    @Override
    public String getEntityIdentifier(LaneSample entity)
    {
        Lane lane = entity.getLane();
        return String.valueOf(lane.getId());
    }

    @Override
    public String getOldEntityIdentifier(LaneV1 oldEntity)
    {
        // For example, old lane 7 matched to new Lane 42 yields "42", as does a LaneSample whose
        // lane has id 42; an old lane with no match yields null. laneLikenMap is null until
        // getIdToEntityMap runs.
        Lane lane = (Lane) laneLikenMap.get(oldEntity.getId());

        if (lane == null) {
            return null;
        }

        return String.valueOf(lane.getId());
    }

    @Override
    public Map<Long, LaneSample> getIdToEntityMap(File dataSource)
    {
        laneLikenMap = likenEntitiesMapFactory.getMap(Lane.class, dataSource);
        this.dataSource = dataSource;
        return super.getIdToEntityMap(dataSource);
    }
}
