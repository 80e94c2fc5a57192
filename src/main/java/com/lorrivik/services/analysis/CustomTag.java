/*
 * Holds tag-name string constants; interface fields are implicitly public static final, so they
 * are compile-time constants inlined into callers, and changing one means recompiling its users.
 */
package com.lorrivik.services.analysis;

public interface CustomTag {
    String SAMPLE_ANNOTATION = "sampleannotation";
    String GENE_ANNOTATION = "geneannotation";
    String BASELINE_SELECT = "baselineselect";
    String SAMPLE_BASELINE_SELECT = "samplebaselineselect";
    String GENE_BASELINE_SELECT = "genebaselineselect";
    String IMPORT_FILE = "importFile";
    String IMPORT_DATA = "importData";
    String PIPELINE = "pipeline";
    String PAGES = "pages";
    String GENE_NAME_SELECT = "genenameselect";
}
