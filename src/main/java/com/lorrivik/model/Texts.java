/*
 * Collects the application's user-visible strings as constants: startup warnings about the Java
 * runtime and OS version, menu and button labels, table column headers, wizard titles and
 * validation error messages. Fields in an interface are implicitly public static final, so classes
 * refer to them as Texts.NAME or inherit them by implementing Texts. Several messages embed HTML
 * tags, newlines or numeric limits, so editing one can change how it lays out or what it promises.
 */
package com.lorrivik.model;

public interface Texts {
    /**
     * The header and version line each end in a newline and the footer does not, so joining
     * header, version line and footer in that order yields a three-line question.
     */
    public static final String WRONG_JDK_MESSAGE_DETAILS_HEADER =
            "To work properly, application requires Sun or Apple Java version 1.6.\n";
    /**
     * Holds {0} and {1} slots inside literal double quotes, which the caller fills before display;
     * left unfilled, the braces appear exactly as typed.
     */
    public static final String WRONG_JDK_MESSAGE_DETAILS_VERSION =
            "Java version is currently installed \"{0}  {1}\".\n";
    public static final String WRONG_JDK_MESSAGE_DETAILS_FOOTER =
            "Do you want to continue with current Java environment on your own risk?";
    /**
     * Separate from the JDK texts: a one-line notice ending in a newline, with no question
     * attached.
     */
    public static final String WRONG_MAC_VERSION_MESSAGE =
            "To work properly, application requires Mac OS not less version 10.7.\n";

    /**
     * General labels for the main views; changing a value changes the wording wherever the
     * constant is referenced.
     */
    public static final String TEXT_RAW_DATA = "Raw Data";
    public static final String TEXT_EXPERIMENT = "Experiment";
    public static final String TEXT_PREFERENCES = "Preferences";
    public static final String TEXT_EXPERIMENTS = "Experiments";
    public static final String TEXT_TYPE_HERE_TO_FILTER = "Type here to filter";
    public static final String TEXT_RLF_FILES = "RLF Files";
    public static final String TEXT_STUDIES = "Studies";
    public static final String TEXT_CODESET = "Codeset";
    public static final String TEXT_GENES = "Genes";
    public static final String TEXT_PROBES = "Probes";
    public static final String TEXT_MESSAGES = "Messages";
    public static final String TEXT_RCC_FILE = "RCC File";
    public static final String TEXT_QC = "QC";
    public static final String TEXT_WELCOME_TO = "Welcome to";

    public static final String TEXT_DELETE_CODESET = "Delete CodeSet";
    public static final String TEXT_DELETE_RCC = "Delete RCC";
    public static final String TEXT_VIEW_RAW_DATA = "View Raw Data";
    public static final String TEXT_VIEW_TABLE = "View Table";

    public static final String TEXT_EXPRESSION_DATA = "Expression Data";

    public static final String TEXT_ANALYSIS_DATA = "Analysis Data";
    /**
     * Shares the value View Table with TEXT_VIEW_TABLE, so the displayed text cannot tell the two
     * actions apart and a string comparison would match both.
     */
    public static final String TEXT_ANALYSIS_TABLE_DATA = "View Table";
    public static final String TEXT_DELETE_ANALYSIS = "Delete Analysis";
    public static final String TEXT_REPORT_ANALYSIS = "Analysis Report";

    public static final String TEXT_GENE_LEVEL_EXPRESSION_DATA = "Gene Level Table";
    public static final String TEXT_VARIANT_EXPRESSION_DATA = "Variant Table";
    public static final String TEXT_LIST = "List";

    public static final String TEXT_PROPERTIES = "Properties";

    public static final String TEXT_RUN_QC = "Run QC";
    public static final String TEXT_RERUN_QC = "Re-Run QC";
    public static final String TEXT_CHANGE_ANALYTE_TYPE = "Change Anayte Type";

    public static final String TEXT_IMPORT_RCC_FILES = "Import RCC Files";
    public static final String TEXT_SELECT_EXPERIMENT_TO_CREATE = "Creating Experiments with data from multiple RLFs/Codesets";
    public static final String TEXT_CREATE_NEW_STUDY = "New Study";
    public static final String TEXT_STUDY = "Study";
    public static final String TEXT_NDESIGN_SEARCH = "nDesign Search";

    public static final String TEXT_EXPORT = "Export";

    public static final String TEXT_IMPORT_RLF_FILE = "Import RLF File";
    public static final String TEXT_IMPORT_SELECTED = "Import Selected";
    public static final String TEXT_FUSION_PROBES = "Fusion Probes";

