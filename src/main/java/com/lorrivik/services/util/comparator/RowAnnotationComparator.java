/*
 * Builds comparators over row annotations that follow the same key order as the codeset record
 * comparators. They compare class name first, then chromosome and start position for CNV, and gene
 * name last, reading null strings as empty.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.annotation.RowAnnotation;

import java.util.Comparator;
import java.util.List;

public abstract class RowAnnotationComparator implements Comparator<RowAnnotation> {

    /**
     * The list must not be null. CNV takes precedence over mRNA and FUSION, and any other content,
     * including an empty list, gets the last comparator, whose keys match the mRNA/FUSION one.
     */
    public static RowAnnotationComparator create(List<AnalyteType> analyteTypes) {
        if (analyteTypes.contains(AnalyteType.CNV)) {
            return new RowAnnotationComparator() {
                @Override
                public int compare(RowAnnotation o1, RowAnnotation o2) {
                    int result = notNull(o1.getClassName()).compareTo(notNull(o2.getClassName()));
                    if (result != 0) {
                        return result;
                    }
                    // Chromosomes compare as text, so "chr10" sorts before "chr2".
                    result = notNull(o1.getChromosome()).compareTo(notNull(o2.getChromosome()));
                    if (result != 0) {
                        return result;
                    }
                    // Start positions order numerically within one chromosome.
                    result = new Integer(o1.getStartPosition()).compareTo(o2.getStartPosition());
                    if (result != 0) {
                        return result;
                    }
                    // Like the other keys, a null gene name is treated as empty.
                    return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                }
            };
        } else if (analyteTypes.contains(AnalyteType.mRNA) || analyteTypes.contains(AnalyteType.FUSION)) {
            return new RowAnnotationComparator() {
                @Override
                public int compare(RowAnnotation o1, RowAnnotation o2) {
                    int result = notNull(o1.getClassName()).compareTo(notNull(o2.getClassName()));
                    if (result != 0) {
                        return result;
                    }
                    return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                }
            };
        }
        // This comparator covers any analyte types other than CNV, mRNA and FUSION.
        return new RowAnnotationComparator() {
            @Override
            public int compare(RowAnnotation o1, RowAnnotation o2) {
                int result = notNull(o1.getClassName()).compareTo(notNull(o2.getClassName()));
                if (result != 0) {
                    return result;
                }
                return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
            }
        };
    }

    /**
     * Null becomes empty, so an annotation lacking a value sorts ahead of those that have one.
     */
    private static String notNull(String s) {
        return s != null ? s : "";
    }

}
