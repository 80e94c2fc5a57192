package com.lorrivik.services.util;

import com.lorrivik.model.EntityComparator;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.DBService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RatioDataUtil {

    /**
     * Loads the rows inside one transaction and returns them sorted by EntityComparator. The
     * result list is filled from inside the callback, so it stays empty if the callback never runs
     * or fails before the addAll.
     */
    public static List<RatioData> findRatioDataByIDs(List<Long> ids) {
        List<RatioData> ratioDataList = new ArrayList<>();
        new DBService().wrapWithTransaction(s -> {
            GenericDao<RatioData> ratioDataDao = new GenericDao<>(s, RatioData.class);
            List<RatioData> searchResult = ratioDataDao.findAllByIDs(ids);
            Collections.sort(searchResult, new EntityComparator());
            // The sorted rows are copied into a list created outside the lambda, because the
            // lambda cannot assign a local variable.
            ratioDataList.addAll(searchResult);
        });
        return ratioDataList;
    }

    /**
     * Removes ratio data whose condition and baseline condition both have lanes,
     * keeping only the ratios where either of them has no lanes.
     *
     * @param ratioDataList Ratio data to remove non-empty ones from
     */
    public static void removeNonEmptyRatios(List<RatioData> ratioDataList) {
        // The list is filtered in place, so callers holding the same reference see the result.
        // Each condition and baseline condition must be non-null and have non-null lanes.
        List<RatioData> emptyRatios = new ArrayList<>();
        for (RatioData ratioData : ratioDataList) {
            Condition condition = ratioData.getCondition();
            Condition baselineCondition = ratioData.getBaselineCondition();
            if (condition.getLanes().size() != 0 && baselineCondition.getLanes().size() != 0) {
                continue;
            }
            emptyRatios.add(ratioData);
        }
        // Clearing and refilling keeps the caller's list instance and the relative order of the
        // kept items.
        ratioDataList.clear();
        ratioDataList.addAll(emptyRatios);
    }

}
