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

/**
 * Utility methods for export wizard and table export actions.
 */
public class ExportUtil {
    private static final FileFilter DIRECTORY_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isDirectory();
        }
        @Override
        public String getDescription() {
            return "Folder";
        }
    };

    /**
     * Performs CSV export.
     * First shows a dialog to select an output file name, then performs the actual export.
     * User's choice is remembered in the associated preference key as the output directory.
     * @param e event that triggered this action.
     * @param application current application.
     * @param exporter Object responsible for generating CSV.
     */
    public static void doCsvExport(ActionEvent e, Application application, CsvExporter exporter) {
        FileFilter filter = new CsvFileFilter();
        // The directory chosen last time is shared by all CSV exports under this preference key.
        String lastDirPrefName = ".csv.lastDir";
        String defaultFileName = exporter.getDefaultFileName();
        File selectedFile = selectFile(e, application, filter, lastDirPrefName, defaultFileName);
        doCsvExport(e, application, exporter, selectedFile, true);
    }

    /**
     * Performs CSV export.
     * Actually generates CSV file and writes it to output stream.
     * @param e event that triggered this action.
     * @param application current application.
     * @param exporter Object responsible for generating CSV.
     * @param selectedFile path to the file where CSV is to be exported.
     * @param openAfterExport a flag indicating that a file should be opened for viewing after export.
     */
    public static void doCsvExport(ActionEvent e, Application application, CsvExporter exporter, File selectedFile, boolean openAfterExport) {
        // A null file means the user cancelled or typed an invalid name, so nothing is written.
        if (selectedFile == null) {
            return;
        }
        String fileName = getFilePathWithExtension(selectedFile, ".csv");
        doActualCsvExport(e, application, exporter, fileName, openAfterExport);
    }

    /**
     * Performs TXT export.
     * Actually generates TXT file and writes it to output stream, adding the ".txt" extension if missing.
     * @param e event that triggered this action.
     * @param application current application.
     * @param exporter Object responsible for generating the exported content.
     * @param selectedFile path to the file where data is to be exported.
     * @param openAfterExport a flag indicating that a file should be opened for viewing after export.
     */
    public static void doTxtExport(ActionEvent e, Application application, CsvExporter exporter, File selectedFile, boolean openAfterExport) {
        if (selectedFile == null) {
            return;
        }
        String fileName = getFilePathWithExtension(selectedFile, ".txt");
        doActualCsvExport(e, application, exporter, fileName, openAfterExport);
    }


    /**
     * Shows a file selection dialog to select a file where to export data.
     * @param e event that triggered this action.
     * @param application current application.
     * @param fileFilter an object defining which file types should be accepted.
     * @param lastDirPrefName a preference name where to store the directory of the selected file.
     * @param defaultName a default name of the file, if it is a new file, or <code>null</code>.
     * @return a file object selected by user.
     */
    public static File selectFile(ActionEvent e, Application application, FileFilter fileFilter, String lastDirPrefName, String defaultName) {
        Preferences preferences = application.getPreferences();
        // The user's documents folder is used until a directory has been saved under this key.
        String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());
        Window parent = ActionUtil.getWindowAncestor(e, application);
        File selectedFile = SelectFileDialog.saveFile(parent, "Select File to Export Data", fileFilter, JFileChooser.FILES_ONLY, new File(lastDir), defaultName);
        if (selectedFile == null) {
            return null;
        }
        String fileName = selectedFile.getName();
        // The name is checked after the dialog closes, and on failure the caller gets null just as
        // for a cancel.
        if (!NameUtil.isNameValid(fileName)) {
            DialogUtil.showWarning(parent, "Invalid File Name", "File name cannot contain any of the following characters\n: \\ | ? / * \" < >");
            return null;
        }
        // The parent folder is stored, not the file itself, so the next dialog opens in the same
        // place.
        preferences.put(lastDirPrefName, selectedFile.getParentFile().getAbsolutePath());
        return selectedFile;
    }

    /**
     * Shows a file selection dialog to select directory to export data to.
     * @param e event that triggered this action.
     * @param application current application.
     * @param lastDirPrefName a preference name where to store the parent of the selected directory.
     * @return a path selected by user.
     */
    public static File selectDir(ActionEvent e, Application application, String lastDirPrefName) {
        Preferences preferences = application.getPreferences();
        String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());
        Window parent = ActionUtil.getWindowAncestor(e, application);
        File selectedFile = SelectFileDialog.saveFile(parent, "Select Folder to Export Data", DIRECTORY_FILTER, JFileChooser.DIRECTORIES_ONLY, new File(lastDir), null);
        if (selectedFile == null) {
            return null;
        }
        // For a directory pick the parent is stored, so the next dialog opens one level above the
        // chosen folder.
        preferences.put(lastDirPrefName, selectedFile.getParentFile().getAbsolutePath());
        return selectedFile;
    }


    /**
     * The check ignores case: "Data.CSV" is kept, while "data" becomes "data.csv".
     */
    private static String getFilePathWithExtension(File selectedFile, String extension) {
        String absolutePath = selectedFile.getAbsolutePath();
        if (!absolutePath.toLowerCase().endsWith(extension)) {
            absolutePath += extension;
        }
        return absolutePath;
    }

    /**
     * Actually generates CSV file and writes it to output stream.
     * @param e event that triggered this action.
     * @param application current application.
     * @param exporter Object responsible for generating CSV.
     * @param outputFileName path to the file where CSV is to be exported.
     * @param openAfterExport a flag indicating that a file should be opened for viewing after export.
     */
    private static void doActualCsvExport(ActionEvent e, Application application, CsvExporter exporter, String outputFileName, boolean openAfterExport) {
        File outputFile = new File(outputFileName);
        // Parent folders are created first so that the FileWriter below does not fail on a path
        // that does not exist yet.
        if (outputFile.isDirectory()) {
            FileUtil.createDirectory(outputFile);
        } else {
            File parentFile = outputFile.getParentFile();
            FileUtil.createDirectory(parentFile);
        }
        Window parent = ActionUtil.getWindowAncestor(e, application);
        // Declining the overwrite prompt ends the export quietly, with no status message.
        if (outputFile.exists()) {
            boolean result = DialogUtil.showConfirmation(parent, "File Already Exists", "Do you want to replace the existing file?", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
            if (!result) {
                return;
            }
        }
        try {
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new FileWriter(outputFile));
                exporter.writeTo(out);
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (IOException ex) {
            DialogUtil.showWarning(parent, "File In Use", "Close the file and try again");
            return;
        }
        application.setStatusMessage("Export is successfully finished");

        // The open prompt appears only when the caller asked for it and the platform can open
        // files.
        if (Desktop.isDesktopSupported() && openAfterExport) {
            Desktop desktop = Desktop.getDesktop();
            if (desktop.isSupported(Desktop.Action.OPEN)) {
                boolean openFile = DialogUtil.showConfirmation(parent, "Open File", "Click OK to open the file now, or Cancel to complete\nthe export without opening the file.", AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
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
