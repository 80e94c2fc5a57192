package com.lorrivik.ui.analysis.dialog.save;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.analysis.dialog.AnalysisDataDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * Asks for an image file, saves the dialog's component in the chosen format, and remembers the
 * filter and directory in the given Preferences.
 */
public class SaveAction implements ActionListener {

	/** Store the last selected extension before the dialog was closed. */
	private static final String KEY_TYPE_FILTER = "keyTypeFilter";
	/** Store the last used directory before the dialog was closed. */
	private static final String KEY_HOME_DIRECTORY = "keyHomeDirectory";
	private static final String UNTITLED ="Untitled";

	private AnalysisDataDialog dialog;
	private Preferences preferences;

	public SaveAction(AnalysisDataDialog dialog, Preferences preferences) {
		this.preferences = preferences;
		this.dialog = dialog;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Approving an existing file first asks the user to confirm the overwrite. Declining
		// leaves the chooser open. The file checked is the one the manager writes: a new name
		// without the selected filter's extension gets that extension appended.
		JFileChooser fc = new JFileChooser(){
			@Override
			public void approveSelection(){
				File f = getSelectedFile();
				TypeImageExtension type = getFileFilter() instanceof PngFilter ? TypeImageExtension.PNG
						: getFileFilter() instanceof GifFilter ? TypeImageExtension.GIF : TypeImageExtension.JPG;
				if(!f.exists() && !f.getName().toLowerCase().endsWith("." + type)){
					f = new File(f.getPath() + "." + type);
				}
				if(f.exists() && getDialogType() == SAVE_DIALOG){
					boolean result = DialogUtil.showConfirmation(this,
							"Existing file", "The file exists, overwrite?",
							AppIconTheme.loadIcon(Icons.ACTION_VIEW_ANALYSIS_DATA_LARGE));
					if(result){
						super.approveSelection();
					}
				}
				else{
					super.approveSelection();
				}
			}
		};
		// The BiMap maps the chosen filter back to its extension when the preference is stored.
		// The same instances go into the chooser, so the inverse lookup finds them.
		BiMap<TypeImageExtension, FileFilter> mapFilter = HashBiMap.create();
		mapFilter.put(TypeImageExtension.JPG, new JpgFilter());
		mapFilter.put(TypeImageExtension.PNG, new PngFilter());
		mapFilter.put(TypeImageExtension.GIF, new GifFilter());
		// Without accept-all, the selected filter is always one of these three, which
		// FactoryImageManager needs to return a manager.
		fc.setAcceptAllFileFilterUsed(false);
		fc.addChoosableFileFilter(mapFilter.get(TypeImageExtension.JPG));
		fc.addChoosableFileFilter(mapFilter.get(TypeImageExtension.PNG));
		fc.addChoosableFileFilter(mapFilter.get(TypeImageExtension.GIF));
		// Set last used file filter.
		TypeImageExtension typeImage = (TypeImageExtension) PreferencesUtil.get(preferences, KEY_TYPE_FILTER);
		// With no stored choice, JPG is the default filter.
		if (typeImage != null) {
			fc.setFileFilter(mapFilter.get(typeImage));
		} else {
			fc.setFileFilter(mapFilter.get(TypeImageExtension.JPG));
		}
		// Set last used directory.
		File currentDirectory = (File) PreferencesUtil.get(preferences, KEY_HOME_DIRECTORY);
		// The directory is restored only when one was stored earlier.
		if (currentDirectory != null) {
			fc.setCurrentDirectory(currentDirectory);
		}
		fc.setName(UNTITLED);
		int returnVal = fc.showSaveDialog(dialog);
		// Process the results.
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			FileFilter selectedFilter = fc.getFileFilter();
			ImageManager manager = FactoryImageManager.create(selectedFilter);
			File outputFile = fc.getSelectedFile();
			File savedFile = null;
			try {
				if(Desktop.isDesktopSupported()){
					Desktop desktop = Desktop.getDesktop();
					if(desktop.isSupported(Desktop.Action.OPEN)){
						// The user is asked about opening before the save, so the answer is known once
						// the file is written.
						boolean openFile = DialogUtil.showConfirmation(dialog, "Open File",
								"Click OK to open the file now, or Cancel to complete\nthe saving without opening the file.", 
								AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
						savedFile = manager.save(dialog.getComponentForSave(5d), outputFile);
						if(openFile){
							try {
								// Opens the returned file, which may carry an appended extension
								// rather than the exact name typed.
								desktop.open(savedFile);
							} catch (IOException ex) {
								// A failure to open only shows a message, and the saved file stays on
								// disk.
								ex.printStackTrace();
								DialogUtil.showMessage(dialog, "Cannot Open File","No default application found to open image file." , 
										AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE), false);
							}
						}
						else{
							manager.save(dialog.getComponentForSave(5d), outputFile);
						}
					}
				}
				// Without desktop support the image is still saved, just not opened.
				if (savedFile == null) {
					manager.save(dialog.getComponentForSave(5d), outputFile);
				}
				// Save the last used filter.
				PreferencesUtil.put(preferences, KEY_TYPE_FILTER, mapFilter.inverse().get(selectedFilter));
				// Save the last used directory.
				PreferencesUtil.put(preferences, KEY_HOME_DIRECTORY, fc.getCurrentDirectory());
			} catch (UncheckedIOException ex) {
				// A failed write is reported, and the file is neither opened nor remembered.
				ex.printStackTrace();
				DialogUtil.showMessage(dialog, "Cannot Save File", "The image file could not be saved.",
						AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE), false);
			}
		} 
	}

}
