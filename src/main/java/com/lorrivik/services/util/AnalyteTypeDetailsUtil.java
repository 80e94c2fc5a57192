/*
 * Static helpers over AnalyteTypeDetails lists and their codeset records: mapping to analyte types
 * and labels, membership tests, removing SYSTEM entries, and picking records by class code for
 * each analyte type. Record access goes through getCodesetRecords, which loads the lazy Hibernate
 * collection when it is not yet initialized, either in a new DBService transaction or in a session
 * the caller passes in. The class-code getters build on that load and filter with
 * CodesetRecordUtil. The switch-based methods throw RuntimeException for analyte types they do not
 * list, and several methods log their elapsed time at info level.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.DBService;
import com.lorrivik.services.util.comparator.CodesetRecordByAverageCountsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Session;

public class AnalyteTypeDetailsUtil
{
    private static final Logger LOGGER = Logger.getLogger(AnalyteTypeDetailsUtil.class);

    /**
     * SNV, PROTEIN and SYSTEM return true; mRNA, CNV, miRNA and FUSION return false; any other
     * type throws.
     */
    public static boolean containsItsOwnNegativeCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        switch (analyteTypeDetails.getAnalyteType())
        {
            case mRNA:
            case CNV:
            case miRNA:
            case FUSION:
                return false;
            case SNV:
            case PROTEIN:
            case SYSTEM:
                return true;
            default:
                throw new RuntimeException("There is no records for current Analyte Type: " + analyteTypeDetails.getAnalyteType());
        }
    }

    /**
     * A null list gives a new empty list. Otherwise order and duplicates are kept.
     */
    public static List<AnalyteType> getAnalyteTypes(List<AnalyteTypeDetails> analyteTypeDetailsList)
    {
        if (analyteTypeDetailsList == null)
        {
            return new ArrayList<>();
        }
        return analyteTypeDetailsList.stream().map(AnalyteTypeDetails::getAnalyteType).collect(Collectors.toList());
    }

    public static String getAnalyteTypesAsString(List<AnalyteTypeDetails> analyteTypeDetailsList)
    {
        return getAnalyteTypesAsString(analyteTypeDetailsList, ',');
    }

    /**
     * The delimiter is followed by a space: labels "A" and "B" with ',' give "A, B". An empty list
     * gives "", but a null list gives null.
     */
    public static String getAnalyteTypesAsString(List<AnalyteTypeDetails> analyteTypeDetailsList, char delimiter)
    {
        if (analyteTypeDetailsList == null)
        {
            return null;
        }
        return analyteTypeDetailsList.stream()
                .map(a -> a.getAnalyteType().getLabel())
                .collect(Collectors.joining(delimiter + " "));
    }

    public static String getPanelNameWithoutControl(List<AnalyteTypeDetails> analyteTypeDetailsList)
    {
        // Drops SYSTEM entries, then joins with "+ ", e.g. "A+ B". A null list becomes an empty
        // list first, so the result is "" rather than null.
        return AnalyteTypeDetailsUtil.getAnalyteTypesAsString(excludeSystemAnalyteTypeDetails(analyteTypeDetailsList), '+');
    }

    public static boolean containsMultiplexedAnalyteTypeDetails(List<AnalyteTypeDetails> analyteTypeDetailsList)
    {
        if (analyteTypeDetailsList == null)
        {
            return false;
        }
        // Stops at the first flagged entry. A null or empty list gives false.
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
        {
            if (analyteTypeDetails.isMultiplexedFlag())
            {
                return true;
            }
        }
        return false;
    }

    public static boolean containsMultiplexed32AnalyteTypeDetails(List<AnalyteTypeDetails> analyteTypeDetailsList)
    {
        if (analyteTypeDetailsList == null)
        {
            return false;
        }
        // Same scan as the multiplexed check, but on the 32 flag.
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
        {
            if (analyteTypeDetails.isMultiplexed32Flag())
            {
                return true;
            }
        }
        return false;
    }

    public static boolean containsAnyAnalyteType(List<AnalyteTypeDetails> analyteTypeDetailsList, AnalyteType... analyteTypes)
    {
        if (analyteTypes == null || analyteTypeDetailsList == null)
        {
            return false;
        }
        boolean contains = false;
        // Scans the whole list without stopping early. An empty analyteTypes array matches
        // nothing, so the result is false.
        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
        {
            if (ArrayUtils.contains(analyteTypes, analyteTypeDetails.getAnalyteType()))
            {
                contains = true;
            }
        }
        return contains;
    }

    public static List<AnalyteTypeDetails> excludeSystemAnalyteTypeDetails(List<AnalyteTypeDetails> analyteTypeDetailsList)
    {
        // Always returns a new list, empty for null input. Each call logs its elapsed time at info
        // level.
        long start = System.currentTimeMillis();
        List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = new ArrayList<>();

        if (analyteTypeDetailsList != null)
        {
            for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
            {
                if (analyteTypeDetails.getAnalyteType() != AnalyteType.SYSTEM)
                {
                    filteredAnalyteTypeDetailsList.add(analyteTypeDetails);
                }
            }
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("excludeSystemAnalyteTypeDetails(List<AnalyteTypeDetails> analyteTypeDetailsList)", start));

        return filteredAnalyteTypeDetailsList;
    }

    public static AnalyteTypeDetails findAnyByAnalyteType(List<AnalyteTypeDetails> analyteTypeDetailsList, AnalyteType... analyteTypes)
    {
        // Validate.notNull throws IllegalArgumentException on a null list or a null varargs array.
        Validate.notNull(analyteTypeDetailsList);
        Validate.notNull(analyteTypes);

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
        {
            if (ArrayUtils.contains(analyteTypes, analyteTypeDetails.getAnalyteType()))
            {
                // Returns the first match in list order, or null if none matches.
                return analyteTypeDetails;
            }
        }

        return null;
    }

    public static List<AnalyteTypeDetails> findAllByAnalyteType(List<AnalyteTypeDetails> analyteTypeDetailsList, AnalyteType... analyteTypes)
    {
        Validate.notNull(analyteTypeDetailsList);
        Validate.notNull(analyteTypes);

        // Keeps list order. If nothing matches, the result is an empty list, not null.
        List<AnalyteTypeDetails> filteredAnalyteTypeDetailsList = new ArrayList<>();

        for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList)
        {
            if (ArrayUtils.contains(analyteTypes, analyteTypeDetails.getAnalyteType()))
            {
                filteredAnalyteTypeDetailsList.add(analyteTypeDetails);
            }
        }

        return filteredAnalyteTypeDetailsList;
    }

    public static List<CodesetRecord> getCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        long start = System.currentTimeMillis();
        // When the collection is still uninitialized, the entity is refreshed from the database
        // inside a new transaction, then the collection is initialized. The loaded state stays on
        // the passed entity.
        if (!Hibernate.isInitialized(analyteTypeDetails.getCodesetRecords()))
        {
            new DBService().wrapWithTransaction(session -> {
                session.refresh(analyteTypeDetails);
                Hibernate.initialize(analyteTypeDetails.getCodesetRecords());
            });
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCodesetRecords(AnalyteTypeDetails analyteTypeDetails)", start));
        // Returns a copy, so sorting or trimming by callers (as getTop100CodesetRecords does)
        // leaves the entity's collection unchanged.
        return new ArrayList<>(analyteTypeDetails.getCodesetRecords());
    }

    public static List<CodesetRecord> getCodesetRecords(AnalyteTypeDetails analyteTypeDetails, Session session)
    {
        long start = System.currentTimeMillis();
        // Same as the single-argument overload, but it uses the caller's session and opens no
        // transaction of its own, so that session must be usable here.
        if (!Hibernate.isInitialized(analyteTypeDetails.getCodesetRecords()))
        {
            session.refresh(analyteTypeDetails);
            Hibernate.initialize(analyteTypeDetails.getCodesetRecords());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCodesetRecords(AnalyteTypeDetails analyteTypeDetails, Session session)", start));
        return new ArrayList<>(analyteTypeDetails.getCodesetRecords());
    }



    public static List<CodesetRecord> getNegativeCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        // The records are loaded before the switch, so an unlisted type still triggers the load
        // before it throws.
        List<CodesetRecord> allCodesetRecords = AnalyteTypeDetailsUtil.getCodesetRecords(analyteTypeDetails);
        switch (analyteTypeDetails.getAnalyteType())
        {
            case mRNA:
            case CNV:
            case miRNA:
            case FUSION:
            case SYSTEM:
                // mRNA, CNV, miRNA, FUSION and SYSTEM all use the single NEGATIVE code.
                return CodesetRecordUtil.filterCodesetRecordsByClassCodes(allCodesetRecords, ClassCode.NEGATIVE);
            case SNV:
                // SNV negatives combine the SNP and SNV negative codes with the sensitivity
                // control codes.
                return CodesetRecordUtil.filterCodesetRecordsByClassCodes(allCodesetRecords, ClassCode.SNP_NEG, ClassCode.SNV_NEG, ClassCode.SNP_SENS_CTL, ClassCode.SNV_SENS_CTL);
            case PROTEIN:
                return CodesetRecordUtil.filterCodesetRecordsByClassCodes(allCodesetRecords, ClassCode.PROTEIN_NEG);
            default:
                throw new RuntimeException("There is no records for current Analyte Type: " + analyteTypeDetails.getAnalyteType());
        }
    }

    public static boolean containsPositiveCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        // May load the records from the database through getCodesetRecords before filtering.
        return !CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.POSITIVE).isEmpty();
    }

    public static boolean containsPositiveFileRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        // Reads the file records straight from the entity, without the lazy-load check that
        // codeset records get.
        return !CodesetRecordUtil.filterFileRecordsByClassCodes(analyteTypeDetails.getFileRecords(), ClassCode.POSITIVE).isEmpty();
    }

    public static boolean containsCodesetRecords(AnalyteTypeDetails analyteTypeDetails, ClassCode classCode)
    {
        return !CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), classCode).isEmpty();
    }

    public static boolean containsFileRecords(AnalyteTypeDetails analyteTypeDetails, ClassCode classCode)
    {
        return !CodesetRecordUtil.filterFileRecordsByClassCodes(analyteTypeDetails.getFileRecords(), classCode).isEmpty();
    }

    public static List<CodesetRecord> getPositiveCodesetRecords(AnalyteType analyteType, List<CodesetRecord> codesetRecords)
    {
        // This overload loads nothing; it only filters the list it is given. PROTEIN uses POSITIVE
        // here, while its negatives use PROTEIN_NEG.
        switch (analyteType)
        {
            case mRNA:
            case CNV:
            case miRNA:
            case FUSION:
            case PROTEIN:
            case SYSTEM:
                return CodesetRecordUtil.filterCodesetRecordsByClassCodes(codesetRecords, ClassCode.POSITIVE);
            case SNV:
                // SNV positives combine the SNP and SNV positive codes with the specificity
                // control codes.
                return CodesetRecordUtil.filterCodesetRecordsByClassCodes(codesetRecords, ClassCode.SNP_POS, ClassCode.SNV_POS, ClassCode.SNP_SPEC_CTL, ClassCode.SNV_SPEC_CTL);
            default:
                throw new RuntimeException("There is no records for current Analyte Type: " + analyteType);
        }
    }

    public static List<CodesetRecord> getPositiveCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return getPositiveCodesetRecords(analyteTypeDetails.getAnalyteType(), getCodesetRecords(analyteTypeDetails));
    }

    /**
     * It returns positive and negative control probes
     */
    public static List<CodesetRecord> getControlCodesetRecods(AnalyteTypeDetails analyteTypeDetails)
    {
        // Positives come first, then negatives. Each part loads and copies the records through its
        // own getCodesetRecords call.
        List<CodesetRecord> controlCodesetRecords = new ArrayList<>();
        controlCodesetRecords.addAll(getPositiveCodesetRecords(analyteTypeDetails));
        controlCodesetRecords.addAll(getNegativeCodesetRecords(analyteTypeDetails));
        return controlCodesetRecords;
    }

    public static List<CodesetRecord> getTop100CodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        List<CodesetRecord> codesetRecords = getEndogenousCodesetRecords(analyteTypeDetails);
        // Sorts the copy returned by the endogenous getter, so the entity's collection keeps its
        // order.
        Collections.sort(codesetRecords, new CodesetRecordByAverageCountsComparator());
        // With 250 endogenous records the result is a 100-element subList view backed by the
        // sorted copy; with 40 records, all 40 are returned.
        return codesetRecords.size() > 100 ? codesetRecords.subList(0, 100) : codesetRecords;
    }

    public static List<CodesetRecord> getHousekeepingCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.HOUSEKEEPING);
    }

    public static List<CodesetRecord> getInvariantCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.INVARIANT);
    }

    public static List<CodesetRecord> getEndogenousCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.ENDOGENOUS);
    }

    public static List<CodesetRecord> getSpikeInCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.SPIKEIN);
    }

    public static List<CodesetRecord> getLigationCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.LIGATION);
    }

    public static List<CodesetRecord> getProteinCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.PROTEIN);
    }

    public static List<CodesetRecord> getProteinCellNormCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.PROTEIN_CELL_NORM);
    }

    public static List<CodesetRecord> getSNVREFCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.SNV_REF);
    }

    public static List<CodesetRecord> getSNVVARCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.SNV_VAR);
    }

    public static List<CodesetRecord> getSNVPCRCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        // Merges the SNV and SNP variants of the PCR control code into one list.
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.SNV_PCR_CTL, ClassCode.SNP_PCR_CTL);
    }

    public static List<CodesetRecord> getSNVINPUTCodesetRecords(AnalyteTypeDetails analyteTypeDetails)
    {
        // Merges the SNV and SNP variants of the input control code into one list.
        return CodesetRecordUtil.filterCodesetRecordsByClassCodes(getCodesetRecords(analyteTypeDetails), ClassCode.SNV_INPUT_CTL, ClassCode.SNP_INPUT_CTL);
    }

    public static List<CodesetRecord> getCodesetRecords(Session session, AnalyteTypeDetails analyteTypeDetails)
    {
        long start = System.currentTimeMillis();
        // Loads the records the same way as the other session overload, only with the parameters
        // in the reverse order.
        if (!Hibernate.isInitialized(analyteTypeDetails.getCodesetRecords()))
        {
            session.refresh(analyteTypeDetails);
            Hibernate.initialize(analyteTypeDetails.getCodesetRecords());
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getCodesetRecords(Session session, AnalyteTypeDetails analyteTypeDetails)", start));
        // Unlike the other overloads, this returns the entity's own collection rather than a copy,
        // so changes the caller makes reach the entity.
        return analyteTypeDetails.getCodesetRecords();
    }
}
