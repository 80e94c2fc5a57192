/*
 * Orders gene rows by accession number ignoring case, breaking ties by class name, also ignoring
 * case.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.annotation.GeneRow;

import java.util.Comparator;

public class GeneComparator implements Comparator<GeneRow> {
    @Override
    public int compare(GeneRow o1, GeneRow o2) {
        String number1 = o1.getAccessionNumber();
        String number2 = o2.getAccessionNumber();
        int i = number1.compareToIgnoreCase(number2);
        if (i == 0) {
            i = o1.getClassName().compareToIgnoreCase(o2.getClassName());
        }
        return i;
    }
}
