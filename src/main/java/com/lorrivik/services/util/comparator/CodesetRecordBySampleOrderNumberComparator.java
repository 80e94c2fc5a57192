/*
 * Orders codeset records by ascending sample order number, as a subclass usable wherever the base
 * comparator type is expected.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.entity.CodesetRecord;

public class CodesetRecordBySampleOrderNumberComparator extends CodesetRecordComparator {
    @Override
    public int compare(CodesetRecord o1, CodesetRecord o2) {
        return Integer.compare(o1.getSampleOrderNumber(), o2.getSampleOrderNumber());
    }
}
