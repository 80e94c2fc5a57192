/*
 * Constant user-interface strings kept as interface fields, which are implicitly public static
 * final. Each is a compile-time constant copied into the classes that use it, so a changed value
 * takes effect there only after they are recompiled.
 */
package com.lorrivik.ui;

public interface Texts {
    /**
     * The header and version lines end in newlines, so the three JDK strings can be joined into
     * one message. The version line has the placeholders {0} and {1}, in the style of
     * java.text.MessageFormat, and the double quotes around them are literal.
     */
    String WRONG_JDK_MESSAGE_DETAILS_HEADER = "To work properly, application requires Sun or Apple Java version 1.6.\n";
    String WRONG_JDK_MESSAGE_DETAILS_VERSION = "Java version is currently installed \"{0}  {1}\".\n";
    String WRONG_JDK_MESSAGE_DETAILS_FOOTER = "Do you want to continue with current Java environment on your own risk?";

    String TEXT_RAW_DATA = "Raw Data";
    String TEXT_EXPERIMENT = "Experiment";
    String TEXT_EXPERIMENTS = "Experiments";
    /**
     * Hint text for a filter field.
     */
    String TEXT_TYPE_HERE_TO_FILTER = "Type here to filter";
    String TEXT_RLF_FILES = "RLF Files";
    String TEXT_STUDIES = "Studies";
    String TEXT_CODESET = "Codeset";
    String TEXT_MESSAGES = "Messages";
    String TEXT_RCC_FILE = "RCC File";
    String TEXT_QC = "QC";
    String TEXT_WELCOME_TO = "Welcome to";
    String TEXT_DELETE_CODESET = "Delete CodeSet";
    String TEXT_DELETE_RCC = "Delete RCC";
    String TEXT_VIEW_RAW_DATA = "View Raw Data";
    String TEXT_VIEW_TABLE = "View Table";
    String TEXT_EXPRESSION_DATA = "Expression Data";
    /**
     * The name and the text differ here: the screen shows "Gene Level Table".
     */
    String TEXT_GENE_LEVEL_EXPRESSION_DATA = "Gene Level Table";
    String TEXT_LIST = "List";
    String TEXT_PROPERTIES = "Properties";
    String TEXT_RUN_QC = "Run QC";
    String TEXT_RERUN_QC = "Re-Run QC";
    String TEXT_IMPORT_RCC_FILES = "Import RCC Files";
    /**
     * The text leaves out "Create" and shows just "New Study", as the new-experiment label also
     * does.
     */
    String TEXT_CREATE_NEW_STUDY = "New Study";
    String TEXT_STUDY = "Study";
    String TEXT_EXPORT = "Export";
    String TEXT_IMPORT_RLF_FILE = "Import RLF File";
    String TEXT_IMPORT_SELECTED = "Import Selected";
    String TEXT_BROWSE = "Browse...";
    String TEXT_IMPORT = "Import";
    String TEXT_CANCEL = "Cancel";
    String TEXT_LOADED_RCC_FILES = "Loaded RCC Files";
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
    String TEXT_EXPORT_PREVIEW = "Export Preview";
    String TEXT_SAVE = "Save";
    String TEXT_NAME = "Name";
    String TEXT_OWNER = "Owner";
    String TEXT_GROUP = "Group";
    String TEXT_RESEARCH_AREA = "Research Area";
    String TEXT_DESCRIPTION = "Description";
    String TEXT_CREATE_NEW_EXPERIMENT = "New Experiment";
    String TEXT_PROTOCOL = "Protocol";
    String TEXT_DELETE_STUDY = "Delete Study";
    String TEXT_DELETE_EXPERIMENT = "Delete Experiment";
    String TEXT_EDIT_EXPERIMENT = "Edit Experiment";
    String TEXT_COPY_EXPERIMENT = "Copy Experiment";
    /**
     * The words are in a different order from the name: the label reads "Experiment Report".
     */
    String TEXT_REPORT_EXPERIMENT = "Experiment Report";
}
