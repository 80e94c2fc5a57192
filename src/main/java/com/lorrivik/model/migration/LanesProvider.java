package com.lorrivik.model.migration;

import com.lorrivik.model.migration.entity.LaneOld;

import java.util.List;

/**
 * Provides access to lanes related information.
 */
public interface LanesProvider {
	/**
	 * Lanes for migration.
	 */
	List<LaneOld> getLanes();
}
