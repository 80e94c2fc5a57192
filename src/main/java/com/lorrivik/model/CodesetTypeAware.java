package com.lorrivik.model;

/**
 * Implemented by objects whose handling depends on the codeset kind and multiplexing.
 */
public interface CodesetTypeAware {

	/**
	 * Get codeset type.
	 * @return codeset type
	 */
	CodesetType getCodesetType();

	boolean isMultiplexing();
}
