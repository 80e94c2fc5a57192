package com.lorrivik.model.migration;

/**
 * Represents a type of ratio calculation.
 */
public enum RatioType {
	/**
	 * Ratio calculation scope.
	 */
	ALL, PARTITIONING, REFERENCE_LANES;
}
