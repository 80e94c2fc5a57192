/*
 * Returns the first factor value in the collection whose type equals the requested normalization
 * type.
 */
package com.lorrivik.services.util;

import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.entity.NormalizationFactorValue;

import java.util.Collection;

public class NormalizationFactorValueUtil {

    public static NormalizationFactorValue filterFactors(Collection<NormalizationFactorValue> factorValues, NormalizationType normalizationType) {
        for (NormalizationFactorValue factorValue : factorValues) {
            if (factorValue.getType() == normalizationType) {
                return factorValue;
            }
        }
        // The result is null when no element matches, including when the collection is empty.
        return null;
    }
}
