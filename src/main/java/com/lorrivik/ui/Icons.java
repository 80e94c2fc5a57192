/*
 * Maps each named image used by the user interface to a fixed classpath resource path, so callers
 * refer to an enum constant rather than a literal string. Every path starts with "/", which under
 * Class.getResource-style lookup means it is resolved from the classpath root rather than from
 * this class's package. Constants are grouped by where the image appears, and each ACTION_ SMALL
 * and LARGE pair differs only in the "16" or "32" folder of its path. The enum only stores and
 * returns the string; nothing here checks that the resource exists, so a wrong path surfaces only
 * when some caller tries to load it.
 */
package com.lorrivik.ui;

/**
 * Resource path references.
 * Here you can define all images needed by the app, so you don't need to use hard coded strings when creating images.
 *
 */
public enum Icons {
	/**
	 * The two application icon sizes are told apart by the 32 or 48 suffix in the file name, not
	 * by a size folder as the action icons are.
	 */
	APP_ICON_SMALL("/icons/main/icon_nsolver_v2.0_32.png"),
	APP_ICON_LARGE("/icons/main/icon_nsolver_v2.0_48.png"),

	APP_ABOUT("/about.png"),

	/**
	 * When adding an action, keep the same file name under both the 16 and the 32 folder so the
	 * SMALL and LARGE constants stay a matching pair.
	 */
	ACTION_ABOUT_SMALL("/icons/16/action_about.png"),
	ACTION_ABOUT_LARGE("/icons/32/action_about.png"),
	ACTION_IMPORT_RCC_SMALL("/icons/16/action_importRcc.png"),
	ACTION_IMPORT_RCC_LARGE("/icons/32/action_importRcc.png"),
	ACTION_IMPORT_RLF_SMALL("/icons/16/action_importRlf.png"),
	ACTION_IMPORT_RLF_LARGE("/icons/32/action_importRlf.png"),
	ACTION_EXPORT_SMALL("/icons/16/action_export.png"),
	ACTION_EXPORT_LARGE("/icons/32/action_export.png"),
	ACTION_EXPORT_PREVIEW_SMALL("/icons/16/action_exportPreview.png"),
	ACTION_EXPORT_PREVIEW_LARGE("/icons/32/action_exportPreview.png"),
	ACTION_RUN_QC_SMALL("/icons/16/action_runQc.png"),
	ACTION_RUN_QC_LARGE("/icons/32/action_runQc.png"),
	ACTION_DELETE_RCC_SMALL("/icons/16/action_deleteRcc.png"),
	ACTION_DELETE_RCC_LARGE("/icons/32/action_deleteRcc.png"),
	ACTION_DELETE_RLF_SMALL("/icons/16/action_deleteRlf.png"),
	ACTION_DELETE_RLF_LARGE("/icons/32/action_deleteRlf.png"),
	ACTION_CREATE_STUDY_SMALL("/icons/16/action_createStudy.png"),
	ACTION_CREATE_STUDY_LARGE("/icons/32/action_createStudy.png"),
	ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_SMALL("/icons/16/action_createCrossAssayExperiment.png"),
	ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE("/icons/32/action_createCrossAssayExperiment.png"),
	ACTION_CREATE_EXPERIMENT_SMALL("/icons/16/action_createExperiment.png"),
	ACTION_CREATE_EXPERIMENT_LARGE("/icons/32/action_createExperiment.png"),
	ACTION_DELETE_STUDY_SMALL("/icons/16/action_deleteStudy.png"),
	ACTION_DELETE_STUDY_LARGE("/icons/32/action_deleteStudy.png"),
	ACTION_DELETE_EXPERIMENT_SMALL("/icons/16/action_deleteExperiment.png"),
	ACTION_DELETE_EXPERIMENT_LARGE("/icons/32/action_deleteExperiment.png"),
	ACTION_SAVE_EXPERIMENT_SMALL("/icons/16/action_saveExperiment.png"),
	ACTION_SAVE_EXPERIMENT_LARGE("/icons/32/action_saveExperiment.png"),
	ACTION_COPY_EXPERIMENT_SMALL("/icons/16/action_copyExperiment.png"),
	ACTION_COPY_EXPERIMENT_LARGE("/icons/32/action_copyExperiment.png"),
	ACTION_SAVE_STUDY_SMALL("/icons/16/action_saveStudy.png"),
	ACTION_SAVE_STUDY_LARGE("/icons/32/action_saveStudy.png"),
	ACTION_EDIT_EXPERIMENT_SMALL("/icons/16/action_editExperiment.png"),
	ACTION_EDIT_EXPERIMENT_LARGE("/icons/32/action_editExperiment.png"),
	ACTION_REPORT_EXPERIMENT_SMALL("/icons/16/action_reportExperiment.png"),
	ACTION_REPORT_EXPERIMENT_LARGE("/icons/32/action_reportExperiment.png"),
	ACTION_EXIT_SMALL("/icons/16/action_exit.png"),
	ACTION_EXIT_LARGE("/icons/32/action_exit.png"),

