/*
 * Matches V3 lanes to current lanes by the trimmed data file path followed by the sample name;
 * both sides build this key through the same helper.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class LaneLikenService
        extends AbstractLikenService<Lane, LaneV3>
{
    @Override
    protected Class<LaneV3> getOldEntityClass()
    {
        return LaneV3.class;
    }

    @Override
    protected Class<Lane> getEntityClass()
    {
        return Lane.class;
    }

    @Override
    public String getEntityIdentifier(Lane lane)
    {
        return removeDateFromPath(lane.getDataFilePath()) +
                lane.getSampleName();
    }

    @Override
    public String getOldEntityIdentifier(LaneV3 oldLane)
    {
        return removeDateFromPath(oldLane.getDataFilePath()) +
                oldLane.getSampleName();
    }

    /**
     * For example, abcdefghijklmnop becomes abcmnop. Null or empty paths come back unchanged, and
     * a null path then concatenates as "null" before the sample name. A non-empty path under
     * twelve characters throws StringIndexOutOfBoundsException.
     */
    private String removeDateFromPath(String dataFilePath)
    {
        if (dataFilePath == null || dataFilePath.isEmpty()) {
            return dataFilePath;
        }
        else {
            // keep the first three characters and drop the nine that follow them
            return dataFilePath.substring(0, 3) + dataFilePath.substring(12);
        }
    }
}
