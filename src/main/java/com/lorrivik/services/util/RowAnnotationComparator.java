/*
 * Builds the sort order for row annotations according to the codeset type. Every order compares
 * string fields with null read as an empty string, so rows lacking a value sort before all rows
 * that have one. CNV rows add genomic keys between class and gene name.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.annotation.RowAnnotation;

import java.util.Comparator;

/**
 * Compares row annotation
 */
public abstract class RowAnnotationComparator implements Comparator<RowAnnotation> {
    /**
     * Each call creates a new anonymous comparator; the switch chooses which fields and in what
     * order are compared, and a null type throws NullPointerException at the switch.
     */
    public static RowAnnotationComparator create(CodesetType codesetType) {
        switch (codesetType) {
            case GX:
                return new RowAnnotationComparator() {
                    public int compare(RowAnnotation o1, RowAnnotation o2) {
                        int res;
                        // Class name is the primary key; gene name only breaks ties between equal
                        // class names.
                        res = notNull(o1.getClassName()).compareTo(notNull(o2.getClassName()));
                        if (res != 0)
                            return res;

                        res = notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                        return res;
                    }
                };
            case CNV:
                return new RowAnnotationComparator() {
                    public int compare(RowAnnotation o1, RowAnnotation o2) {
                        // ISCNClass, Chromosome, Start Pos, Gene name
                        int res;
                        res = notNull(o1.getClassName()).compareTo(notNull(o2.getClassName()));
                        if (res != 0)
                            return res;

                        // Chromosome is compared as text, so "chr10" sorts before "chr2".
                        res = notNull(o1.getChromosome()).compareTo(notNull(o2.getChromosome()));
                        if (res != 0)
                            return res;

                        // Start position is compared as a number, so 900 sorts before 1000, which
                        // a text comparison would reverse.
                        res = new Integer(o1.getStartPosition()).compareTo(o2.getStartPosition());
                        if (res != 0)
                            return res;

                        // Like the other fields, the gene name here is wrapped in notNull,
                        // so a null name counts as "".
                        res = notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                        return res;

                    }
                };
            case miRNA:
            case miRGE:
            case Protein:
            case GeneProtein:
            case Other:
                // These five types share one comparator with the same class-then-gene order used
                // for GX.
                return new RowAnnotationComparator() {
                    public int compare(RowAnnotation o1, RowAnnotation o2) {
                        // Class name, Gene name
                        int res;
                        res = notNull(o1.getClassName()).compareTo(notNull(o2.getClassName()));
                        if (res != 0)
                            return res;

                        res = notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                        return res;
                    }
                };
            default:
                // Reached only for a codeset type with no case above.
                throw new IllegalArgumentException("Lane type is not supported yet: " + codesetType);
        }
    }

    private static String notNull(String s) {
        // Mapping null to "" lets compareTo run without a null check and places rows without a
        // value first.
        return s != null ? s : "";
    }
}
