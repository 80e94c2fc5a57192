/*
 * Orders codeset records by average count from highest to lowest, by negating Double.compare's
 * ascending result.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.entity.CodesetRecord;

import java.util.Comparator;

public class CodesetRecordByAverageCountsComparator implements Comparator<CodesetRecord> {

    @Override
    public int compare(CodesetRecord o1, CodesetRecord o2) {
        return -Double.compare(o1.getAverageCount(), o2.getAverageCount()); // reversed
    }
}
