/*
 * Pairs a version 1 lane with a version 3 lane; Lombok supplies accessors and the no-arg and
 * all-args constructors.
 */
package com.lorrivik.model.migration;

import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.model.migration.ver3.entity.LaneV3;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class LaneWrapper {
    private LaneV1 laneV1;
    private LaneV3 laneV3;
}
