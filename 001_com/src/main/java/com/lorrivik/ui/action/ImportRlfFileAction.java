/*
 * Lets the user choose one RLF file in a dialog, imports it on a background thread while a
 * progress monitor is shown, and then reports a cancellation or a failure. Only an approved dialog
 * result stores the last directory, starts the worker and schedules a data reload. The worker and
 * the UI thread share the DialogProgressMonitor and a one-slot exception list. The worker waits
 * until the monitor lets it start, and it hides the monitor's dialog whether the import succeeds
 * or throws.
 */
package com.lorrivik.ui.action;

import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.ImportRlfFileDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;

import org.apache.log4j.Logger;

public class ImportRlfFileAction extends AppAction {

    private static final Logger LOGGER = Logger.getLogger(ImportRlfFileAction.class);

    public static final String ACTION_ID = "actions.importRLF";
    public static final String ACTION_NAME = "Import RLF File";

    /**
     * Registers this action in the application's action map under ACTION_ID.
     */
    public ImportRlfFileAction(Application application) {
        super(ACTION_NAME);

        putValue(SHORT_DESCRIPTION, ACTION_NAME);
        putValue(SHORT_NAME, "Import");

        application.getActionMap().put(ACTION_ID, this);
    }

    @Override
    protected void execute(final ActionEvent e) {
        // The preference key "actions.importRLF.lastDir" remembers the folder of the last imported
        // file.
        final String lastDirPrefName = getActionId() + ".lastDir";

        final Application application = getMainApplication();
        final Preferences preferences = application.getPreferences();
        final String lastDir = preferences.get(lastDirPrefName, ApplicationInfo.getDefaultUserDocumentsDirectory().getPath());
        final Frame parent = (Frame) getParentWindow(e, application);

        final ImportRlfFileDialog dialog = new ImportRlfFileDialog(parent, application, new File(lastDir));

        dialog.pack();
        // A fixed 560 by 360 size serves as both the minimum and the initial size, replacing the
        // size that pack computed.
        Dimension minimumSize = new Dimension(560, 360);
        dialog.setMinimumSize(minimumSize);
        dialog.setSize(minimumSize);
        dialog.setLocationRelativeTo(parent);

        dialog.setVisible(true);

        // Any result other than APPROVE_OPTION ends the action with no import and no preference
        // change.
        final int dialogResult = dialog.getDialogResult();
        if (dialogResult == JFileChooser.APPROVE_OPTION) {
            final RlfFilePreviewObject rlfFile = dialog.getRlfFile();
            final File selectedFile = rlfFile.getFileObject();

            // Unlike the RCC action, this stores the selected file's parent folder, not the
            // dialog's current directory.
            preferences.put(lastDirPrefName, selectedFile.getParentFile().getAbsolutePath());

            final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RLF_LARGE));
            // The anonymous worker can only capture final variables, so this list hands an
            // exception back to the UI thread.
            final List<Exception> exception = new ArrayList<>();

            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Waits in 100 ms steps until the monitor allows the import to start; an
                        // interrupt is printed and the loop keeps waiting.
                        while (!monitor.isCanStart()) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        final RlfImportService rlfImportService = application.getServiceFactory().createRlfImportService();

                        rlfImportService.importFiles(monitor, rlfFile);
                        monitor.getDialog().setVisible(false);
                    } catch (Exception e) {
                        // The exception is logged and recorded for the UI thread, and the progress
                        // dialog is hidden just as on success.
                        LOGGER.error("Exception on import RLF file", e);
                        exception.add(e);
                        monitor.getDialog().setVisible(false);
                    }
                }
            });


            // The cancellation and failure checks that follow run after showProgress returns; only
            // the first recorded exception is reported.
            DialogUtil.showProgress(parent, "Import RLF File", monitor);
            if (monitor.isCancelled()) {
                DialogUtil.showWarning(parent, "Import Cancelled", "Import procedure is aborted by user.",
                        AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RLF_BANNER_ICON));
            }

            if (!exception.isEmpty()) {
                DialogUtil.showError(parent, "Import Failed", "Import procedure is unexpectedly failed.",
                        exception.get(0));
            }

            // A reload is scheduled for every approved import, including cancelled or failed ones.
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
