/*
 * Gives selection lists a wider set of analyte choices. Each entry pairs a label with its base
 * AnalyteType and a multiplexed flag. The two "Sample Plex" entries share their base types with
 * mRNA and CNV and differ from them only in the flag.
 */
package com.lorrivik.model;

public enum AnalyteTypeExtended {
    /**
     * This placeholder entry has no base type, so getAnalyteType() returns null for it.
     */
    NONE("Select Analyte Type...", null, false),
    mRNA("mRNA", AnalyteType.mRNA, false),
    mRNA_NPLEX("mRNA Sample Plex", AnalyteType.mRNA, true),
    CNV("CNV", AnalyteType.CNV, false),
    CNV_NPLEX("CNV Sample Plex", AnalyteType.CNV, true),
    SNV("SNV", AnalyteType.SNV, false),
    miRNA("miRNA", AnalyteType.miRNA, false),
    FUSION("Fusion", AnalyteType.FUSION, false),
    PROTEIN("Protein", AnalyteType.PROTEIN, false);

    private final String label;
    private final AnalyteType analyteType;
    private final boolean multiplexed;

    AnalyteTypeExtended(String label, AnalyteType analyteType, boolean multiplexed) {
        this.label = label;
        this.analyteType = analyteType;
        this.multiplexed = multiplexed;
    }

    public String getLabel() {
        return label;
    }

    public AnalyteType getAnalyteType() {
        return analyteType;
    }

    public boolean isMultiplexed() {
        return multiplexed;
    }

    /**
     * Returns the extended entry whose label matches, ignoring case, so "cnv sample plex" gives
     * CNV_NPLEX. No match throws IllegalArgumentException.
     */
    public static AnalyteTypeExtended getAnalyteType(String label) {
        for (AnalyteTypeExtended analyteType : AnalyteTypeExtended.values()) {
            if (analyteType.getLabel().equalsIgnoreCase(label)) {
                return analyteType;
            }
        }
        throw new IllegalArgumentException("Analyte Type " + label + "does not exist");
    }

    public String toString() {
        return label;
    }
}
