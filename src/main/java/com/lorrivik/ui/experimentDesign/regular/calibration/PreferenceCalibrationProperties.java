/*
 * Serializable holder for one Boolean enable flag, which may be null; it is set in the constructor
 * and read by getEnable.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import java.io.Serializable;

public class PreferenceCalibrationProperties implements Serializable {

    private Boolean enable;

    public  PreferenceCalibrationProperties(Boolean enable){
        this.enable = enable;
    }

    public Boolean getEnable() {
        return enable;
    }


}
