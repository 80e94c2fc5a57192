/*
 * Contract for one analyte-type rule: detect inspects file records and returns details when its
 * rule matches, and the defaults let a rule test whether any record carries a forbidden code
 * class.
 */
package com.lorrivik.services.importing.detection;

import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.util.NumberUtil;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.ArrayUtils;

public interface AnalyteTypeDetector {

    Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords);

    /**
     * When cutCodeClassName is true, a trailing s and ending number are stripped first, so a
     * numbered class is compared by its base name. Only the record side is lowercased, so the
     * redundant names passed in must already be lowercase.
     */
    default boolean containsRedundantCodeClassNames(List<FileRecord> fileRecords, boolean cutCodeClassName, String... redundantCodeClassNames) {
        return fileRecords.stream().filter(p -> ArrayUtils.contains(redundantCodeClassNames, cutCodeClassName ? getStringWithoutEndingNumber(p.getCodeClass()).toLowerCase() : p.getCodeClass().toLowerCase())).count() > 0;
    }

    default String getStringWithoutEndingNumber(String string) {
        return NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(string));
    }

}
