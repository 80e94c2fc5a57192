/*
 * Static helpers that group, filter and load LaneSample entities. The filters select samples by
 * cartridge, codeset set index, codeset id or lane batch id. Other methods load lazy Hibernate
 * collections by refreshing the sample in a session, either a new transaction from DBService or a
 * session the caller passes in. Experiment-dependent info is memoized in one static map shared by
 * every caller, so entries stay until clearCaches or removeFromCaches evicts them.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.ExperimentDependentInfo;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.DBService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.Session;
import org.joda.primitives.list.impl.ArrayLongList;

public class LaneSampleUtil {
    private static final Logger LOGGER = Logger.getLogger(LaneSampleUtil.class);

    /**
     * Keyed by lane sample id; each value is the entity's own collection, stored as it is and not
     * copied.
     */
    private static final Map<Long, List<ExperimentDependentInfo>> experimentDependentInfoCache = new HashMap<>();

    /**
     * Samples without a lane are skipped; each list keeps the input order.
     */
    public static Map<String, List<LaneSample>> groupByCartridgeId(List<LaneSample> laneSamples) {
        Map<String, List<LaneSample>> cartridgeIdToLaneSamplesMap = new HashMap<>();
        for (LaneSample laneSample : laneSamples) {
            Lane lane = laneSample.getLane();
            if (lane != null) {
                String cartridgeId = lane.getCartridgeId();
                cartridgeIdToLaneSamplesMap.putIfAbsent(cartridgeId, new ArrayList<>());
                cartridgeIdToLaneSamplesMap.get(cartridgeId).add(laneSample);
            }
        }
        return cartridgeIdToLaneSamplesMap;
    }

    /**
     * Ids come out in input order, and duplicates are kept.
     */
    public static List<Long> getIds(List<LaneSample> laneSamples) {
        List<Long> ids = new ArrayLongList();
        for (LaneSample laneSample : laneSamples) {
            ids.add(laneSample.getId());
        }
        return ids;
    }

    /**
     * Every sample in both lists must have a lane, since each lane id is read directly. Example:
     * reference samples on lanes 4 and 7 with subcodeIndex 2 keep only samples of allLaneSamples
     * that have set index 2 and lie on lane 4 or 7.
     */
    public static List<LaneSample> getReferenceSamplesForMultiplexed(List<LaneSample> allLaneSamples,
                                                                     List<LaneSample> referenceLaneSamples,
                                                                     int subcodeIndex) {
        // all lanes of reference samples
        Set<Long> laneIds = new HashSet<>();
        for (LaneSample sample : referenceLaneSamples) {
            laneIds.add(sample.getLane().getId());
        }
        // all samples with subcode = subcodeIndex
        List<LaneSample> subcodeSamples = getSubcodeSamples(allLaneSamples, true, subcodeIndex);
        // keep only those lying on a lane of a reference sample
        List<LaneSample> referenceSamplesForCurrentSetIndex = new ArrayList<>();
        for (LaneSample sample : subcodeSamples) {
            if (laneIds.contains(sample.getLane().getId())) {
                referenceSamplesForCurrentSetIndex.add(sample);
            }
        }

        return referenceSamplesForCurrentSetIndex;
    }

    /**
     * When multiplexed, a sample matches on its codeset sample's set index. Otherwise it matches
     * when its codeset is found, by equals, among the codesets of the samples' lanes and that
     * codeset's id equals subcodeIndex. The codeset list is built in both cases.
     */
    public static List<LaneSample> getSubcodeSamples(List<LaneSample> laneSamples, boolean multiplexed,
                                                     int subcodeIndex) {
        List<LaneSample> subcodeSamples = new ArrayList<>();
        List<Codeset> codesets = LaneUtil.getCodesets(LaneUtil.getLanesFromLaneSamples(laneSamples));
        if (multiplexed) {
            for (LaneSample laneSample : laneSamples) {
                if (laneSample.getCodesetSample().getSetIndex() == subcodeIndex) {
                    subcodeSamples.add(laneSample);
                }
            }
        } else {
            for (LaneSample laneSample : laneSamples) {
                // Gives -1 when the codeset is not in the list, and such samples are skipped.
                int codesetIndex = codesets.indexOf(laneSample.getCodesetSample().getCodeset());
                if (codesetIndex != -1 && codesets.get(codesetIndex).getId() == subcodeIndex) {
                    subcodeSamples.add(laneSample);
                }
            }
        }

        return subcodeSamples;
    }

    /**
     * Filters the lane samples to those with the given set index whose lane belongs to the given batch.
     *
     * @param laneSamples  list of lane samples to filter
     * @param subcodeIndex set index of the codeset sample
     * @param batchId      id of the Batch
     * @return list of samples for the given Batch
     */
    public static List<LaneSample> getSubcodeSamples(List<LaneSample> laneSamples, int subcodeIndex, String batchId) {
        List<LaneSample> subcodeSamples = new ArrayList<>();

        for (LaneSample laneSample : laneSamples) {
            CodesetSamplePattern codesetSample = laneSample.getCodesetSample();
            Lane lane = laneSample.getLane();

            // Each lane's batch id is dereferenced, so it must be non-null.
            if (codesetSample.getSetIndex() == subcodeIndex && lane.getBatchId().equals(batchId)) {
                subcodeSamples.add(laneSample);
            }
        }

        return subcodeSamples;
    }

    /**
     * Ignores the set index and returns every sample on the lanes of the given batch, including
     * samples of those lanes that were not in the input list.
     */
    public static List<LaneSample> getSubcodeSamples(List<LaneSample> laneSamples, String batchId) {
        return getLaneSamples(LaneUtil.filterLanesByBatchId(LaneUtil.getLanesFromLaneSamples(laneSamples), batchId));
    }

    /**
     * Returns the first non-baseline condition of the given experiment in collection order, or
     * null if none matches.
     */
    public static Condition getTreatmentGroup(LaneSample laneSample, long experimentId) {
        List<Condition> conditions = getConditions(laneSample);
        for (Condition condition : conditions) {
            if (!condition.isBaselineFlag() && condition.getExperiment().getId() == experimentId) {
                return condition;
            }
        }
        return null;
    }

    public static List<Condition> getConditions(LaneSample laneSample) {
        long start = System.currentTimeMillis();
        // The lazy collection is loaded only when it is not yet initialized: refresh reloads the
        // sample's state from the database in a new transaction, then the collection is
        // initialized before the session closes.
        if (!Hibernate.isInitialized(laneSample.getConditions())) {

            new DBService().wrapWithTransaction(session -> {
                session.refresh(laneSample);
                Hibernate.initialize(laneSample.getConditions());
            });
        }
        // The elapsed time is logged on every call, including calls where nothing was loaded.
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getConditions(LaneSample laneSample)", start));

        return laneSample.getConditions();
    }

    public static void verifyCodeset(List<LaneSample> laneSamples) {
        LaneUtil.verifyCodeset(LaneUtil.getLanesFromLaneSamples(laneSamples));
    }

    public static void verifyCodeset(LaneSample... laneSamples) {
        verifyCodeset(Arrays.asList(laneSamples));
    }

    /**
     * Finds the lane samples whose mergedLaneSamples collection contains the given sample, matched
     * by id.
     */
    public static List<LaneSample> findLaneSamplesByMergedLaneSample(LaneSample laneSample, Session session) {
        Query query = session.createQuery("select ls from LaneSample ls join ls.mergedLaneSamples mls where :id = mls" +
                ".id");
        query.setParameter("id", laneSample.getId());
        return query.list();
    }

    /**
     * Samples are deduplicated with contains, which uses equals, and keep lane order and then each
     * lane's sample order. Each check scans the whole result list.
     */
    public static List<LaneSample> getLaneSamples(List<Lane> lanes) {
        List<LaneSample> laneSamples = new ArrayList<>();
        for (Lane lane : lanes) {
            for (LaneSample laneSample : lane.getLaneSamples()) {
                if (!laneSamples.contains(laneSample)) {
                    laneSamples.add(laneSample);
                }
            }
        }
        return laneSamples;
    }

    /**
     * Runs in the caller's session. The result is sorted with EntityComparator, not kept in the
     * order of the ids.
     */
    public static List<LaneSample> findLaneSampleByIDs(List<Long> ids, Session session) {
        List<LaneSample> laneSamples = new ArrayList<>();
        GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);
        laneSamples.addAll(laneSampleDao.findAllByIDs(ids));

        Collections.sort(laneSamples, new EntityComparator());
        return laneSamples;
    }

    public static List<LaneSample> findLaneSampleByIDs(List<Long> ids) {
        List<LaneSample> laneSamples = new ArrayList<>();
        // The list is filled inside the transaction callback and returned after
        // wrapWithTransaction has finished.
        new DBService().wrapWithTransaction(session -> {
            GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);
            laneSamples.addAll(laneSampleDao.findAllByIDs(ids));

            Collections.sort(laneSamples, new EntityComparator());
        });
        return laneSamples;
    }

    public static List<ExperimentDependentInfo> getExperimentDependentInfo(LaneSample laneSample) {
        long start = System.currentTimeMillis();
        // Once an id is cached, later calls return the cached list without looking at the entity
        // again, until that id is evicted.
        if (!experimentDependentInfoCache.containsKey(laneSample.getId())) {
            if (!Hibernate.isInitialized(laneSample.getExperimentDependentInfo())) {
                new DBService().wrapWithTransaction(session -> {
                    session.refresh(laneSample);
                    Hibernate.initialize(laneSample.getExperimentDependentInfo());
                });
            }
            // The entity's own collection is stored, so later changes to that collection also show
            // through the cache.
            experimentDependentInfoCache.put(laneSample.getId(), laneSample.getExperimentDependentInfo());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getExperimentDependentInfo(LaneSample laneSample)", start));
        return experimentDependentInfoCache.get(laneSample.getId());
    }

    /**
     * Uses the caller's session instead of opening a transaction, and shares the same cache as the
     * overload above.
     */
    public static List<ExperimentDependentInfo> getExperimentDependentInfo(LaneSample laneSample,
                                                                           Session session) {
        long start = System.currentTimeMillis();
        if (!experimentDependentInfoCache.containsKey(laneSample.getId())) {
            if (!Hibernate.isInitialized(laneSample.getExperimentDependentInfo())) {
                session.refresh(laneSample);
                Hibernate.initialize(laneSample.getExperimentDependentInfo());
            }
            experimentDependentInfoCache.put(laneSample.getId(), laneSample.getExperimentDependentInfo());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getExperimentDependentInfo(LaneSample laneSample, Session " +
                "session)", start));
        return experimentDependentInfoCache.get(laneSample.getId());
    }

    public static void clearCaches() {
        // Empties the shared cache for all lane samples at once.
        experimentDependentInfoCache.clear();
    }

    /**
     * A null array is ignored. Otherwise the cached entry of every sample on each given lane is
     * evicted.
     */
    public static void removeFromCaches(Lane... lanes) {
        if (lanes != null) {
            for (Lane lane : lanes) {
                for (LaneSample laneSample : lane.getLaneSamples()) {
                    experimentDependentInfoCache.remove(laneSample.getId());
                }
            }
        }
    }
}
