/*
 * Restricts a Swing file chooser to folders and files whose extension, as read by FileFormat, is
 * "jpg" or "jpeg".
 */
package com.lorrivik.ui.analysis.dialog.save;

import com.jidesoft.app.framework.file.FileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class JpgFilter extends FileFilter {
	
	/**
	 * Second accepted spelling; only "jpg" comes from TypeImageExtension.
	 */
	private final String JPEG = "jpeg";

	@Override
	public boolean accept(File f) {
		// Folders pass so they stay browsable.
		if(f.isDirectory()){
			return true;
		}
		String extension = FileFormat.getExtension(f);
		if(extension != null){
			if(extension.equals(TypeImageExtension.JPG.toString()) || extension.equals(JPEG)){
				return true;
			}
			else{
				return false;
			}
		}
		// No extension means not shown.
		return false;
	}

	@Override
	public String getDescription() {
		return "JPEG (*.jpg; *.jpeg)";
	}
}
