/*
 * Warning messages for annotation import setup problems, each followed by the same closing
 * recommendation.
 */
package com.lorrivik.ui.analysis.wizzard;

public enum AnnotationsImportWarningText {

    NO_SAMPLE_KEY_COLUMN_DEFINED("No sample key column specified in the configuration file.\n"),
    NO_GENE_KEY_COLUMN_DEFINED("No gene key column specified in the configuration file.\n"),
    SAMPLE_KEY_COLUMN_DOES_NOT_EXIST_IN_DATASET("The required sample ID could not be found.\n"),
    GENE_KEY_COLUMN_DOES_NOT_EXIST_IN_DATASET("The required gene ID could not be found.\n"),
    SAMPLE_ANNOTATION_FILE_NOT_FOUND("The required sample annotation file could not be found.\n"),
    GENE_ANNOTATION_FILE_NOT_FOUND("The required gene annotation file could not be found.\n"),
    SAMPLE_FILE_DOES_NOT_HAVE_KEY_COLUMN("There is a problem with the standard sample annotation\nfile associated with this Advanced Analysis.\n"),
    GENE_FILE_DOES_NOT_HAVE_KEY_COLUMN("There is a problem with the standard gene annotation\nfile associated with this Advanced Analysis.\n");

    /**
     * It can be read in the enum constructor only because it is a compile-time constant; reading a
     * non-constant static field there would not compile.
     */
    private static final String RECOMMENDATION = "Please re-install this Advanced Analysis module or contact\nthe nSolver support, helpdesk@company.example.";

    private String text;

    AnnotationsImportWarningText(String text) {
        // Each message ends with a line break, so the recommendation starts on a line of its own.
        this.text = text + RECOMMENDATION;
    }

    @Override
    public String toString() {
        return text;
    }
}
