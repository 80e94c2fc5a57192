/*
 * Reuses SimpleCSVExporter's table and file name, and overrides getDelimiter to return a tab.
 */
package com.lorrivik.services.export.impl;

public class SimpleTabDelimitedExporter extends SimpleCSVExporter {

    /**
     * This is a package-visible instance field, not a constant, and getDelimiter reads it on each
     * call.
     */
    String TAB_DELIMITER = "\t";

        public SimpleTabDelimitedExporter(String fileName, Object[][] data) {
            super(fileName, data);
        }

        protected String getDelimiter() {
            return TAB_DELIMITER;
        }

}
