/*
 * Static helpers for lists of AnalyteType: removing SYSTEM entries, turning the list into JSON and
 * back with Gson, building panel names from labels, and membership tests that is3DBioData
 * combines. The JSON methods share a List<AnalyteType> type token, and the panel-name methods join
 * labels with "+ ".
 */
package com.lorrivik.services.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrivik.model.AnalyteType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;

public class AnalyteTypeUtil
{
    private static final Logger LOGGER = Logger.getLogger(AnalyteTypeUtil.class);

    public static List<AnalyteType> excludeSystemAnalyteType(List<AnalyteType> analyteTypes)
    {
        long start = System.currentTimeMillis();
        // Always returns a new list, empty for null input, and logs its elapsed time at info
        // level.
        List<AnalyteType> filteredAnalyteTypes = new ArrayList<>();

        if (analyteTypes != null)
        {
            for (AnalyteType analyteType : analyteTypes)
            {
                if (analyteType != AnalyteType.SYSTEM)
                {
                    filteredAnalyteTypes.add(analyteType);
                }
            }
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("excludeSystemAnalyteType(List<AnalyteType> analyteTypes)", start));

        return filteredAnalyteTypes;
    }
    
    public static String toJSON(List<AnalyteType> analyteTypes) {
        // The TypeToken keeps the generic element type, so Gson reads elements back as AnalyteType
        // constants.
        Type collectionType = new TypeToken<List<AnalyteType>>(){}.getType();
        return new Gson().toJson(analyteTypes, collectionType);
    }
    
    public static List<AnalyteType> fromJSON(String json) {
        Type collectionType = new TypeToken<List<AnalyteType>>(){}.getType();
        return new Gson().fromJson(json, collectionType);
    }
    
    public static String stringFromJSON(String json) {
        // Strips the brackets from the list's toString: [A, B] becomes "A, B". It prints the enum
        // toString, not getLabel.
        return fromJSON(json).toString().replace("[", "").replace("]", "");
    }
    
    public static String getPanelNameExceptControl(List<AnalyteType> analyteTypes) {
        return getPanelNameExceptAnalyteTypes(analyteTypes, AnalyteType.SYSTEM);
    }
    
    public static String getPanelNameExceptAnalyteTypes(List<AnalyteType> allAnalyteTypes, AnalyteType... analyteTypes) {
        // Drops the listed types and joins the remaining labels with "+ "; a null allAnalyteTypes
        // throws NullPointerException.
        return allAnalyteTypes.stream()
                .filter(a -> !ArrayUtils.contains(analyteTypes, a))
                .map(AnalyteType::getLabel)
                .collect(Collectors.joining("+ "));
    }

    public static boolean is3DBioData(List<AnalyteType> analyteTypes)
    {
        // SNV must appear alongside at least one other type besides SYSTEM: [SNV, mRNA] gives
        // true, while [SNV, SYSTEM] and [mRNA] give false.
        return containsAnyAnalyteType(analyteTypes, AnalyteType.SNV) && !containsExactlyOneAnalyteType(analyteTypes, AnalyteType.SNV);
    }

    public static boolean containsAnyAnalyteType(List<AnalyteType> allAnalyteTypes, AnalyteType... analyteTypes)
    {
        if (allAnalyteTypes == null || analyteTypes == null)
        {
            return false;
        }
        boolean contains = false;
        // Checks every requested type without stopping early. An empty varargs array gives false.
        for (AnalyteType analyteType : analyteTypes)
        {
            if (allAnalyteTypes.contains(analyteType))
            {
                contains = true;
            }
        }
        return contains;
    }

    public static boolean containsExactlyOneAnalyteType(List<AnalyteType> analyteTypes, AnalyteType analyteType)
    {
        if (analyteTypes == null || analyteType == null)
        {
            return false;
        }

        // A single-element list passes only when that element is the requested type, so [SYSTEM]
        // alone gives false.
        if (analyteTypes.size() == 1 && analyteTypes.get(0) != analyteType)
        {
            return false;
        }

        for (AnalyteType type : analyteTypes)
        {
            // Otherwise SYSTEM entries are ignored, so [SYSTEM, SNV] with SNV gives true.
            if (type != AnalyteType.SYSTEM && type != analyteType)
            {
                return false;
            }
        }

        return true;
    }
}
