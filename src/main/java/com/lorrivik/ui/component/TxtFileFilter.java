package com.lorrivik.ui.component;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the file chooser show folders and text files; the extension check ignores case.
 */
public class TxtFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	@Override
	public String getDescription() {
		return "Text files (*.txt)";
	}
}
