/*
 * Orders records by their probe's gene name, trimmed and ignoring case, so " abc" and "ABC"
 * compare equal.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.entity.CodesetRecord;

public class CodesetRecordByGeneNameComparator extends CodesetRecordComparator {

    @Override
    public int compare(CodesetRecord o1, CodesetRecord o2) {
        String thisGeneName = o1.getProbe().getGeneName().trim();
        String thatGeneName = o2.getProbe().getGeneName().trim();
        return thisGeneName.compareToIgnoreCase(thatGeneName);
    }

}
