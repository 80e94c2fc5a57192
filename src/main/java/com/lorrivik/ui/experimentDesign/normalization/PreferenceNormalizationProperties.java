/*
 * Holds the normalization defaults kept between experiment designs: mean types and min/max factor
 * ranges for positive and content normalization, a housekeeping genes option, a GX normalization
 * type, and a content normalization interface type per set index. It has no logic beyond getters
 * and setters. PositiveNormalizationPanel reads an instance from Preferences through
 * PreferencesUtil, under a key built from codeset type and set index. It uses that instance to
 * seed its controls for new parameters, overwrites the positive fields in updateModel and writes
 * the whole instance back.
 */
package com.lorrivik.ui.experimentDesign.normalization;

import com.lorrivik.model.MeanType;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.experimentDesign.GxNormalizationType;
import com.lorrivik.ui.experimentDesign.InterfaceType;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PreferenceNormalizationProperties implements Serializable {

    /**
     * Both mean types start as MeanType.Mean, so a freshly created instance already offers a mean
     * type to the panels that read it.
     */
    private MeanType positiveNormalizationMeanType = MeanType.Mean;
    private MeanType contentNormalizationMeanType = MeanType.Mean;
    /**
     * The four range bounds are primitives with no initializer, so on an instance that was never
     * filled in they all read 0.0, and a panel seeding its spinners from it shows a 0.0 to 0.0
     * range.
     */
    private double maxPositiveNormalizationRange;
    private double minPositiveNormalizationRange;
    private double maxContentNormalizationRange;
    private double minContentNormalizationRange;
    /**
     * Null until set; the positive panel copies the parameter's option here whenever it saves
     * positive settings.
     */
    private NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption;
    /**
     * Keyed by set index, so each set can remember its own interface type; an index with no entry
     * yields null from getContentNormalizationType, and setting an index again replaces its
     * previous type.
     */
    private Map<Integer,InterfaceType> contentNormalizationTypeMap = new HashMap<Integer,InterfaceType>();
    /**
     * Null until set.
     */
    private GxNormalizationType gxNormalizationType;

    public MeanType getPositiveNormalizationMeanType() {
        return positiveNormalizationMeanType;
    }

    public void setPositiveNormalizationMeanType(MeanType positiveNormalizationMeanType) {
        this.positiveNormalizationMeanType = positiveNormalizationMeanType;
    }

    public MeanType getContentNormalizationMeanType() {
        return contentNormalizationMeanType;
    }

    public void setContentNormalizationMeanType(MeanType contentNormalizationMeanType) {
        this.contentNormalizationMeanType = contentNormalizationMeanType;
    }

    public double getMaxPositiveNormalizationRange() {
        return maxPositiveNormalizationRange;
    }

    public void setMaxPositiveNormalizationRange(double maxPositiveNormalizationRange) {
        this.maxPositiveNormalizationRange = maxPositiveNormalizationRange;
    }

    public double getMinPositiveNormalizationRange() {
        return minPositiveNormalizationRange;
    }

    public void setMinPositiveNormalizationRange(double minPositiveNormalizationRange) {
        this.minPositiveNormalizationRange = minPositiveNormalizationRange;
    }

    public double getMaxContentNormalizationRange() {
        return maxContentNormalizationRange;
    }

    public void setMaxContentNormalizationRange(double maxContentNormalizationRange) {
        this.maxContentNormalizationRange = maxContentNormalizationRange;
    }

    public double getMinContentNormalizationRange() {
        return minContentNormalizationRange;
    }

    public void setMinContentNormalizationRange(double minContentNormalizationRange) {
        this.minContentNormalizationRange = minContentNormalizationRange;
    }

    public NormalizationParameter.HousekeepingGenesOption getHousekeepingGenesOption() {
        return housekeepingGenesOption;
    }

    public void setHousekeepingGenesOption(NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption) {
        this.housekeepingGenesOption = housekeepingGenesOption;
    }

    public InterfaceType getContentNormalizationType(int setIndex) {
        return contentNormalizationTypeMap.get(setIndex);
    }

    public void setContentNormalizationType(int setIndex, InterfaceType interfaceType) {
        this.contentNormalizationTypeMap.put(setIndex,interfaceType);
    }

    public GxNormalizationType getGxNormalizationType() {
        return gxNormalizationType;
    }

    public void setGxNormalizationType(GxNormalizationType gxNormalizationType) {
        this.gxNormalizationType = gxNormalizationType;
    }
}
