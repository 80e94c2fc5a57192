/*
 * Recognises a numbered CNV layout in which each required base class appears with exactly four
 * distinct ending numbers. Only untyped records whose code class ends with a number after a
 * trailing s is removed are considered, and the rest play no part, not even in the redundant
 * check. On a match the required records are tagged CNV and returned with the third flag true.
 */
package com.lorrivik.services.importing.detection.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.importing.detection.AnalyteTypeDetector;
import com.lorrivik.services.util.MapUtil;
import com.lorrivik.services.util.NumberUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class CNVPlex2Detector implements AnalyteTypeDetector {

    private static final String[] REQUIRED_CODE_CLASSES = new String[] {
            ClassCode.ENDOGENOUS.getLabelInLowerCase(),
            ClassCode.INVARIANT.getLabelInLowerCase(),
            ClassCode.RESTRICTION_SITE.getLabelInLowerCase()
    };

    private static final String[] REDUNDANT_CODE_CLASSES = new String[] {
            ClassCode.HOUSEKEEPING.getLabelInLowerCase(),
            ClassCode.PROTEIN.getLabelInLowerCase(), ClassCode.PROTEIN_NEG.getLabelInLowerCase(), ClassCode.PROTEIN_CELL_NORM.getLabelInLowerCase(),
            ClassCode.LIGATION.getLabelInLowerCase(), ClassCode.SPIKEIN.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        Map<Boolean, List<FileRecord>> recordsMap = fileRecords.stream()
                .filter(r -> r.getAnalyteType() == null)
                .filter(p -> NumberUtil.isStringEndsWithNumber(NumberUtil.removeSFromStringEnd(p.getCodeClass())))
                .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES, getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(p.getCodeClass())).toLowerCase())));
        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);
        if (!required.isEmpty() && !containsRedundantCodeClassNames(other, true, REDUNDANT_CODE_CLASSES)) {
            // Groups the required records by base name into the set of their ending numbers; the
            // copies made here only feed the grouping, and the original records are the ones that
            // get tagged.
            Map<String, Set<Integer>> codeClassName2IndexMap = required.stream()
                    .map(p -> new FileRecord(NumberUtil.removeSFromStringEnd(p.getCodeClass()), p.getGeneName(), p.getLineNumber()))
                    .collect(Collectors.groupingBy(p -> getStringWithoutEndingNumber(p.getCodeClass()), Collectors.mapping(p -> NumberUtil.getNumberFromStringEnd(p.getCodeClass()), Collectors.toSet())));
            // Example: ENDOGENOUS numbered 1 to 4 and INVARIANT numbered 1 to 4 give two sets of
            // size 4 and match. Repeated numbers collapse, and a fifth number or only three make
            // that set fail and the whole detection empty.
            if (MapUtil.checkIfAllValuesSatisfyCondition(codeClassName2IndexMap, set -> set.size() == 4)) {
                required.forEach(r -> r.setAnalyteType(AnalyteType.CNV));
                return Optional.of(new AnalyteTypeDetails(AnalyteType.CNV, required, true, false));
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

}
