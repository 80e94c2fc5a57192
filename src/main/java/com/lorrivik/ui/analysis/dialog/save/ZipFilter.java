/*
 * File chooser filter that shows folders and only those files whose extension, as FileFormat
 * reports it, equals "zip" exactly.
 */
package com.lorrivik.ui.analysis.dialog.save;

import com.jidesoft.app.framework.file.FileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ZipFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		if (f.isDirectory()) {
			return true;
		}
		return "zip".equals(FileFormat.getExtension(f));
	}

	@Override
	public String getDescription() {
		return "ZIP (*.zip)";
	}
}
