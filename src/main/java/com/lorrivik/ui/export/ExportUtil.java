/*
 * Runs a file export started from a UI action. A save dialog picks the target and remembers its
 * folder in preferences under a key the caller supplies. The path then gets a .csv or .txt suffix,
 * and doActualCsvExport creates folders, asks before replacing an existing file and streams the
 * exporter's output to disk. After writing, it reports success in the status bar and may offer to
 * open the file. A null file from selection ends the chain at once, so a cancelled dialog never
 * writes anything.
 */
package com.lorrivik.ui.export;

import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.export.CsvExporter;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.CsvFileFilter;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.SelectFileDialog;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class ExportUtil {

    /**
     * Used only by selectDir. It accepts directories and labels them "Folder" in the chooser.
     */
    private static final FileFilter DIRECTORY_FILTER = new FileFilter() {

        @Override
        public boolean accept(final File f) {
            return f.isDirectory();
        }

        @Override
        public String getDescription() {
            return "Folder";
        }
    };

    /**
     * Convenience path: asks for a target with the CSV filter, the ".csv.lastDir" preference key
     * and the exporter's default name, and always offers to open the file afterwards.
     */
    public static void doCsvExport(final ActionEvent e,
                                   Application application,
                                   final CsvExporter exporter) {
        final FileFilter filter = new CsvFileFilter();
        final String lastDirPrefName = ".csv.lastDir";
        final String defaultFileName = exporter.getDefaultFileName();

        final File selectedFile =
                selectFile(e, application, filter, lastDirPrefName, defaultFileName);

        // selectFile returns null on cancel or on an invalid name; the overload below then returns
        // without doing anything.
        doCsvExport(e, application, exporter, selectedFile, true);
    }

    /**
     * Writes to the chosen file with ".csv" appended when missing, e.g. "/data/report" becomes
     * "/data/report.csv".
     */
    public static void doCsvExport(final ActionEvent e,
                                   Application application,
                                   final CsvExporter exporter,
                                   final File selectedFile,
                                   final boolean openAfterExport) {
        if (selectedFile == null)
            return;

        final String fileName = getFilePathWithExtension(selectedFile, ".csv");

        doActualCsvExport(e, application, exporter, fileName, openAfterExport);
    }

    /**
     * Same as the CSV overload except for the suffix: the exporter's output is unchanged, and only
     * the file name gets ".txt".
     */
    public static void doTxtExport(final ActionEvent e,
                                   Application application,
                                   final CsvExporter exporter,
                                   final File selectedFile,
                                   final boolean openAfterExport) {
        if (selectedFile == null)
            return;

        final String fileName = getFilePathWithExtension(selectedFile, ".txt");

        doActualCsvExport(e, application, exporter, fileName, openAfterExport);
    }

    /**
     * Opens a save dialog in the folder stored under lastDirPrefName, falling back to the user's
     * documents directory. Returns null when the dialog is cancelled, or after a warning when
     * NameUtil rejects the file name. Only an accepted file updates the stored folder.
     */
    public static File selectFile(final ActionEvent e,
                                  Application application,
                                  final FileFilter fileFilter,
                                  final String lastDirPrefName,
                                  final String defaultName) {
        final Preferences preferences = application.getPreferences();
        final String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());

        final Window parent = ActionUtil.getWindowAncestor(e, application);
        final File selectedFile =
                SelectFileDialog.saveFile(parent, "Select File to Export Data", fileFilter,
                        JFileChooser.FILES_ONLY, new File(lastDir), defaultName);
        if (selectedFile == null) {
            return null;
        }

        final String fileName = selectedFile.getName();
        if (!NameUtil.isNameValid(fileName)) {
            DialogUtil.showWarning(parent, "Invalid File Name",
                    "File name cannot contain any of the following characters\n: \\ | ? / * \" < >");
            return null;
        }

        // Storing the chosen file's parent folder makes the next dialog open where this file was
        // placed.
        preferences.put(lastDirPrefName, selectedFile.getParentFile().getAbsolutePath());

        return selectedFile;
    }


    /**
     * Like selectFile but limited to directories, with no default name and no name check.
     */
    public static File selectDir(final ActionEvent e,
                                  Application application,
                                  final String lastDirPrefName) {
        final Preferences preferences = application.getPreferences();
        final String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());

        final Window parent = ActionUtil.getWindowAncestor(e, application);
        final File selectedFile =
                SelectFileDialog.saveFile(parent, "Select Folder to Export Data", DIRECTORY_FILTER,
                        JFileChooser.DIRECTORIES_ONLY, new File(lastDir), null);
        if (selectedFile == null) {
            return null;
        }

        // Keeps the chosen folder's parent so the next dialog shows it among its siblings; a root
        // folder has no parent, so the folder itself is stored.
        preferences.put(lastDirPrefName, selectedFile.getParentFile() != null ? selectedFile.getParentFile().getAbsolutePath() : selectedFile.getAbsolutePath());

        return selectedFile;
    }

    /**
     * Only the path is lowercased, so the extension is expected in lowercase. With ".csv",
     * "/tmp/a.CSV" stays unchanged, while "/tmp/a.txt" becomes "/tmp/a.txt.csv".
     */
    private static String getFilePathWithExtension(final File selectedFile,
                                                   final String extension) {
        final String absolutePath = selectedFile.getAbsolutePath();
        if (!absolutePath.toLowerCase().endsWith(extension)) {
            return absolutePath + extension;
        } else {
            return absolutePath;
        }

    }

    private static void doActualCsvExport(final ActionEvent e,
                                          Application application,
                                          final CsvExporter exporter,
                                          final String outputFileName,
                                          final boolean openAfterExport) {
        // A path that names an existing folder is ensured as a folder. Otherwise the parent folder
        // is created so that FileWriter can create the file in it.
        final File outputFile = new File(outputFileName);
        if (outputFile.isDirectory()) {
            FileUtil.createDirectoryIfNotExists(outputFile);
        } else {
            final File parentFile = outputFile.getParentFile();
            FileUtil.createDirectoryIfNotExists(parentFile);
        }

        final Window parent = ActionUtil.getWindowAncestor(e, application);
        // Declining the replace prompt returns before anything is written, so no status message or
        // open prompt follows.
        if (outputFile.exists()) {
            final boolean result =
                    DialogUtil.showConfirmation(parent, "File Already Exists", "Do you want to replace the existing file?", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
            if (!result) {
                return;
            }
        }

        // The inner finally closes the writer even when writeTo throws. Any IOException from
        // opening, writing or closing shows the "File In Use" warning and skips the success
        // message.
        try {
            BufferedWriter out = null;
            try {
                // FileWriter replaces the existing content and encodes with the platform default
                // charset.
                out = new BufferedWriter(new FileWriter(outputFile));
                exporter.writeTo(out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (final IOException ex) {
            DialogUtil.showWarning(parent, "File In Use",
                    "Close the file and try again");
            return;
        }

        application.setStatusMessage("Export is successfully finished");

        // The open prompt needs all three conditions: desktop support, the caller's flag and
        // support for the OPEN action. The file is opened only if the user confirms.
        if (Desktop.isDesktopSupported() && openAfterExport) {
            final Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN)) {
                final boolean openFile =
                        DialogUtil.showConfirmation(parent, "Open File",
                                "Click OK to open the file now, or Cancel to complete\nthe export without opening the file.",
                                AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));

                if (openFile) {
                    try {
                        desktop.open(outputFile);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        DialogUtil.showMessage(parent, "Cannot Open File", "No default application found to open CSV file.", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE), false);
                    }
                }
            }
        }
    }
}
