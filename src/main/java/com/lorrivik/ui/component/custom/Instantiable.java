/*
 * Declares a single initialize call through which an implementer receives analyte type details, a
 * normalization parameter and preference normalization properties.
 */
package com.lorrivik.ui.component.custom;

import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.ui.experimentDesign.regular.normalization.PreferenceNormalizationProperties;

public interface Instantiable {

    void initialize(AnalyteTypeDetails analyteTypeDetails,
                    NormalizationParameter parameter,
                    PreferenceNormalizationProperties properties);

}
