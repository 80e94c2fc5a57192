/*
 * Shared base for the platform-specific dialogs that let the user pick the directory where R is
 * installed. A subclass builds the layout in showDialog and must set pathToR and selectedFile
 * there, before OK can be pressed. BrowseAction replaces both from a directory chooser and raises
 * pathWasChanged. On OK the directory is checked through the R integration service. A valid,
 * changed path is handed to prepareRToWork and marks the operation successful, while an invalid
 * one shows a warning and leaves the dialog open.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationService;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

public abstract class RSettingsDialog extends AbstractAnalysisDialog {

    protected JTextField pathToR;
    protected File selectedFile;
    protected AdvancedAnalysisIntegrationService advancedAnalysisIntegrationService;
    protected boolean pathWasChanged = false;

    protected RSettingsDialog(Container parent, String title) {
        super(parent, title);
        // The service is fetched once per dialog and is shared by the subclass layout, which reads
        // the default R home, and by the OK handler.
        advancedAnalysisIntegrationService = ServiceFactory.getInstance().createRIntegrationService();
    }

    abstract public void showDialog();

    @Override
    protected ActionListener getOkActionListener() {
        return new OkAction();
    }

    private class OkAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // selectedFile is expected to be set by showDialog before this runs. A rejected
            // directory keeps the dialog open so the user can browse again.
            if(advancedAnalysisIntegrationService.validateRHomeDirectory(selectedFile.getAbsolutePath())){
                if(pathWasChanged) {
                    advancedAnalysisIntegrationService.prepareRToWork(selectedFile.getAbsolutePath());
                    setStatus(OPERATION_SUCCESS);
                    dialog.dispose();
                } else {
                    // The path was valid but unchanged, so the dialog closes without setting the
                    // success status.
                    dialog.dispose();
                }
            } else {
                DialogUtil.showWarning(dialog, "Validation Error", "This directory cannot be saved as R_HOME. \n\r" +
                        "R executable file wasn't found. Please, select correct installation directory.");
            }
        }
    }

    protected class BrowseAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            //Set path to previously entered Path or working directory
            if(selectedFile != null) {
                fileChooser.setCurrentDirectory(selectedFile);
            }
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            //Open up a file chooser dialog and show it
            int status = fileChooser.showOpenDialog(dialog);
            // On cancel or error, selectedFile, the text field and pathWasChanged keep their
            // previous values.
            if (status == JFileChooser.APPROVE_OPTION)
            {
                selectedFile = fileChooser.getSelectedFile();
                pathToR.setText(selectedFile.getAbsolutePath());
                pathWasChanged = true;
            }
        }
    }

    /**
     * OK is always clickable, and the directory is only validated when OK is pressed.
     */
    @Override
    protected boolean isOkButtonEnabled() {
        return true;
    }
}
