/*
 * Copies every study from a version-3 source database into the current database. A source session
 * is opened on the model's temp DB folder and all StudyV3 rows are read into memory. One
 * DB_SERVICE transaction then saves a new Study for each old row, copying five fields. The source
 * session is cleared and closed, and caches are cleared, even when reading or saving throws.
 */
package com.lorrivik.services.migration.impl.migartionServices.ver3;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.model.migration.ver3.entity.StudyV3;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.migration.MigrationException;

import java.io.File;
import java.util.List;

import org.hibernate.Session;

public class StudyMigrationServiceV3 extends AbstractMigrationServiceVer3<Study> {

    public StudyMigrationServiceV3(ProgressMonitor monitor) {
        super(monitor);
    }

    @Override
    public void migrate(MigrationModel model) throws MigrationException {
        File dataSource = model.getTempDBFolder();
        Session sourceSession = getSession(dataSource);
        try {

            GenericDao<StudyV3> studyOldDao = new GenericDao<>(sourceSession, StudyV3.class);
            // The whole source table is loaded before the target transaction starts, so the loop
            // below only writes to the target session.
            List<StudyV3> allOldStudies = studyOldDao.findAll();

            DB_SERVICE.wrapWithTransaction(session -> {
                for (StudyV3 oldStudy : allOldStudies) {
                    Study study = new Study();
                    study.setCreateDate(oldStudy.getCreateDate());
                    study.setDescription(oldStudy.getDescription());
                    study.setGroup(oldStudy.getGroup());
                    study.setResearchArea(oldStudy.getResearchArea());
                    study.setStudyName(oldStudy.getStudyName());
                    session.save(study);
                }
            });
        } finally {
            sourceSession.clear();
            sourceSession.close();
            clearCaches();
        }
    }
}
