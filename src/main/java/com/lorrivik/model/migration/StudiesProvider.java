package com.lorrivik.model.migration;

import com.lorrivik.model.entity.Study;

import java.util.List;

/**
 * Provides access to studies.
 */
public interface StudiesProvider {
	/**
	 * Studies in the current model.
	 */
	List<Study> getStudies();
}
