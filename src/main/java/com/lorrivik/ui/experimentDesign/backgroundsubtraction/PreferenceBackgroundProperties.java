/*
 * Serializable record of the last background subtraction choice, kept in application preferences.
 * The type and enabled flag are fixed at construction. The calculation type is set separately.
 */
package com.lorrivik.ui.experimentDesign.backgroundsubtraction;

import com.lorrivik.model.BackgroundCalculationType;
import com.lorrivik.model.BackgroundType;

import java.io.Serializable;

public class PreferenceBackgroundProperties implements Serializable {
    private boolean enabled;
    private BackgroundType type;
    /**
     * Stays null until setCalculationType is called.
     */
    private BackgroundCalculationType calculationType;

    public PreferenceBackgroundProperties(BackgroundType type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public BackgroundType getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public BackgroundCalculationType getCalculationType() {
        return calculationType;
    }

    public void setCalculationType(BackgroundCalculationType calculationType) {
        this.calculationType = calculationType;
    }
}