    /**
     * The ellipsis is part of the value, so callers should not append one.
     */
    public static final String TEXT_BROWSE = "Browse...";
    public static final String TEXT_IMPORT = "Import";
    public static final String TEXT_MIGRATE = "Migrate";
    public static final String TEXT_CANCEL = "Cancel";
    public static final String TEXT_LOADED_RCC_FILES = "Loaded RCC Files";
    public static final String TEXT_DUPLICATED_RCC_FILES =
            "Duplicated RCC Files";
    public static final String TEXT_FILE = "File";
    public static final String TEXT_CODESET_NAME = "Codeset Name";
    public static final String TEXT_CODESET_LOADED = "Codeset Loaded";
    public static final String TEXT_DATE = "Date";

    public static final String TEXT_ANALYTE_TYPES = "Analyte Types";
    public static final String TEXT_SELECT_RLF_FILE = "Select RLF File";
    public static final String TEXT_BACK = "Back";
    public static final String TEXT_NEXT = "Next";
    public static final String TEXT_DATA_HAS_FUSION_PROBES =
            "Data has fusion probes";
    public static final String TEXT_DELETE_RCC_FILES = "Delete RCC Files";

    public static final String TEXT_CLOSE = "Close";

    /**
     * Titles for choosing an export target: this one for a single file, the next for a folder.
     */
    public static final String TEXT_SELECT_FILE_TO_EXPORT =
            "Select File to Export Data";

    public static final String TEXT_SELECT_DIR_TO_EXPORT =
            "Select Folder to Export Data";

    /**
     * The value is written Ok, not OK; compare against the constant rather than a typed literal.
     */
    public static final String TEXT_OK = "Ok";
    public static final String TEXT_SAVE = "Save";

    public static final String TEXT_NAME = "Name";
    public static final String TEXT_OWNER = "Owner";
    public static final String TEXT_GROUP = "Group";
    public static final String TEXT_RESEARCH_AREA = "Research Area";
    public static final String TEXT_DESCRIPTION = "Description";
    public static final String TEXT_CREATE_NEW_EXPERIMENT = "New Experiment";

    /**
     * TEXT_CREATE_NEW_MULTI_RLF_EXPERIMENT_SHORT below is the same caption as the full one without
     * the trailing word Experiment.
     */
    public static final String TEXT_MULTI_RLF = "MultiRLF";
    public static final String TEXT_MULTI_RLF_MERGE_EXPERIMENT =
            "MultiRLFMerge Experiment";
    public static final String TEXT_MULTI_RLF_EXPERIMENT =
            "MultiRLF Experiment";
    public static final String TEXT_CREATE_NEW_MULTI_RLF_EXPERIMENT =
            "New MultiRLF Experiment";
    public static final String TEXT_CREATE_NEW_MULTI_RLF_EXPERIMENT_SHORT =
            "New MultiRLF";
    public static final String TEXT_PROTOCOL = "Protocol";

    public static final String TEXT_DELETE_STUDY = "Delete Study";
    public static final String TEXT_DELETE_EXPERIMENT = "Delete Experiment";
    public static final String TEXT_EDIT_EXPERIMENT = "Edit Experiment";
    public static final String TEXT_COPY_EXPERIMENT = "Copy Experiment";
    public static final String TEXT_REPORT_EXPERIMENT = "Experiment Report";

    public static final String TEXT_ANALYSIS = "Analysis";
    public static final String TEXT_ADVANCED_ANALYSIS = "Advanced Analysis";

    public static final String TITLE_EXPORT_WIZARD = "Export Wizard";
    public static final String TITLE_ANALYSIS_WIZARD = "Analysis Wizard";

