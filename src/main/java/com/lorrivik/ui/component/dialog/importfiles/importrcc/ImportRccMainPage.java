/*
 * Runs the main RCC import page, where the user picks RCC files or directories and sees the files
 * found in a sortable table, each of which can be marked for import. A path typed into the field
 * (confirmed with Enter) or picked with Browse goes through handleSelectedFiles. That method asks
 * the preview service for RCC files and flags those already loaded or duplicated, reporting both
 * groups in dialogs. It fills the table with the rest, selects and marks them all, and notifies
 * the inherited listeners. The checkbox mirrors the import state of the selected rows, and callers
 * read the result through getSelectedFilesForImport, isImportAllowed, hasFusionProbes and
 * setupState.
 */
package com.lorrivik.ui.component.dialog.importfiles.importrcc;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.util.FilePreviewObjectUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.SelectFileDialog;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.ImportRccTableModel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.TableModelListener;
import javax.swing.text.DefaultEditorKit;

@SuppressWarnings("serial")
public class ImportRccMainPage extends ImportRccAbstractPage {

	/**
	 * Preference key for the last used directory; handleSelectedFiles writes it and doSelectFiles
	 * reads it back as a fallback start directory.
	 */
	private static final String RCC_PARENT_DIR = "RCC PARENT DIR";

	private static final String COPY = "Copy";
	private static final String PASTE = "Paste";

	/**
	 * Set on every non-empty selection: the directory itself for a single directory, otherwise the
	 * parent of the first file.
	 */
	private File currentDirectory;
	private JFormattedTextField fileNameField;

	private ImportRccTableModel tableModel;
	private WithRowNumberTable withRowNumberTable;
	private SortableTable table;

	private JCheckBox importSelectedCheckBox;

	private Application application;
	private TableModelListener tableModelListener;
	private Window parent;

