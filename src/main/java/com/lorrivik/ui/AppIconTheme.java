/*
 * Supplies the application's icons by loading image files from the class path, chosen by Icons
 * entry. The application icons are fixed. Action icons are found through the installed
 * application's action map: an AppAction gives its own small or large icon, "exit" gets a built-in
 * one, and anything else gets null. install must run before those lookups.
 */
package com.lorrivik.ui;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.app.framework.gui.IconTheme;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.ui.action.AppAction;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class AppIconTheme extends IconTheme {
	private GUIApplication application;

	public static ImageIcon loadIcon(Icons icon) {
		// Class.getResource resolves a path without a leading slash relative to this class's
		// package.
		return new ImageIcon(AppIconTheme.class.getResource(icon.getPath()));
	}
	
	/**
	 * Maps each analyte type to a large QC icon.
	 */
	public static ImageIcon loadLargeIcon(AnalyteType analyteType) {

		switch (analyteType) {
			case mRNA:
				return loadIcon(Icons.QC_MRNA_LARGE);	
			case CNV:
				return loadIcon(Icons.QC_CNV_LARGE);	
			case SNV:
				return loadIcon(Icons.QC_SNV_LARGE);	
			case miRNA:
				return loadIcon(Icons.QC_MIRNA_LARGE);	
			case FUSION:
				return loadIcon(Icons.QC_FUSION_LARGE);	
			case PROTEIN:
				return loadIcon(Icons.QC_PROTEIN_LARGE);
			case SYSTEM:
				return loadIcon(Icons.QC_CONTROL_LARGE);
			default:
				// Throws rather than returning null, so a caller never receives a missing icon.
				throw new IllegalArgumentException("Can't find icon for " + analyteType.getLabel() +" Analyte Type");
		}
	}
	@Override
	public void install(GUIApplication application) {
		// Stored so the action icon lookups can reach the action map.
		this.application = application;
		super.install(application);
	}

	/**
	 * The style argument is ignored, so every style gets the same icon.
	 */
	public ImageIcon getSmallApplicationIcon(int style) {
		return loadIcon(Icons.APP_ICON_SMALL);
	}

	public ImageIcon getLargeApplicationIcon(int style) {
		return loadIcon(Icons.APP_ICON_LARGE);
	}

	public ImageIcon getSmallActionIcon(Object actionKey, int style) {
		Action action = application.getActionMap().get(actionKey);
		if (action instanceof AppAction) {
			return loadIcon(((AppAction) action).getSmallIcon());
		} else if ("exit".equals(actionKey)) {
			return loadIcon(Icons.ACTION_EXIT_SMALL);
		} else {
			// null tells the theme that this action has no icon.
			return null;
		}
	}

	public ImageIcon getLargeActionIcon(Object actionKey, int style) {
		Action action = application.getActionMap().get(actionKey);
		if (action instanceof AppAction) {
			return loadIcon(((AppAction) action).getLargeIcon());
		} else if ("exit".equals(actionKey)) {
			return loadIcon(Icons.ACTION_EXIT_LARGE);
		} else {
			return null;
		}
	}
}