    public static final String TEXT_ANALYSIS_TYPE = "Analysis Type";
    public static final String TEXT_EXCLUDE_ALL_CONTROLS =
            "Exclude all controls";
    public static final String TEXT_EXCLUDE_CONTENT_NORMALIZATION_PROBES =
            "Exclude Content Normalization Probes";
    /**
     * Wrapped in <html> with a <br>, so a component that renders HTML shows the text on two lines,
     * while a plain-text component would show the tags literally.
     */
    public static final String TEXT_FILTER_OUTLIER_GENES =
            "<html>Filter outlier samples and genes from<br> analysis using Histogram Filter</html>";
    /**
     * Same wording as the gene version with probes in place of genes; keep the two in step when
     * rewording.
     */
    public static final String TEXT_FILTER_OUTLIER_PROBES =
            "<html>Filter outlier samples and probes from<br> analysis using Histogram Filter</html>";
    public static final String TEXT_EXCLUDE_SAMPLES_BY_QC_FLAGS =
            "Exclude samples by QC/normalization flags";
    public static final String TEXT_EXCLUDE_SAMPLES_IF_NOT_MERGED =
            "Exclude samples if they were not merged";
    public static final String TEXT_CREATE_ANALYSIS_CLUSTER = "Clustering";
    public static final String TEXT_CONTINUE = "Continue";
    /**
     * Names red column headers as the mark of a QC or normalization flag on a lane; if the table
     * colouring changes, this sentence becomes misleading.
     */
    public static final String TEXT_WARNING_TABLE_RAW =
            "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";
    public static final String TEXT_PROBE_NAME = "Probe Name";
    public static final String TEXT_ACCESSION = "Accession";
    public static final String TEXT_GENE_NAME = "Gene Name";
    public static final String TEXT_CODE_CLASS = "Code Class";
    public static final String TEXT_ANALYTE_TYPE = "Analyte Type";
    public static final String TEXT_DEFAULT = "DEFAULT";
    /**
     * TEXT_LOCALE and TEXT_DELIMITER end with a space, so appending a value gives, for example,
     * Locale en_US without adding a separator.
     */
    public static final String TEXT_LOCALE = "Locale ";
    public static final String TEXT_DELIMITER = "Delimiter ";
    /**
     * The value reads Locale settings, HTML-wrapped on a single line; the delimiter caption below
     * follows the same form.
     */
    public static final String TEXT_CHANGE_EXPORT_TEXT =
            "<html>Locale settings</html>";
    public static final String TEXT_CHANGE_DELIMITER_SYMBOL =
            "<html>Delimiter settings</html>";
    public static final String TEXT_EXPORT_SETTINGS = "Export settings";

    /**
     * Titles for the calibration and reference normalization steps.
     */
    public static final String CODESET_CALIBRATION_TITLE =
            "CodeSet Calibration";
    public static final String SAMPLE_REFERENCE_NORMALIZATION =
            "Sample Reference Normalization";
    public static final String PROBE_CALIBRATION_TITLE =
            "Probe Calibration and variant detection";

    /**
     * Captions for moving data out of an older data folder: the database, raw files and selected
     * experiments.
     */
    public static final String SELECT_OLD_DATA_PATH = "Select old data path";
    public static final String DATA_MIGRATION = "Data migration";
    public static final String MIGRATE_DATA_BASE = "Migrate DataBase";
    public static final String MIGRATE_RAW_FILES = "Migrate Raw Files";
    public static final String MIGRATE_EXPERIMENTS =
            "Select experiments to Build and Migrate";

    /**
     * The minimum of 6 samples is written into both the title and the text, so rewording the limit
     * means editing both strings.
     */
    public static final String TEXT_SAMPLES_COUNT_ERROR_TITLE =
            "Please select at least 6 samples for Advanced analysis.";
    /**
     * Two lines joined with a newline: the request, then the reason the advanced methods need six
     * or more samples.
     */
    public static final String TEXT_SAMPLES_COUNT_ERROR_TEXT =
            "Please select at least 6 samples for analysis.\n"
                    + "The methods in Advanced analysis module are not suitable for datasets with fewer than 6 samples.";

    public static final String TEXT_SNV_DETECTION_CALL_ERROR_TITLE =
            "SNV detection call will not be generated";
    /**
     * The count of 10 reference samples appears only in this text; the title states the
     * consequence without the number.
     */
    public static final String TEXT_SNV_DETECTION_CALL_ERROR_TEXT =
            "At least 10 reference samples are required for SNV detection call.\n"
                    + "Detection calls will not be generated for selected SNV data due to insufficient data.";

    /**
     * Three titles for calibration-sample selection errors; only the first two have matching
     * message texts below.
     */
    public static final String TEXT_NO_SAMPLE_SELECTED_ERROR_TITLE =
            "No CodeSet calibration sample selected.";
    public static final String TEXT_ALL_SAMPLE_SELECTED_ERROR_TITLE =
            "All calibration samples selected.";
    public static final String TEXT_NO_LOT_TO_LOT_SAMPLE_SELECTED_ERROR_TITLE =
            "No Lot To Lot calibration sample selected.";

    public static final String TEXT_NO_SAMPLE_SELECTED_ERROR_TEXT =
            "Selected Samples list cannot be empty.";
    /**
     * Pairs with the All title: selecting every sample leaves the Subcode list empty, and the
     * second line restates that at least one must remain.
     */
    public static final String TEXT_ALL_SAMPLE_SELECTED_ERROR_TEXT =
            "Subcode Samples list cannot be empty.\n"
                    + "At least one subcode Sample should be presented.";
}
