/*
 * Collects every record whose lower-cased code class is one of the SNP or SNV classes and stamps
 * each as SNV. Detection returns empty when nothing matches. There is no partition, no
 * redundant-class check and no filter on an existing type, so its outcome does not depend on what
 * other detectors did first.
 */
package com.lorrivik.services.importing.detection.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.services.importing.detection.AnalyteTypeDetector;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;

public class SNVDetector implements AnalyteTypeDetector {

    /**
     * Twenty entries, nine SNP and eleven SNV, each compared with the whole lower-cased code
     * class, so numbered or suffixed forms do not match.
     */
    private static final String[] REQUIRED_CODE_CLASSES = new String[]{
            ClassCode.SNP_WT.getLabelInLowerCase(),
            ClassCode.SNP_MUT.getLabelInLowerCase(),
            ClassCode.SNP_PCR_CTL.getLabelInLowerCase(),
            ClassCode.SNP_SENS_CTL.getLabelInLowerCase(),
            ClassCode.SNP_SPEC_CTL.getLabelInLowerCase(),
            ClassCode.SNP_UDG_CTL.getLabelInLowerCase(),
            ClassCode.SNP_INPUT_CTL.getLabelInLowerCase(),
            ClassCode.SNP_NEG.getLabelInLowerCase(),
            ClassCode.SNP_POS.getLabelInLowerCase(),
            ClassCode.SNV_WT.getLabelInLowerCase(),
            ClassCode.SNV_MUT.getLabelInLowerCase(),
            ClassCode.SNV_PCR_CTL.getLabelInLowerCase(),
            ClassCode.SNV_SENS_CTL.getLabelInLowerCase(),
            ClassCode.SNV_SPEC_CTL.getLabelInLowerCase(),
            ClassCode.SNV_UDG_CTL.getLabelInLowerCase(),
            ClassCode.SNV_INPUT_CTL.getLabelInLowerCase(),
            ClassCode.SNV_NEG.getLabelInLowerCase(),
            ClassCode.SNV_POS.getLabelInLowerCase(),
            ClassCode.SNV_REF.getLabelInLowerCase(),
            ClassCode.SNV_VAR.getLabelInLowerCase()
    };

    @Override
    public Optional<AnalyteTypeDetails> detect(List<FileRecord> fileRecords) {
        // Unlike the other detectors, nothing filters on getAnalyteType, so a matching record
        // already typed elsewhere is still collected and retyped as SNV below.
        List<FileRecord> required =
                fileRecords.stream()
                        .filter(p -> ArrayUtils.contains(REQUIRED_CODE_CLASSES,
                                p.getCodeClass().toLowerCase()))
                        .collect(Collectors.toList());

        // Empty only when no record in the whole list matches.
        if (required.isEmpty())
            return Optional.empty();

        // Overwrites any earlier analyte type on these records.
        required.forEach(r -> r.setAnalyteType(AnalyteType.SNV));

        // Returns the same list that was just modified, so callers see the updated types.
        return Optional.of(new AnalyteTypeDetails(AnalyteType.SNV, required, false, false));
    }

}
