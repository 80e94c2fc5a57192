package com.lorrivik.model.migration;

/**
 * Type of representing background calculation type.
 */
public enum BackgroundCalculationType {
	/**
	 * Constant names are stored or compared by name, so renaming them breaks existing data.
	 */
	Avg, Median, Max;
}
