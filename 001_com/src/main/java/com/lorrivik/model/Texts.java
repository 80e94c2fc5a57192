/*
 * Groups the application's user-facing strings: error and warning messages plus labels for menus,
 * buttons, dialogs, tables and wizards. Every field of an interface is implicitly public, static
 * and final. These are compile-time constants, so the compiler copies their values into each class
 * that uses them, and those classes need recompiling to pick up changed text. A class may reach
 * the strings by name or by implementing the interface.
 */
package com.lorrivik.model;

public interface Texts {
    /**
     * The three WRONG_JDK pieces end with newlines so they can be joined in the order header,
     * version, footer into one multi-line prompt.
     */
    String WRONG_JDK_MESSAGE_DETAILS_HEADER = "To work properly, application requires Sun or Apple Java version 1.6.\n";
    /**
     * Holds {0} and {1} placeholders in java.text.MessageFormat syntax, which a formatter fills
     * before display; shown raw, the braces appear literally.
     */
    String WRONG_JDK_MESSAGE_DETAILS_VERSION = "Java version is currently installed \"{0}  {1}\".\n";
    String WRONG_JDK_MESSAGE_DETAILS_FOOTER = "Do you want to continue with current Java environment on your own risk?";
    String WRONG_MAC_VERSION_MESSAGE = "To work properly, application requires Mac OS not less version 10.7.\n";

