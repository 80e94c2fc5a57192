/*
 * Builds comparators that order codeset records according to the analyte types present. Every
 * comparator orders first by code class name. For CNV it then orders by probe chromosome and probe
 * start position before gene name, while for mRNA, fusion or any other type it goes straight to
 * gene name. Two factories make the same choice, one from a list of analyte type details and one
 * from a single analyte type. A shared helper reads null string keys as empty.
 */
package com.lorrivik.services.util.comparator;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;

import java.util.Comparator;
import java.util.List;

public abstract class CodesetRecordComparator implements Comparator<CodesetRecord> {

    /**
     * CNV is checked first, so a list holding both CNV and mRNA details gets the CNV ordering. A
     * list with none of CNV, mRNA or FUSION falls through to the last comparator, whose keys match
     * the mRNA/FUSION one.
     */
    public static CodesetRecordComparator create(List<AnalyteTypeDetails> analyteTypeDetailsList) {
        if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, AnalyteType.CNV)) {
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    // Only the name string is null-guarded, so each record must have a code class,
                    // and for this ordering a probe as well.
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    // Chromosomes compare as strings, not numbers, so "chr10" sorts before "chr2"
                    // because '1' precedes '2'.
                    result = notNull(o1.getProbe().getChromosome()).compareTo(notNull(o2.getProbe().getChromosome()));
                    if (result != 0) {
                        return result;
                    }
                    // Within one chromosome, start positions compare numerically, so 900 comes
                    // before 12000.
                    result = new Integer(o1.getProbe().getStartPos()).compareTo(o2.getProbe().getStartPos());
                    if (result != 0) {
                        return result;
                    }
                    // Like the earlier keys, a null gene name is treated as empty.
                    return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                }
            };
        } else if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, AnalyteType.mRNA)
                || AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, AnalyteType.FUSION)) {
            // Gene names compare case-sensitively, so "Zfp" sorts before "abl".
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                }
            };
        }
        // This comparator covers any other analyte type or an empty list.
        return new CodesetRecordComparator() {
            @Override
            public int compare(CodesetRecord o1, CodesetRecord o2) {
                int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                if (result != 0) {
                    return result;
                }
                return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
            }
        };
    }

    /**
     * Chooses among the same three orderings by identity comparison with one analyte type; a null
     * type matches no branch and gets the last comparator.
     */
    public static CodesetRecordComparator create(AnalyteType analyteType) {
        if (analyteType == AnalyteType.CNV) {
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    result = notNull(o1.getProbe().getChromosome()).compareTo(notNull(o2.getProbe().getChromosome()));
                    if (result != 0) {
                        return result;
                    }
                    result = new Integer(o1.getProbe().getStartPos()).compareTo(o2.getProbe().getStartPos());
                    if (result != 0) {
                        return result;
                    }
                    return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                }
            };
        } else if (analyteType == AnalyteType.mRNA || analyteType == AnalyteType.FUSION) {
            return new CodesetRecordComparator() {
                @Override
                public int compare(CodesetRecord o1, CodesetRecord o2) {
                    int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                    if (result != 0) {
                        return result;
                    }
                    return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
                }
            };
        }
        return new CodesetRecordComparator() {
            @Override
            public int compare(CodesetRecord o1, CodesetRecord o2) {
                int result = notNull(o1.getCodeClass().getName()).compareTo(notNull(o2.getCodeClass().getName()));
                if (result != 0) {
                    return result;
                }
                return notNull(o1.getGeneName()).compareTo(notNull(o2.getGeneName()));
            }
        };
    }

    /**
     * Mapping null to an empty string makes a missing value sort before any non-empty one instead
     * of throwing.
     */
    private static String notNull(String s) {
        return s != null ? s : "";
    }

}
