/*
 * Builds databases with the old mappings and checks migration from them. A static temporary folder
 * holds the Derby log and a program folder per test. One test checks that an old experiment keeps
 * both conditions that share a lane. The version 3 test fills an old database, marks the folder
 * with a version file, and reads the data back through AbstractMigrationService.getSession to fill
 * a MigrationModel. It then runs MigrationExecutor and finds the study, experiment and background
 * parameter through ServiceFactory.
 */
package com.lorrivik.model.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Study;
import com.lorrivik.model.migration.entity.ConditionOld;
import com.lorrivik.model.migration.entity.ExperimentOld;
import com.lorrivik.model.migration.entity.LaneOld;
import com.lorrivik.model.migration.ver3.entity.BackgroundParameterV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.StudyV3;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.migration.MigrationExecutor;
import com.lorrivik.services.migration.impl.EmptyMigrationProgressMonitor;
import com.lorrivik.services.migration.impl.migartionServices.AbstractMigrationService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The old-version databases the migration services read: each mapping creates its schema in the
 * "db" folder of an old program folder, and a version 3 database reads back through the session
 * AbstractMigrationService.getSession builds and migrates into the program's own database.
 */
class MigrationMappingTest {

    @TempDir
    static Path home;

    @BeforeAll
    static void derbyLog() {
        // Set once before any test opens a database, so Derby writes its log into the temporary
        // folder.
        System.setProperty("derby.stream.error.file", home.resolve("derby.log").toString());
    }

    /** Creates the schema of an old database with the given mapping, as the old version did. */
    static SessionFactory createOldDatabase(String cfg, File programFolder) {
        // configure(cfg) loads the named mapping from the classpath, the URL puts the database
        // under programFolder/db, and hbm2ddl create builds the tables.
        return new Configuration().configure(cfg)
                .setProperty("hibernate.connection.url", "jdbc:derby:" + programFolder.getAbsolutePath() + "/db;create=true")
                .setProperty("hibernate.hbm2ddl.auto", "create")
                .buildSessionFactory();
    }

    @ParameterizedTest
    @ValueSource(strings = {"hibernate_V1.cfg.xml", "hibernate_legacy.cfg.xml"})
    void oldMappingCreatesItsSchema(String cfg) {
        // Each mapping gets a folder named after its file; the test passes if the factory is built
        // without an exception.
        createOldDatabase(cfg, home.resolve(cfg).toFile()).close();
    }

    @Test
    void aBaselineConditionListedFirstMayShareALaneWithAnotherCondition() {
        Lane lane = new Lane();
        lane.setRccFileName("S1.RCC");
        // The new lane carries one LaneSample.
        lane.getLaneSamples().add(new LaneSample());
        LaneOld laneOld = new LaneOld();
        laneOld.setRccFileName("S1.RCC");
        ExperimentOld experimentOld = new ExperimentOld();
        // The baseline condition is added first and the treated one second, and both hold the same
        // old lane.
        for (boolean baseline : new boolean[] {true, false}) {
            ConditionOld condition = new ConditionOld(baseline ? "Baseline" : "Treated");
            condition.setBaselineFlag(baseline);
            condition.getLanes().add(laneOld);
            experimentOld.getConditions().add(condition);
        }
        // The map links old lanes to new ones by RCC file name; the second map starts empty.
        Experiment experiment = experimentOld.migrate(Collections.singletonMap("S1.RCC", lane), new HashMap<>());
        assertEquals(2, experiment.getConditions().size());
    }

    @Test
    void aVersion3DatabaseMigrates() throws Exception {
        File programFolder = home.resolve("v3").toFile();
        // try-with-resources closes the session and then the factory after the commit, before the
        // migration service opens the same folder.
        try (SessionFactory factory = createOldDatabase("hibernate_V3.cfg.xml", programFolder);
                Session session = factory.openSession()) {
            session.beginTransaction();
            StudyV3 study = new StudyV3();
            study.setStudyName("Old Study");
            session.save(study);
            ExperimentV3 experiment = new ExperimentV3();
            experiment.setExperimentName("Old Experiment");
            experiment.setStudy(study);
            session.save(experiment);
            BackgroundParameterV3 background = new BackgroundParameterV3();
            background.setExperiment(experiment);
            background.setEnabled(true);
            // Written out in full because the imported BackgroundType is the current model's enum,
            // a different type with the same simple name.
            background.setType(com.lorrivik.model.migration.ver3.BackgroundType.UserDefinableValue);
            session.save(background);
            session.getTransaction().commit();
        }
        // createNewFile returns true only when it creates the file, so this also checks that the
        // file did not exist before.
        assertTrue(new File(programFolder, "3.0.agr").createNewFile()); // the older version's marker

        // The instance is never used after construction; what comes before getSession is its
        // initializer's call that names the version 3 mapping.
        new AbstractMigrationService<StudyV3>(new EmptyMigrationProgressMonitor()) {
            {
                setHibernateConfig("hibernate_V3.cfg.xml");
            }

            @Override
            public void migrate(MigrationModel model) {
            }
        };
        MigrationModel model = new MigrationModel();
        // The model points at the program folder that holds the old database.
        model.setTempDBFolder(programFolder);
        try (Session session = AbstractMigrationService.getSession(programFolder)) {
            // Only the one study saved above is in the old database.
            assertEquals(Collections.singletonList("Old Study"), new GenericDao<>(session, StudyV3.class)
                    .findAll().stream().map(StudyV3::getStudyName).collect(Collectors.toList()));
            // as the dialog's experiments page hands them over: each to migrate, none to build
            model.setExperimentsToMigrate(new GenericDao<>(session, ExperimentV3.class).findAll().stream()
                    .map(e -> new ExperimentWrapper(null, e, false, false)).collect(Collectors.toList()));
        }

        // The program's own database: a folder of its own unless an earlier test opened it.
        if (System.getProperty("app.serviceFactory.created") == null) {
            System.setProperty("user.home", Files.createTempDirectory("lorrivik").toString());
        }
        // Runs the migration with a monitor that takes no action on progress.
        MigrationExecutor.execute(model, new EmptyMigrationProgressMonitor());
        assertTrue(MigrationExecutor.isMigrationDone());
        // The database may hold studies from other tests, so the study is found by name.
        List<Study> studies = ServiceFactory.getInstance().createExperimentDataService().loadStudies();
        Study study = studies.stream().filter(s -> s.getStudyName().equals("Old Study")).findFirst().get();
        assertEquals(Collections.singletonList("Old Experiment"),
                study.getExperiments().stream().map(Experiment::getName).collect(Collectors.toList()));
        try (Session session = ServiceFactory.getInstance().openSession()) {
            // The background parameter is found through its experiment's name, for the same
            // reason.
            BackgroundParameter background = new GenericDao<>(session, BackgroundParameter.class).findAll().stream()
                    .filter(b -> b.getExperiment().getName().equals("Old Experiment")).findFirst().get();
            assertTrue(background.isEnabled());
            // The enabled flag carries over, and the version 3 UserDefinableValue maps to the
            // current enum's value of the same name.
            assertEquals(BackgroundType.UserDefinableValue, background.getType());
        }
    }
}
