/*
 * Holds the three strings that describe one table column: the variable name, the header shown to
 * the user and the description. Each value is set once in the constructor and only read
 * afterwards.
 */
package com.lorrivik.ui.expressionData.tableModel.configuration;

public class ColumnConfiguration {

    private String nameVariable;
    private String nameColumn;
    private String description;

    public ColumnConfiguration(String nameVariable, String nameColumn, String description) {
        this.nameVariable = nameVariable;
        this.nameColumn = nameColumn;
        this.description = description;
    }

    public String getNameVariable() {
        return nameVariable;
    }

    /**
     * Returns the nameColumn field, the displayed header, not the variable name.
     */
    public String getColumnName() {
        return nameColumn;
    }

    public String getDescription() {
        return description;
    }
}
