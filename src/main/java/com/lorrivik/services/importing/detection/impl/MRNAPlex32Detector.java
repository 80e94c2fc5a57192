/*
 * Decides whether the records not yet given an analyte type form a plexed mRNA layout. Only code
 * classes that pass NumberUtil.isStringEndsWithNumberS are considered. They are split by whether
 * their base name, from getStringWithoutEndingNumber, is a required class, and detection is
 * rejected when the remaining records hold a redundant class. The required records are then
 * grouped by base name into sets of ending numbers, and those sets must pass a size check before
 * the records are stamped mRNA and returned.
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

public class MRNAPlex32Detector implements AnalyteTypeDetector {

    /**
     * Matched against the lower-cased base name, so the case used in the file does not matter.
     */
    private static final String[] REQUIRED_CODE_CLASSES = new String[]{
            ClassCode.ENDOGENOUS.getLabelInLowerCase(),
            ClassCode.HOUSEKEEPING.getLabelInLowerCase()
    };

    private static final String[] REDUNDANT_CODE_CLASSES = new String[]{
            ClassCode.INVARIANT.getLabelInLowerCase(),
            ClassCode.RESTRICTION_SITE.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {

        // partitioningBy always produces both keys, so get(true) and get(false) below return
        // lists, empty when nothing fell on that side.
        Map<Boolean, List<FileRecord>> recordsMap =
                fileRecords.stream()
                        .filter(r -> r.getAnalyteType() == null)
                        .filter(p -> NumberUtil.isStringEndsWithNumberS(p.getCodeClass()))
                        .collect(Collectors.partitioningBy(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES,
                                getStringWithoutEndingNumber(p.getCodeClass()).toLowerCase())));

        List<FileRecord> required = recordsMap.get(true);
        List<FileRecord> other = recordsMap.get(false);

        // A single redundant class among the non-required records is enough to return empty.
        if (required.isEmpty() || containsRedundantCodeClassNames(other, true, REDUNDANT_CODE_CLASSES))
            return Optional.empty();


        // Groups new FileRecord copies, so the records in required keep their code class
        // unchanged; toSet counts a repeated ending number once.
        Map<String, Set<Integer>> codeClassName2IndexMap =
                required.stream()
                        .map(p ->  new FileRecord(NumberUtil.removeSFromStringEnd(p.getCodeClass()), p.getGeneName(), p.getLineNumber()))
                        .collect(Collectors.groupingBy(p -> getStringWithoutEndingNumber(p.getCodeClass()),
                                Collectors.mapping(p -> NumberUtil.getNumberFromStringEnd(p.getCodeClass()), Collectors.toSet())));

        // Example: an endogenous group with numbers {1,2,3,4,5} has size 5 and passes, while
        // {1,2,3,4} has size 4 and makes the whole detection return empty.
        if (!MapUtil.checkIfAllValuesSatisfyCondition(codeClassName2IndexMap, (set) -> set.size() > 4))
            return Optional.empty();

        // Mutates the shared records, so any later detector that skips typed records will not see
        // these.
        required.forEach(r -> r.setAnalyteType(AnalyteType.mRNA));
        return Optional.of(new AnalyteTypeDetails(AnalyteType.mRNA, required, true, true));
    }
}