    String TEXT_RAW_DATA = "Raw Data";
    String TEXT_EXPERIMENT = "Experiment";
    String TEXT_PREFERENCES = "Preferences";
    String TEXT_EXPERIMENTS = "Experiments";
    String TEXT_TYPE_HERE_TO_FILTER = "Type here to filter";
    String TEXT_RLF_FILES = "RLF Files";
    String TEXT_STUDIES = "Studies";
    String TEXT_CODESET = "Codeset";
    String TEXT_GENES = "Genes";
    String TEXT_PROBES = "Probes";
    String TEXT_MESSAGES = "Messages";
    String TEXT_RCC_FILE = "RCC File";
    String TEXT_QC = "QC";
    String TEXT_WELCOME_TO = "Welcome to";
    String TEXT_DELETE_CODESET = "Delete CodeSet";
    String TEXT_DELETE_RCC = "Delete RCC";
    String TEXT_VIEW_RAW_DATA = "View Raw Data";
    String TEXT_VIEW_TABLE = "View Table";
    String TEXT_EXPRESSION_DATA = "Expression Data";
    String TEXT_ANALYSIS_DATA = "Analysis Data";
    /**
     * Same text as TEXT_VIEW_TABLE but a separate constant, so editing one label leaves the other
     * unchanged.
     */
    String TEXT_ANALYSIS_TABLE_DATA = "View Table";
    String TEXT_DELETE_ANALYSIS = "Delete Analysis";
    String TEXT_REPORT_ANALYSIS = "Analysis Report";
    String TEXT_GENE_LEVEL_EXPRESSION_DATA = "Gene Level Table";
    String TEXT_LIST = "List";
    String TEXT_PROPERTIES = "Properties";
    String TEXT_RUN_QC = "Run QC";
    String TEXT_RERUN_QC = "Re-Run QC";
    String TEXT_IMPORT_RCC_FILES = "Import RCC Files";
    String TEXT_SELECT_EXPERIMENT_TO_CREATE = "Creating Experiments with data from multiple RLFs/Codesets";
    String TEXT_CREATE_NEW_STUDY = "New Study";
    String TEXT_STUDY = "Study";
    String TEXT_NDESIGN_SEARCH = "nDesign Search";
    String TEXT_EXPORT = "Export";
    String TEXT_IMPORT_RLF_FILE = "Import RLF File";
    String TEXT_IMPORT_SELECTED = "Import Selected";
    String TEXT_BROWSE = "Browse...";
    String TEXT_IMPORT = "Import";
    String TEXT_CANCEL = "Cancel";
    String TEXT_LOADED_RCC_FILES = "Loaded RCC Files";
    String TEXT_DUPLICATED_RCC_FILES = "Duplicated RCC Files";
    String TEXT_FILE = "File";
    String TEXT_CODESET_NAME = "Codeset Name";
    String TEXT_CODESET_LOADED = "Codeset Loaded";
    String TEXT_DATE = "Date";
    String TEXT_ASSAY_TYPE = "Assay Type";
    String TEXT_SELECT_RLF_FILE = "Select RLF File";
    String TEXT_BACK = "Back";
    String TEXT_NEXT = "Next";
    String TEXT_DELETE_RCC_FILES = "Delete RCC Files";
    String TEXT_CLOSE = "Close";
    String TEXT_SELECT_FILE_TO_EXPORT = "Select File to Export Data";
    String TEXT_SELECT_DIR_TO_EXPORT = "Select Folder to Export Data";
    String TEXT_OK = "Ok";
    String TEXT_SAVE = "Save";
    String TEXT_NAME = "Name";
    String TEXT_OWNER = "Owner";
    String TEXT_GROUP = "Group";
    String TEXT_RESEARCH_AREA = "Research Area";
    String TEXT_DESCRIPTION = "Description";
    String TEXT_CREATE_NEW_EXPERIMENT = "New Experiment";
    String TEXT_MULTI_RLF = "MultiRLF";
    /**
     * These four constants are concatenated from TEXT_MULTI_RLF at compile time, so changing it
     * changes them all. For example, the plain experiment label below evaluates to "MultiRLF
     * Experiment" and the creation label to "New MultiRLF Experiment".
     */
    String TEXT_MULTI_RLF_MERGE_EXPERIMENT = TEXT_MULTI_RLF + "Merge Experiment";
    String TEXT_MULTI_RLF_EXPERIMENT = TEXT_MULTI_RLF + " Experiment";
    String TEXT_CREATE_NEW_MULTI_RLF_EXPERIMENT = "New " + TEXT_MULTI_RLF + " Experiment";
    String TEXT_CREATE_NEW_MULTI_RLF_EXPERIMENT_SHORT =  "New " + TEXT_MULTI_RLF;
    String TEXT_PROTOCOL = "Protocol";
    String TEXT_DELETE_STUDY = "Delete Study";
    String TEXT_DELETE_EXPERIMENT = "Delete Experiment";
    String TEXT_EDIT_EXPERIMENT = "Edit Experiment";
    String TEXT_COPY_EXPERIMENT = "Copy Experiment";
    String TEXT_REPORT_EXPERIMENT = "Experiment Report";
    String TEXT_ANALYSIS = "Analysis";
    String TEXT_ADVANCED_ANALYSIS = "Advanced Analysis";
    String TITLE_EXPORT_WIZARD = "Export Wizard";
    String TITLE_ANALYSIS_WIZARD = "Analysis Wizard";
    String TEXT_ANALYSIS_TYPE = "Analysis Type";
    String TEXT_EXCLUDE_ALL_CONTROLS = "Exclude all controls";
    String TEXT_EXCLUDE_CONTENT_NORMALIZATION_PROBES = "Exclude Content Normalization Probes";
    /**
     * Components that render HTML text, such as Swing labels, treat text wrapped in <html> as
     * HTML, so <br> splits this option over two lines; the probe variant below does the same.
     */
    String TEXT_FILTER_OUTLIER_GENES = "<html>Filter outlier samples and genes from<br> analysis using Histogram Filter</html>";
    String TEXT_FILTER_OUTLIER_PROBES = "<html>Filter outlier samples and probes from<br> analysis using Histogram Filter</html>";
    String TEXT_EXCLUDE_SAMPLES_BY_QC_FLAGS = "Exclude samples by QC/normalization flags";
    String TEXT_EXCLUDE_SAMPLES_IF_NOT_MERGED = "Exclude samples if they were not merged";
    String TEXT_CREATE_ANALYSIS_CLUSTER = "Clustering";
    String TEXT_CONTINUE = "Continue";
    String TEXT_WARNING_TABLE_RAW = "Column headers in red indicate a QC Flag or Normalization Flag is associated with the lane.";

}
