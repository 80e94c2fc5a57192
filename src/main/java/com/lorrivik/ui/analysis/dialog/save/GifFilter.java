/*
 * Restricts a Swing file chooser to folders and files whose extension, as read by FileFormat,
 * equals "gif".
 */
package com.lorrivik.ui.analysis.dialog.save;

import com.jidesoft.app.framework.file.FileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class GifFilter extends FileFilter {

	@Override
	public boolean accept(File f) {
		// Folders always pass so the user can browse into them.
		if(f.isDirectory()){
			return true;
		}
		String extension = FileFormat.getExtension(f);
		if(extension != null){
			if(extension.equals(TypeImageExtension.GIF.toString())){
				return true;
			}
			else{
				return false;
			}
		}
		// Files without an extension are hidden.
		return false;
	}

	@Override
	public String getDescription() {
		return "GIF (*.gif)";
	}
}
