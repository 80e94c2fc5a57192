/*
 * Holds attribute-name string constants; as interface fields they are compile-time constants
 * inlined into callers.
 */
package com.lorrivik.services.analysis;

public interface CustomTagAttribute {
    String ID = "id";
    String NAME = "name";
    String DESCRIPTION = "description";
    /**
     * Spellings are mixed: lowercase, camelCase, underscores and dots all appear, so copy the
     * constant rather than retyping its value.
     */
    String CLASS = "class";
    String FOLDER = "folder";
    String FILE = "file";
    String FILE_NAME = "file_name";
    String REPORT_FILE = "reportFile";

    String ANALYTE_TYPE = "analyteType";
    String DATA_KIND = "dataKind";
    String RLF = "rlf";
    String TYPE = "type";
    String PAGE = "page";
    String SIZE = "size";
    String MULTIPLE = "multiple";
    String VALUE = "value";
    String VARIABLE_TYPE = "variabletype";
    String SHOW_SAMPLE_ANNOTATION_PAGE = "showSampleAnnotationPage";
    String SHOW_GENE_ANNOTATION_PAGE = "showGeneAnnotationPage";
    String SHOW_GENE_ANNOTATION_TYPE_COLUMN = "showGeneAnnotationTypeColumn";
    String SHOW_GENE_CATEGORICAL_REFERENCE_COLUMN = "showGeneCategoricalReferenceColumn";
    /**
     * These two values use dots, unlike the rest.
     */
    String MIN_SAMPLE_COVARIATE = "min.sample.covariate";
    String MIN_GENE_COVARIATE = "min.gene.covariate";

    String SAMPLE_ANNOTATION_FILE = "sampleAnnotationFile";
    String GENE_ANNOTATION_FILE = "geneAnnotationFile";
    String KEY_ANNOTATION_NAME = "keyAnnotationName";
    String KEY_SAMPLE_ANNOTATION_NAME = "keySampleAnnotationName";
    String KEY_GENE_ANNOTATION_NAME = "keyGeneAnnotationName";
    /**
     * These three values use underscores, as FILE_NAME does, while FILE is plain "file".
     */
    String PIPELINE_NAME_FACTOR = "pipeline_name_factor";
    String PIPELINE_NAME_LEVEL = "pipeline_name_level";
    String PIPELINE_NAME = "pipeline_name";
    String CUSTOM = "custom";
    String HIDDEN = "hidden";
    String REQUIRE_RLF_TO_BE_LOADED = "requireRLFToBeLoaded";
    String VARIABLE_NAME = "variableName";
    String R_VERSION = "rVersion";
}
