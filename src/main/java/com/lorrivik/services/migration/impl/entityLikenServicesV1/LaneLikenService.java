/*
 * Matches V1 lanes to current lanes by data file path, normalizing each side's path so that the
 * two can compare equal.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV1;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.services.migration.impl.AbstractLikenService;

public class LaneLikenService
        extends AbstractLikenService<Lane, LaneV1>
{
    private static final String NSOLVER_V1_DATA_FILE_PREFIX = "data/";

    @Override
    protected Class<LaneV1> getOldEntityClass()
    {
        return LaneV1.class;
    }

    @Override
    protected Class<Lane> getEntityClass()
    {
        return Lane.class;
    }

    @Override
    public String getEntityIdentifier(Lane lane)
    {
        // Drops every backslash character, e.g. x\y.rcc becomes xy.rcc.
        return lane.getDataFilePath().replace("\\", "");
    }

    @Override
    public String getOldEntityIdentifier(LaneV1 oldLane)
    {
        // Cuts as many leading characters as "data/" has (five), so data/x.rcc gives x.rcc; a path
        // shorter than five throws StringIndexOutOfBoundsException.
        return oldLane.getDataFilePath().substring(NSOLVER_V1_DATA_FILE_PREFIX.length());
    }
}
