/*
 * Orders codeset records by gene name, ignoring case and leading or trailing whitespace, so "
 * Bcl2" and "BCL2" compare equal.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.entity.CodesetRecord;

public class CodesetRecordByGeneNameComparator extends CodesetRecordComparator {
    @Override
    public int compare(CodesetRecord o1, CodesetRecord o2) {
        String thisGeneName = o1.getGeneName().trim();
        String thatGeneName = o2.getGeneName().trim();
        return thisGeneName.compareToIgnoreCase(thatGeneName);
    }
}
