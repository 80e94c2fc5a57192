/*
 * Wraps a ready-made table and file name. buildData returns the very array passed in, so changes
 * the caller makes to it afterward appear in the export.
 */
package com.lorrivik.services.export.impl;

public class SimpleCSVExporter extends AbstractCsvExporter {

    private String fileName;
    private Object[][] data;


        public SimpleCSVExporter(String fileName, Object[][] data) {
            this.fileName = fileName;
            this.data = data;
        }

        protected Object[][] buildData() {
            return this.data;
        }

        public String getDefaultFileName() {
            return this.fileName;
        }

}
