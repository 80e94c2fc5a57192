/*
 * Modal dialog asking for the folder of older application data, prefilled with the legacy root
 * directory. OK checks that a db/seg0 path exists beneath the entered path. On success it stores
 * the path for getSectionFile and closes; otherwise it warns and stays open. The constructor shows
 * the dialog itself, so with modality on it blocks until the dialog closes, and callers read
 * getSectionFile right after constructing. On systems other than Windows, "/Contents/Resources/"
 * is appended to the entered text before checking and storing.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.SystemInfo;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MigrationDialog extends JDialog {
	/**
	 * Null unless OK passed validation; Cancel and the window close button leave it null.
	 */
	private File sectionFile;
	private final JButton browseButton = new JButton("Browse");
	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");
	/**
	 * Users may edit this path directly or fill it through Browse.
	 */
	private final JTextField selectionPath = new JTextField(ApplicationInfo.getLegacyRootDirectory().getAbsolutePath());

	public MigrationDialog(JFrame parent) {
		super(parent, "Select old data path");
		customizeButtons();
		ImageIcon  appIcon= AppIconTheme.loadIcon(Icons.APP_ICON_LARGE);
		setIconImage(appIcon.getImage());
		setContentPane(getContent());
		setSize(getPreferredSize());
		// Modality must be set before setVisible below so that showing blocks.
		setModal(true);
		setLocationRelativeTo(parent);
		setResizable(false);
		setVisible(true);
	}

	@Override
	public Dimension getPreferredSize() {
		// Fixed 300x100 size; resizing is turned off in the constructor.
		int width = 300;
		int height = 100;
		return new Dimension(width, height);
	}

	private void customizeButtons() {
		// AbstractAction is used here only as an ActionListener; it has no name or button binding.
		cancelButton.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				dispose();
			}
		});
		okButton.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				boolean isWindows = SystemInfo.isWindowsOS();
				// For example, "/data/old" becomes "/data/old/Contents/Resources/" off Windows and
				// stays "/data/old" on Windows.
				String text = isWindows ? selectionPath.getText() : selectionPath.getText() + "/Contents/Resources/";
				if(validateSelectedPath(text)){
					// The stored File keeps any appended suffix.
					sectionFile = new File(text);
					dispose();
				}
				else{
					// The dialog stays open so the user can correct the path.
					DialogUtil.showWarning(MigrationDialog.this, "Error", "Can not find data to migrate");
				}
			}
		});

		browseButton.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// The chooser opens at whatever path the text field currently holds.
				JFileChooser fc = new JFileChooser(selectionPath.getText());
				fc.setMultiSelectionEnabled(false);
				if(SystemInfo.isWindowsOS())
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				else
					fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);	
				int returnVal = fc.showOpenDialog(MigrationDialog.this);
				if (JFileChooser.APPROVE_OPTION == returnVal) {
					selectionPath.setText(fc.getSelectedFile().getAbsolutePath());
				}
			}
		});
	}
	
	private boolean validateSelectedPath(String rootPath){
		// Derives a path from rootPath with segment db and then seg0 using FileUtil; only
		// existence of the final path decides validity.
		String path = FileUtil.getValidFilePath(rootPath, "db");
		path = FileUtil.getValidFilePath(path, "seg0");
		File file = new File(path);
		return file.exists();
	}

	private JPanel getContent() {
		final JPanel panel = new JPanel(new BorderLayout(5, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
		panel.add(selectionPath, BorderLayout.NORTH);
		final JPanel comp = new JPanel();
		
		// Lays the buttons out horizontally with 5-pixel gaps; FIX keeps each at its preferred
		// width.
		comp.setLayout(new JideBoxLayout(comp, JideBoxLayout.X_AXIS, 5));
		comp.add(browseButton, JideBoxLayout.FIX);
		comp.add(okButton, JideBoxLayout.FIX);
		comp.add(cancelButton, JideBoxLayout.FIX);
		final JPanel wrapperPane = new JPanel(new BorderLayout());
		// EAST pushes the button row to the right edge.
		wrapperPane.add(comp, BorderLayout.EAST);
		panel.add(wrapperPane, BorderLayout.SOUTH);
		return panel;
	}

	public File getSectionFile() {
		return sectionFile;
	}

}
