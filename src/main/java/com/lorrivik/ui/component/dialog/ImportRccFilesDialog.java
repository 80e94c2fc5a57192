/*
 * Runs a two-page import wizard for RCC files. On the main page the chosen files or directories go
 * through a preview service: files already loaded or duplicated are reported and left out, and the
 * rest fill a table where rows are marked for import and given a codeset type, either by hand or
 * by autofill. Next checks that GX and CNV files do not mix regular and 32-plex data, then
 * switches a CardLayout to a QC parameters page seeded from the files marked for import. Import
 * closes the dialog as affirmed, after which the caller reads the chosen files and QC parameters.
 * The table model, the combo box with its removable "Select..." placeholder, and the autoSelection
 * flag are shared state across the handlers.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.MultilineLabel;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.ImportRccTableModel;
import com.lorrivik.ui.qc.QcOptionsPage;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;

/**
 * getSelectedFiles and getQCParameters read the table model and QC page at the moment they are
 * called, so callers use them after Import has closed the dialog.
 */
public class ImportRccFilesDialog extends AbstractDialog implements UIConstants {

    /**
     * Banner subtitle for the main page, set when the banner is built and again by Back.
     */
    private static final String MAIN_PAGE_TEXT =
            "1. Click Browse and select root directory folder to be scanned or directly select RCC files to be imported.\n" +
                    "2. Uncheck any files that should not be imported.\n" +
                    "3. Select the rows for each assay type and apply the appropriate assay type using the drop down.\n" +
                    "4. Select \"Next\" to import data.";

    private static final String QC_PAGE_TEXT =
            "1. Specify QC parameters for all data types to be imported.\n" +
                    "2. Select appropriate data type in navigation bar at the left and set QC values.\n" +
                    "3. QC will be performed automatically during the import process.";

    /**
     * Accepts directories so the chooser can browse into folders. The extension is matched after
     * lower-casing, so both "run.RCC" and "run.rcc" pass.
     */
    private static final FileFilter RCC_FILES_FILTER = new FileFilter()
    {
        @Override
        public boolean accept(File f)
        {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".rcc");
        }

