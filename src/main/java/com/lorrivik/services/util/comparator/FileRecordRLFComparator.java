/*
 * Orders RLF file records by classification number, then by barcode ignoring case.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.FileRecord;

import java.util.Comparator;

public class FileRecordRLFComparator implements Comparator<FileRecord> {

    /**
     * Compare two FileRecord with RLF type only
     */
    @Override
    public int compare(FileRecord o1, FileRecord o2) {
        int classification1 = o1.getClassification();
        int classification2 = o2.getClassification();
        String barcode1 = o1.getBarcode();
        String barcode2 = o2.getBarcode();
        // The barcodes matter only when the classifications are equal; classes 2 and 5 give -3,
        // whatever the barcodes are.
        return (classification1 != classification2) ? classification1 - classification2 : barcode1.compareToIgnoreCase(barcode2);
    }

}
