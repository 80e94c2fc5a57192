package com.lorrivik.ui.component;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the file chooser show folders and CSV files; the extension check ignores case.
 */
public class CsvFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Directories always pass so the user can move into them; toLowerCase uses the default
		// locale.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
	}

	@Override
	public String getDescription() {
		return "CSV files (*.csv)";
	}
}
