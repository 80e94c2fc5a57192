/*
 * Contract for building maps from codeset name to lists of QC details from lanes, with separate
 * methods for version-1 and version-3 lane types.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.model.migration.ver3.entity.LaneV3;

import java.util.List;
import java.util.Map;

public interface QCDetailsService {
    Map<String, List<QCDetails>> generateCodesetNameToQCDetailsMapVer1(List<LaneV1> lanes);
    Map<String, List<QCDetails>> generateCodesetNameToQCDetailsMapVer3(List<LaneV3> lanes);
}
