/*
 * Static helpers for file prompts: Swing JFileChooser for open and save, plus an AWT FileDialog
 * open variant. FileFilterAdapter lets that variant reuse a Swing FileFilter as a FilenameFilter.
 * Both chooser methods first strip the chooser's built-in filters, so only the supplied filter, if
 * any, is offered. On cancel, openFiles returns an empty array, saveFile returns null, and
 * openFilesOnMac returns null.
 */
package com.lorrivik.ui.component.dialog;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SelectFileDialog {

	public static File[] openFiles(final Window parent, final String title, final FileFilter fileFilter, final boolean multiSelection, final int fileSelectionMode, final File startDir) {
		JFileChooser fileChooser = new JFileChooser();
		// Removes every default filter, including accept-all, so the list holds at most the
		// caller's fileFilter.
		for (final FileFilter filter : fileChooser.getChoosableFileFilters()) {
			fileChooser.removeChoosableFileFilter(filter);
		}
		if (fileFilter != null) {
			fileChooser.setFileFilter(fileFilter);
		}
		fileChooser.setDialogTitle(title);
		fileChooser.setFileSelectionMode(fileSelectionMode);
		fileChooser.setMultiSelectionEnabled(multiSelection);
		// A null startDir makes JFileChooser fall back to its default directory.
		fileChooser.setCurrentDirectory(startDir);
		int result = fileChooser.showOpenDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			// With multi-selection, every chosen file is returned without an existence check.
			if (multiSelection) {
				return fileChooser.getSelectedFiles();
			}
			// In single-selection mode, a typed name with no existing file gives an empty array,
			// the same result as cancelling.
			if (fileChooser.getSelectedFile().exists()) {
				return new File[]{fileChooser.getSelectedFile()};
			} else {
				return new File[0];
			}
		}
		return new File[0];
	}


	public static File saveFile(final Window parent, final String title, final FileFilter fileFilter, final int fileSelectionMode, final File startDir, final String defaultFileName) {
		JFileChooser fileChooser = new JFileChooser();
		for (final FileFilter filter : fileChooser.getChoosableFileFilters()) {
			fileChooser.removeChoosableFileFilter(filter);
		}
		if (fileFilter != null) {
			fileChooser.setFileFilter(fileFilter);
		}
		fileChooser.setDialogTitle(title);
		fileChooser.setFileSelectionMode(fileSelectionMode);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setCurrentDirectory(startDir);
		// Prefills the name field; a null name leaves it empty.
		if (defaultFileName != null) {
			fileChooser.setSelectedFile(new File(defaultFileName));
		}
		int result = fileChooser.showSaveDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			// The file may or may not exist; no overwrite check is made here.
			return fileChooser.getSelectedFile();
		}
		return null;
	}


	private static File[] openFilesOnMac(final Window parent, final String title, final FileFilter fileFilter, final boolean multiSelection, final int fileSelectionMode, final File startDir) {
		final FileDialog fileChooser;
		// FileDialog needs a Frame or Dialog owner, so parent must be one of these or the cast
		// fails.
		if (parent instanceof Frame) {
			fileChooser = new FileDialog((Frame) parent, title, FileDialog.LOAD);
		} else {
			fileChooser = new FileDialog((Dialog) parent, title, FileDialog.LOAD);
		}
		if (fileFilter != null) {
			fileChooser.setFilenameFilter(new FileFilterAdapter(fileFilter));
		}
		// Unlike openFiles, startDir must be non-null here.
		fileChooser.setDirectory(startDir.getAbsolutePath());
		fileChooser.setVisible(true);
		// A null file name means the user cancelled.
		if (fileChooser.getFile() == null) {
			return null;
		}
		// FileDialog returns the directory and the name separately, so they are joined here into
		// one File.
		return new File[]{new File(fileChooser.getDirectory(), fileChooser.getFile())};
	}

	private static class FileFilterAdapter implements FilenameFilter {
		private final FileFilter fileFilter;

		private FileFilterAdapter(final FileFilter fileFilter) {
			this.fileFilter = fileFilter;
		}

		@Override
		public boolean accept(final File dir, final String name) {
			// Rebuilds the full File so the Swing filter can judge it by path as usual.
			return fileFilter.accept(new File(dir, name));
		}
	}

}
