/*
 * Lets the user pick a zip archive, checks it with AdvancedAnalysisChecker and unpacks it into the
 * R plugins directory, keeping a list of the extracted files. The Browse action stores the chosen
 * file and enables OK, and isOkButtonEnabled reports whether a file has been chosen. Archives of
 * 10 MB or more are checked and unpacked on a background thread while DialogUtil.showProgress
 * displays the monitor. After that call returns, a cancelled monitor makes the dialog delete the
 * recorded files and set the cancelled status. Smaller archives are handled in the OK handler
 * itself, with no monitor.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisChecker;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.save.ZipFilter;
import com.lorrivik.ui.component.dialog.DialogProgressMonitor;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Dialog that checks a chosen archive and unpacks it into the R plugins directory. Status
 * OPERATION_SUCCESS marks a finished import and OPERATION_CANCELED a cancelled one.
 */
public class ImportAdvancedAnalysisDialog extends AbstractAnalysisDialog {
	private static final Logger LOGGER = Logger.getLogger(ImportAdvancedAnalysisDialog.class);

    /**
     * Filled from the last unZip call and cleared just before each extraction; the cancel path
     * walks it to delete what was already unpacked.
     */
    private final List<File> unzippedFiles = new ArrayList<File>();
    /**
     * Stays null until the user approves a file in the chooser; isOkButtonEnabled relies on that.
     */
    private File selectedFile;
    /**
     * Set by showImportDialog; it parents the chooser and the warnings and is disposed after a
     * successful import.
     */
    private JDialog dialog;
    private JTextField uploadedFilePath;

    public ImportAdvancedAnalysisDialog(Component parent) {
        super(parent, "Import Advanced Analysis");
    }
    
	public void showImportDialog() {
		dialog = createDialog(new Dimension(400, 120), true);
		
		JPanel uploadContentPanel = new JPanel(new BorderLayout());
        uploadedFilePath = new JTextField();
        uploadedFilePath.setEditable(false);
        JButton uploadButton = new JButton("Browse");
        uploadButton.addActionListener(new UploadAction());
        uploadContentPanel.add(uploadedFilePath, BorderLayout.CENTER);
        uploadContentPanel.add(uploadButton, BorderLayout.EAST);
        uploadContentPanel.add(new JLabel("Select file to import Advanced Analysis"), BorderLayout.NORTH);
        
        uploadContentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        
        dialog.add(uploadContentPanel, BorderLayout.NORTH); 
				
		dialog.pack();
		dialog.setVisible(true);
	}
	