	/**
	 * The listener is attached to the table model in createContent, so the owner hears every model
	 * change, including the ones made by selection handling.
	 */
	public ImportRccMainPage(Application application, Window parent, TableModelListener tableModelListener) {
		this.application = application;
		this.parent = parent;
		this.tableModelListener = tableModelListener;

        // Must come after the assignments above, because createContent reads application and
        // tableModelListener.
        add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent() {

        JPanel mainPanel = new JPanel(new BorderLayout(10, 16));

		JLabel label = new JLabel("Select RCC files or scan a directory: ");
		label.setVerticalAlignment(SwingConstants.CENTER);
		fileNameField = new JFormattedTextField();
		// Borrows a plain text field's border so this formatted field looks like the other text
		// fields.
		fileNameField.setBorder((new JTextField()).getBorder());
		fileNameField.setEditable(true);
		fileNameField.addMouseListener(new MouseAdapter()
		{
			public void mouseReleased(MouseEvent e)
			{
				if(e.isPopupTrigger()) {

                    JPopupMenu menu = new JPopupMenu();

					JMenuItem copyItem = new JMenuItem(new DefaultEditorKit.CopyAction());
					copyItem.setText(COPY);
					// Copy is offered only when text is actually selected; equal start and end
					// means just a caret.
					copyItem.setEnabled(fileNameField.getSelectionStart() != fileNameField.getSelectionEnd());

                    JMenuItem pasteItem = new JMenuItem(new DefaultEditorKit.PasteAction());
					pasteItem.setText(PASTE);
					pasteItem.setEnabled(true);

					menu.add(copyItem);
					menu.add(pasteItem);
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});

		// A typed path is used only if it exists, otherwise Enter does nothing; it is wrapped in a
		// one-element array so it follows the same route as a single Browse selection.
		fileNameField.addActionListener(e -> {
            File file = new File(fileNameField.getText());
            if (file.exists()) {
                File[] files = new File[1];
                files[0] = file;
                handleSelectedFiles(files);
            }
        });

		importSelectedCheckBox = new JCheckBox("Import Selected");
		importSelectedCheckBox.setMnemonic('A');
		// tableSelectionChanged enables it once at least one row is selected.
		importSelectedCheckBox.setEnabled(false); // Initially disabled
		// Applies the checked state to the currently selected rows, converted from view to model
		// indices because the table can be sorted.
		importSelectedCheckBox.addActionListener(e -> tableModel.importSelected(importSelectedCheckBox.isSelected(), getActualSelectedRows()));

        JButton browseButton = new JButton("Browse...");
		browseButton.addActionListener(e -> doSelectFiles());

        JPanel topPanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.insets = new Insets( 3, 0, 0, 2 );
		topPanel.add(label, constraints);

		constraints.anchor=GridBagConstraints.CENTER;
		constraints.fill=GridBagConstraints.BOTH;
		// Only the text field gets horizontal weight, so it takes all extra width while the label
		// and button keep their preferred size.
		constraints.weightx=1.0;
		constraints.insets = new Insets( 0, 0, 0, 2 );
		topPanel.add(fileNameField, constraints);

		constraints.fill=GridBagConstraints.HORIZONTAL;
		constraints.anchor=GridBagConstraints.NORTH;
		constraints.weightx=0.0;
		constraints.insets = new Insets( 0, 2, 0, 0 );
		topPanel.add(browseButton, constraints);

		// Create table model
		tableModel = new ImportRccTableModel();
		tableModel.addTableModelListener(tableModelListener);

		// Create table with row numbers
		withRowNumberTable = new WithRowNumberTable(application, tableModel);
		table = withRowNumberTable.getTable();

		// Every selection change re-syncs the checkbox with the model's import state for the new
		// selection.
		table.getSelectionModel().addListSelectionListener(e -> tableSelectionChanged());

        JPanel tablePanel = new JPanel(new BorderLayout(10, 6));
		tablePanel.add(importSelectedCheckBox, BorderLayout.NORTH);
		tablePanel.add(withRowNumberTable, BorderLayout.CENTER);

		browseButton.requestFocus();

		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(tablePanel, BorderLayout.CENTER);

		return mainPanel;
	}

	public RccFilePreviewObject[] getSelectedFilesForImport(){
		return tableModel.getSelectedFilesForImport();
	}

	public boolean isImportAllowed(){
		return tableModel.isImportAllowed();
	}

	/**
	 * Each file marked for import takes the analyte type details of the map entry keyed by its
	 * codeset name, so the map must hold an entry for every such codeset name.
	 */
	public void setupState(Map<String, FilePreviewObject> codesetNameToFileMap){
		RccFilePreviewObject[] filePreviewObjects = tableModel.getSelectedFilesForImport();

		for (RccFilePreviewObject filePreviewObject : filePreviewObjects) {
			String codesetName = filePreviewObject.getCodesetName();
			filePreviewObject.setAnalyteTypeDetailsList(codesetNameToFileMap.get(codesetName).getAnalyteTypeDetailsList());
		}

		// Makes the table repaint with the updated details.
		tableModel.fireTableDataChanged();
	}

	private void doSelectFiles() {
		File startDir = null;

		if (!fileNameField.getText().isEmpty()) {
			startDir = new File(fileNameField.getText());
		}

		// The field text is reused as the start directory only if it names an existing directory;
		// otherwise the stored preference is used.
		if(startDir == null || !startDir.exists() || !startDir.isDirectory()) {
			startDir = (File) PreferencesUtil.get(application.getPreferences(), RCC_PARENT_DIR);
		}

		// Allows multiple selection of both files and directories; a cancelled dialog reaches
		// handleSelectedFiles as null or empty and is ignored there.
		File[] selectedFiles = SelectFileDialog.openFiles(parent, "Select RCC files or a directory", RCC_FILES_FILTER, true, JFileChooser.FILES_AND_DIRECTORIES, startDir);

		handleSelectedFiles(selectedFiles);
	}

	private void handleSelectedFiles(File[] selectedFiles) {
		// Returns before the wait cursor is set, so a cancel leaves the page untouched.
		if(selectedFiles == null || selectedFiles.length == 0) {
			return;
		}

		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		// Example: choosing the directory /data/run1 gives /data/run1; choosing /data/run1/a.RCC,
		// or several files, gives the parent of the first, /data/run1.
		if(selectedFiles.length == 1) {
			if(selectedFiles[0].isDirectory()) {
				currentDirectory = selectedFiles[0];
			} else {
				currentDirectory = selectedFiles[0].getParentFile();
			}
		} else {
			currentDirectory = selectedFiles[0].getParentFile();
		}
		// Stored so the next Browse starts from this directory.
		PreferencesUtil.put(application.getPreferences(), RCC_PARENT_DIR, currentDirectory);

		// add to fileNameField
		StringBuilder stringBuilder = new StringBuilder();
		// The field shows the chosen directories joined by newlines; when only files were chosen,
		// it shows their directory instead.
		for(File file: selectedFiles) {
			if(file.isDirectory()) {
				if(stringBuilder.length() > 0) {
					stringBuilder.append("\n");
				}
				stringBuilder.append(file.getAbsolutePath());
			}
		}

		if(stringBuilder.length() > 0) {
			fileNameField.setText(stringBuilder.toString());
			revalidate();
		}
		else {
			fileNameField.setText(currentDirectory.getAbsolutePath());
		}

		FilePreviewService importPreviewService = ServiceFactory.getInstance().createFilePreviewService();
		List<RccFilePreviewObject> files = importPreviewService.findRccFiles(selectedFiles);

		RccFilePreviewObject[] filesArray = new RccFilePreviewObject[files.size()];
		files.toArray(filesArray);

		// The services set the loaded and duplicated flags on each preview object, which the loop
		// below reads.
		importPreviewService.setupRccAlreadyLoaded(filesArray);
		importPreviewService.setupRccDuplicated(filesArray);

		List<RccFilePreviewObject> duplicated = new ArrayList<>();
		List<RccFilePreviewObject> loaded = new ArrayList<>();
		List<RccFilePreviewObject> notLoaded = new ArrayList<>();

		// Each file lands in exactly one list, and loaded wins over duplicated, so a file with
		// both flags is reported only as loaded and neither kind reaches the table.
		for (RccFilePreviewObject file : filesArray) {
			if (file.isFileLoaded()) {
				loaded.add(file);
			} else if (file.isFileDuplicated()) {
				duplicated.add(file);
			} else {
				notLoaded.add(file);
			}
		}

		if (!loaded.isEmpty()){
			showFilesLoadedDialog(loaded);
		}

		if (!duplicated.isEmpty()){
			showFilesDuplicatedDialog((duplicated));
		}

		RccFilePreviewObject[] objects = new RccFilePreviewObject[notLoaded.size()];
		notLoaded.toArray(objects);

		// Codeset checks run only on the files that will be shown.
		importPreviewService.setupCodesetAlreadyLoaded(objects);

		// Display the files found in the table
		tableModel.setFiles(notLoaded);
		// By default select all files in table
		table.selectAll();
		// After selectAll, every shown file is marked for import and the box is checked;
		// tableSelectionChanged then recomputes the box from the model.
		tableModel.importSelected(true, getActualSelectedRows());
		importSelectedCheckBox.setSelected(true);
		tableSelectionChanged();

		// Check if selection of gen3 and non gen3 files are selected
		if(tableModel.filesWithMixedSystemTypeSelected()) {
			// Mixed Gen3 and non-Gen3 files empty the whole table instead of keeping a subset;
			// listeners are still notified below.
			DialogUtil.showWarning(this, "RCC File Import", "You can't import Gen3 and non Gen3 files together.");
			tableModel.setFiles(new LinkedList<RccFilePreviewObject>());
		}

		// Runs after the table reaches its final content, so listeners see either the found files
		// or the emptied table.
		for(FileSetChangedListener listener: listeners) {
			listener.fileSetChanged();
		}

		// Restores the normal cursor set to waiting at the start of this method.
		this.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * True only when some file marked for import has an empty codeset and
	 * FilePreviewObjectUtil.containsAnalyteType reports mRNA and FUSION for those files; with
	 * nothing marked it is false.
	 */
	public boolean hasFusionProbes() {
		boolean codesetEmpty = false;

		RccFilePreviewObject[] filesForImport = tableModel.getSelectedFilesForImport();
		for (RccFilePreviewObject rccFilePreviewObject : filesForImport) {
			if (rccFilePreviewObject.isCodesetEmpty()) {
				codesetEmpty = true;
			}
		}

		return FilePreviewObjectUtil.containsAnalyteType(filesForImport, AnalyteType.mRNA, AnalyteType.FUSION) && codesetEmpty;
	}

	/**
	 * Collects absolute paths for the dialog's Details list.
	 */
	private void showFilesLoadedDialog(List<RccFilePreviewObject> loadedFiles) {
		String[] fileNames = new String[loadedFiles.size()];
		int i = 0;
		for (RccFilePreviewObject previewObject : loadedFiles) {
			fileNames[i++] = previewObject.getFileObject().getAbsolutePath();
		}

		String text = "<html>Some RCC files are already loaded and will be excluded from import. <br>Click \"Details\" button to see the list of RCC files that are already loaded ...";
		DialogUtil.showMessage(this, "Loaded RCC Files", text, fileNames, AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
	}

	/**
	 * Builds the same Details list as showFilesLoadedDialog, for the duplicates.
	 */
	private void showFilesDuplicatedDialog(List<RccFilePreviewObject> duplicatedFiles) {
		String[] fileNames = new String[duplicatedFiles.size()];
		int i = 0;
		for (RccFilePreviewObject previewObject : duplicatedFiles) {
			fileNames[i++] = previewObject.getFileObject().getAbsolutePath();
		}

		String text = "<html>There are duplicates of RCC files in current selection. Duplications and will be excluded from import. <br>Click \"Details\" button to see the list of RCC files that are duplicates ...";
		DialogUtil.showMessage(this, "Duplicated RCC Files", text, fileNames, AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
	}

	// Return rows in actual file table
	private int[] getActualSelectedRows() {
		// Table rows are view positions that can differ from model rows after sorting, so they are
		// mapped to model rows before the model is changed.
		int[] selectedRows = table.getSelectedRows();
		return TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
	}

	private void tableSelectionChanged() {
		int[] selectedRows = table.getSelectedRows();
		int[] actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, true);

		// See if "import selected" can be enabled
		boolean selectionNotEmpty = selectedRows.length > 0;
		importSelectedCheckBox.setEnabled(selectionNotEmpty);
		// Checked only when something is selected and the model reports the import state of those
		// rows as true.
		importSelectedCheckBox.setSelected(selectionNotEmpty && tableModel.getImportSelectedState(actualRows));
	}
}
