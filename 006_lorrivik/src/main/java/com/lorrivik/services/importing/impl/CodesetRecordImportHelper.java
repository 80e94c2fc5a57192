/*
 * Parses codeset record class-name strings into Probe objects and checks that parsed class and
 * name columns match a declared codeset type. checkLaneTypeCompliance picks one auditor per type.
 * The base auditor finds the first endogenous record and passes its name to a per-type test. The
 * miRGE auditor instead counts the distinct positive control sets. checkRlfTypeCompliance runs the
 * same audit and rethrows RccFormatException as RlfFormatException with the same message.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.importing.RccFormatException;
import com.lorrivik.services.importing.RlfFormatException;

import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class CodesetRecordImportHelper {


    /**
     * True only for a CNV or GX codeset with exactly four sets; any other type or count gives
     * false.
     */
    static public boolean checkForMultiplexedData(CodesetType codesetType, int setCount) {
        return
                (codesetType == CodesetType.CNV || codesetType == CodesetType.GX)
                        && setCount == 4;

    }

    private static final String POSITIVE = "positive";
    private static final String POSITIVE_1 = "positive1";
    private static final String POSITIVE_2 = "positive2";
    private static final String NEGATIVE = "negative";
    private static final String RESTRICTION_SITE = "restrictionsite";


    /**
     * The leading underscore is dropped, then the string is split on "|". With one or two parts, a
     * positive or negative full name and a "(" after the first character, the gene name is the
     * text before "(" and the control count is the text between the parentheses, e.g. "POS_A(128)"
     * gives gene POS_A and count 128.0. With four parts, either the positive flag is read from the
     * second part (restriction site) or strand, build and location are read. Any other part count
     * returns an empty Probe.
     */
    static public Probe parseRecordString(String className, String fullName, CodesetRecord codesetRecord) {
        Probe probe = new Probe();
        if (className.startsWith("_")) {
            className = className.substring(1);
        }
        String[] splitValues = className.split("\\|");
        switch (splitValues.length) {
            case 1:
            case 2:
                if (splitValues[0].indexOf("(") > 0 &&
                        (fullName.toLowerCase().startsWith(POSITIVE) || fullName.toLowerCase().startsWith(NEGATIVE))) {
                    String s[] = className.split("\\(");
                    if (s.length > 1) {
                        probe.setGeneName(s[0]);
                        String strControlCount = s[1].split("\\)")[0];
                        // Throws NumberFormatException if the text inside the parentheses is not a
                        // number.
                        codesetRecord.setControlCount(new Double(strControlCount));
                    }
                } else {
                    probe.setGeneName(splitValues[0]);
                }
                break;
            case 4:
                if (RESTRICTION_SITE.equalsIgnoreCase(fullName)) {
                    codesetRecord.setPositiveFlag("+".equals(splitValues[1].trim()));
                } else {
                    probe.setGenomeStrand(splitValues[1]);
                    probe.setGenomeBuild(splitValues[2]);
                    String strBuf = splitValues[3];
                    // The location part looks like "chr7:100-200": chromosome chr07, start 100,
                    // end 200; without a ":" only the chromosome is set.
                    String s[] = strBuf.split(":");
                    String name = getChromosomeName(s[0]);
                    probe.setChromosome(name);
                    if (s.length == 2) {
                        String strPos[] = s[1].split("-");
                        probe.setStartPos(new Integer(strPos[0]));
                        probe.setEndPos(new Integer(strPos[1]));
                    }
                }
                probe.setGeneName(splitValues[0]);
                break;
            default:
                break;
        }
        return probe;
    }

    /**
     * Pads a lone digit with a leading zero so that names sort in order: "chr7" becomes "chr07",
     * while "chr12" and "chrX" (no digits) are unchanged.
     */
    private static String getChromosomeName(String name) {
        String res = name.trim();
        Scanner scanner = new Scanner(res);
        String s = scanner.findInLine("[0-9]+");
        if (s != null) {
            int number = new Integer(s);
            if (number < 10 && s.length() == 1) {
                res = res.substring(0, res.indexOf(s)) + "0" + res.substring(res.indexOf(s));
            }
        }
        return res;
    }


    /**
     * Same audit as for lanes; only the exception type differs, so callers handling RLF files get
     * RlfFormatException.
     */
    static public boolean checkRlfTypeCompliance(CodesetType codesetType, List<String> codeclassParsedValues, List<String> nameParsedValues)
            throws RlfFormatException {
        try {
            return checkLaneTypeCompliance(codesetType, codeclassParsedValues, nameParsedValues);
        } catch (RccFormatException e) {
            throw new RlfFormatException(e.getMessage());
        }
    }

    static public boolean checkLaneTypeCompliance(CodesetType codesetType, List<String> codeclassParsedValues, List<String> nameParsedValues)
            throws RccFormatException {

        switch (codesetType) {
            case CNV: {
                CnvDataAuditor cnvDataAuditor = new CnvDataAuditor(codeclassParsedValues, nameParsedValues);
                return cnvDataAuditor.auditRecords();
            }
            case miRNA: {
                MiRnaDataAuditor miRnaDataAuditor = new MiRnaDataAuditor(codeclassParsedValues, nameParsedValues);
                return miRnaDataAuditor.auditRecords();
            }
            case GX: {
                GxDataAuditor gxDataAuditor = new GxDataAuditor(codeclassParsedValues, nameParsedValues);
                return gxDataAuditor.auditRecords();
            }
            case miRGE: {
                CombinedDataAuditor combinedDataAuditor = new CombinedDataAuditor(codeclassParsedValues, nameParsedValues);
                return combinedDataAuditor.auditRecords();
            }
            // Types without an auditor always pass.
            default: {
                return true;
            }
        }

    }

    private static abstract class RccDataAuditor {
        protected static final String ENDOGENOUS = "endogenous";
        protected static final String REGEX = "\\|";
        protected List<String> codeclassParsedValues;
        protected List<String> nameParsedValues;

        public RccDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            // Both lists are read by the same index, so unequal sizes throw before any audit.
            if (codeclassParsedValues.size() != nameParsedValues.size()) {
                throw new RuntimeException("Record sizes are different. codeclassParsedValues.size=" +
                        codeclassParsedValues.size() + "; nameParsedValues.size=" +
                        nameParsedValues.size());
            }
            this.codeclassParsedValues = codeclassParsedValues;
            this.nameParsedValues = nameParsedValues;
        }

        /**
         * Only the first record whose class name starts with "endogenous" (any case) is tested,
         * and its result is returned at once; a list with no such record throws a RuntimeException
         * rather than returning false.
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

        protected abstract boolean testFirstEndogenousValue(String s) throws RccFormatException;
    }

    private static class CnvDataAuditor extends RccDataAuditor {
        private CnvDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String s) {
            String[] splitValues = s.split(REGEX);
            return splitValues.length > 2;
        }
    }

    private static class GxDataAuditor extends RccDataAuditor {
        private GxDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String s) {
            return (s.indexOf("|") == -1);
        }
    }

    private static class CombinedDataAuditor extends RccDataAuditor {
        private static final String ENDOGENOUS_1 = "endogenous1";
        private static final String ENDOGENOUS_2 = "endogenous2";

        private CombinedDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String s) {
            return true;
        }

        /**
         * Replaces the endogenous scan: collects distinct lower-cased class names starting with
         * "positive" and needs exactly two of them. For example {positive1, positive2} passes;
         * {positive, positive3} has two but returns false; three names throw RccFormatException.
         * The endogenous test above is never reached through this override.
         */
        @Override
        public boolean auditRecords() throws RccFormatException {
            Set<String> classNames = new HashSet<>();
            for (int i = 0; i < codeclassParsedValues.size(); i++) {
                String className = codeclassParsedValues.get(i);
                if (className.toLowerCase().startsWith(POSITIVE)) {
                    classNames.add(className.toLowerCase());
                }
            }
            int size = classNames.size();
            if (size != 2) {
                throw new RccFormatException("Should be only two sets of controls for " + CodesetType.miRGE.name() + " type.");
            }
            return (classNames.contains(POSITIVE) || classNames.contains(POSITIVE_1)) &&
                    classNames.contains(POSITIVE_2);
        }
    }

    private static class MiRnaDataAuditor extends RccDataAuditor {
        private MiRnaDataAuditor(List<String> codeclassParsedValues, List<String> nameParsedValues) {
            super(codeclassParsedValues, nameParsedValues);
        }

        @Override
        protected boolean testFirstEndogenousValue(String s) throws RccFormatException {
            if (s.indexOf("|") == -1) {
                throw new RccFormatException("These are legacy miRNA files that do not have \"|\" in the Name field. Please contact helpdesk@vendor.example to get these files converted into the new format.");
            }
            String[] splitValues = s.split(REGEX);

            return splitValues.length == 2;
        }
    }
}