        @Override
        public String getDescription()
        {
            return "RCC files (*.rcc)";
        }
    };

    /**
     * Each constant's name is the CardLayout key under which its card is added in
     * createContentPanel and shown in activateView.
     */
    enum ViewId {
        MAIN,
        QC
    }

    /**
     * Start folder for the file chooser, replaced after each non-empty selection in doSelectFiles
     * and exposed through getCurrentDirectory.
     */
    private File currentDirectory;

    private BannerPanel bannerPanel;
    private JPanel mainPanel;
    private QcOptionsPage parametersPage;
    private JTextArea fileNameField;
    private ImportRccTableModel tableModel;
    private WithRowNumberTable withRowNumberTable;
    private SortableTable table;
    private JButton importButton;
    private JButton nextButton;
    private JButton backButton;
    private JCheckBox importSelectedCheckBox;
    /**
     * Typed as Object because it holds the "Select..." placeholder string as well as CodesetType
     * values.
     */
    private JComboBox<Object> laneTypeComboBox;
    private ActionListener laneTypeComboBoxListener;
    private JButton autoFillLaneTypeButton;

    /**
     * Set just before autofillLaneTypes selects an item in code, so the combo listener consumes
     * that event and clears the flag instead of applying the type to the selected rows.
     */
    private boolean autoSelection = false;

    /**
     * createContentPanel adds withRowNumberTable, so createTable has to run before that panel is
     * built.
     */
    public ImportRccFilesDialog(Frame parent, Application application, File currentDirectory) throws HeadlessException {
        super(parent, application, "Import RCC Files");
        this.currentDirectory = currentDirectory;

        createTable();
    }

    /**
     * Going to QC re-seeds the QC page from the rows currently marked for import, so edits made
     * after Back show up on the next visit.
     */
    private void activateView(ViewId viewId) {
        ((CardLayout) mainPanel.getLayout()).show(mainPanel, viewId.name());
        if (viewId == ViewId.QC) {
            RccFilePreviewObject[] filesForImport = tableModel.getSelectedFilesForImport();
            parametersPage.setupState(filesForImport);
        }
    }

    public File getCurrentDirectory() {
        return currentDirectory;
    }

    /**
     * Creates the model and the table and links them to the controls: any model change
     * re-evaluates the Next button, and any change in row selection updates the checkbox, combo
     * and autofill button.
     */
    public void createTable() {
        tableModel = new ImportRccTableModel();
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                setupNextButtonState();
            }
        });
        withRowNumberTable = new WithRowNumberTable(getApplication(), tableModel);
        table = withRowNumberTable.getTable();
        // Also fires for the table.selectAll call in doSelectFiles.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                tableSelectionChanged();
            }
        });
    }

    /**
     * Keeps the banner in a field so Next and Back can swap its title, subtitle and icon.
     */
    @Override
    public JComponent createBannerPanel() {
        bannerPanel = new BannerPanel("Import RCC Files", MAIN_PAGE_TEXT,
                AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        JLabel label = new JLabel("Select RCC files or scan a directory: ");
        label.setVerticalAlignment(JLabel.CENTER);

        // A read-only MultilineLabel stands in for a text field and borrows a JTextField border.
        // doSelectFiles grows its row count by one for each extra directory.
        fileNameField = new MultilineLabel();
        fileNameField.setRows(1);
        fileNameField.setBorder((new JTextField()).getBorder());
        fileNameField.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(fileNameField);

        importSelectedCheckBox = new JCheckBox("Import Selected");
        importSelectedCheckBox.setMnemonic('A');
        importSelectedCheckBox.setEnabled(false);
        // Applies the checkbox state to every selected row, using model indices so the result
        // holds while the table is sorted.
        importSelectedCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                tableModel.importSelected(importSelectedCheckBox.isSelected(), getActualSelectedRows());
            }
        });

        // The array has one slot more than there are types. Slot 0 is the placeholder, the types
        // other than Other follow in declaration order, and Other goes last. With four types where
        // Other is second, the non-Other types fill slots 1 to 3 and Other sits at slot 4.
        int typesCount = CodesetType.values().length;
        Object[] comboItems = new Object[typesCount + 1];
        comboItems[0] = "Select...";
        int index = 1;
        for (int i = 0; i < CodesetType.values().length; i++) {
            CodesetType codesetType = CodesetType.values()[i];
            if (codesetType != CodesetType.Other) {
                comboItems[index++] = codesetType;
            } else {
                comboItems[typesCount] = codesetType;
            }
        }

        laneTypeComboBox = new JComboBox<Object>(comboItems);
        laneTypeComboBox.setEnabled(false);

        // While the placeholder is present the item count exceeds typesCount. Picking the
        // placeholder does nothing. Picking a real type removes the placeholder and lowers the
        // index by one so it still points to that type: picking slot 2 becomes index 1 in the
        // shorter list. Once the placeholder is gone, the index is used as is.
        laneTypeComboBoxListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!autoSelection) {
                    int index = laneTypeComboBox.getSelectedIndex();

                    if (laneTypeComboBox.getItemCount() > typesCount) {
                        if (index == 0) return;  // ignore this action
                        laneTypeComboBox.removeItemAt(0);
                        index--;
                    }
                    int[] actualRows = getActualSelectedRows();

                    // After the adjustment above the index can no longer point to the placeholder,
                    // so the element is a CodesetType.
                    CodesetType codesetType = (CodesetType) laneTypeComboBox.getModel().getElementAt(index);
                    tableModel.setLaneType(codesetType, actualRows);
                } else {
                    autoSelection = false;
                }
            }
        };
        laneTypeComboBox.addActionListener(laneTypeComboBoxListener);

        JLabel autoLabel = new JLabel("Try to initialize assay types automatically", JLabel.RIGHT);
        // Enabled from the editable state of the whole table in tableSelectionChanged, not from
        // the current selection.
        autoFillLaneTypeButton = new JideButton(AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_AUTO_FILL_DATA_TYPE));
        autoFillLaneTypeButton.setEnabled(false);
        autoFillLaneTypeButton.setMargin(new Insets(1, 3, 1, 2));
        autoFillLaneTypeButton.setToolTipText("Parse file name and codeset name to resolve assay type");
        autoFillLaneTypeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                autofillLaneTypes();
            }
        });

        JLabel laneTypeLabel = new JLabel("or manually apply assay type for selected rows:");
        laneTypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        laneTypeLabel.setDisplayedMnemonic('T');
        laneTypeLabel.setLabelFor(laneTypeComboBox);

        JButton browseButton = new JButton("Browse...");
        // Matches the combo's width to the Browse button's preferred width.
        laneTypeComboBox.setPreferredSize(new Dimension(browseButton.getPreferredSize().width,
                laneTypeComboBox.getPreferredSize().height));

        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                doSelectFiles();
            }
        });

        JPanel topPanel = new JPanel(new GridBagLayout());

        // One grid row: the label and the Browse button stay at the top, and the scroll pane
        // (weightx 1) takes all extra width and fills vertically as the path list grows.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(3, 0, 0, 2);
        topPanel.add(label, c);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.insets = new Insets(0, 0, 0, 2);
        topPanel.add(scrollPane, c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 0;
        c.insets = new Insets(0, 2, 0, 0);
        topPanel.add(browseButton, c);

        JPanel controlPanel = new JPanel();
        // autoLabel is the only VARY component, so it takes up the spare width, and its
        // right-aligned text stays beside the autofill button.
        controlPanel.setLayout(new JideBoxLayout(controlPanel, JideBoxLayout.X_AXIS, 4));
        controlPanel.add(importSelectedCheckBox, JideBoxLayout.FIX);
        controlPanel.add(autoLabel, JideBoxLayout.VARY);
        controlPanel.add(autoFillLaneTypeButton, JideBoxLayout.FIX);
        controlPanel.add(laneTypeLabel, JideBoxLayout.FIX);
        controlPanel.add(laneTypeComboBox, JideBoxLayout.FIX);

        JPanel tablePanel = new JPanel(new BorderLayout(10, 6));
        tablePanel.add(controlPanel, BorderLayout.NORTH);
        tablePanel.add(withRowNumberTable, BorderLayout.CENTER);

        JPanel tableViewPanel = new JPanel(new BorderLayout(10, 16));
        tableViewPanel.add(topPanel, BorderLayout.NORTH);
        tableViewPanel.add(tablePanel, BorderLayout.CENTER);

        setInitFocusedComponent(browseButton);

        parametersPage = new QcOptionsPage(true);

        // CardLayout shows the first card added, so the dialog opens on the MAIN page.
        mainPanel = new JPanel(new CardLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        mainPanel.add(tableViewPanel, ViewId.MAIN.name());
        mainPanel.add(parametersPage, ViewId.QC.name());

        return mainPanel;
    }

    /**
     * The model fills in types and returns one to show in the combo. When it returns null the
     * combo is left unchanged and the flag stays clear.
     */
    private void autofillLaneTypes() {
        CodesetType codesetType = tableModel.autoFillLaneTypes();
        if (codesetType != null) {
            autoSelection = true;
            laneTypeComboBox.setSelectedItem(codesetType);
        }
    }

    /**
     * Maps view rows, which may be sorted, to rows of the underlying ImportRccTableModel. Every
     * call that changes model rows uses this mapping.
     */
    private int[] getActualSelectedRows() {
        int[] selectedRows = this.table.getSelectedRows();
        return TableModelWrapperUtils.getActualRowsAt(this.table.getModel(), selectedRows, false);
    }

    @Override
    public ButtonPanel createButtonPanel() {
        // Three affirmative buttons share the panel and visibility decides which show: Next alone
        // on the main page, Back and Import on the QC page. setAction below supplies each button's
        // text.
        ButtonPanel buttonPanel = new ButtonPanel();
        nextButton = new JButton();
        backButton = new JButton();
        importButton = new JButton();
        final JButton cancelButton = new JButton();

        nextButton.setName("NEXT");
        backButton.setName("BACK");
        importButton.setName("OK");
        cancelButton.setName("CANCEL");

        buttonPanel.addButton(backButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(nextButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(importButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        nextButton.setAction(new AbstractAction("Next") {
            @Override
            public void actionPerformed(ActionEvent e) {

                // When validation fails it has already shown its own message, and the dialog stays
                // on the main page unchanged.
                if (validateFileTypes()) {

                    nextButton.setVisible(false);
                    activateView(ImportRccFilesDialog.ViewId.QC);
                    bannerPanel.setTitle("Run QC");
                    bannerPanel.setSubtitle(QC_PAGE_TEXT);
                    bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.DIALOG_RUN_QC_BANNER_ICON));
                    importButton.setVisible(true);
                    backButton.setVisible(true);
                    // Moves the default action and default button to Import, so Enter imports
                    // while the QC page is shown.
                    setDefaultAction(importButton.getAction());
                    getRootPane().setDefaultButton(importButton);
                }
            }
        });

        backButton.setAction(new AbstractAction("Back") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Undoes each change made by Next. The QC page keeps its state, and the next Next
                // calls setupState on it again.
                importButton.setVisible(false);
                backButton.setVisible(false);
                activateView(ImportRccFilesDialog.ViewId.MAIN);
                bannerPanel.setTitle("Import RCC Files");
                bannerPanel.setSubtitle(MAIN_PAGE_TEXT);
                bannerPanel.setTitleIcon(AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RCC_BANNER_ICON));
                nextButton.setVisible(true);
                setDefaultAction(nextButton.getAction());
                getRootPane().setDefaultButton(nextButton);
            }
        });

        importButton.setAction(new AbstractAction("Import") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only this path gives RESULT_AFFIRMED; Cancel and the default cancel action give
                // RESULT_CANCELLED.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });

        cancelButton.setAction(new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        // Start state: only Next is shown, and it stays disabled until setupNextButtonState finds
        // that the model allows import.
        backButton.setVisible(false);
        nextButton.setEnabled(false);
        importButton.setVisible(false);

        setDefaultCancelAction(cancelButton.getAction());
        // setupNextButtonState and the Next and Back actions later replace this default button.
        getRootPane().setDefaultButton(importButton);

        // The extra ButtonPanel only wraps the inner one to add the outer border.
        ButtonPanel result = new ButtonPanel();
        result.add(buttonPanel, ButtonPanel.AFFIRMATIVE_BUTTON);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(7, 0, 0, 0));
        result.setBorder(BorderFactory.createEmptyBorder(3, 10, 10, 10));

        return result;
    }

    /**
     * Informational only. The absolute paths go under Details, and since the message is shown from
     * the import flow the import continues after it.
     */
    private void showFilesLoadedDialog(List<RccFilePreviewObject> loadedFiles) {
        String[] fileNames = new String[loadedFiles.size()];
        int i = 0;
        for (RccFilePreviewObject previewObject : loadedFiles) {
            fileNames[i++] = previewObject.getFileObject().getAbsolutePath();
        }
        String text = "<html>Some RCC files are already loaded and will be excluded from import. <br>" +
                "Click \"Details\" button to see the list of RCC files that are already loaded ...";
        DialogUtil.showMessage(this, "Loaded RCC Files", text, fileNames,
                AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
    }

    /**
     * Same as the loaded-files message, but for files the preview service marked as duplicated.
     */
    private void showFilesDuplicatedDialog(List<RccFilePreviewObject> duplicatedFiles) {
        String[] fileNames = new String[duplicatedFiles.size()];
        int i = 0;
        for (RccFilePreviewObject previewObject : duplicatedFiles) {
            fileNames[i++] = previewObject.getFileObject().getAbsolutePath();
        }
        String text = "<html>There are duplicates of RCC files in current selection. Duplications and will be excluded from import. <br>" +
                "Click \"Details\" button to see the list of RCC files that are duplicates ...";
        DialogUtil.showMessage(this, "Duplicated RCC Files", text, fileNames,
                AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
    }

    /**
     * Runs on every model change. When import is not allowed the default action and default button
     * are cleared, so Enter triggers nothing.
     */
    private void setupNextButtonState() {
        boolean importAllowed = tableModel.isImportAllowed();
        nextButton.setEnabled(importAllowed);
        if (importAllowed) {
            setDefaultAction(nextButton.getAction());
            getRootPane().setDefaultButton(nextButton);
        } else {
            setDefaultAction(null);
            getRootPane().setDefaultButton(null);
        }
    }

    /**
     * With no selection the checkbox and combo are disabled and the checkbox is cleared. Otherwise
     * they show the model's state for the selected model rows. The autofill button uses the
     * model's overload that takes no rows.
     */
    private void tableSelectionChanged() {
        int[] selectedRows = table.getSelectedRows();
        int[] actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, true);

        boolean selectionNotEmpty = selectedRows.length > 0;
        importSelectedCheckBox.setEnabled(selectionNotEmpty);
        importSelectedCheckBox.setSelected(selectionNotEmpty && tableModel.getImportSelectedState(actualRows));

        laneTypeComboBox.setEnabled(selectionNotEmpty && tableModel.getCodesetTypeEditableState(actualRows));
        autoFillLaneTypeButton.setEnabled(tableModel.getCodesetTypeEditableState());
    }

    private void doSelectFiles() {

        // Once a type has been applied the placeholder is gone and the count equals the number of
        // types. It is put back and selected with the listener detached, so resetting the combo
        // reaches no handler.
        if (laneTypeComboBox.getItemCount() == CodesetType.values().length) {
            laneTypeComboBox.removeActionListener(laneTypeComboBoxListener);
            laneTypeComboBox.insertItemAt("Select...", 0);
            laneTypeComboBox.setSelectedIndex(0);
            laneTypeComboBox.addActionListener(laneTypeComboBoxListener);
        }

        // The chooser allows several items and both files and directories, and opens in
        // currentDirectory.
        File[] selectedFiles = SelectFileDialog.openFiles((Window) getParent(),
                "Select RCC files or a directory",
                RCC_FILES_FILTER, true, JFileChooser.FILES_AND_DIRECTORIES, currentDirectory);

        // A cancelled or empty choice returns before the cursor, the path field or the table are
        // touched.
        if (selectedFiles == null || selectedFiles.length == 0) return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // One directory becomes the new start folder itself. Otherwise the parent of the first
        // item is used: choosing /data/run1 and /data/run2 gives /data.
        if (selectedFiles.length == 1) {
            if (selectedFiles[0].isDirectory()) {
                currentDirectory = selectedFiles[0];
            } else {
                currentDirectory = selectedFiles[0].getParentFile();
            }
        } else {
            currentDirectory = selectedFiles[0].getParentFile();
        }

        // Only directories are listed, one per line, with one row added per extra directory. Two
        // directories give "A\nB", rows 2, and a viewport preferred height of 60. If only files
        // were chosen, the field shows currentDirectory.
        fileNameField.setRows(1);
        StringBuilder stringBuilder = new StringBuilder();
        for (File file : selectedFiles) {
            if (file.isDirectory()) {
                if (stringBuilder.length() > 0) {
                    fileNameField.setRows(fileNameField.getRows() + 1);
                    stringBuilder.append("\n");
                }
                stringBuilder.append(file.getAbsolutePath());
            }
        }

        if (stringBuilder.length() > 0) {
            fileNameField.setText(stringBuilder.toString());
            if (fileNameField.getRows() == 1) {
                // getParent is the scroll pane's viewport. Its preferred size is reset for a
                // single row and given a height of 60 for several.
                fileNameField.getParent().setPreferredSize(new Dimension(0, 0));
            } else {
                fileNameField.getParent().setPreferredSize(new Dimension(0, 60));
            }
            revalidate();
        } else {
            fileNameField.setText(currentDirectory.getAbsolutePath());
        }

        // Finds RCC files under the selection and marks loaded and duplicated ones on the same
        // array. Loaded is checked first, so a file that is both loaded and duplicated is reported
        // only as loaded. Only the remaining files reach the table.
        FilePreviewService importPreviewService = getServiceFactory().createFilePreviewService();
        List<RccFilePreviewObject> files = importPreviewService.findRccFiles(selectedFiles);
        RccFilePreviewObject[] filesArray = new RccFilePreviewObject[files.size()];
        files.toArray(filesArray);
        importPreviewService.setupRccAlreadyLoaded(filesArray);
        importPreviewService.setupRccDuplicated(filesArray);

        List<RccFilePreviewObject> duplicated = new ArrayList<RccFilePreviewObject>();
        List<RccFilePreviewObject> loaded = new ArrayList<RccFilePreviewObject>();
        List<RccFilePreviewObject> notLoaded = new ArrayList<RccFilePreviewObject>();
        for (RccFilePreviewObject file : filesArray) {
            if (file.isFileLoaded()) {
                loaded.add(file);
            } else if (file.isFileDuplicated()) {
                duplicated.add(file);
            } else {
                notLoaded.add(file);
            }
        }
        if (!loaded.isEmpty()) {
            showFilesLoadedDialog(loaded);
        }
        if (!duplicated.isEmpty()) {
            showFilesDuplicatedDialog(duplicated);
        }

        RccFilePreviewObject[] notLoadedFilesArray = new RccFilePreviewObject[notLoaded.size()];
        notLoaded.toArray(notLoadedFilesArray);
        // The codeset check runs only on the files that will be shown.
        importPreviewService.setupCodesetAlreadyLoaded(notLoadedFilesArray);

        // Replaces any earlier table contents, selects every row and marks all of them for import.
        // tableSelectionChanged then brings the controls in line with that state.
        tableModel.setFiles(notLoaded);
        table.selectAll();
        tableModel.importSelected(true, getActualSelectedRows());
        importSelectedCheckBox.setSelected(true);
        tableSelectionChanged();

        // A mix of Gen3 and non-Gen3 files empties the table after the warning, which leaves Next
        // to follow the model's import state. Otherwise types are filled in automatically.
        if (tableModel.filesWithMixedSystemTypeSelected()) {
            com.lorrivik.ui.component.dialog.DialogUtil.showWarning(this, "RCC File Import",
                    "You can't import Gen3 and non Gen3 files together.");
            tableModel.setFiles(new LinkedList<RccFilePreviewObject>());
        } else {
            autofillLaneTypes();
        }

        setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Read after the dialog closes. Only setupState, called from activateView, has seeded the page
     * with the files to import.
     */
    public Map<CodesetType, QCParameter> getQCParameters() {
        return parametersPage.getParameters();
    }

    public RccFilePreviewObject[] getSelectedFiles() {
        return tableModel.getSelectedFilesForImport();
    }

    /**
     * Regular and 32-plex files of the same GX or CNV type have different QC requirements
     * and cannot be imported together.
     */
    private boolean validateFileTypes() {
        // CNV is checked only when GX passes, so at most one mix message is shown for each press
        // of Next.
        boolean result = checkPlex32MixedForCodesetType (CodesetType.GX);
        if (result) {
            result = checkPlex32MixedForCodesetType (CodesetType.CNV);
        }
        return result;
    }

    /**
     * Splits the files marked for import that have the given type into regular and 32-plex groups,
     * ignoring other types, and fails only when both groups are non-empty. With three regular GX
     * files and one 32-plex GX file it returns false and lists four entries, the regular ones
     * first.
     */
    private boolean checkPlex32MixedForCodesetType (CodesetType type) {
        boolean result = true;
        RccFilePreviewObject[] selectedFilesForImport = tableModel.getSelectedFilesForImport();
        List<RccFilePreviewObject> usualFiles = new LinkedList<RccFilePreviewObject>();
        List<RccFilePreviewObject> plex32Files = new LinkedList<RccFilePreviewObject>();
        for (RccFilePreviewObject rccFilePreviewObject : selectedFilesForImport) {
            if (rccFilePreviewObject.getCodesetType() == type) {
                if (rccFilePreviewObject.isMultiplexing32()) {
                    plex32Files.add(rccFilePreviewObject);
                } else {
                    usualFiles.add(rccFilePreviewObject);
                }
            }
        }
        if (usualFiles.size() > 0 && plex32Files.size() > 0 ) {
            result = false;
            int size = usualFiles.size() + plex32Files.size();
            String[] fileNames = new String[size];
            int i = 0;
            for (RccFilePreviewObject previewObject : usualFiles) {
                fileNames[i++] = "Type: regular " + previewObject.getCodesetType() + " - " + previewObject.getFileName();
            }
            for (RccFilePreviewObject previewObject : plex32Files) {
                fileNames[i++] = "Type: high-plex " + previewObject.getCodesetType() + " - " + previewObject.getFileName();
            }
            String text = "<html>Unable to import both regular gene expression data and sample plex data at the <br>" +
                    "same time as the two types of data have different QC requirements. <br>" +
                    "Please select \"Details\" to see the list of files and the type of data they contain.";
            DialogUtil.showMessage(this, "Loaded RCC Files", text, fileNames,
                    AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RCC_LARGE), false);
        }
        return result;
    }
}
