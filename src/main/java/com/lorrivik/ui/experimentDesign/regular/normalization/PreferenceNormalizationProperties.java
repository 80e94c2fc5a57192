/*
 * Holds the normalization settings saved as one user preference for a pairing of analyte type and
 * normalization type. It stores mean types and min/max ranges for positive and content
 * normalization, plus a housekeeping genes option, a content normalization interface type and the
 * analyte type. getKey builds the preference key under which one such object is stored. The other
 * members are plain accessors with no checks and no derived values.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.InterfaceType;
import com.lorrivik.model.MeanType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationParameter;

import java.io.Serializable;

/**
 * Class serves as a holder for Normalization preferences properties, keyed by analyte type and normalization type.
 */
public class PreferenceNormalizationProperties implements Serializable {

    /**
     * Prefix that starts every key getKey produces.
     */
    public static final String NORMALIZATION_PREFERENCES_KEY = "NormalizationProperties";
    private static final String UDERSCORE = "_";
    /**
     * Both mean types start as MeanType.Mean. The four range bounds start at 0.0, and the other
     * three fields stay null until set.
     */
    private MeanType positiveNormalizationMeanType = MeanType.Mean;
    private MeanType contentNormalizationMeanType = MeanType.Mean;
    /**
     * Each min and max pair is stored exactly as given, and the setters never compare the two
     * bounds with each other.
     */
    private double maxPositiveNormalizationRange;
    private double minPositiveNormalizationRange;
    private double maxContentNormalizationRange;
    private double minContentNormalizationRange;
    /**
     * Null until setHousekeepingGenesOption is called, so readers of a freshly created object get
     * null here.
     */
    private NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption;
    private InterfaceType contentNormalizationType;
    private AnalyteType analyteType;

    /**
     * Joins the prefix, analyte type and normalization type with underscores using their string
     * forms. Analyte type A and normalization type N give "NormalizationProperties_A_N", and a
     * null argument appears as the text null.
     */
    public static String getKey(AnalyteType analyteType, NormalizationType normalizationType) {
        return NORMALIZATION_PREFERENCES_KEY + UDERSCORE + analyteType + UDERSCORE + normalizationType;
    }

    public MeanType getPositiveNormalizationMeanType() {
        return positiveNormalizationMeanType;
    }

    public MeanType getContentNormalizationMeanType() {
        return contentNormalizationMeanType;
    }

    public double getMaxPositiveNormalizationRange() {
        return maxPositiveNormalizationRange;
    }

    public double getMinPositiveNormalizationRange() {
        return minPositiveNormalizationRange;
    }

    public double getMaxContentNormalizationRange() {
        return maxContentNormalizationRange;
    }

    public double getMinContentNormalizationRange() {
        return minContentNormalizationRange;
    }

    public NormalizationParameter.HousekeepingGenesOption getHousekeepingGenesOption() {
        return housekeepingGenesOption;
    }

    public InterfaceType getContentNormalizationType() {
        return contentNormalizationType;
    }

    public AnalyteType getAnalyteType() {
        return analyteType;
    }

    public void setPositiveNormalizationMeanType(MeanType positiveNormalizationMeanType) {
        this.positiveNormalizationMeanType = positiveNormalizationMeanType;
    }

    public void setContentNormalizationMeanType(MeanType contentNormalizationMeanType) {
        this.contentNormalizationMeanType = contentNormalizationMeanType;
    }

    public void setMaxPositiveNormalizationRange(double maxPositiveNormalizationRange) {
        this.maxPositiveNormalizationRange = maxPositiveNormalizationRange;
    }

    public void setMinPositiveNormalizationRange(double minPositiveNormalizationRange) {
        this.minPositiveNormalizationRange = minPositiveNormalizationRange;
    }

    public void setMaxContentNormalizationRange(double maxContentNormalizationRange) {
        this.maxContentNormalizationRange = maxContentNormalizationRange;
    }

    public void setMinContentNormalizationRange(double minContentNormalizationRange) {
        this.minContentNormalizationRange = minContentNormalizationRange;
    }

    public void setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption) {
        this.housekeepingGenesOption = housekeepingGenesOption;
    }

    public void setContentNormalizationType(InterfaceType contentNormalizationType) {
        this.contentNormalizationType = contentNormalizationType;
    }

    public void setAnalyteType(AnalyteType analyteType) {
        this.analyteType = analyteType;
    }
}
