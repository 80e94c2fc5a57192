/*
 * Claims as SYSTEM the untyped records whose code class, after NumberUtil.removeSFromStringEnd and
 * then getStringWithoutEndingNumber and lower-casing, is one of the control class labels. There is
 * no redundant-class check: detection returns empty only when nothing matches, and otherwise
 * stamps and returns the matching records.
 */
package com.lorrivik.services.importing.detection.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.importing.detection.AnalyteTypeDetector;
import com.lorrivik.services.util.NumberUtil;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class SystemControlsDetector implements AnalyteTypeDetector {

    /**
     * Compared with the reduced, lower-cased code class rather than the raw value, so numbered
     * forms can match a plain label.
     */
    private static final String[] REQUIRED_CODE_CLASSES = new String[]{
            ClassCode.POSITIVE.getLabelInLowerCase(),
            ClassCode.POSITIVE.getLabelInLowerCase() + "1",
            ClassCode.NEGATIVE.getLabelInLowerCase(),
            ClassCode.BINDING.getLabelInLowerCase(),
            ClassCode.PURIFICATION.getLabelInLowerCase(),
            ClassCode.RESERVED.getLabelInLowerCase(),
            ClassCode.EXTENDED.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        // The order of the two helpers matters: removeSFromStringEnd runs before
        // getStringWithoutEndingNumber.
        Map<Boolean, List<FileRecord>> recordsMap =
                fileRecords.stream()
                        .filter(r -> r.getAnalyteType() == null)
                        .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES,
                                getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(p.getCodeClass())).toLowerCase())));

        // The false side of the partition is never read.
        List<FileRecord> required = recordsMap.get(true);

        if (required.isEmpty())
            return Optional.empty();

        // Mutates the shared records, hiding them from any later detector that skips typed
        // records.
        required.forEach(r -> r.setAnalyteType(AnalyteType.SYSTEM));

        return Optional.of(new AnalyteTypeDetails(AnalyteType.SYSTEM, required, false, false));
    }

}
