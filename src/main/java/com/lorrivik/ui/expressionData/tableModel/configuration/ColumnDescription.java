package com.lorrivik.ui.expressionData.tableModel.configuration;

/**
 * Description given to table columns that hold no measured sheet: attribute columns of the rows
 * (probe or gene properties) and user annotation columns. Data columns are described by their
 * sheet name instead.
 */
public enum ColumnDescription {
    /**
     * getValue(), not the constant name, is what annotation column configurations receive as their
     * description.
     */
    ATTRIBUTE("Attribute"),
    ANNOTATION("Annotation");

    private final String value;

    ColumnDescription(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
