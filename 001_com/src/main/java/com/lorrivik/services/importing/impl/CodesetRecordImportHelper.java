/*
 * Static helpers used while importing codeset records from RCC and RLF files. They judge from code
 * class names whether data is multiplexed or a protein assay, split '|'-delimited probe names into
 * Probe and CodesetRecord fields, and check that a file's classes and names fit its CodesetType.
 * Class and name values come in as two parallel lists matched by index. The compliance check hands
 * the lists to a private auditor per type: the CNV and miRNA auditors use the base scan of the
 * first endogenous record, while the others replace it with their own rules. Class prefixes are
 * matched after lower-casing, so case does not matter.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.importing.RccFormatException;
import com.lorrivik.services.importing.RlfFormatException;
import com.lorrivik.services.util.NumberUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class CodesetRecordImportHelper {
    /**
     * The constants are lower case and tested with startsWith on a lower-cased class name, so
     * POSITIVE also matches "Positive2".
     */
    private static final String PROTEIN = "protein";
    private static final String ENDOGENOUS = "endogenous";
    private static final String POSITIVE = "positive";
    private static final String POSITIVE_1 = "positive1";
    private static final String POSITIVE_2 = "positive2";
    private static final String NEGATIVE = "negative";
    private static final String RESTRICTION_SITE = "restrictionsite";

    /**
     * Only CNV and GX codesets can qualify. A class counts when it starts with "endogenous", ends
     * in a number, and that number minus one is above zero, so "endogenous2" (index 1) counts. The
     * loop stops at the first match, and other types always give false.
     */
    public static boolean testMultiplexed(List<String> codeclassParsedValues, CodesetType codesetType) {
        boolean multiplexed = false;
        if (codesetType == CodesetType.CNV || codesetType == CodesetType.GX) {
            for (String className : codeclassParsedValues) {
                if (className.toLowerCase().startsWith(ENDOGENOUS) && NumberUtil.isStringEndsWithNumber(className)) {
                    int index = NumberUtil.getNumberFromStringEnd(className) - 1;
                    if (index > 0) { // endogenous1 is not multiplexed
                        multiplexed = true;
                        break;
                    }
                }
            }
        }

        return multiplexed;
    }

    /**
     * Looser than testMultiplexed: any CNV or GX class starting with "endogenous" for which
     * NumberUtil.isStringEndsWithNumberS holds sets the flag, with no check on the number's value.
     */
    public static boolean testMultiplexed32(List<String> codeclassParsedValues, CodesetType codesetType) {
        boolean multiplexed = false;
        if (codesetType == CodesetType.CNV || codesetType == CodesetType.GX) {
            for (String className : codeclassParsedValues) {
                if (className.toLowerCase().startsWith(ENDOGENOUS) && NumberUtil.isStringEndsWithNumberS(className)) {
                    multiplexed = true;
                    break;
                }
            }
        }

        return multiplexed;
    }

    /**
     * True only for a Protein or GeneProtein codeset with at least one class starting with
     * "protein"; an empty list gives false.
     */
    public static boolean testProteinAssay(List<String> codeclassParsedValues, CodesetType codesetType) {
        boolean proteinAssay = false;
        if (codesetType == CodesetType.Protein || codesetType == CodesetType.GeneProtein) {
            for (String className : codeclassParsedValues) {
                if (className.toLowerCase().startsWith(PROTEIN)) {
                    proteinAssay = true;
                    break;
                }
            }
        }

        return proteinAssay;
    }

    /**
     * Decides from the set count alone: GX with 2 sets gives true, while GX with 1 set or miRNA
     * with 4 sets gives false.
     */
    public static boolean checkForMultiplexedData(CodesetType type, int setCount) {
        boolean multiplexed;
        multiplexed = (type == CodesetType.CNV || type == CodesetType.GX);
        multiplexed = multiplexed && setCount > 1;
        return multiplexed;
    }

    /**
     * Builds a new Probe from a name of '|'-separated fields, with the field count choosing what
     * is filled. One or two fields set only the gene name, refined for control classes. Three or
     * four fields also set genome build, strand (four only) and chromosome, unless the class is a
     * restriction site. Five fields set only the raw first field as gene name, and any other count
     * leaves the probe empty. Because split drops trailing empty fields, "A|B|" counts as two.
     */
    public static Probe parseRecordString(String nameValue, String className) {
        final Probe probe = new Probe();

        //hack to support RCC files with probe names
        //that start with an underscore
        if (nameValue.startsWith("_")) {
            nameValue = nameValue.substring(1);
        }

        String[] tokens = nameValue.split("\\|");
        switch (tokens.length) {
            case 1:
            case 2:
                probe.setGeneName(refineGeneName(className, tokens[0]));
                break;
            case 3:
                if (!RESTRICTION_SITE.equalsIgnoreCase(className)) {
                    probe.setGenomeBuild(tokens[1]);
                    String[] chromosomeValues = tokens[2].split(":");
                    String chromosomeName = getChromosomeName(chromosomeValues[0]);
                    probe.setChromosome(chromosomeName);
                    if (chromosomeValues.length == 2) {
                        // Commas are removed before the range is split: "X|build|chr3:1,200-1,500"
                        // gives chromosome "chr03", start 1200 and end 1500.
                        String[] chromosomePositions = chromosomeValues[1].replace(",", "").split("-");
                        probe.setStartPos(new Integer(chromosomePositions[0]));
                        probe.setEndPos(new Integer(chromosomePositions[1]));
                    }
                }
                probe.setGeneName(tokens[0]);
                break;
            case 4:
                if (!RESTRICTION_SITE.equalsIgnoreCase(className)) {
                    probe.setGenomeStrand(tokens[1]);
                    probe.setGenomeBuild(tokens[2]);
                    String[] chromosomeValues = tokens[3].split(":");
                    String chromosomeName = getChromosomeName(chromosomeValues[0]);
                    probe.setChromosome(chromosomeName);
                    if (chromosomeValues.length == 2) {
                        // Here positions are parsed as given. A bound that is not a plain integer
                        // throws NumberFormatException, and a range without '-' throws
                        // ArrayIndexOutOfBoundsException.
                        String[] chromosomePositions = chromosomeValues[1].split("-");
                        probe.setStartPos(new Integer(chromosomePositions[0]));
                        probe.setEndPos(new Integer(chromosomePositions[1]));
                    }
                }
                probe.setGeneName(tokens[0]);                
                break;
            case 5:
                probe.setGeneName(tokens[0]);
                break;                
            default:
                break;
        }
        return probe;
    }

    /**
     * Fills a CodesetRecord from the same name format, setting the gene name first whatever the
     * field count. For one or two fields, a positive or negative control whose first field has "("
     * after its first character takes the text between the first "(" and the next ")" as its
     * control count. For example, "POS_A(128)" gives 128.0, and a non-numeric count throws
     * NumberFormatException. Three fields, or more than five, set nothing else.
     */
    public static void setAdditionalRecordValues(String nameValue, String className, CodesetRecord record) {
        //hack to support RCC files with probe names
        //that start with an underscore
        if (nameValue.startsWith("_")) {
            nameValue = nameValue.substring(1);
        }

        String[] tokens = nameValue.split("\\|");
        String geneName = refineGeneName(className, tokens[0]);
        record.setGeneName(geneName);
        switch (tokens.length) {
            case 1:
            case 2:
                if (tokens[0].indexOf("(") > 0
                        && (className.toLowerCase().startsWith(POSITIVE) || className.toLowerCase().startsWith(NEGATIVE))) {
                    String[] split = nameValue.split("\\(");
                    if (split.length > 1) {
                        String strControlCount = split[1].split("\\)")[0];
                        record.setControlCount(new Double(strControlCount));
                    }
                }
                break;
            // No break: a five-field protein record falls into the case 4 check too, so a
            // five-field restriction-site class also gets its positive flag from the second field.
            case 5:
                if (className.toLowerCase().startsWith(PROTEIN)) {
                    record.setProteinName(tokens[0]);
                    record.setCdName(tokens[1]);
                    record.setHugoName(tokens[2]);
                    record.setCloneName(tokens[3]);
                    record.setCorrectionNumber(tokens[4]);
                }
            case 4:
                if (className.toLowerCase().startsWith(RESTRICTION_SITE)) {
                    record.setPositiveFlag("+".equals(tokens[1].trim()));
                }
                break;
        }
    }

    /**
     * For a positive or negative class, cuts the token at its first "(", so "POS_A(128)" becomes
     * "POS_A". Since split drops a trailing empty string, "POS_A(" has one piece and stays
     * unchanged, as does a token starting with "(".
     */
    private static String refineGeneName(String className, String token) {
        String geneName = token;
        if (token.indexOf("(") > 0
                && (className.toLowerCase().startsWith(POSITIVE) || className.toLowerCase().startsWith(NEGATIVE))) {
            String[] split = token.split("\\(");
            if (split.length > 1) {
                geneName = split[0];
            }
        }
        return geneName;
    }    

    /**
     * Same cut on the whole name but by substring, so "POS_A(" becomes "POS_A" here, unlike
     * refineGeneName.
     */
    public static String getPosName(String nameValue, String className) {
        int index = nameValue.indexOf("(");
        if (index > 0
                && (className.toLowerCase().startsWith(POSITIVE) || className.toLowerCase().startsWith(NEGATIVE))) {
            return nameValue.substring(0, index);
        }
        return nameValue;
    }

    /**
     * Zero-pads the first number below 10 so names sort in order; for example, "chr3" becomes
     * "chr03"; "chr03" stays and a suffix after the number is kept.
     */
    private static String getChromosomeName(String chromosomeValue) {
        String chromosomeName = chromosomeValue.trim();
        Scanner numScanner = new Scanner(chromosomeName);
        String intLine = numScanner.findInLine("[0-9]+");
        // A name with no digits, such as "chrX", comes back trimmed only. The zero goes before the
        // first occurrence of the found digit, which is the position the scanner matched because
        // it scans from the start.
        if (intLine != null) {
            int i = new Integer(intLine);
            if (i < 10 && intLine.length() == 1) {
                chromosomeName = chromosomeName.substring(0, chromosomeName.indexOf(intLine)) + "0" + chromosomeName.substring(chromosomeName.indexOf(intLine));
            }
        }
        return chromosomeName;
    }

    /**
     * Runs the same audit for RLF input and rethrows a format failure as RlfFormatException with
     * its message; the RuntimeExceptions the auditors throw pass through unchanged.
     */
    public static boolean checkRlfTypeCompliance(CodesetType codesetType, List<String> codeclassParsedValues, List<String> nameParsedValues) throws RlfFormatException {
        try {
            return checkLaneTypeCompliance(codesetType, codeclassParsedValues, nameParsedValues);
        } catch (RccFormatException e) {
            throw new RlfFormatException(e.getMessage());
        }
    }

    /**
     * Picks an auditor by codeset type and returns its verdict; a type without a case here passes
     * as true without looking at the lists. Building any auditor first requires both lists to have
     * the same size.
     */
    public static boolean checkLaneTypeCompliance(CodesetType codesetType, List<String> codeclassParsedValues, List<String> nameParsedValues) throws RccFormatException {
        RccDataAuditor rccDataAuditor;

        switch (codesetType) {
            case CNV:
                rccDataAuditor = new CnvDataAuditor(codeclassParsedValues, nameParsedValues);
                return rccDataAuditor.auditRecords();
            case miRNA:
                rccDataAuditor = new MiRnaDataAuditor(codeclassParsedValues, nameParsedValues);
                return rccDataAuditor.auditRecords();
            case GX:
                rccDataAuditor = new GxDataAuditor(codeclassParsedValues, nameParsedValues);
                return rccDataAuditor.auditRecords();
            case miRGE:
                rccDataAuditor = new CombinedDataAuditor(codeclassParsedValues, nameParsedValues);
                return rccDataAuditor.auditRecords();
            case Protein:
                rccDataAuditor = new ProteinDataAuditor(codeclassParsedValues, nameParsedValues);
                return rccDataAuditor.auditRecords();
            case GeneProtein:
                rccDataAuditor = new GeneProteinDataAuditor(codeclassParsedValues, nameParsedValues);
                return rccDataAuditor.auditRecords();
        }
        return true;
    }

    private abstract static class RccDataAuditor {
        protected static final String ENDOGENOUS = "endogenous";
        protected static final String REGEX = "\\|";
        protected List<String> codeclassParsedValues;
        protected List<String> nameParsedValues;

        public RccDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            if (codeclassParsedValues.size() != nameParsedValues.size()) {
                throw new RuntimeException("Record sizes are different. codeclassParsedValues.size="
                        + codeclassParsedValues.size() + "; nameParsedValues.size=" + nameParsedValues.size());
            }
            this.codeclassParsedValues = codeclassParsedValues;
            this.nameParsedValues = nameParsedValues;
        }

        /**
         * Returns the subclass test for the first class starting with "endogenous" only, ignoring
         * later records. Lists with no endogenous class, including empty ones, throw
         * RuntimeException instead of returning false.
         */
        public boolean auditRecords() throws RccFormatException {
            for (int i = 0; i < codeclassParsedValues.size(); i++) {
                String className = codeclassParsedValues.get(i);
                String probeName = nameParsedValues.get(i);
                if (className.toLowerCase().startsWith(ENDOGENOUS)) {
                    return testFirstEndogenousValue(probeName);
                }
            }
            throw new RuntimeException("No Endogenous controls found");
        }

        protected abstract boolean testFirstEndogenousValue(String value) throws RccFormatException;
    }

    /**
     * The first endogenous name needs at least three fields: "GENE|build|chr1:10-20" passes and
     * "GENE|build" fails.
     */
    private static class CnvDataAuditor extends RccDataAuditor {
        private CnvDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String value) {
            String[] split = value.split(REGEX);
            return split.length > 2;
        }
    }

    private static class GxDataAuditor extends RccDataAuditor {
        private GxDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String value) {
            return !value.contains("|");
        }

        /**
         * Replaces the base scan. Any class starting with "protein" fails the audit at once, even
         * after an endogenous record has passed. Endogenous records are tried until one passes. A
         * name with two or more fields fails outright, while "GENE|" splits to one field, fails
         * only the '|' test and lets the next endogenous record be tried. With no endogenous class
         * the result is false, not an exception.
         */
        public boolean auditRecords() throws RccFormatException {
            boolean hasEndogenous = false;
            for (int i = 0; i < codeclassParsedValues.size(); i++) {
                String className = codeclassParsedValues.get(i);
                String probeName = nameParsedValues.get(i);
                if (className.toLowerCase().startsWith(PROTEIN)) {
                    return false;
                }
                if (className.toLowerCase().startsWith(ENDOGENOUS) && !hasEndogenous) {
                    String[] split = probeName.split(REGEX);
                    if (split.length >= 2) {
                        return false;
                    }
                    hasEndogenous = testFirstEndogenousValue(probeName);
                }
            }
            return hasEndogenous;
        }
    }

    private static class CombinedDataAuditor extends RccDataAuditor {
        private static final String ENDOGENOUS_1 = "endogenous1";
        private static final String ENDOGENOUS_2 = "endogenous2";

        private CombinedDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String value) {
            return true;
        }

        /**
         * Ignores names and endogenous classes. It gathers the distinct lower-cased classes
         * starting with "positive" and needs exactly two: "positive2" plus either "positive" or
         * "positive1". {positive1, positive2} passes, {positive, positive1} returns false, and one
         * or three distinct classes throw RccFormatException.
         */
        public boolean auditRecords() throws RccFormatException {
            Set<String> endogenousClasses = new HashSet<String>();
            for (String className : codeclassParsedValues) {
                if (className.toLowerCase().startsWith(POSITIVE)) {
                    endogenousClasses.add(className.toLowerCase());
                }
            }

            int size = endogenousClasses.size();
            if (size == 2) {
                return (endogenousClasses.contains(POSITIVE) || endogenousClasses.contains(POSITIVE_1)) && endogenousClasses.contains(POSITIVE_2);
            }  else {
                throw new RccFormatException("Should be only two sets of controls for miRGE type.");
            }
        }
    }

    private static class MiRnaDataAuditor extends RccDataAuditor {
        private MiRnaDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String value) throws RccFormatException {
            if (!value.contains("|")) {
                throw new RccFormatException("These are legacy miRNA files that do not have \"|\" in the Name field. Please contact support@vendor.example to get these files converted into the new format.");
            }
            String[] split = value.split(REGEX);
            return split.length == 2;
        }
    }

    private static class ProteinDataAuditor extends RccDataAuditor {
        public ProteinDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String value) throws RccFormatException {
            return true;
        }

        /**
         * Every class must start with "protein", "positive" or "negative"; the first other class,
         * such as "endogenous", gives false. Names are ignored and an empty list passes.
         */
        public boolean auditRecords() throws RccFormatException {
            for (String className : codeclassParsedValues) {
                if (!className.toLowerCase().startsWith(PROTEIN)
                        && !className.toLowerCase().startsWith(POSITIVE)
                        && !className.toLowerCase().startsWith(NEGATIVE)) {
                    return false;
                }
            }
            return true;
        }
    }

    private static class GeneProteinDataAuditor extends RccDataAuditor {
        public GeneProteinDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String value) throws RccFormatException {
            return true;
        }

        /**
         * Needs at least one "protein" class and at least one "endogenous" class anywhere in the
         * list; names are ignored and an empty list gives false.
         */
        public boolean auditRecords() throws RccFormatException {
            boolean hasProtein = false;
            boolean hasEndogenous = false;
            for (String className : codeclassParsedValues) {
                if (className.toLowerCase().startsWith(PROTEIN) && !hasProtein) {
                    hasProtein = true;
                }
                if (className.toLowerCase().startsWith(ENDOGENOUS) && !hasEndogenous) {
                    hasEndogenous = true;
                }
            }

            return hasProtein && hasEndogenous;
        }
    }

}