	ACTION_VIEW_RAW_DATA_SMALL("/icons/16/action_rawData.png"),
	ACTION_VIEW_RAW_DATA_LARGE("/icons/32/action_rawData.png"),
	ACTION_BUILD_EXPERIMENT_SMALL("/icons/16/action_buildExperiment.png"),
	ACTION_BUILD_EXPERIMENT_LARGE("/icons/32/action_buildExperiment.png"),
	ACTION_CREATE_ANALYSIS_SMALL("/icons/16/action_createAnalysis.png"),
	ACTION_CREATE_ANALYSIS_LARGE("/icons/32/action_createAnalysis.png"),
	ACTION_VIEW_ANALYSIS_DATA_SMALL("/icons/16/action_viewAnalysis.png"),
	ACTION_VIEW_ANALYSIS_DATA_LARGE("/icons/32/action_viewAnalysis.png"),
	ACTION_DELETE_ANALYSIS_SMALL("/icons/16/action_deleteAnalysis.png"),
	ACTION_DELETE_ANALYSIS_LARGE("/icons/32/action_deleteAnalysis.png"),
	ACTION_REPORT_ANALYSIS_SMALL("/icons/16/action_reportAnalysis.png"),
	ACTION_REPORT_ANALYSIS_LARGE("/icons/32/action_reportAnalysis.png"),
	ACTION_VIEW_EXPRESSION_DATA_SMALL("/icons/16/action_expressionData.png"),
	ACTION_VIEW_EXPRESSION_DATA_LARGE("/icons/32/action_expressionData.png"),

	/**
	 * ADD_SAMPLES comes only in a SMALL variant, so there is no larger image to switch to for it.
	 */
	ADD_SAMPLES_SMALL("/icons/16/add_samples.png"),

	/**
	 * The QC_ entries exist only as LARGE images from the 32 folder, with no 16-pixel counterpart.
	 */
	QC_MRNA_LARGE("/icons/32/qc_mrna.png"),
	QC_MIRNA_LARGE("/icons/32/qc_mirna.png"),
	QC_CNV_LARGE("/icons/32/qc_cnv.png"),
	QC_SNV_LARGE("/icons/32/qc_snv.png"),
	QC_FUSION_LARGE("/icons/32/qc_fusion.png"),
	QC_PROTEIN_LARGE("/icons/32/qc_protein.png"),
	QC_CONTROL_LARGE("/icons/32/qc_control.png"),

	/**
	 * This is the only GIF resource; every other path in the enum names a PNG file.
	 */
	LOAD_DATA_PROGRESS("/icons/main/progress.gif"),

	MAIN_VIEW_TAB_RAW_DATA("/icons/main/raw-data.png"),
	MAIN_VIEW_TAB_EXPERIMENTS("/icons/main/experiments.png"),
	MAIN_VIEW_TAB_LIST("/icons/main/list.png"),
	MAIN_VIEW_TAB_PROPERTIES("/icons/main/properties.png"),

	MAIN_VIEW_TREE_RAW_ROOT("/icons/tree/raw/root.png"),
	MAIN_VIEW_TREE_RLF_FILE_CLOSED("/icons/tree/raw/codeset_open.png"),
	MAIN_VIEW_TREE_RLF_FILE_OPENED("/icons/tree/raw/codeset_close.png"),
	MAIN_VIEW_TREE_RCC_FILE("/icons/tree/raw/lane.png"),

