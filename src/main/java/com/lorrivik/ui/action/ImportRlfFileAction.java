/*
 * Imports one RLF file picked in a dialog that opens in the last-used folder. After confirmation
 * the file's parent folder is remembered, and a single background thread waits for the progress
 * monitor, then runs the RLF import service. When the returned status is incomplete and has
 * mismatched records, that thread shows a warning listing them. This thread shows the progress
 * dialog, reports cancellation or the first unexpected exception, and schedules a data model
 * reload that posts a status message.
 */
package com.lorrivik.ui.action;

import com.jidesoft.dialog.StandardDialog;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.Pair;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.importing.ImportStatus;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.importfiles.importrlf.ImportRlfFileDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import org.apache.log4j.Logger;

public class ImportRlfFileAction extends AppAction {
    private static final Logger LOGGER = Logger.getLogger(ImportRlfFileAction.class);

    public static final String ACTION_ID = "actions.importRLF";

    public static final String ACTION_NAME = "Import RLF File";

    public ImportRlfFileAction(Application application) {
        super(ACTION_NAME);

        putValue("ShortDescription", ACTION_NAME);
        putValue("ShortName", "Import");

        application.getActionMap().put(ACTION_ID, this);
        setEnabled(!PropertiesUtil.isActionDisabled(getName()));
    }

    @Override
    protected void execute(ActionEvent e) {
        final String lastDirPrefName = "actions.importRLF.lastDir";

        final Application application = getMainApplication();
        final Preferences preferences = application.getPreferences();

        // Falls back to the default user documents directory when nothing is stored under the
        // preference key.
        String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());

        final Frame parent = (Frame) getParentWindow(e, application);

        final ImportRlfFileDialog dialog = new ImportRlfFileDialog(parent, application, new File(lastDir));
        // The dialog is packed first, then forced to a fixed 560 by 360 size that is also its
        // minimum.
        dialog.pack();

        final Dimension minimumSize = new Dimension(560, 360);
        dialog.setMinimumSize(minimumSize);
        dialog.setSize(minimumSize);
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);

        int dialogResult = dialog.getDialogResult();

        // Any result other than affirmed returns without importing, storing a folder or reloading.
        if (dialogResult == StandardDialog.RESULT_AFFIRMED) {
            final RlfFilePreviewObject rlfFile = dialog.getRlfFile();
            File selectedFile = rlfFile.getFileObject();
            // The folder stored here is the parent of the chosen RLF file.
            preferences.put(lastDirPrefName, selectedFile.getParentFile().getAbsolutePath());

            final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RLF_LARGE));
            // Collects exceptions from the worker thread so this thread can report them once the
            // progress dialog call returns.
            final List<Exception> exception = new ArrayList<>();

            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // wait until the progress dialog is ready
                        while (!monitor.isCanStart()) {
                            try {
                                // Polls every 100 ms, and an interrupt is printed while the wait
                                // goes on.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        RlfImportService rlfImportService = application.getServiceFactory().createRlfImportService();
                        ImportStatus importStatus = rlfImportService.importFiles(monitor, rlfFile);
                        // The progress dialog is hidden as soon as the import returns, before any
                        // mismatch warning is built.
                        monitor.getDialog().setVisible(false);

                        // Both conditions must hold, so a completed status or an empty
                        // wrong-record list shows nothing.
                        if (!importStatus.isCompleted() && !importStatus.getWrongFileRecords().isEmpty()) {
                            Object[] details = new Object[importStatus.getWrongFileRecords().size()];

                            for (int i = 0; i < importStatus.getWrongFileRecords().size(); i++) {
                                Pair<FileRecord, CodesetRecord> fileRecordPair = importStatus.getWrongFileRecords().get(i);
                                // Each entry joins the text of the file record and the codeset
                                // record with " and ".
                                details[i] = fileRecordPair.getKey().toString() + " and " + fileRecordPair.getValue().toString();
                            }

                            // This warning is raised from the worker thread, unlike the
                            // cancellation and error dialogs below.
                            DialogUtil.showWarning(parent, "Import Failed", "File contains mismatched records.", details, AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RLF_BANNER_ICON));
                        }
                    } catch (Exception e) {
                        LOGGER.error("Exception on import RLF file", e);
                        exception.add(e);
                        // Hides the progress dialog on failure too, matching the success path.
                        monitor.getDialog().setVisible(false);
                    }
                }
            });

            DialogUtil.showProgress(parent, ACTION_NAME, monitor);

            if (monitor.isCancelled()) {
                DialogUtil.showWarning(parent, "Import Cancelled", "Import procedure is aborted by user.", AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RLF_BANNER_ICON));
            }

            // Only the first collected exception is reported.
            if (!exception.isEmpty()) {
                DialogUtil.showError(parent, "Import Failed", "Import procedure is unexpectedly failed.", exception.get(0));
            }

            // The reload is scheduled after every confirmed import, whether it finished, was
            // cancelled or failed.
            application.getDataModel().scheduleReload(new Runnable() {
                @Override
                public void run() {
                    application.setStatusMessage("Import RLF done");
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
        return Icons.ACTION_IMPORT_RLF_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
        return Icons.ACTION_IMPORT_RLF_LARGE;
    }
}
