/*
 * Builds a record ordering for each codeset type. GX, miRNA, miRGE and Other sort by code class
 * name and then by gene name. CNV sorts by code class name, then chromosome, then probe start
 * position. Null names count as empty strings.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;

import java.util.Comparator;

public abstract class CodesetRecordComparator implements Comparator<CodesetRecord> {

    /**
     * A null type makes the switch throw NullPointerException. Any enum constant without a case
     * falls through to the IllegalArgumentException below.
     */
    public static CodesetRecordComparator create(CodesetType codesetType) {
        switch (codesetType) {
        case GX:
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    // Comparison here is case-sensitive, unlike the gene-name subclass.
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    return notNull(o1.getProbe().getGeneName()).compareTo(
                            notNull(o2.getProbe().getGeneName()));
                }
            };
        case miRNA:
        case miRGE:
        case Other:
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    return notNull(o1.getProbe().getGeneName()).compareTo(
                            notNull(o2.getProbe().getGeneName()));
                }
            };
        case CNV:
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    // Then we sort by chromosome
                    result = notNull(o1.getProbe().getChromosome()).compareTo(notNull(o2.getProbe().getChromosome()));
                    if (result != 0) {
                        return result;
                    }
                    // Then we sort by start position within the chromosome
                    return new Integer(o1.getProbe().getStartPos()).compareTo(o2.getProbe().getStartPos());
                }
            };
        }
        throw new IllegalArgumentException("Lane type is not supported yet: " + codesetType);
    }

    private static String notNull(String s) {
        // Mapping null to an empty string places records with missing names before all named ones.
        return s != null ? s : "";
    }

}
