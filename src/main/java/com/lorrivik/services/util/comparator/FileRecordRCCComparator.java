/*
 * Orders RCC file records by ascending line number, using the difference of the two line numbers
 * as the result's sign.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.FileRecord;

import java.util.Comparator;

public class FileRecordRCCComparator implements Comparator<FileRecord> {

    /**
     * Compare two FileRecord with RCC type only
     */
    @Override
    public int compare(FileRecord o1, FileRecord o2) {
        return o1.getLineNumber() - o2.getLineNumber();
    }
}
