/*
 * Recognises a plain mRNA assay. Among untyped records, at least one must be in the ENDOGENOUS or
 * HOUSEKEEPING class by exact lowercase match, and no other untyped record may be in a redundant
 * class. Matching records are tagged mRNA and returned with both flags false.
 */
package com.lorrivik.services.importing.detection.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.importing.detection.AnalyteTypeDetector;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class MRNADetector implements AnalyteTypeDetector {

    private static final String[] REQUIRED_CODE_CLASSES = new String[] {
            ClassCode.ENDOGENOUS.getLabelInLowerCase(),
            ClassCode.HOUSEKEEPING.getLabelInLowerCase()
    };

    /**
     * Numbered ENDOGENOUS and POSITIVE variants are listed literally because matching here does
     * not strip numbers; other numbers, such as a third ENDOGENOUS variant, are not redundant.
     */
    private static final String[] REDUNDANT_CODE_CLASSES = new String[] {
            ClassCode.INVARIANT.getLabelInLowerCase(),
            ClassCode.RESTRICTION_SITE.getLabelInLowerCase(),
            ClassCode.LIGATION.getLabelInLowerCase(), ClassCode.SPIKEIN.getLabelInLowerCase(),
            ClassCode.ENDOGENOUS.getLabelInLowerCase() + "1", ClassCode.ENDOGENOUS.getLabelInLowerCase() + "2",
            ClassCode.POSITIVE.getLabelInLowerCase() + "1", ClassCode.POSITIVE.getLabelInLowerCase() + "2"
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        Map<Boolean, List<FileRecord>> recordsMap = fileRecords.stream()
                .filter(r -> r.getAnalyteType() == null)
                .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES, p.getCodeClass().toLowerCase())));
        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);
        // Numbered records already tagged by the plex detectors that run earlier are filtered out
        // above, so they cannot block this match.
        if (!required.isEmpty() && !containsRedundantCodeClassNames(other, false, REDUNDANT_CODE_CLASSES)) {
            required.forEach(r -> r.setAnalyteType(AnalyteType.mRNA));
            return Optional.of(new AnalyteTypeDetails(AnalyteType.mRNA, required, false, false));
        }
        return Optional.empty();
    }

}
