/*
 * Imports RCC files chosen in a dialog that opens in the last-used folder. On confirmation the
 * folder is remembered, and a single background thread waits for the progress monitor, then runs
 * the import service with the dialog's QC parameters. Meanwhile this thread shows the progress
 * dialog, then reports cancellation, the first unexpected exception and any per-file import
 * errors. It finishes by clearing codeset caches and scheduling a data model reload that posts a
 * status message.
 */
package com.lorrivik.ui.action;

import com.jidesoft.app.framework.gui.GUIApplication;
import com.jidesoft.dialog.StandardDialog;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.importfiles.importrcc.ImportRccFilesDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class ImportRccFileAction extends AppAction {
    private static final Logger LOGGER = Logger.getLogger(ImportRccFileAction.class);

    private static final String ACTION_NAME = "Import RCC Files";

    public static final String ACTION_ID = "actions.importRCC";

    /**
     * Width depends on the OS, 840 on Windows and 990 elsewhere, and the height is 660 in both
     * cases.
     */
    static final Dimension DIALOG_SIZE = new Dimension(SystemInfo.isWindowsOS() ? 840 : 990, 660);

    public ImportRccFileAction(GUIApplication application) {
        super(ACTION_NAME);

        putValue("ShortDescription", ACTION_NAME);
        putValue("ShortName", "Import");

        // The action is registered in the application's action map under ACTION_ID, and its
        // enabled state is set once here from properties.
        application.getActionMap().put(ACTION_ID, this);
        setEnabled(!PropertiesUtil.isActionDisabled(getName()));
    }

    @Override
    protected void execute(ActionEvent e) {
        final String lastDirPrefName = "actions.importRCC.lastDir";

        final Application application = getMainApplication();
        final Preferences preferences = application.getPreferences();

        // Falls back to the default user documents directory when no folder has been stored yet.
        String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());

        final Frame parent = (Frame) getParentWindow(e, application);

        final ImportRccFilesDialog dialog = new ImportRccFilesDialog(parent, application, new File(lastDir));
        dialog.setMinimumSize(DIALOG_SIZE);
        dialog.setSize(DIALOG_SIZE);
        dialog.setLocationRelativeTo(parent);
        dialog.pack();
        dialog.setVisible(true);

        int dialogResult = dialog.getDialogResult();

        // Only a confirmed dialog imports; any other result skips import and the reload.
        if (dialogResult == StandardDialog.RESULT_AFFIRMED) {
            // The dialog's current directory is stored for next time, not the folder of the chosen
            // files.
            preferences.put(lastDirPrefName, dialog.getCurrentDirectory().getAbsolutePath());

            final RccFilePreviewObject[] selectedFiles = dialog.getSelectedFiles();
            final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE));
            // Holds exceptions from the worker thread, which can't throw them to this method; the
            // list is read after the progress dialog call returns.
            final List<Exception> exception = new ArrayList<>();

            Executors.newSingleThreadExecutor().execute(() -> {
                try {
                    // wait until the progress dialog is ready
                    while (!monitor.isCanStart()) {
                        try {
                            // Polls every 100 ms, and an interrupt is printed while polling
                            // continues.
                            Thread.sleep(100);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }

                    // QC parameters, keyed by string, are read from the import dialog on the
                    // worker thread.
                    Map<String, List<QCDetails>> parameters = dialog.getQCParameters();                    
                    RccImportService importService = application.getServiceFactory().createRccImportService();
                    importService.importFiles(monitor, parameters, selectedFiles);

                    // The progress dialog is hidden here and again in the catch, so it is closed
                    // whether the import succeeds or throws.
                    monitor.getDialog().setVisible(false);
                } catch (Exception e1) {
                    LOGGER.error("Exception on importing RCC files", e1);
                    exception.add(e1);
                    monitor.getDialog().setVisible(false);
                }
            });
            // This runs on the calling thread after the task is submitted, while the worker keeps
            // polling isCanStart until the monitor reports it can start.
            DialogUtil.showProgress(parent, ACTION_NAME, monitor);

            if (monitor.isCancelled()) {
                DialogUtil.showWarning(parent, "Import Cancelled", "Import procedure is aborted by user.", AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));
            }

            if (!exception.isEmpty()) {
                // Only the first collected exception is shown, even though the list can hold more.
                DialogUtil.showError(parent, "Import Failed", "Import procedure is unexpectedly failed.", exception.get(0));
            }

            // Per-file errors are gathered even after a cancellation or failure, from whatever the
            // previews recorded.
            List<RccFilePreviewObject> failedFiles = new ArrayList<>();

            for (RccFilePreviewObject previewObject : selectedFiles) {
                if (previewObject.hasImportError()) {
                    failedFiles.add(previewObject);
                }
            }

            if (!failedFiles.isEmpty()) {
                String[] errorInfo = new String[failedFiles.size()];
                int i = 0;

                for (RccFilePreviewObject previewObject : failedFiles) {
                    Throwable error = previewObject.getImportError();

                    // report the root cause
                    while (error.getCause() != null) {
                        error = error.getCause();
                    }
                    // Each entry reads as the file name, a colon, and the root cause message.
                    errorInfo[i++] = previewObject.getFileName() + ": " + error.getMessage();
                }
                final String text = "<html>Some RCC files have not been imported to the application. <br>Click \"Details\" button to see more information ...";
                DialogUtil.showMessage(parent, "Import RCC Files", text, errorInfo, AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
            }

            // Caches are cleared and the reload is scheduled after every confirmed import,
            // including cancelled or failed ones.
            CodesetUtil.clearCaches();

            application.getDataModel().scheduleReload(() -> application.setStatusMessage("Import RCC done"));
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
