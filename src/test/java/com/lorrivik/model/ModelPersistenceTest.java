/*
 * Tests the entity mappings and GenericDao against one Derby database shared by the whole class.
 * The database is opened once before all tests and closed after them. Each test splits its work
 * into separate transactions through inTransaction, each on a fresh session, so what a later step
 * reads was written and committed by an earlier one. The checks cover case-insensitive named
 * queries, relations that read back as the same instances, a copied normalization parameter saved
 * beside its original, and saveIfNew.
 */
package com.lorrivik.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationFactor;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.Study;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Saves a study with an experiment, a codeset and lanes through GenericDao into an embedded Derby
 * database in a temporary folder and reads them back. The session factory is built
 * from hibernate.cfg.xml with the URL form and dialect that ServiceFactory sets.
 */
class ModelPersistenceTest {

    /**
     * A static folder lives for the whole class, so every test writes into the same database and
     * they use different study names.
     */
    @TempDir
    static Path home;

    static SessionFactory sessionFactory;

    @BeforeAll
    static void openDatabase() {
        // This is set before the first connection so that Derby writes its log into the temporary
        // folder.
        System.setProperty("derby.stream.error.file", home.resolve("derby.log").toString());
        // create=true makes Derby create the database on the first connection.
        String url = "jdbc:derby:" + home.resolve("db").toAbsolutePath() + ";create=true";
        // configure() reads hibernate.cfg.xml from the classpath, and the URL and dialect set here
        // override its values.
        Configuration configuration = new Configuration().configure()
                .setProperty("hibernate.connection.url", url)
                .setProperty("hibernate.dialect", "org.hibernate.dialect.DerbyTenSevenDialect");
        sessionFactory = configuration.buildSessionFactory();
    }

    @AfterAll
    static void closeDatabase() {
        sessionFactory.close();
    }

    /**
     * Commits only if the work returns normally; if it throws, the commit is skipped and
     * try-with-resources closes the session anyway.
     */
    static void inTransaction(Consumer<Session> work) {
        try (Session session = sessionFactory.openSession()) {
            Transaction transaction = session.beginTransaction();
            work.accept(session);
            transaction.commit();
        }
    }

    @Test
    void studyWithExperimentCodesetAndLanesReadsBack() {
        // The study, codeset and lanes are saved first, and the experiment that refers to them is
        // saved last.
        inTransaction(session -> {
            Study study = new Study("Study A");
            new GenericDao<>(session, Study.class).save(study);
            Codeset codeset = new Codeset();
            codeset.setCodesetName("TESTSET");
            new GenericDao<>(session, Codeset.class).save(codeset);
            GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
            Experiment experiment = new Experiment("Exp One", study);
            experiment.getCodesets().add(codeset);
            for (String file : Arrays.asList("S1.RCC", "S2.RCC")) {
                Lane lane = new Lane();
                lane.setRccFileName(file);
                lane.setCodeset(codeset);
                laneDao.save(lane);
                experiment.getLanes().add(lane);
            }
            new GenericDao<>(session, Experiment.class).saveOrUpdate(experiment);
        });

        inTransaction(session -> {
            // The query finds "Exp One" from "EXP one", so the name match ignores case.
            Experiment experiment = (Experiment) session.getNamedQuery("findExperimentByName")
                    .setParameter("name", "EXP one").uniqueResult();
            assertEquals("Exp One", experiment.getName());
            assertEquals("Study A", experiment.getStudy().getStudyName());
            assertEquals("TESTSET", experiment.getCodesets().get(0).getCodesetName());
            assertEquals(Arrays.asList("S1.RCC", "S2.RCC"), experiment.getLanes().stream()
                    .map(Lane::getRccFileName).sorted().collect(Collectors.toList()));
            // Within one session Hibernate hands out one instance per row, so the lane's codeset
            // is the same object as the experiment's.
            assertSame(experiment.getCodesets().get(0), experiment.getLanes().get(1).getCodeset());
            Study study = (Study) session.getNamedQuery("findStudyByName").setParameter("name", "STUDY a").uniqueResult();
            assertEquals(Collections.singletonList(experiment), study.getExperiments());
            // "Exp" finds nothing, so the name must match in full, not as a prefix.
            assertNull(session.getNamedQuery("findExperimentByName").setParameter("name", "Exp").uniqueResult());
        });
    }

    @Test
    void savingACopiedNormalizationParameterLeavesTheOriginalsFactors() {
        // One-element arrays let the lambdas pass the id and the copy between transactions, since
        // lambdas can capture only effectively final locals.
        long[] id = new long[1];
        inTransaction(session -> {
            Study study = new Study("Study F");
            session.save(study);
            Experiment experiment = new Experiment("Exp F", study);
            session.save(experiment);
            NormalizationParameter parameter = new NormalizationParameter();
            parameter.setExperiment(experiment);
            NormalizationFactor factor = new NormalizationFactor(2.5);
            factor.setNormalizationParameter(parameter);
            parameter.getUserDefinedFactors().add(factor);
            session.save(parameter);
            // save assigns the id, so it can be read before the commit.
            id[0] = parameter.getId();
        });
        NormalizationParameter[] copy = new NormalizationParameter[1];
        // The copy is made in this session and saved in the next, which opens after this one
        // closes.
        inTransaction(session -> copy[0] = session.get(NormalizationParameter.class, id[0]).createCopy());
        // saved as ExperimentDesignServiceImpl saves the parameters of a copied experiment
        inTransaction(session -> {
            // Each factor of the copy is pointed at the copy before saving.
            copy[0].getUserDefinedFactors().forEach(factor -> factor.setNormalizationParameter(copy[0]));
            session.save(copy[0]);
        });

        inTransaction(session -> {
            // The original still has exactly one factor after the copy is saved, and the copy has
            // its own factor with the value 2.5.
            assertEquals(1, session.get(NormalizationParameter.class, id[0]).getUserDefinedFactors().size());
            assertEquals(2.5, session.get(NormalizationParameter.class, copy[0].getId()).getUserDefinedFactors().get(0).getFactorValue());
        });
    }

    @Test
    void genericDaoSavesOnlyNewEntitiesAndMatchesPropertiesIgnoringCase() {
        inTransaction(session -> {
            GenericDao<Study> dao = new GenericDao<>(session, Study.class);
            Study study = new Study("Mixed Case Study");
            // The first saveIfNew assigns a positive id, and the second leaves that id unchanged.
            dao.saveIfNew(study);
            long id = study.getId();
            assertTrue(id > 0);
            dao.saveIfNew(study);
            assertEquals(id, study.getId());
            // The property match ignores case, and within the session it returns the instance
            // saved above.
            assertSame(study, dao.findByProperty("studyName", "MIXED case study"));
            // An empty id list gives an empty result.
            assertTrue(dao.findAllByIDs(Collections.emptyList()).isEmpty());
        });
    }
}
