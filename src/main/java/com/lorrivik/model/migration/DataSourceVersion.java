/*
 * Names three source data versions, each carrying a display label that getLabel returns.
 */
package com.lorrivik.model.migration;

public enum DataSourceVersion {
    NSOLVER_1("Version 1"), NSOLVER_2("Version 2"), NSOLVER_3("Version 3");

    private String label;

    DataSourceVersion(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
