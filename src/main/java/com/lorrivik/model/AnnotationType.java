/*
 * Classifies annotation columns as boolean, continuous or categorical. It works either from a
 * DataColumn's attributes, name and data class, or from a display label. It also supplies the
 * labels for selection lists and the lowercase names used when saving.
 */
package com.lorrivik.model;

import com.lanteno.common.utils.columnset.DataColumn;

public enum AnnotationType {

    None("Select Type"),
    Boolean("True/False"),
    Continuous("Continuous"),
    Categorical("Categorical");

    private final String label;

    AnnotationType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The checks run in a fixed order and the first hit wins. An "external" attribute gives None.
     * A name containing "flag" in any case gives Boolean, even for enum or string data. An enum
     * class gives Categorical, and only then is the data class consulted. So a column named "QC
     * Flag" holding String data becomes Boolean, not Categorical.
     */
    public static AnnotationType getAnnotationType(DataColumn annotation) {
        if (annotation.getAttributes().get("external") != null)
            return AnnotationType.None;
        if (annotation.getName().toLowerCase().contains("flag"))
            return AnnotationType.Boolean;
        if (annotation.getEnumClass() != null)
            return AnnotationType.Categorical;
        return fromClass(annotation.getDataClass());
    }

    /**
     * Matches on the lowercased simple name, so int.class ("int") and Integer.class ("integer")
     * both give Continuous. Any class not listed, such as Short, throws a RuntimeException.
     */
    public static AnnotationType fromClass(Class aClass) {
        String classNameToLoverCase = aClass.getSimpleName().toLowerCase();
        switch (classNameToLoverCase) {
            case "string":
                return AnnotationType.Categorical;
            case "int":
            case "integer":
                return AnnotationType.Continuous;
            case "float":
                return AnnotationType.Continuous;
            case "double":
                return AnnotationType.Continuous;
            case "long":
                return AnnotationType.Continuous;
            case "boolean":
                return AnnotationType.Boolean;
        }
        throw new RuntimeException("No Type found with name: " + aClass.getName() + ".\nAvailable types: String, Integer, Long, Float, Double and Boolean.");
    }

    public static String[] getStringValues() {
        String[] values = new String[AnnotationType.values().length];

        for (int i = 0; i < AnnotationType.values().length; i++) {
            values[i] = AnnotationType.values()[i].getLabel();
        }
        return values;
    }

    /**
     * With false, the array is one entry shorter and Boolean is skipped, giving "Select Type",
     * "Continuous", "Categorical" in declaration order.
     */
    public static String[] getStringValues(boolean needToAddBoolean) {
        String[] values = needToAddBoolean ? new String[AnnotationType.values().length] :
                new String[AnnotationType.values().length - 1];
        int index = 0;
        for (int i = 0; i < AnnotationType.values().length; i++) {
            if (AnnotationType.values()[i] != AnnotationType.Boolean || needToAddBoolean)
                values[index++] = AnnotationType.values()[i].getLabel();
        }
        return values;
    }

    /**
     * The label match is exact and case-sensitive, so "True/False" gives Boolean but "true/false"
     * throws.
     */
    public static AnnotationType getAnnotationType(String label) {
        for (AnnotationType annotationType : AnnotationType.values()) {
            if (annotationType.getLabel().equals(label)) {
                return annotationType;
            }
        }
        throw new RuntimeException("No Annotation Type found with label: " + label);
    }

    /**
     * Returns the lowercase constant name, e.g. Continuous becomes "continuous".
     */
    public static String getNameForSaving (AnnotationType annotationType) {
        if (annotationType == AnnotationType.Boolean)
            return "boolean";
        else return annotationType.toString().toLowerCase();
    }
}
