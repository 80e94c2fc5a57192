package com.lorrivik.model.migration;

import com.lorrivik.model.entity.Codeset;

import java.util.List;

/**
 * Provides access to codesets.
 */
public interface CodesetListProvider {
	/**
	 * Source of codesets for migration.
	 */
	List<Codeset> getCodesetList();
}
