/*
 * Serializable holder for the remembered on/off choice of sample reference normalization, stored
 * in and read from the application preferences.
 */
package com.lorrivik.ui.experimentDesign.subcodenormalization;

import java.io.Serializable;

public class PreferenceSubcodeNormalizationProperties implements Serializable {
    private Boolean enable;

    public PreferenceSubcodeNormalizationProperties(Boolean enable) {
        this.enable = enable;
    }

    public Boolean getEnable() {
        return enable;
    }
}
