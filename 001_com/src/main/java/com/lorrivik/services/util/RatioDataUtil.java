/*
 * Loads the RatioData rows for the given IDs through a GenericDao on a fresh session and sorts
 * them with EntityComparator.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;

import java.util.Collections;
import java.util.List;

import org.hibernate.Session;

/**
 * Helper for ratio data records.
 */
public class RatioDataUtil {
    public static List<RatioData> findRatioDataByIDs(List<Long>ids) {
        ServiceFactory sf = ServiceFactory.getInstance();

        Session s = sf.openSession();
        GenericDao<RatioData> ratioDataDao = new GenericDao<RatioData>(s, RatioData.class);
        try {
            List<RatioData> ratioDataList = ratioDataDao.findAllByIDs(ids);
            // The list is sorted after loading, so callers get the order EntityComparator defines
            // rather than the order of the ids argument.
            Collections.sort(ratioDataList, new EntityComparator());

            return ratioDataList;
        }
        finally {
            // The session is closed even when loading or sorting throws, so the returned entities
            // are used after their session has ended.
            s.close();
        }
    }
}
