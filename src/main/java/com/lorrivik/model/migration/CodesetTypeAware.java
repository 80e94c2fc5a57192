package com.lorrivik.model.migration;

/**
 * Indicates that object has codeset type information.
 */
public interface CodesetTypeAware {
	/**
	 * Codeset kind of the implementing object.
	 */
	CodesetType getCodesetType();
	/**
	 * Whether the codeset is multiplexed, independent of its type.
	 */
	boolean isMultiplexing();
}
