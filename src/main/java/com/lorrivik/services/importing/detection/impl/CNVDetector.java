/*
 * Recognises a CNV assay. Among records not yet typed, at least one must have a code class that
 * exactly matches one of four required classes, and none of the rest may match a redundant class.
 * On a match it tags the required records as CNV and returns them as details with both flags
 * false.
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

public class CNVDetector implements AnalyteTypeDetector {

    private static final String[] REQUIRED_CODE_CLASSES = new String[] {
            ClassCode.ENDOGENOUS.getLabelInLowerCase(),
            ClassCode.INVARIANT.getLabelInLowerCase(),
            ClassCode.RESTRICTION_SITE.getLabelInLowerCase(),
            ClassCode.CNV.getLabelInLowerCase()
    };

    /**
     * Compared exactly, so the numbered ENDOGENOUS and POSITIVE variants count as redundant while
     * the plain POSITIVE class does not.
     */
    private static final String[] REDUNDANT_CODE_CLASSES = new String[] {
            ClassCode.HOUSEKEEPING.getLabelInLowerCase(),
            ClassCode.ENDOGENOUS.getLabelInLowerCase() + "1", ClassCode.ENDOGENOUS.getLabelInLowerCase() + "2",
            ClassCode.POSITIVE.getLabelInLowerCase() + "1", ClassCode.POSITIVE.getLabelInLowerCase() + "2",
            ClassCode.PROTEIN.getLabelInLowerCase(), ClassCode.PROTEIN_NEG.getLabelInLowerCase(), ClassCode.PROTEIN_CELL_NORM.getLabelInLowerCase(),
            ClassCode.LIGATION.getLabelInLowerCase(), ClassCode.SPIKEIN.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        Map<Boolean, List<FileRecord>> recordsMap = fileRecords.stream()
                .filter(r -> r.getAnalyteType() == null)
                .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES, p.getCodeClass().toLowerCase())));
        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);
        // Example: untyped records in required classes plus one HOUSEKEEPING record give empty,
        // and no record is tagged.
        if (!required.isEmpty() && !containsRedundantCodeClassNames(other, false, REDUNDANT_CODE_CLASSES)) {
            required.forEach(r -> r.setAnalyteType(AnalyteType.CNV));
            return Optional.of(new AnalyteTypeDetails(AnalyteType.CNV, required, false, false));
        }
        return Optional.empty();
    }

}
