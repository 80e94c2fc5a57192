/*
 * Classifies data columns into annotation kinds and converts between those kinds, their display
 * labels and the lower-case names used for saving. getAnnotationType(DataColumn) checks column
 * attributes, name and enum class, then falls back to fromClass. The label arrays can fill a
 * selection list, and getAnnotationType(String) maps a chosen label back to its constant.
 */
package com.lorrivik.model;

import com.lanteno.common.utils.columnset.DataColumn;

public enum AnnotationType {
    None("Select Type"),
    Boolean("True/False"),
    Continuous("Continuous"),
    Categorical("Categorical");
    private final String label;

    AnnotationType(String label){
        this.label = label;
    }

    public String getLabel(){
        return label;
    }

    /**
     * The first match wins: any non-null "external" attribute gives None even for a "flag" name,
     * and a name like "QC Flag" (case ignored) gives Boolean even for a String column. Only a
     * column with neither those nor an enum class reaches fromClass, which may throw.
     */
    public static AnnotationType getAnnotationType(DataColumn annotation) {
        if (annotation.getAttributes().get("external") != null){
            return None;
        }
        else if(annotation.getName().toLowerCase().contains("flag")){
            return Boolean;
        }
        else if(annotation.getEnumClass() != null){
            return Categorical;
        }
        return fromClass(annotation.getDataClass());
    }

    /**
     * Matches on the lower-cased simple name, so both primitive and boxed forms map alike: int
     * gives "int" and Integer gives "integer", and both are Continuous. Any other class, such as
     * Short or Date, throws.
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
            default:
                throw new RuntimeException("No Type found with name: " + aClass.getName() + ".\n" +
                        "Available types: String, Integer, Long, Float, Double and Boolean.");
        }
    }

    /**
     * Labels come in declaration order, so index 0 is always the "Select Type" placeholder.
     */
    public static String[] getStringValues(){
        String[] values = new String[values().length];
        for (int i = 0; i < values().length; i++) {
            values[i] = values()[i].getLabel();
        }
        return values;
    }

    /**
     * Leaving out Boolean makes the array one shorter, and index fills slots without gaps: false
     * gives Select Type, Continuous, Categorical.
     */
    public static String[] getStringValues(boolean needToAddBoolean){
        String[] values = needToAddBoolean ? new String[values().length] : new String[values().length-1];
        int index = 0;
        for (int i = 0; i < values().length; i++) {
            if (values()[i] == Boolean && !needToAddBoolean){
                continue;
            }
            values[index++] = values()[i].getLabel();
        }
        return values;
    }

    /**
     * An exact, case-sensitive match that inverts getLabel; an unknown or null label throws rather
     * than giving None.
     */
    public static AnnotationType getAnnotationType(String label){
        for (AnnotationType annotationType : values()) {
            if (annotationType.getLabel().equals(label)) return annotationType;
        }
        throw new RuntimeException("No Annotation Type found with label: " + label);
    }

    /**
     * Gives the lower-cased constant name, not the label, e.g. Continuous gives "continuous".
     */
    public static String getNameForSaving(AnnotationType annotationType) {
        if (annotationType == Boolean) return "boolean";
        return annotationType.toString().toLowerCase();
    }
}
