/*
 * Reads the analyte types that a normalization parameter applies to. When the parameter is shared,
 * the list is parsed from its stored JSON text with Gson; otherwise the result is an empty list.
 */
package com.lorrivik.services.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.NormalizationParameter;

import java.util.ArrayList;
import java.util.List;

public class NormalizationParameterUtil {

    public static List<AnalyteType> getAnalyteTypes(NormalizationParameter normalizationParameter) {
        if (normalizationParameter.isSharedBetweenSomeAnalyteTypes()) {
            // The anonymous TypeToken subclass keeps the generic List<AnalyteType> type at
            // runtime, so Gson can build AnalyteType elements.
            final TypeToken<List<AnalyteType>> analyteTypeList = new TypeToken<List<AnalyteType>>() {
            };
            return new Gson().fromJson(normalizationParameter.getAnalyteTypesAsString(), analyteTypeList.getType());
        }
        // Returns a new list on each call.
        return new ArrayList<>();
    }
}
