/*
 * Claims as miRNA the untyped records whose whole code class, lower-cased, is one of six expected
 * spellings. If any other untyped record is reported as redundant, including the three protein
 * classes, nothing is claimed. On success the matching records are stamped miRNA and returned; on
 * any rejection no record is modified.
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

public class MiRNADetector implements AnalyteTypeDetector {

    /**
     * Only these exact six spellings count; a numbered variant such as the endogenous label plus 3
     * falls into the other partition and is ignored.
     */
    private static final String[] REQUIRED_CODE_CLASSES = new String[]{
            ClassCode.ENDOGENOUS.getLabelInLowerCase() + "1",
            ClassCode.ENDOGENOUS.getLabelInLowerCase() + "2",
            ClassCode.HOUSEKEEPING.getLabelInLowerCase(),
            ClassCode.LIGATION.getLabelInLowerCase(),
            ClassCode.SPIKEIN.getLabelInLowerCase(),
            ClassCode.POSITIVE.getLabelInLowerCase() + "2",
    };

    /**
     * Any of these among the other records makes detection return empty, so a file holding protein
     * rows is not read as miRNA here.
     */
    private static final String[] REDUNDANT_CODE_CLASSES = new String[]{
            ClassCode.INVARIANT.getLabelInLowerCase(),
            ClassCode.RESTRICTION_SITE.getLabelInLowerCase(),
            ClassCode.PROTEIN.getLabelInLowerCase(),
            ClassCode.PROTEIN_NEG.getLabelInLowerCase(),
            ClassCode.PROTEIN_CELL_NORM.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {

        // Records already typed are left out of both partitions, so they cannot trigger the
        // redundant-class rejection either.
        Map<Boolean, List<FileRecord>> recordsMap =
                fileRecords.stream()
                        .filter(r -> r.getAnalyteType() == null)
                        .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES,
                                p.getCodeClass().toLowerCase())));

        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);

        if (required.isEmpty() || containsRedundantCodeClassNames(other, false, REDUNDANT_CODE_CLASSES))
            return Optional.empty();

        // Setting the type here hides these records from any later detector that filters on a null
        // analyte type.
        required.forEach(r -> r.setAnalyteType(AnalyteType.miRNA));

        return Optional.of(new AnalyteTypeDetails(AnalyteType.miRNA, required, false, false));
    }

}
