/*
 * Loads CombinedData entities by id in their own short-lived session and returns them sorted.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;

public class CombinedDataUtil {
    /**
     * The session is closed in finally, so the returned entities are detached and their lazy
     * associations must be loaded separately.
     */
    public static List<CombinedData> findCombinedDataByIDs(List<Long> combinedDataIDs) {
        Session session = ServiceFactory.getInstance().openSession();
        GenericDao<CombinedData> combinedDataDao = new GenericDao<>(session, CombinedData.class);

        try {
            List<CombinedData> combinedDataList = combinedDataDao.findAllByIDs(combinedDataIDs);
            Collections.sort(combinedDataList, new EntityComparator());
            return combinedDataList;
        } finally {
            session.close();
        }
    }
}
