package com.lorrivik.services.helper;

import com.google.common.math.DoubleMath;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.MathUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.hibernate.Session;

/**
 * Helper class for working with control probes in codeset.
 */
public class CodesetHelper {

    /**
     * AnalyteType - the probe type according to the categorisation,
     * Map<String, List<CodesetRecord>> - probes grouped by lower-case code class name
     */
    private Map<AnalyteType, Map<String, List<CodesetRecord>>> codesetRecordsMap;

    /**
     * Clears the codeset from caches first so its analyte details and records are read fresh.
     */
    public CodesetHelper(Codeset codeset) {
        this.codesetRecordsMap = new HashMap<>();

        CodesetUtil.removeFromCaches(codeset);
        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset);

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            // Records are grouped by code class name lowercased, which is why every lookup below
            // uses lowercase labels. A later entry with the same analyte type replaces the earlier
            // one.
            codesetRecordsMap.put(analyteTypeDetails.getAnalyteType(),
                    AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails).stream()
                            .collect(Collectors.groupingBy(codesetRecord -> codesetRecord.getCodeClass().getName().toLowerCase())));
        }
    }

    /**
     * Same grouping as the other constructor but reads through the given session and skips
     * clearing caches.
     */
    public CodesetHelper(Session session, Codeset codeset) {
        this.codesetRecordsMap = new HashMap<>();

        List<AnalyteTypeDetails> analyteTypeDetailsList = CodesetUtil.getAnalyteTypeDetailsList(codeset, session);

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
            codesetRecordsMap.put(analyteTypeDetails.getAnalyteType(),
                    AnalyteTypeDetailsUtil.getCodesetRecords(session, analyteTypeDetails).stream()
                            .collect(Collectors.groupingBy(codesetRecord -> codesetRecord.getCodeClass().getName().toLowerCase())));
        }
    }

  /* Get order numbers of purely Positive controls: POS_A, POS_B, POS_C, POS_D, POS_E */

    /**
     * Get positive controls Indexes.
     *
     * @param analyteType account Analyte Type
     * @return List of positive control indexes.
     */
    public List<Integer> getPosControlsIndexes(AnalyteType analyteType) {
        // Only records whose gene name contains pos_a to pos_e count, so other probes in the
        // positive classes are left out.
        return convertToIndexes(getPositiveCodesetRecords(analyteType), codesetRecord -> isExpectedPositiveRecord(codesetRecord.getGeneName().toLowerCase()));
    }

    /**
     * Get positive controls concentrations
     *
     * @param analyteType account Analyte Type
     * @return List of positive control concentrations.
     */
    public List<Double> getPosConcentrations(AnalyteType analyteType) {
        // Values are log2 of each control count, in record order; a count of 4 gives 2.0, and a
        // count of 0 gives negative infinity.
        List<Double> posConcentrations = new ArrayList<>();

        for (CodesetRecord codesetRecord : getPositiveCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();
            if (isExpectedPositiveRecord(probeName)) {
                // Uses the same pos_a..pos_e filter as getPosControlsIndexes, so the two lists
                // line up entry by entry.
                double v = DoubleMath.log2(codesetRecord.getControlCount());
                posConcentrations.add(v);
            }
        }

        return posConcentrations;
    }

    /**
     * Get the order number of POS_A positive control.
     *
     * @param analyteType account Analyte Type
     * @return postive A order number
     */
    public int getPosA(AnalyteType analyteType) {
        // Returns the first match by substring, so a name such as "pos_a2" would also match;
        // returns -1 if none is found.
        for (CodesetRecord codesetRecord : getPositiveCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("pos_a")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of POS_B positive control.
     *
     * @param analyteType account Analyte Type
     * @return postive B order number
     */
    public int getPosB(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getPositiveCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("pos_b")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of POS_C positive control.
     *
     * @param analyteType account Analyte Type
     * @return positive C order number
     */
    public int getPosC(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getPositiveCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("pos_c")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of POS_D positive control.
     *
     * @param analyteType account Analyte Type
     * @return positive D order number
     */
    public int getPosD(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getPositiveCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("pos_d")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of POS_E positive control.
     *
     * @param analyteType account Analyte Type
     * @return positive E order number
     */
    public int getPosE(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getPositiveCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("pos_e")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of NEG_A SNV negative control in codeset.
     *
     * @param analyteType account Analyte Type
     * @return negative A order number
     */
    public int getNegA(AnalyteType analyteType) {
        // Searches the SNV negative and sensitivity classes; returns the first name containing
        // neg_a, or -1.
        for (CodesetRecord codesetRecord : getSNVNegCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("neg_a")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of NEG_B SNV negative control in codeset.
     *
     * @param analyteType account Analyte Type
     * @return negative B order number
     */
    public int getNegB(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getSNVNegCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("neg_b")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of NEG_C SNV negative control in codeset.
     *
     * @param analyteType account Analyte Type
     * @return negative C order number
     */
    public int getNegC(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getSNVNegCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("neg_c")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of NEG_D SNV negative control in codeset.
     *
     * @param analyteType account Analyte Type
     * @return negative D order number
     */
    public int getNegD(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getSNVNegCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("neg_d")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of NEG_E SNV negative control in codeset.
     *
     * @param analyteType account Analyte Type
     * @return negative E order number
     */
    public int getNegE(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getSNVNegCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("neg_e")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the order number of NEG_F SNV negative control in codeset.
     *
     * @param analyteType account Analyte Type
     * @return negative F order number
     */
    public int getNegF(AnalyteType analyteType) {
        for (CodesetRecord codesetRecord : getSNVNegCodesetRecords(analyteType)) {
            String probeName = codesetRecord.getGeneName().toLowerCase();

            if (probeName.contains("neg_f")) {
                return codesetRecord.getOrderNumber();
            }
        }

        return -1;
    }

    /**
     * Get the mean of positive concentrations.
     *
     * @param analyteType account Analyte Type
     * @return the mean of positive concentrations
     */
    public double getMeanPosConcentration(AnalyteType analyteType) {
        // Averages the log2 concentrations, not the raw counts; the result for an empty list
        // depends on MathUtil.average.
        return MathUtil.average(getPosConcentrations(analyteType));
    }

    /**
     * Look up the positive restriction control genes in codeset
     * and save their order numbers in a list.
     *
     * @param analyteType account Analyte Type
     * @return the list of positive restriction sequences order numbers
     */
    public List<Integer> getPosFragmentationControlsIndexes(AnalyteType analyteType) {
        // Restriction site records are split into positive and negative by their positive flag,
        // not by name.
        return convertToIndexes(getRestrictionCodesetRecords(analyteType), CodesetRecord::isPositiveFlag);
    }

    /**
     * Get the negative controls order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return List of negative control order numbers
     */
    public List<Integer> getNegControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getNegativeCodesetRecords(analyteType));
    }

    /**
     * Get the negative restriction controls order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return List of negative restriction sequences order numbers
     */
    public List<Integer> getNegFragmentationControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getRestrictionCodesetRecords(analyteType), codesetRecord -> !codesetRecord.isPositiveFlag());
    }

    /**
     * Get the housekeeping gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of housekeeping gene order numbers
     */
    public List<Integer> getInvControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getInvariantCodesetRecords(analyteType));
    }

    /**
     * Get ligation control gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of ligation gene order numbers
     */
    public List<Integer> getLigationControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getLigationCodesetRecords(analyteType));
    }

    /**
     * Get UDG control gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of UDG gene order numbers
     */
    public List<Integer> getUDGControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getUDGCodesetRecords(analyteType));
    }

    /**
     * Get ligation positive control gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of ligation positive gene order numbers
     */
    public List<Integer> getLigPosControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getLigPosCodesetRecords(analyteType));
    }

    /**
     * Get PCR control gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of PCR gene order numbers
     */
    public List<Integer> getPCRControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getPCRCodesetRecords(analyteType));
    }

    /**
     * Get INPUT control gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of INPUT gene order numbers
     */
    public List<Integer> getINPUTControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getINPUTCodesetRecords(analyteType));
    }

    /**
     * Get SNV negative control gene order numbers in codeset.
     *
     * @param analyteType account Analyte Type
     * @return a list of SNV neg gene order numbers
     */
    public List<Integer> getSNVNegControlsIndexes(AnalyteType analyteType) {
        return convertToIndexes(getSNVNegCodesetRecords(analyteType));
    }

    /**
     * Probes of the following codes
     *   -- for SNV analytes: the SNV/SNP positive and specificity controls,
     *   -- otherwise: Positive Control Probes, or Pos Ctrl
     */
    private List<CodesetRecord> getPositiveCodesetRecords(AnalyteType analyteType) {
        // For SNV, the SNV and SNP positive and specificity classes take the place of the plain
        // positive classes.
        if (analyteType == AnalyteType.SNV) {
            return getSNVPosCodesetRecords(analyteType);
        }
        // Class names with suffixes "1" and "2" are merged in, so a codeset using numbered labels
        // is still found.
        return getCodesetRecordsByClassNames(
                analyteType,
                ClassCode.POSITIVE.getLabelInLowerCase(),
                ClassCode.POSITIVE.getLabelInLowerCase() + "1",
                ClassCode.POSITIVE.getLabelInLowerCase() + "2"
        );
    }

    /**
     * Probes of the following codes
     *   -- Negative Control Probes, or Neg Ctrl
     */
    private List<CodesetRecord> getNegativeCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.NEGATIVE.getLabelInLowerCase(),
                ClassCode.NEGATIVE.getLabelInLowerCase() + "1"
        );
    }

    /**
     * Probes of the restriction site codes.
     */
    private List<CodesetRecord> getRestrictionCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.RESTRICTION_SITE.getLabelInLowerCase(),
                ClassCode.RESTRICTION_SITE.getLabelInLowerCase() + "1"
        );
    }

    /**
     * Probes of the following code
     *   -- Housekeeping Genes, or Inv Ctrl
     */
    private List<CodesetRecord> getInvariantCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.INVARIANT.getLabelInLowerCase(),
                ClassCode.INVARIANT.getLabelInLowerCase() + "1"
        );
    }

    /**
     * Probes of the ligation control code.
     */
    public List<CodesetRecord> getLigationCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType, ClassCode.LIGATION.getLabelInLowerCase());
    }

    /**
     * Probes of the following codes
     * -- SNP Negative Control (SNP_NEG),
     * -- SNP Sensitivity Control (SNP_SENS_CTL),
     * -- SNV Negative Control (SNV_NEG),
     * -- SNV Sensitivity Control (SNV_SENS_CTL)
     */
    public List<CodesetRecord> getSNVNegCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.SNV_NEG.getLabelInLowerCase(),
                ClassCode.SNV_SENS_CTL.getLabelInLowerCase(),
                ClassCode.SNP_NEG.getLabelInLowerCase(),
                ClassCode.SNP_SENS_CTL.getLabelInLowerCase()
        );
    }

    /**
     * Probes of the following codes
     * -- SNP Positive Control (SNP_POS),
     * -- SNP Specificity Control (SNP_SPEC_CTL),
     * -- SNV Positive Control (SNV_POS),
     * -- SNV Specificity Control (SNV_SPEC_CTL)
     */
    public List<CodesetRecord> getSNVPosCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.SNV_POS.getLabelInLowerCase(),
                ClassCode.SNV_SPEC_CTL.getLabelInLowerCase(),
                ClassCode.SNP_POS.getLabelInLowerCase(),
                ClassCode.SNP_SPEC_CTL.getLabelInLowerCase()
        );
    }

    /**
     * Probes of the following codes
     * -- SNV UDG Control (SNV_UDG_CTL),
     * -- SNP UDG Control (SNP_UDG_CTL)
     */
    public List<CodesetRecord> getUDGCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.SNV_UDG_CTL.getLabelInLowerCase(),
                ClassCode.SNP_UDG_CTL.getLabelInLowerCase()
        );
    }

    /**
     * Ligation control probes whose gene name contains "lig_pos".
     */
    public List<CodesetRecord> getLigPosCodesetRecords(AnalyteType analyteType) {
        // Keeps ligation records whose lowercased gene name contains lig_pos, in their original
        // order.
        List<CodesetRecord> ligationCodesetRecords = getLigationCodesetRecords(analyteType);
        List<CodesetRecord> ligPosCodesetRecords = new ArrayList<>();

        for (CodesetRecord codesetRecord : ligationCodesetRecords) {
            if (codesetRecord.getGeneName().toLowerCase().contains("lig_pos")) {
                ligPosCodesetRecords.add(codesetRecord);
            }
        }

        return ligPosCodesetRecords;
    }

    /**
     * Probes of the following codes
     * -- SNV PCR Control (SNV_PCR_CTL),
     * -- SNP PCR Control (SNP_PCR_CTL)
     */
    public List<CodesetRecord> getPCRCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.SNV_PCR_CTL.getLabelInLowerCase(),
                ClassCode.SNP_PCR_CTL.getLabelInLowerCase()
        );
    }

    /**
     * Probes of the following codes
     * -- SNV Input Control (SNV_INPUT_CTL),
     * -- SNP Input Control (SNP_INPUT_CTL)
     */
    public List<CodesetRecord> getINPUTCodesetRecords(AnalyteType analyteType) {
        return getCodesetRecordsByClassNames(analyteType,
                ClassCode.SNV_INPUT_CTL.getLabelInLowerCase(),
                ClassCode.SNP_INPUT_CTL.getLabelInLowerCase()
        );
    }

    /**
     * Returns Integer.MIN_VALUE for empty indexes; an order number outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getMaxValue(int[] codeSummary, List<Integer> indexes) {
        int max = Integer.MIN_VALUE;
        for (Integer index : indexes) {
            if (codeSummary[index] > max) {
                max = codeSummary[index];
            }
        }

        return max;
    }

    /**
     * Returns Integer.MAX_VALUE for empty indexes, so callers must check before using the result
     * as a count.
     */
    public int getMinValue(int[] codeSummary, List<Integer> indexes) {
        int min = Integer.MAX_VALUE;
        for (Integer index : indexes) {
            if (codeSummary[index] < min) {
                min = codeSummary[index];
            }
        }

        return min;
    }

    /**
     * Returns codeset records with specified class names.
     * @return all codeset records of the specified class names
     */
    private List<CodesetRecord> getCodesetRecordsByClassNames(AnalyteType analyteType, String... classNames) {
        // An unknown analyte type or class name adds nothing, so the result is empty rather than
        // null; records come grouped in the order the class names are given.
        List<CodesetRecord> allCodesetRecords = new LinkedList<>();

        Map<String, List<CodesetRecord>> codeClassToCodesetRecordsMap = codesetRecordsMap.get(analyteType);
        for (String className : classNames) {
            List<CodesetRecord> codesetRecords = codeClassToCodesetRecordsMap != null ? codeClassToCodesetRecordsMap.get(className) : null;
            if (codesetRecords != null) {
                allCodesetRecords.addAll(codesetRecords);
            }
        }

        return allCodesetRecords;
    }

    /**
     * Returns indexes of specified codeset records
     * @return indexes of all codeset records
     */
    private List<Integer> convertToIndexes(List<CodesetRecord> codesetRecords) {
        // Order numbers are used directly as indexes into count arrays such as codeSummary.
        return codesetRecords.stream().map(CodesetRecord::getOrderNumber).collect(Collectors.toList());
    }

    /**
     * Filter codeset records by predicate and returns indexes of filtered records.
     * @return indexes of filtered codeset records
     */
    private List<Integer> convertToIndexes(List<CodesetRecord> codesetRecords, Predicate<CodesetRecord> predicate) {
        return codesetRecords.stream()
                .filter(predicate)
                .map(CodesetRecord::getOrderNumber)
                .collect(Collectors.toList());
    }

    /**
     * Expects an already lowercased name; matching is by substring, not an exact label.
     */
    private boolean isExpectedPositiveRecord(String probeName) {
        return probeName.contains("pos_a")
                || probeName.contains("pos_b")
                || probeName.contains("pos_c")
                || probeName.contains("pos_d")
                || probeName.contains("pos_e");
    }


}
