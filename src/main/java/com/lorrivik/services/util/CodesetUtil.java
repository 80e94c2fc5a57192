/*
 * Makes sure a codeset's lazily loaded collections (analyte type details, lanes, sample patterns
 * and records) are loaded before callers touch them. Each getter comes as a pair: one opens its
 * own transaction through DBService, the other reuses the caller's open Session, and both refresh
 * the codeset and initialize the collection only when Hibernate reports it unloaded. Analyte type
 * details and records are also memoized by codeset id, so code that changes a codeset must call
 * removeFromCaches or clearCaches or later reads return the old lists. The "common" methods build
 * on the analyte getters to keep only the analyte types that every given codeset has.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ServiceFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

import static com.lorrivik.services.util.TimeMeasuringUtil.measureAndGet;
import static java.lang.System.currentTimeMillis;
import static org.hibernate.Hibernate.initialize;
import static org.hibernate.Hibernate.isInitialized;

/**
 * Static helpers for lazily loaded codeset collections. The three maps below are shared static
 * state keyed by codeset id, synchronized per call and never evicted except through clearCaches and
 * removeFromCaches.
 */
public class CodesetUtil {

    private static final Logger LOGGER = Logger.getLogger(CodesetUtil.class);

    /**
     * Property name used by findOrCreate for both the existence check and the lookup.
     */
    private static final String CODESET_NAME = "codesetName";

    /**
     * Holds the codeset's own collection object, and only when it is non-empty, so a codeset with
     * no details is reloaded from the entity on every call.
     */
    private static final Map<Long, List<AnalyteTypeDetails>> analyteTypeDetailsCache = Collections.synchronizedMap(new HashMap<>());

    private static final Map<Long, List<Lane>> lanesCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Unlike the analyte cache, this one also stores empty record lists, and readers get the
     * stored list itself rather than a copy.
     */
    private static final Map<Long, List<CodesetRecord>> codesetRecordsCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Names are joined with no separator, so codesets "A" and "B" give "AB", and an empty list
     * gives "".
     */
    public static String getCodesetNames(List<Codeset> codesets) {
        StringBuilder sb = new StringBuilder();
        for (Codeset codeset : codesets) {
            sb.append(codeset.getCodesetName());
        }
        return sb.toString();
    }