	MAIN_VIEW_TREE_EXPERIMENT_ROOT("/icons/tree/experiment/root.png"),
	MAIN_VIEW_TREE_STUDY_CLOSED("/icons/tree/experiment/study_open.png"),
	MAIN_VIEW_TREE_STUDY_OPENED("/icons/tree/experiment/study_close.png"),
	MAIN_VIEW_TREE_EXPERIMENT("/icons/tree/experiment/experiment.png"),
	MAIN_VIEW_TREE_EXPERIMENT_OPENED("/icons/tree/experiment/experiment_close.png"),
	MAIN_VIEW_TREE_EXPERIMENT_CLOSED("/icons/tree/experiment/experiment_open.png"),

	WIZARD_SIDEBAR("/icons/wizard/sidebar.png"),
	EXPERIMENT_WIZARD_WARNING("/icons/wizard/experiment.png"),
	EXPERIMENT_WIZARD_BANNER_ICON("/icons/wizard/banner_experiment.png"),
	EXPERIMENT_WIZARD_EXCLUDE_SELECTED("/icons/wizard/action_excludeSelected.png"),
	EXPERIMENT_WIZARD_KEEP_SELECTED("/icons/wizard/action_showSelected.png"),
	EXPERIMENT_WIZARD_SHOW_EXCLUDED("/icons/wizard/action_showExcluded.png"),
	EXPERIMENT_WIZARD_ADD_ANNOTATION("/icons/wizard/action_addAnnotation.png"),
	EXPERIMENT_WIZARD_REMOVE_ANNOTATION("/icons/wizard/action_removeAnnotation.png"),

    /**
     * These two wizard images are taken from the dialogs folder rather than the wizard folder used
     * by the entries above.
     */
    EXPORT_WIZARD("/icons/dialogs/export.png"),
    ANALYSIS_WIZARD("/icons/dialogs/analysis.png"),

	DIALOG_NEW_STUDY_BANNER_ICON("/icons/dialogs/study.png"),
	DIALOG_IMPORT_RCC_BANNER_ICON("/icons/dialogs/importRcc.png"),
	DIALOG_IMPORT_RLF_BANNER_ICON("/icons/dialogs/importRlf.png"),
	DIALOG_RUN_QC_BANNER_ICON("/icons/dialogs/runQc.png"),
	DIALOG_VIEW_RAW_DATA_BANNER_ICON("/icons/dialogs/rawData.png"),
	DIALOG_VIEW_EXPRESSION_DATA_BANNER_ICON("/icons/dialogs/data.png"),

	DIALOG_IMPORT_RCC_AUTO_FILL_DATA_TYPE("/icons/dialogs/run.png"),

	/**
	 * These paths sit directly at the classpath root, outside the icons folder tree, as APP_ABOUT
	 * does; QC_FLAG_YELLOW_SMALL and QC_FLAG_SMALL both resolve to the same flag.png file.
	 */
	SCHEMA("/schema.png"),
	QC_FLAG_SMALL("/flag.png"),
	QC_FLAG_GREEN_SMALL("/flag_green.png"),
	QC_FLAG_YELLOW_SMALL("/flag.png"),
	COMBO_BOX_ARROW_BOTTOM("/arrow_bottom.png"),

	/**
	 * Each welcome button has a plain image and a _HOVER image declared next to it, giving callers
	 * a pair to swap between.
	 */
	WELCOME_BACKGROUND("/icons/welcome/welcome.png"),
	WELCOME_RCC("/icons/welcome/buttonRcc.png"),
	WELCOME_RCC_HOVER("/icons/welcome/buttonRccHover.png"),
	WELCOME_RLF("/icons/welcome/buttonRlf.png"),
	WELCOME_RLF_HOVER("/icons/welcome/buttonRlfHover.png"),
	WELCOME_STUDY("/icons/welcome/buttonStudy.png"),
	WELCOME_STUDY_HOVER("/icons/welcome/buttonStudyHover.png");

	/**
	 * Relative path to the image from the classloaders base (root) folder (generally the source folder source).
	 */
	private final String path;

	/**
	 * Enum constructors are implicitly private, so the set of paths is fixed to the constants
	 * above, and the string is stored exactly as given with no normalisation.
	 */
	Icons(String path) {
		this.path = path;
	}

	/**
	 * Returns the declared string unchanged, leading slash included, so it can be passed straight
	 * to a resource lookup.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Helper method used for debugging purposes.
	 * Prints all image resources count.
	 */
	public static void main(String[] args) {
		// values() returns a new array holding every constant, so the printed count always matches
		// the number of entries declared above.
		System.out.println("Images count = " + values().length);
	}
}
