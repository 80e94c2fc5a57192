/*
 * Classifies expression data into fourteen kinds, each tied through its constructor to the coarser
 * ExperimentDataKind it belongs to. The kinds are also grouped into overlapping EnumSets that are
 * built once when the enum class is initialized. For example, PROBE_NORMALIZED is in
 * laneBasedDataType and normalizedDataType but not in rawDataType.
 */
package com.lorrivik.services.expression;

import com.lorrivik.model.ExperimentDataKind;

import java.util.EnumSet;

/**
 * Data type of expression data
 */
public enum ExpressionDataKind {

    /**
     * RAW_LANES, RECORD_LANES and PROBE_LANES all map to RAW, so getExperimentType alone cannot
     * tell them apart; rawDataType holds exactly these three.
     */
    RAW_LANES(ExperimentDataKind.RAW),
    RECORD_LANES(ExperimentDataKind.RAW),
    RECORD_COMBINED(ExperimentDataKind.COMBINED),
    RECORD_NORMALIZED(ExperimentDataKind.NORMALIZED),
    RECORD_RATIO(ExperimentDataKind.RATIO),
    PROBE_LANES(ExperimentDataKind.RAW),
    PROBE_COMBINED(ExperimentDataKind.COMBINED),
    PROBE_NORMALIZED(ExperimentDataKind.NORMALIZED),
    PROBE_RATIO(ExperimentDataKind.RATIO),
    GENE_NORMALIZED(ExperimentDataKind.NORMALIZED),
    GENE_COMBINED(ExperimentDataKind.COMBINED),
    GENE_RATIO(ExperimentDataKind.RATIO),
    VARIANT_NORMALIZED(ExperimentDataKind.NORMALIZED),
    VARIANT_COMBINED(ExperimentDataKind.COMBINED);

    private ExperimentDataKind experimentType;

    static {
        // The enum constants exist before this static block runs, so EnumSet.of can reference them
        // here; the final sets are assigned here although declared below, which Java permits for
        // plain assignment.
        rawDataType = EnumSet.of(RAW_LANES,RECORD_LANES,PROBE_LANES);
        // Holds the lane kinds plus every normalized kind, and leaves out RAW_LANES and all
        // combined and ratio kinds.
        laneBasedDataType = EnumSet.of(
                RECORD_LANES,
                RECORD_NORMALIZED,
                PROBE_LANES,
                PROBE_NORMALIZED,
                GENE_NORMALIZED,
                VARIANT_NORMALIZED
        );
        normalizedDataType = EnumSet.of(RECORD_NORMALIZED, PROBE_NORMALIZED, GENE_NORMALIZED, VARIANT_NORMALIZED);
        combinedDataType = EnumSet.of(RECORD_COMBINED,PROBE_COMBINED,GENE_COMBINED,VARIANT_COMBINED);
        ratioDataType = EnumSet.of(RECORD_RATIO,PROBE_RATIO,GENE_RATIO);
        // The variant kinds have no lane or ratio member, so this set has only two entries.
        variantDataType = EnumSet.of(VARIANT_NORMALIZED,VARIANT_COMBINED);
    }

    public static final EnumSet<ExpressionDataKind> rawDataType;
    public static final EnumSet<ExpressionDataKind> laneBasedDataType;
    public static final EnumSet<ExpressionDataKind> normalizedDataType;
    public static final EnumSet<ExpressionDataKind> combinedDataType;
    public static final EnumSet<ExpressionDataKind> ratioDataType;

    public static final EnumSet<ExpressionDataKind> variantDataType;

    ExpressionDataKind(ExperimentDataKind experimentType) {
        this.experimentType = experimentType;
    }

    public ExperimentDataKind getExperimentType() {
        return experimentType;
    }
}