    private class UploadAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new ZipFilter());
                
            int result = fileChooser.showOpenDialog(dialog);

            if (result == JFileChooser.APPROVE_OPTION) {
                selectedFile = fileChooser.getSelectedFile();
                uploadedFilePath.setText(selectedFile.getAbsolutePath());
                // okButton comes from the superclass; choosing a file is what makes OK usable.
                okButton.setEnabled(true);
            }
        }
    }
    
    private class OkAction implements ActionListener {
        @Override
        public void actionPerformed( ActionEvent event ) {
        	   final AdvancedAnalysisChecker advancedAnalysisChecker = new AdvancedAnalysisChecker();

        	   // Show a progress dialog for archives of 10 MB or more.
        	   Boolean showProgress = (selectedFile.length() / 1048576F)  >= 10F;
        	   
        	   // The size in bytes is divided by 1048576 (2^20). For example, 15,728,640 bytes
        	   // gives 15.0 and takes the progress path, while 5,242,880 bytes gives 5.0 and is
        	   // handled synchronously.
        	   if (showProgress) {
        		   // Creating new progress monitor and set icon.
        		   final DialogProgressMonitor monitor = new DialogProgressMonitor(AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
	        	   // Each large import gets its own single-thread executor, so checking and
	        	   // unzipping run off the event thread while the progress dialog is shown.
	        	   Executors.newSingleThreadExecutor().execute(new Runnable() {
	        		    @Override
	        		    public void run () {
	        		        try {
	        		        	// Polls isCanStart every 100 ms before doing any work; an
	        		        	// interrupt only prints a stack trace and the loop keeps waiting.
	        		        	while (!monitor.isCanStart()) {
		        		        		try {
		        		        			//wait for 100ms to wake up
		        		        			Thread.sleep(100);
		      		        			} catch (InterruptedException e1) {
		      		        				e1.printStackTrace();
		      		        			}	        		        			
	        		        	}
	        		        	    
	             		        // When the check returns false, nothing is unpacked, the import
	             		        // dialog stays open and only the progress dialog is hidden.
	             		        if (advancedAnalysisChecker.checkAdvancedAnalysisArchive(selectedFile, monitor)) {
	        		        		// A cancel during the check skips extraction, but the import
	        		        		// dialog is still disposed below.
	        		        		if (!monitor.isCancelled()) {		        		        			
	        		        			unzippedFiles.clear();
	        		        			unzippedFiles.addAll(FileUtil.unZip(selectedFile, ApplicationInfo.getRPluginsDirectory(), monitor));
	        		        			setStatus(OPERATION_SUCCESS);
		        		        	} 			        		
	        		        		dialog.dispose();	
	        		        		
		        		        }	
	             		        
	             		        monitor.getDialog().setVisible(false);
	
	        		        }
	        		        catch (Exception e) {
	        		        	// Any exception hides the progress dialog, is logged and is shown
	        		        	// as a warning; the status is left unchanged.
	        		        	monitor.getDialog().setVisible(false);
	        		        	LOGGER.error("Import Advanced Analysis Error", e);
	        			    	DialogUtil.showWarning(dialog, "Import Advanced Analysis Error", e.getMessage());
	        		        }
	        		    }
	        		});
	        	   
		        	// Displaying progress dialog.
		        	DialogUtil.showProgress(dialog, "Import Advanced Analysis", monitor);
		        	// Runs after showProgress returns. Only files that unZip already reported are
		        	// deleted, and the warning is parented to the dialog's parent because the
		        	// import dialog may already be disposed.
		        	if (monitor.isCancelled()) {
		        		LOGGER.info("Advanced Analysis Import was canceled");
		        		LOGGER.info("Deleting unzipped files");
		        		for (File unzippedFile: unzippedFiles) {
		        			FileUtil.deleteFile(unzippedFile);
		        		}
		        		setStatus(OPERATION_CANCELED);
		        		DialogUtil.showWarning(dialog.getParent(), "Advanced Analysis Import Cancelled", "Import was aborted by user.", AppIconTheme.loadIcon(Icons.ANALYSIS_WIZARD));
		        	}
        	   }
        	   else {
        		   try {
        			   // Passes a null monitor, so the check and the unzip block the event thread
        			   // until they finish.
        			   if (advancedAnalysisChecker.checkAdvancedAnalysisArchive(selectedFile, null)) {
	        		        			unzippedFiles.clear();
	        		        			unzippedFiles.addAll(FileUtil.unZip(selectedFile, ApplicationInfo.getRPluginsDirectory(), null));
	        		        			setStatus(OPERATION_SUCCESS);
	        		        			dialog.dispose();
	        		        }	
        		   } catch (ParserConfigurationException 
	        				| IOException 
	        				| SAXException e) 
	        		{
						// Only these three checked exceptions are caught; unchecked ones propagate
						// out of the listener.
						LOGGER.error("Import Advanced Analysis Error", e);
						DialogUtil.showWarning(dialog, "Import Advanced Analysis Error", e.getMessage());
					} 
        	         		
        	   }
        }
    }

	@Override
	protected ActionListener getOkActionListener() {
		return new OkAction();
	}

	@Override
	protected boolean isOkButtonEnabled() {
		// True once a file has been chosen in the chooser.
		return selectedFile != null;
	}

}
