/*
 * Helpers for CodesetSamplePattern entities: create and persist an empty pattern, load patterns by
 * ID, and key them by ID for a list of lane samples. Two further methods make sure a pattern's
 * codesetRecords collection is loaded before returning it, either inside a new DBService
 * transaction or inside a session the caller supplies. Each method logs its elapsed time through
 * TimeMeasuringUtil.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class CodesetSamplePatternUtil {
    private static final Logger LOGGER = Logger.getLogger(CodesetSamplePatternUtil.class);

    /**
     * Saves a new, empty pattern in its own session. On success the save is committed in finally
     * before the pattern is returned. If the save throws, the stack trace is printed, the
     * transaction is rolled back and null is returned. An exception from the commit itself
     * propagates after the session is closed.
     */
    public static CodesetSamplePattern createFakeSample() {
        long start = System.currentTimeMillis();
        final Session session = ServiceFactory.getInstance().openSession();
        Transaction transaction = session.beginTransaction();
        try {
            CodesetSamplePattern sample = new CodesetSamplePattern();
            session.save(sample);
            return sample;
        } catch (Exception e) {
            e.printStackTrace();
            transaction.rollback();
        } finally {
            // The commit in finally runs only while the transaction is still active, and the session
            // is closed after either path.
            try {
                if (transaction.isActive()) {
                    transaction.commit();
                }
            } finally {
                session.close();
                LOGGER.info(TimeMeasuringUtil.measureAndGet("createFakeSample()", start));
            }
        }
        return null;
    }

    public static List<CodesetSamplePattern> findCodesetSamplePatternsByIDs(List<Long> ids) {
        long start = System.currentTimeMillis();
        List<CodesetSamplePattern> codesetSamplePatterns = new ArrayList<>();
        // The lambda cannot return a value, so results are added to a list captured from outside;
        // that list is complete once wrapWithTransaction returns.
        new DBService().wrapWithTransaction(session ->
                codesetSamplePatterns.addAll(new GenericDao<>(session, CodesetSamplePattern.class).findAllByIDs(ids)));

        LOGGER.info(TimeMeasuringUtil.measureAndGet("findCodesetSamplePatternsByIDs(List<Long> ids)", start));
        return codesetSamplePatterns;
    }

    public static Map<Long, CodesetSamplePattern> getCodesetSamplePatternMap(List<LaneSample> laneSamples) {
        long start = System.currentTimeMillis();
        // One ID per lane sample, taken from its codeset sample; repeated IDs are passed through
        // unchanged.
        List<Long> ids = laneSamples.stream().map(l -> l.getCodesetSample().getId()).collect(Collectors.toList());
        List<CodesetSamplePattern> codesetSamplePatterns = findCodesetSamplePatternsByIDs(ids);
        // Collectors.toMap throws IllegalStateException if two loaded patterns share an ID.
        Map<Long, CodesetSamplePattern> codesetSamplePatternMap =
                codesetSamplePatterns.stream().collect(Collectors.toMap(CodesetSamplePattern::getId, cs -> cs));

        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCodesetSamplePatternMap(List<LaneSample> laneSamples)", start));
        return codesetSamplePatternMap;
    }

    /**
     * A pattern whose records are already initialized is returned without any database work.
     * Otherwise the pattern is refreshed and its records loaded inside a new transaction.
     */
    public static List<CodesetRecord> getCodesetRecords(CodesetSamplePattern set) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(set.getCodesetRecords())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(set);
                Hibernate.initialize(set.getCodesetRecords());
            });
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCodesetRecords(CodesetSamplePattern set)", start));
        return set.getCodesetRecords();
    }

    /**
     * Same as the single-argument version, but uses the caller's session, which must be open for
     * the refresh and initialization to work.
     */
    public static List<CodesetRecord> getCodesetRecords(CodesetSamplePattern set, Session session) {
        long start = System.currentTimeMillis();
        if (!Hibernate.isInitialized(set.getCodesetRecords())) {
            session.refresh(set);
            Hibernate.initialize(set.getCodesetRecords());
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCodesetRecords(CodesetSamplePattern set, Session session)", start));
        return set.getCodesetRecords();
    }
}
