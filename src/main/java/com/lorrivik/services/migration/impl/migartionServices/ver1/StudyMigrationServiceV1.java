/*
 * Copies every old study's creation date, description, group, research area and name into a new
 * Study, and saves them all within one wrapWithTransaction call. There is no filtering, and
 * nothing is recorded for later lookup by old id.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver1;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver1.entity.StudyV1;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;

import java.io.File;
import java.util.List;

import org.hibernate.Session;

public class StudyMigrationServiceV1 extends AbstractMigrationServiceVer1<Study> {

    public StudyMigrationServiceV1(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {
            GenericDao<StudyV1> studyOldDao = new GenericDao<>(sourceSession, StudyV1.class);
            List<StudyV1> allOldStudies = studyOldDao.findAll();

            DB_SERVICE.wrapWithTransaction(session -> {
                for (StudyV1 oldStudy : allOldStudies) {
                    Study study = new Study();
                    study.setCreateDate(oldStudy.getCreateDate());
                    study.setDescription(oldStudy.getDescription());
                    study.setGroup(oldStudy.getGroup());
                    study.setResearchArea(oldStudy.getResearchArea());
                    study.setStudyName(oldStudy.getStudyName());
                    // Each Study is built fresh just above, so saveOrUpdate only ever receives new
                    // objects, never one loaded from a session.
                    session.saveOrUpdate(study);
                }
            });
        } finally {
            // Closes the source session whether or not the transaction succeeded; exceptions are
            // not caught here.
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
