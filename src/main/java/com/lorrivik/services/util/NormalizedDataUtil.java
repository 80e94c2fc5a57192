/*
 * Helpers for NormalizedData entities stored through Hibernate: attaching treatment groups to
 * their lanes, checking merge completeness, deleting unassigned rows, and loading by ID in a fixed
 * order. Methods that take a Session work in the caller's session and leave it open. The others
 * open their own session from ServiceFactory and close it before returning.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class NormalizedDataUtil {

    private final static Logger LOGGER = Logger.getLogger(NormalizedDataUtil.class);

    public static List<NormalizedData> populateNormalizedDataWithTreatmentGroups(
            List<Condition> treatmentGroups, List<NormalizedData> normalizedData) {
        // Copies each entry's lane into an array in list order for LaneUtil. The same list is then
        // returned unchanged.
        LaneSample[] lanes = new LaneSample[normalizedData.size()];
        for (int i = 0; i < normalizedData.size(); i++) {
            lanes[i] = normalizedData.get(i).getLane();
        }
        LaneUtil.populateLanesWithTreatmentGroups(treatmentGroups, lanes);
        return normalizedData;
    }

    public static boolean allSamplesWereMerged(NormalizedData normalizedData, Session session) {

        int mergedExperimentsSize = ExperimentUtil.getMergedExperiments(normalizedData.getExperiment(), session).size();
        // A merged-experiment count of zero yields true. Otherwise the sizes must match; for
        // example, 3 merged experiments with 2 merged entries gives false.
        if (mergedExperimentsSize != 0 && normalizedData.getMergedNormalizedData().size() != mergedExperimentsSize) {
            return false;
        }
        return true;
    }

    public static void removeUnAssignedNormalizedDataExcept(List<NormalizedData> assignedNormalizedData) {

        long startTime = System.currentTimeMillis();
        Session session = ServiceFactory.getInstance().openSession();
        Transaction transaction = session.beginTransaction();
        GenericDao<NormalizedData> normalizedDataDao = new GenericDao<>(session, NormalizedData.class);
        try {
            List<NormalizedData> normalizedDatas = normalizedDataDao.findAll();
            for (NormalizedData normalizedData : normalizedDatas) {
                // Only rows with no experiment that are absent from the given list are deleted;
                // contains relies on NormalizedData equality.
                if (normalizedData.getExperiment() == null && !assignedNormalizedData.contains(normalizedData)) {
                    normalizedData.getFactorValues().clear();
                    normalizedData.getMergedNormalizedData().clear();
                    normalizedDataDao.remove(normalizedData);
                }
            }
            transaction.commit();
        } catch (Exception e) {
            transaction.rollback();
            e.printStackTrace();
        } finally {
            session.close();
            LOGGER.info(TimeMeasuringUtil.measureAndGet("removeUnAssignedNormalizedDataExcept(List<NormalizedData> normalizedDataList)", startTime));
        }
    }

    public static List<NormalizedData> findNormalizedDataByIDs(final List<Long> normalizedDataIDs) {
        final Session session = ServiceFactory.getInstance().openSession();
        try {
            return NormalizedDataUtil.findNormalizedDataByIDs(normalizedDataIDs, session);
        } finally {
            session.close();
        }
    }

    public static List<NormalizedData> findNormalizedDataByIDs(final List<Long> normalizedDataIDs, final Session session) {
        final GenericDao<NormalizedData> normalizedDataDao = new GenericDao<>(session, NormalizedData.class);
        final List<NormalizedData> normalizedDataList = normalizedDataDao.findAllByIDs(normalizedDataIDs);
        // Sorts in place with EntityComparator, so the order does not follow the order of the
        // requested IDs.
        Collections.sort(normalizedDataList, new EntityComparator());
        return normalizedDataList;
    }
}
