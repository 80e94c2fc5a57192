/*
 * Recognises a numbered mRNA layout. Untyped records whose code class ends with a number are split
 * by base name into ENDOGENOUS or HOUSEKEEPING and the rest, and none of the rest may have an
 * INVARIANT or RESTRICTION_SITE base name. Every required base name then needs more than two
 * distinct ending numbers, and on a match the required records are tagged mRNA and returned with
 * the third flag true.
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

public class MRNAPlex2Detector implements AnalyteTypeDetector {

    private static final String[] REQUIRED_CODE_CLASSES = new String[] {
            ClassCode.ENDOGENOUS.getLabelInLowerCase(),
            ClassCode.HOUSEKEEPING.getLabelInLowerCase()
    };

    private static final String[] REDUNDANT_CODE_CLASSES = new String[] {
            ClassCode.INVARIANT.getLabelInLowerCase(),
            ClassCode.RESTRICTION_SITE.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        Map<Boolean, List<FileRecord>> recordsMap = fileRecords.stream()
                .filter(r -> r.getAnalyteType() == null)
                .filter(p -> NumberUtil.isStringEndsWithNumber(p.getCodeClass()))
                .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES, getStringWithoutEndingNumber(p.getCodeClass()).toLowerCase())));
        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);
        if (!required.isEmpty() && !containsRedundantCodeClassNames(other, true, REDUNDANT_CODE_CLASSES)) {
            Map<String, Set<Integer>> codeClassName2IndexMap = required.stream()
                    .map(p -> new FileRecord(NumberUtil.removeSFromStringEnd(p.getCodeClass()), p.getGeneName(), p.getLineNumber()))
                    .collect(Collectors.groupingBy(p -> getStringWithoutEndingNumber(p.getCodeClass()), Collectors.mapping(p -> NumberUtil.getNumberFromStringEnd(p.getCodeClass()), Collectors.toSet())));
            // Example: ENDOGENOUS classes numbered 1, 2 and 3 give a set of size 3 and match. Only
            // 1 and 2 give size 2, so nothing is tagged and later detectors can still claim those
            // records.
            if (MapUtil.checkIfAllValuesSatisfyCondition(codeClassName2IndexMap, set -> set.size() > 2)) {
                required.forEach(r -> r.setAnalyteType(AnalyteType.mRNA));
                return Optional.of(new AnalyteTypeDetails(AnalyteType.mRNA, required, true, false));
            }
            return Optional.empty();
        }
        return Optional.empty();
    }

}
