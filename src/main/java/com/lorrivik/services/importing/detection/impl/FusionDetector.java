/*
 * Recognises a fusion assay: any untyped record whose lowercased code class equals the FUSION
 * label is tagged FUSION and returned in details with both flags false.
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

public class FusionDetector implements AnalyteTypeDetector {

    private static final String[] REQUIRED_CODE_CLASSES = new String[] {
            ClassCode.FUSION.getLabelInLowerCase()
    };

    /**
     * Empty, so the redundant check never finds a match and one fusion record is enough, whatever
     * other classes exist.
     */
    private static final String[] REDUNDANT_CODE_CLASSES = new String[] {
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        Map<Boolean, List<FileRecord>> recordsMap = fileRecords.stream()
                .filter(r -> r.getAnalyteType() == null)
                .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES, p.getCodeClass().toLowerCase())));
        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);
        // No untyped record in the fusion class, including the case where all records are already
        // typed, gives empty.
        if (!required.isEmpty() && !containsRedundantCodeClassNames(other, false, REDUNDANT_CODE_CLASSES)) {
            required.forEach(r -> r.setAnalyteType(AnalyteType.FUSION));
            return Optional.of(new AnalyteTypeDetails(AnalyteType.FUSION, required, false, false));
        }
        return Optional.empty();
    }

}
