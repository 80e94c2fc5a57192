package com.lorrivik.ui.component.dialog.importfiles.importrlf;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Lets the file chooser show folders and RLF files; the extension check ignores case, so ".RLF"
 * also matches.
 */
public class RlfFileFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".rlf");
	}

	@Override
	public String getDescription() {
		// Text shown for this filter in the chooser's list of file types.
		return "RLF files (*.rlf)";
	}
}
