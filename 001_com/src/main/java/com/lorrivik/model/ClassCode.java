/*
 * Fixed class codes, each paired with a display label that may differ from the constant name.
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
    SPIKEIN("SpikeIn"),
    LIGATION("Ligation"),
    PROTEIN_POS("Protein_CELL_NORM"),
    PROTEIN_NEG("Protein_NEG"),
    PURIFICATION("Purification"),
    NONE("None");
    private final String label;

    ClassCode(String label){
        this.label = label;
    }

    public String getLabel(){return label;}

    public String getLabelInLowerCase(){return label.toLowerCase();}

    /**
     * Returning the label makes display and concatenation show "RestrictionSite" rather than
     * RESTRICTION_SITE, while valueOf still expects the constant name.
     */
    @Override
    public String toString() {
        return label;
    }
}
