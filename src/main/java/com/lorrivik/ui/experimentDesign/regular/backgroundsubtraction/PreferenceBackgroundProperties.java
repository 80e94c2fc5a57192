/*
 * Serializable holder that pairs a background type, fixed at construction, with a calculation type
 * that can be set later and stays null until it is.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction;

import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;

import java.io.Serializable;

public class PreferenceBackgroundProperties implements Serializable {

    private BackgroundType type;
    private BackgroundCalculationType calculationType;

    public PreferenceBackgroundProperties(BackgroundType type) {
        this.type = type;
    }

    public BackgroundType getType() {
        return type;
    }

    public BackgroundCalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(BackgroundCalculationType calculationType) {
        this.calculationType = calculationType;
    }
}
