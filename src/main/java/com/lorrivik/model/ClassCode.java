/*
 * Lists class codes, each with the label that toString returns, and resolves a label back to its
 * code.
 */
package com.lorrivik.model;

public enum ClassCode {
    POSITIVE("Positive"),
    NEGATIVE("Negative"),
    ENDOGENOUS("Endogenous"),
    HOUSEKEEPING("Housekeeping"),
    INVARIANT("Invariant"),
    RESTRICTION_SITE("RestrictionSite"),
    RESERVED("Reserved"),
    EXTENDED("Extended"),
    PROTEIN("Protein"),

    /**
     * Labels differ from the constant names in case and sometimes in spelling, e.g. SPIKEIN is
     * "SpikeIn" and PROTEIN_CELL_NORM is "Protein_CELL_NORM".
     */
    SPIKEIN("SpikeIn"),
    LIGATION("Ligation"),
    CNV("CNV"),
    FUSION("Fusion"),
    PROTEIN_CELL_NORM("Protein_CELL_NORM"),
    PROTEIN_NEG("Protein_NEG"),
    PURIFICATION("Purification"),
    BINDING("Binding"),
    SNP_WT("SNP_WT"),
    SNP_MUT("SNP_MUT"),
    SNP_PCR_CTL("SNP_PCR_CTL"),
    SNP_SENS_CTL("SNP_SENS_CTL"),
    SNP_SPEC_CTL("SNP_SPEC_CTL"),
    SNP_UDG_CTL("SNP_UDG_CTL"),
    SNP_INPUT_CTL("SNP_INPUT_CTL"),
    SNP_NEG("SNP_NEG"),
    SNP_POS("SNP_POS"),
    SNV_WT("SNV_WT"),
    SNV_MUT("SNV_MUT"),
    SNV_PCR_CTL("SNV_PCR_CTL"),
    SNV_SENS_CTL("SNV_SENS_CTL"),
    SNV_SPEC_CTL("SNV_SPEC_CTL"),
    SNV_UDG_CTL("SNV_UDG_CTL"),
    SNV_INPUT_CTL("SNV_INPUT_CTL"),
    SNV_NEG("SNV_NEG"),
    SNV_POS("SNV_POS"),
    SNV_REF("SNV_REF"),
    SNV_VAR("SNV_VAR"),
    NONE("None");

    private final String label;

    ClassCode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Lowercases the label, not the constant name, so RESTRICTION_SITE gives "restrictionsite".
     */
    public String getLabelInLowerCase() {
        return label.toLowerCase();
    }

    /**
     * Matching ignores case, so "snv_pos" gives SNV_POS. No match, including a null label, throws
     * a RuntimeException.
     */
    public static ClassCode getClassCode(String label) {
        for (ClassCode classCode : ClassCode.values()) {
            if (classCode.getLabel().equalsIgnoreCase(label)) {
                return classCode;
            }
        }
        throw new RuntimeException("There is no ClassCode with current label: " + label);
    }

    public String toString() {
        return label;
    }
}
