/*
 * Shared base for background subtractors. It holds the experiment and Hibernate session that
 * subclasses use to load parameters and codeset records. Subclasses compute a background matrix,
 * choose the record ids it applies to through getRecordIDsToApply, and then call doSubtraction.
 * That call lowers the default data in place, but only at the columns of those ids.
 */
package com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.pipeline.algorithm.backgroundsubtraction.BackgroundSubtractor;
import com.lorrivik.services.util.AnalyteTypeUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public abstract class AbstractSubtractor implements BackgroundSubtractor {

    protected final Experiment experiment;
    protected final Session session;

    protected AbstractSubtractor(Experiment experiment, Session session){
        this.experiment = experiment;
        this.session = session;
    }

    /**
     * Subclasses decide which columns are subtracted; when probeLevel is true, the returned ids
     * are matched against probe ids rather than codeset record ids.
     */
    protected abstract List<Long> getRecordIDsToApply(List<AnalyteTypeDetails> analyteTypeDetailsList, boolean probeLevel);

    protected AnalyteType[] getAnalyteTypes(BackgroundParameter backgroundParameter){
        List<AnalyteType> analyteTypes = new ArrayList<>();
        analyteTypes.add(backgroundParameter.getAnalyteType());
        // The parameter's own analyte type always comes first; shared types decoded from the JSON
        // string are appended as given, with no removal of duplicates.
        if(backgroundParameter.isSharedBetweenSomeAnalyteTypes()){
            analyteTypes.addAll(AnalyteTypeUtil.fromJSON(backgroundParameter.getAnalyteTypesAsString()));
        }
        return analyteTypes.toArray(new AnalyteType[analyteTypes.size()]);
    }
    /**
     * Do background subtract
     *
     * @param allIDs
     * @param recordIDsToApply
     * @param defaultData
     * @param subtractionData
     * @return subtracted data
     */
    protected float[][] doSubtraction(List<Long> allIDs, List<Long> recordIDsToApply, float[][] defaultData, float[][] subtractionData) {
        // Here i walks the rows (lanes). The index found for each id selects a column, despite its
        // name.
        for (int i = 0; i < defaultData.length; i++) {
            for (Long recordIDToApply : recordIDsToApply) {

                // Ids absent from allIDs are skipped, so records not present in the cube are left
                // unchanged.
                int rowIndex = allIDs.indexOf(recordIDToApply);
                if (rowIndex != -1) {
                    defaultData[i][rowIndex] = defaultData[i][rowIndex] - subtractionData[i][rowIndex];
                    // Results are floored at 1, never 0. For example, 40 - 55 = -15 becomes 1, and
                    // 0.5 also becomes 1.
                    if (defaultData[i][rowIndex] < 1) {
                        defaultData[i][rowIndex] = 1;
                    }
                }
            }

        }
        // The caller's defaultData array is changed in place and that same array is returned.
        return defaultData;
    }
}