    /**
     * Groups every codeset's details by analyte type and keeps a type when its group has as many
     * entries as there are codesets; with three codesets, type X seen in all three is kept and the
     * first codeset's details for X are returned. The count assumes each codeset lists a type at
     * most once. Result order follows HashMap iteration, and an empty codeset list gives an empty
     * result.
     */
    public static List<AnalyteTypeDetails> getCommonAnalyteTypeDetails(List<Codeset> codesets) {
        Map<AnalyteType, List<AnalyteTypeDetails>> analyteTypeToAnalyteTypeDetailsMap = new HashMap<>();
        for (Codeset codeset : codesets) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = getAnalyteTypeDetailsList(codeset);
            for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
                analyteTypeToAnalyteTypeDetailsMap.putIfAbsent(analyteTypeDetails.getAnalyteType(), new ArrayList<>());
                analyteTypeToAnalyteTypeDetailsMap.get(analyteTypeDetails.getAnalyteType()).add(analyteTypeDetails);
            }
        }
        List<AnalyteTypeDetails> commonAnalyteTypeDetails = new ArrayList<>();
        for (AnalyteType analyteType : analyteTypeToAnalyteTypeDetailsMap.keySet()) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = analyteTypeToAnalyteTypeDetailsMap.get(analyteType);
            if (analyteTypeDetailsList.size() == codesets.size()) {
                commonAnalyteTypeDetails.add(analyteTypeDetailsList.get(0));
            }
        }
        return commonAnalyteTypeDetails;
    }

    /**
     * Same intersection as the overload above, but every codeset is loaded through the caller's
     * session instead of a new transaction per codeset.
     */
    public static List<AnalyteTypeDetails> getCommonAnalyteTypeDetails(List<Codeset> codesets, Session session) {
        Map<AnalyteType, List<AnalyteTypeDetails>> analyteTypeToAnalyteTypeDetailsMap = new HashMap<>();
        for (Codeset codeset : codesets) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = getAnalyteTypeDetailsList(codeset, session);
            for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
                analyteTypeToAnalyteTypeDetailsMap.putIfAbsent(analyteTypeDetails.getAnalyteType(), new ArrayList<>());
                analyteTypeToAnalyteTypeDetailsMap.get(analyteTypeDetails.getAnalyteType()).add(analyteTypeDetails);
            }
        }
        List<AnalyteTypeDetails> commonAnalyteTypeDetails = new ArrayList<>();
        for (AnalyteType analyteType : analyteTypeToAnalyteTypeDetailsMap.keySet()) {
            List<AnalyteTypeDetails> analyteTypeDetailsList = analyteTypeToAnalyteTypeDetailsMap.get(analyteType);
            if (analyteTypeDetailsList.size() == codesets.size()) {
                commonAnalyteTypeDetails.add(analyteTypeDetailsList.get(0));
            }
        }
        return commonAnalyteTypeDetails;
    }

    /**
     * Finds the analyte types common to all given codesets - intersection only.
     */
    public static List<AnalyteType> getCommonAnalyteTypes(List<Codeset> codesets) {
        // Unwraps the analyte type from each common details entry, in the same unspecified order.
        List<AnalyteTypeDetails> commonAnalyteTypeDetails = getCommonAnalyteTypeDetails(codesets);

        List<AnalyteType> commonAnalyteTypes = new ArrayList<>();
        for (AnalyteTypeDetails analyteTypeDetails : commonAnalyteTypeDetails) {
            commonAnalyteTypes.add(analyteTypeDetails.getAnalyteType());
        }
        return commonAnalyteTypes;
    }

    /**
     * Same as the overload above, loading through the caller's session.
     */
    public static List<AnalyteType> getCommonAnalyteTypes(List<Codeset> codesets, Session session) {
        List<AnalyteTypeDetails> commonAnalyteTypeDetails = getCommonAnalyteTypeDetails(codesets, session);

        List<AnalyteType> commonAnalyteTypes = new ArrayList<>();
        for (AnalyteTypeDetails analyteTypeDetails : commonAnalyteTypeDetails) {
            commonAnalyteTypes.add(analyteTypeDetails.getAnalyteType());
        }
        return commonAnalyteTypes;
    }

    public static List<AnalyteType> getAnalyteTypes(Codeset codeset) {
        long start = currentTimeMillis();
        // Reuses the cached details list, so only the first call per codeset id reaches the
        // database.
        List<AnalyteType> analyteTypes = getAnalyteTypeDetailsList(codeset).stream()
                .map(AnalyteTypeDetails::getAnalyteType).collect(Collectors.toList());
        LOGGER.info(measureAndGet("getAnalyteTypes(Codeset codeset)", start));
        return analyteTypes;
    }

    public static List<AnalyteType> getAnalyteTypes(Codeset codeset, Session session) {
        long start = currentTimeMillis();
        List<AnalyteType> analyteTypes = getAnalyteTypeDetailsList(codeset, session).stream().map(AnalyteTypeDetails::getAnalyteType)
                .collect(Collectors.toList());
        LOGGER.info(measureAndGet("getAnalyteTypes(Codeset codeset, Session session)", start));
        return analyteTypes;
    }

    public static List<AnalyteTypeDetails> getAnalyteTypeDetailsList(Codeset codeset) {
        long start = currentTimeMillis();
        // A cache hit skips the database, even if this Codeset instance is a different, newer copy
        // with the same id.
        if (!analyteTypeDetailsCache.containsKey(codeset.getId())) {
            if (!isInitialized(codeset.getAnalyteTypeDetailsList())) {
                // refresh reloads the codeset's state in a fresh transaction so its lazy
                // collection can be initialized even when the entity came from a closed session.
                new DBService().wrapWithTransaction(session -> {
                    session.refresh(codeset);
                    initialize(codeset.getAnalyteTypeDetailsList());
                });
            }
            if (!codeset.getAnalyteTypeDetailsList().isEmpty()) {
                analyteTypeDetailsCache.put(codeset.getId(), codeset.getAnalyteTypeDetailsList());
            }
        }
        LOGGER.info(measureAndGet("getAnalyteTypeDetailsList(Codeset codeset)", start));
        // empty lists are not cached, so fall back to the codeset's own list
        return new LinkedList<>(analyteTypeDetailsCache.getOrDefault(codeset.getId(), codeset.getAnalyteTypeDetailsList()));
    }

    /**
     * Same logic as the overload above, but the caller's session does the refresh, so that session
     * must be open for the whole call.
     */
    public static List<AnalyteTypeDetails> getAnalyteTypeDetailsList(Codeset codeset, Session session) {
        long start = currentTimeMillis();
        if (!analyteTypeDetailsCache.containsKey(codeset.getId())) {
            if (!isInitialized(codeset.getAnalyteTypeDetailsList())) {
                session.refresh(codeset);
                initialize(codeset.getAnalyteTypeDetailsList());
            }
            if (!codeset.getAnalyteTypeDetailsList().isEmpty()) {
                analyteTypeDetailsCache.put(codeset.getId(), codeset.getAnalyteTypeDetailsList());
            }
        }
        LOGGER.info(measureAndGet("getAnalyteTypeDetailsList(Codeset codeset, Session session)", start));
        // empty lists are not cached, so fall back to the codeset's own list
        return new LinkedList<>(analyteTypeDetailsCache.getOrDefault(codeset.getId(), codeset.getAnalyteTypeDetailsList()));
    }

    public static List<AnalyteTypeDetails> getAnalyteTypeDetailsListExceptSystem(Codeset codeset) {
        // Loads through the cached getter first, then AnalyteTypeDetailsUtil drops the system
        // entries from the copy.
        return AnalyteTypeDetailsUtil.excludeSystemAnalyteTypeDetails(getAnalyteTypeDetailsList(codeset));
    }

    public static List<AnalyteTypeDetails> getAnalyteTypeDetailsListExceptSystem(Codeset codeset, Session session) {
        return AnalyteTypeDetailsUtil.excludeSystemAnalyteTypeDetails(getAnalyteTypeDetailsList(codeset, session));
    }

    /**
     * Lanes are not cached; the entity's own list is returned, so changes to it change the
     * codeset.
     */
    public static List<Lane> getLanes(Codeset codeset) {
        if (!isInitialized(codeset.getLanes())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(codeset);
                initialize(codeset.getLanes());
            });
        }
        return codeset.getLanes();
    }

    /**
     * Same as the overload above, using the caller's open session.
     */
    public static List<Lane> getLanes(Codeset codeset, Session session) {
        if (!isInitialized(codeset.getLanes())) {
            session.refresh(codeset);
            initialize(codeset.getLanes());
        }
        return codeset.getLanes();
    }


    /**
     * Empties the analyte details and records caches, so the next getter call for any codeset
     * reloads.
     */
    public static void clearCaches() {
        analyteTypeDetailsCache.clear();
        codesetRecordsCache.clear();
    }

    /**
     * A null array is ignored; ids with no cached entry are simply skipped.
     */
    public static void removeFromCaches(Codeset... codesets) {
        if (codesets != null) {
            for (Codeset codeset : codesets) {
                analyteTypeDetailsCache.remove(codeset.getId());
                codesetRecordsCache.remove(codeset.getId());
            }
        }
    }

    public static void removeFromCaches(List<Codeset> codesets) {
        if (codesets != null) {
            for (Codeset codeset : codesets) {
                analyteTypeDetailsCache.remove(codeset.getId());
                codesetRecordsCache.remove(codeset.getId());
            }
        }
    }

    /**
     * Sample patterns are not cached; the getter only loads them when Hibernate reports them
     * unloaded.
     */
    public static List<CodesetSamplePattern> getSets(Codeset codeset) {
        long start = currentTimeMillis();
        if (!Hibernate.isInitialized(codeset.getSets())) {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(codeset);
                Hibernate.initialize(codeset.getSets());
            });
        }
        LOGGER.info(measureAndGet("getSets(Codeset codeset)", start));
        return codeset.getSets();
    }

    /**
     * Same as the overload above, using the caller's session.
     */
    public static List<CodesetSamplePattern> getSets(Codeset codeset, Session session) {
        long start = currentTimeMillis();
        if (!Hibernate.isInitialized(codeset.getSets())) {
            session.refresh(codeset);
            Hibernate.initialize(codeset.getSets());
        }
        LOGGER.info(measureAndGet("getSets(Codeset codeset, Session session)", start));
        return codeset.getSets();
    }

    public static List<CodesetRecord> getCodesetRecords(Codeset codeset) {
        long start = currentTimeMillis();
        // On a miss the loaded list is stored even when empty, so later calls for this id never
        // query again until the cache entry is removed.
        if (!codesetRecordsCache.containsKey(codeset.getId())) {
            if (!Hibernate.isInitialized(codeset.getRecords())) {
                new DBService().wrapWithTransaction(session -> {
                    session.refresh(codeset);
                    Hibernate.initialize(codeset.getRecords());
                });
            }
            codesetRecordsCache.put(codeset.getId(), codeset.getRecords());
        }
        LOGGER.info(measureAndGet("getCodesetRecords(Codeset codeset)", start));
        // Returns the shared cached list, so a caller that changes it changes what every later
        // caller sees.
        return codesetRecordsCache.get(codeset.getId());
    }

    /**
     * Same as the overload above, using the caller's session.
     */
    public static List<CodesetRecord> getCodesetRecords(Codeset codeset, Session session) {
        long start = currentTimeMillis();
        if (!codesetRecordsCache.containsKey(codeset.getId())) {
            if (!Hibernate.isInitialized(codeset.getRecords())) {
                // The codeset is refreshed through the caller's session; other entities that
                // session holds stay attached.
                session.refresh(codeset);
                Hibernate.initialize(codeset.getRecords());
            }
            codesetRecordsCache.put(codeset.getId(), codeset.getRecords());
        }
        LOGGER.info(measureAndGet("getCodesetRecords(Codeset codeset, Session session)", start));
        return codesetRecordsCache.get(codeset.getId());
    }

    /**
     * The session is closed in finally before the caller uses the result, so the returned codesets
     * are detached and their lazy collections must be read through the getters above.
     * EntityComparator fixes the result order.
     */
    public static List<Codeset> findCodesetsByIDs(List<Long> codesetIDs) {
        Session session = ServiceFactory.getInstance().openSession();
        GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);

        try {
            List<Codeset> codesets = codesetDao.findAllByIDs(codesetIDs);
            Collections.sort(codesets, new EntityComparator());
            return codesets;
        } finally {
            session.close();
        }
    }

    /**
     * Returns a new, unsaved Codeset with no name set when none matches; otherwise a second query
     * fetches the existing one by name.
     */
    public static Codeset findOrCreate(GenericDao<Codeset> codesetDao, String codesetName) {
        if (!codesetDao.containsEntityByProperty(CODESET_NAME, codesetName)) {
            return new Codeset();
        }
        return (Codeset) codesetDao.findByProperty(CODESET_NAME, codesetName);
    }

    /**
     * The first sample pattern's record order defines the numbering: records keyed "G1A1" and
     * "G2A2" there get 0 and 1, and every codeset record with the same gene name plus accession
     * gets that index. Later duplicates of a key overwrite earlier ones, and the sets must be
     * non-empty or get(0) throws.
     */
    public static void populateSampleOrderNumbers(Codeset codeset, GenericDao<CodesetRecord> codesetRecordDao) {

        Map<String, Integer> probeToIndex = new HashMap<>();

        CodesetSamplePattern codesetSamplePattern = codeset.getSets().get(0);
        List<CodesetRecord> codesetRecords = codesetSamplePattern.getCodesetRecords();

        for (int i = 0; i < codesetRecords.size(); i++) {
            CodesetRecord codesetRecord = codesetRecords.get(i);
            probeToIndex.put(codesetRecord.getGeneName() + codesetRecord.getAccession(), i);
        }

        List<CodesetRecord> allRecordList = codeset.getRecords();
        for (CodesetRecord record : allRecordList) {
            // probeToIndex.get returns null for a record whose key is absent from the first
            // pattern; each record is written back through the DAO.
            record.setSampleOrderNumber(probeToIndex.get(record.getGeneName() + record.getAccession()));
            codesetRecordDao.update(record);
        }
    }
}
