/*
 * Lets the user pick RCC files in a dialog, imports them on a background thread while a progress
 * monitor is shown, and then reports a cancellation, a failure of the whole import, or errors on
 * single files. Only an approved dialog result saves the last directory, starts the worker and
 * schedules a data reload. The worker and the UI thread share the DialogProgressMonitor and a
 * one-slot exception list. The worker waits until the monitor lets it start, and it hides the
 * monitor's dialog whether the import succeeds or throws.
 */
package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.ImportRccFilesDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

public class ImportRccFileAction extends AppAction {

    /**
     * Initial and minimum dialog size: 800 by 620 pixels on Windows and 950 by 620 elsewhere,
     * evaluated once when the class loads.
     */
    public static final Dimension DIALOG_SIZE = new Dimension((SystemInfo.isWindowsOS() ? 800 : 950), 620);

    public static final String ACTION_ID = "actions.importRCC";
    private static final String ACTION_NAME = "Import RCC Files";

    public ImportRccFileAction(GUIApplication application) {
        super(ACTION_NAME);

        putValue(SHORT_DESCRIPTION, ACTION_NAME);
        putValue(SHORT_NAME, "Import");
        application.getActionMap().put(ACTION_ID, this);
    }

    @Override
    protected void execute(final ActionEvent e) {
        // Per-action preference key, here "actions.importRCC.lastDir", holding the directory the
        // dialog last browsed.
        final String lastDirPrefName = getActionId() + ".lastDir";

        final Application application = getMainApplication();
        final Preferences preferences = application.getPreferences();
        // Falls back to the user's default documents directory when no directory has been stored
        // yet.
        final String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());
        final Frame parent = (Frame) getParentWindow(e, application);

        final ImportRccFilesDialog dialog = new ImportRccFilesDialog(parent, application, new File(lastDir));

        dialog.pack();
        dialog.setMinimumSize(DIALOG_SIZE);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(parent);

        dialog.setVisible(true);

        // The result is read as soon as setVisible returns. Any value other than APPROVE_OPTION
        // ends the action without saving the directory or importing.
        final int dialogResult = dialog.getDialogResult();
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
            preferences.put(lastDirPrefName, dialog.getCurrentDirectory().getAbsolutePath());
            final RccFilePreviewObject[] selectedFiles = dialog.getSelectedFiles();

            final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE));
            // The anonymous worker can only capture final variables, so a list is used to carry an
            // exception back to this thread.
            final List<Exception> exception = new ArrayList<>();

            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Polls every 100 ms until the monitor reports that it may start; an
                        // interrupt is printed and the wait continues.
                        while (!monitor.isCanStart()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        final Map<CodesetType, QCParameter> parameters = dialog.getQCParameters();

                        final RccImportService importService = application.getServiceFactory().createRccImportService();

                        importService.importFiles(monitor, parameters, selectedFiles);
                        // The monitor's dialog is hidden on both the success and the failure path,
                        // which ends the progress display.
                        monitor.getDialog().setVisible(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                        exception.add(e);
                        monitor.getDialog().setVisible(false);
                    }
                }
            });


            // The checks below run once showProgress returns, using the monitor's cancel flag and
            // the exception list the worker filled.
            DialogUtil.showProgress(parent, "Import RCC Files", monitor);
            if (monitor.isCancelled()) {
                DialogUtil.showWarning(parent, "Import Cancelled", "Import procedure is aborted by user.",
                        AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));
            }

            if (!exception.isEmpty()) {
                DialogUtil.showError(parent, "Import Failed", "Import procedure is unexpectedly failed.", exception.get(0));
            }

            // Per-file errors are recorded on each preview object, separately from an exception
            // that aborts the whole import.
            final List<RccFilePreviewObject> failedFiles = new ArrayList<>();
            for (RccFilePreviewObject previewObject : selectedFiles) {
                if (previewObject.hasImportError()) {
                    failedFiles.add(previewObject);
                }
            }

            if (!failedFiles.isEmpty()) {
                final String[] errorInfo = new String[failedFiles.size()];
                int i = 0;
                for (RccFilePreviewObject previewObject : failedFiles) {
                    Throwable error = previewObject.getImportError();

                    // Walks to the innermost cause so the underlying message is shown; for a
                    // wrapper whose cause has the message "Access denied", the entry ends with
                    // "Access denied".
                    while (error.getCause() != null)
                        error = error.getCause();

                    errorInfo[i++] = previewObject.getFileName() + ": " + error.getMessage();
                }

                final String text = "<html>Some RCC files have not been imported to the application. <br>" +
                        "Click \"Details\" button to see more information ...";

                DialogUtil.showMessage(parent, "Import RCC Files", text, errorInfo,
                        AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
            }

            // A reload is scheduled after any approved dialog, whether the import completed, was
            // cancelled or failed, with the status update passed along as a runnable.
            application.getDataModel().scheduleReload(new Runnable() {
                @Override
                public void run() {
                    application.setStatusMessage("Import RCC done");
                }
            });
        }
    }

    @Override
    public String getActionId() {
        return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
        return Icons.ACTION_IMPORT_RCC_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_IMPORT_RCC_LARGE;
    }
}
