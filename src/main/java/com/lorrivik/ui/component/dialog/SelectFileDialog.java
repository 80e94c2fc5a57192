/*
 * Static helpers that show a Swing JFileChooser configured from their arguments and turn the
 * user's answer into files. Each public call builds a fresh chooser, replaces its filter list with
 * the single given filter, applies title, selection mode and start folder, shows it modally over
 * the parent and reads the result. The open helpers report cancellation with an empty array, while
 * saveFile reports it with null.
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

    /**
     * Convenience overload that keeps hidden files hidden.
     */
    public static File[] openFiles(Window parent, String title, FileFilter fileFilter, boolean multiSelection, int fileSelectionMode, File startDir) {
        return openFiles(parent, title, fileFilter, multiSelection, false, fileSelectionMode, startDir);
    }

    public static File[] openFiles(Window parent, String title, FileFilter fileFilter, boolean multiSelection, boolean showHiddenFiles, int fileSelectionMode, File startDir) {
        JFileChooser fileChooser = new JFileChooser();

        // Removes every preset filter, including the accept-all one, so the filter list offers
        // only fileFilter when one is given.
        for (FileFilter filter : fileChooser.getChoosableFileFilters()) {
            fileChooser.removeChoosableFileFilter(filter);
        }
        if (fileFilter != null) {
            fileChooser.setFileFilter(fileFilter);
        }

        fileChooser.setDialogTitle(title);
        fileChooser.setFileSelectionMode(fileSelectionMode);
        fileChooser.setMultiSelectionEnabled(multiSelection);
        // A null startDir makes the chooser fall back to its default folder.
        fileChooser.setCurrentDirectory(startDir);
        if (showHiddenFiles) {
            fileChooser.setFileHidingEnabled(false);
        }

        int result = fileChooser.showOpenDialog(parent);

        if (result == JFileChooser.APPROVE_OPTION) {
            // In multi-selection mode the chooser's selection is returned as is, without checking
            // that the files exist.
            if (multiSelection) {
                return fileChooser.getSelectedFiles();
            } else {
                // A typed name for a file that does not exist yields an empty array, the same as
                // Cancel, so the two cases look alike to the caller.
                if (fileChooser.getSelectedFile().exists()) {
                    return new File[]{fileChooser.getSelectedFile()};
                }
                return new File[]{};
            }
        } else {
            return new File[]{};
        }
    }

    public static File saveFile(Window parent, String title, FileFilter fileFilter, int fileSelectionMode, File startDir, String defaultFileName) {
        JFileChooser fileChooser = new JFileChooser();

        for (FileFilter filter : fileChooser.getChoosableFileFilters()) {
            fileChooser.removeChoosableFileFilter(filter);
        }
        if (fileFilter != null) {
            fileChooser.setFileFilter(fileFilter);
        }

        fileChooser.setDialogTitle(title);
        fileChooser.setFileSelectionMode(fileSelectionMode);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setCurrentDirectory(startDir);
        // Pre-fills the name field with the suggested name.
        if (defaultFileName != null) {
            fileChooser.setSelectedFile(new File(defaultFileName));
        }

        int result = fileChooser.showSaveDialog(parent);

        // The chosen file is returned whether or not it already exists; no overwrite prompt is
        // shown here.
        if (result == JFileChooser.APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        } else {
            return null;
        }
    }

    private static File[] openFilesOnMac(Window parent, String title, FileFilter fileFilter, boolean multiSelection, int fileSelectionMode, File startDir) {
        FileDialog fileChooser = parent instanceof Frame
                ? new FileDialog((Frame) parent, title, FileDialog.LOAD)
                : new FileDialog((Dialog) parent, title, FileDialog.LOAD);

        if (fileFilter != null) {
            fileChooser.setFilenameFilter(new FileFilterAdapter(fileFilter));
        }

        fileChooser.setDirectory(startDir.getAbsolutePath());
        fileChooser.setVisible(true);

        if (fileChooser.getFile() == null) {
            return null;
        }

        return new File[]{new File(fileChooser.getDirectory(), fileChooser.getFile())};
    }

    private static class FileFilterAdapter implements FilenameFilter {
        private final FileFilter fileFilter;

        private FileFilterAdapter(FileFilter fileFilter) {
            this.fileFilter = fileFilter;
        }

        @Override
        public boolean accept(File dir, String name) {
            return fileFilter.accept(new File(dir, name));
        }
    }
}
