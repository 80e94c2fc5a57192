/*
 * Claims as mRNA the untyped records whose code class equals, ignoring case, the endogenous label
 * followed by 1, unless containsRedundantCodeClassNames finds a positive class among the other
 * untyped records.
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

public class MRNASpecialDetector implements AnalyteTypeDetector {

    /**
     * Exact whole-string match, so endogenous2 or a bare endogenous goes to the other partition.
     */
    private static final String[] REQUIRED_CODE_CLASSES = new String[]{
            ClassCode.ENDOGENOUS.getLabelInLowerCase() + "1"
    };

    private static final String[] REDUNDANT_CODE_CLASSES = new String[]{
            ClassCode.POSITIVE.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {

        Map<Boolean, List<FileRecord>> recordsMap =
                fileRecords.stream()
                        .filter(r -> r.getAnalyteType() == null)
                        .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES,
                                p.getCodeClass().toLowerCase())));

        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);

        // Only the other partition is checked; a required record can never trigger the rejection
        // itself.
        if (required.isEmpty() ||  containsRedundantCodeClassNames(other, false, REDUNDANT_CODE_CLASSES))
            return Optional.empty();

        // Types are set only after both checks pass, so a rejected detection leaves every record
        // untouched.
        required.forEach(r -> r.setAnalyteType(AnalyteType.mRNA));

        return Optional.of(new AnalyteTypeDetails(AnalyteType.mRNA, required, false, false));
    }

}
