/*
 * Matches version-3 studies to current studies by study name alone. The key on both sides is the
 * name unchanged, so equal names give equal keys and a null name stays null.
 */
package com.lorrivik.services.migration.impl.entityLikenServicesV3;

import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.ver3.entity.StudyV3;
import com.lorrivik.services.migration.impl.AbstractLikenService;

/**
 * Like Service for StudyV3
 *
 */
public class StudyLikenService extends AbstractLikenService<Study, StudyV3> {

    @Override
	protected Class<StudyV3> getOldEntityClass() {
		return StudyV3.class;
	}

	@Override
	protected Class<Study> getEntityClass() {
		return Study.class;
	}

	@Override
	public String getEntityIdentifier(Study entity) {
		return entity.getStudyName();
	}

	@Override
	public String getOldEntityIdentifier(StudyV3 oldEntity) {
		return oldEntity.getStudyName();
	}
}
