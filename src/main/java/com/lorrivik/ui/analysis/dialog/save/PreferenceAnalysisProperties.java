package com.lorrivik.ui.analysis.dialog.save;

import java.io.Serializable;

/**
 * Store some user´s preferences on the analysis dialog.
 *
 */
public class PreferenceAnalysisProperties implements Serializable {

	/** 
	 * Key to identify this preference in the user´s preference set. 
	 */
	public static final String key = "PreferenceAnalysisProperties";
	/**
	 * This is the only serialized field and no serialVersionUID is declared. Renaming it or
	 * changing its type stops older stored instances from reading back.
	 */
	private boolean skipFilteringPage;

	/**
	 * Builds the user preferences on the analysis dialog.
	 * 
	 * @param skipFilteringPage If the user skip the filtering page when executing a new analysis.
	 */
	public PreferenceAnalysisProperties(boolean skipFilteringPage) {
		this.skipFilteringPage = skipFilteringPage;
	}

	public boolean isSkipFilteringPage() {
		return skipFilteringPage;
	}

}
