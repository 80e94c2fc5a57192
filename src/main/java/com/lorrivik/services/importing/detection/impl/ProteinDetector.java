/*
 * Claims as PROTEIN every untyped record whose lower-cased code class is one of three protein
 * classes. Detection returns empty only when no record matches.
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

public class ProteinDetector implements AnalyteTypeDetector {

    private static final String[] REQUIRED_CODE_CLASSES = new String[]{
            ClassCode.PROTEIN.getLabelInLowerCase(),
            ClassCode.PROTEIN_NEG.getLabelInLowerCase(),
            ClassCode.PROTEIN_CELL_NORM.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        // Only the true side is used; there is no redundant-class check, so a mixed file still
        // yields its protein records.
        Map<Boolean, List<FileRecord>> recordsMap =
                fileRecords.stream()
                        .filter(r -> r.getAnalyteType() == null)
                        .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES,
                                p.getCodeClass().toLowerCase())));

        List<FileRecord> required = recordsMap.get(true);

        // An empty result means no record was changed.
        if (required.isEmpty())
            return Optional.empty();

        // Once typed, these records are skipped by detectors that filter on a null analyte type.
        required.forEach(r -> r.setAnalyteType(AnalyteType.PROTEIN));

        return Optional.of(new AnalyteTypeDetails(AnalyteType.PROTEIN, required, false, false));
    }
}
