/*
 * First wizard page, where the user names the database folder to migrate from. The folder comes
 * either from the single table row, when its folder exists, or from a path typed or browsed into
 * the text field. Picking a row copies its path into the field, and browsing clears the row
 * selection so the browsed path takes effect. The dialog calls isPanelValid, which checks that the
 * folder exists, has a recognised data-source version and fits the disk space rule. It then calls
 * updateModel, which records the folder and version in the shared MigrationModel and copies the
 * folder to a temp directory under a modal progress.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.google.common.base.Throwables;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.ExecutionStatus;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.migration.MigrationException;
import com.lorrivik.services.migration.MigrationServiceFactory;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.component.custom.CustomComponent;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.SelectFileDialog;
import com.lorrivik.ui.component.table.WithRowNumberTable;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.DefaultEditorKit;

import org.apache.commons.io.FileSystemUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class VersionSelectionPage extends CustomComponent {

    private static final String COPY = "Copy";
    private static final String PASTE = "Paste";

    /**
     * Holds the typed or browsed path; it is used only when no selected row points to an existing
     * folder.
     */
    private JFormattedTextField fileNameField;
    private VersionSelectionTableModel tableModel;
    private WithRowNumberTable withRowNumberTable;
    private SortableTable table;

    private Application application;
    private Window parent;
    private MigrationModel model;

    /**
     * parent is the owner of the modal copy progress and of the error dialogs this page opens.
     */
    public VersionSelectionPage(Application application, Window parent, MigrationModel model) {
        this.application = application;
        this.parent = parent;
        this.model = model;

        add(createContent(), BorderLayout.CENTER);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel(new BorderLayout(10, 16));

        JLabel label = new JLabel("Select directory or enter the path: ");
        label.setVerticalAlignment(SwingConstants.CENTER);

        fileNameField = new JFormattedTextField();
        fileNameField.setBorder(new JTextField().getBorder());
        fileNameField.setEditable(true);
        // The right-click menu is rebuilt on each popup trigger. Copy is enabled only while text
        // is selected and Paste always is; the DefaultEditorKit actions act on the focused text
        // component.
        fileNameField.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    JPopupMenu menu = new JPopupMenu();

                    JMenuItem copyItem = new JMenuItem(new DefaultEditorKit.CopyAction());
                    copyItem.setText(COPY);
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

        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> doSelectFiles());

        // One grid row holds the label, the field, which takes all extra width through weightx 1,
        // and the Browse button.
        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.insets = new Insets(3, 0, 0, 2);
        topPanel.add(label, c);

        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1d;
        c.insets = new Insets(0, 0, 0, 2);
        topPanel.add(fileNameField, c);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTH;
        c.weightx = 0d;
        c.insets = new Insets(0, 2, 0, 0);
        topPanel.add(browseButton, c);

        tableModel = new VersionSelectionTableModel();
        withRowNumberTable = new WithRowNumberTable(application, tableModel);
        // The row-number column is capped at 25 pixels.
        withRowNumberTable.getNumberTable().getColumnModel().getColumn(0).setMaxWidth(25);

        table = withRowNumberTable.getTable();
        // Selecting a row whose folder exists copies its absolute path into the field; a row with
        // a missing folder leaves the field unchanged.
        table.getSelectionModel().addListSelectionListener(e -> {
            int selectedRow = getSelectedModelRow();
            if (tableModel.getTargetFile(selectedRow).exists()) {
                fileNameField.setText(tableModel.getTargetFile(selectedRow).getAbsolutePath());
            }
        });

        JPanel tablePanel = new JPanel(new BorderLayout(10, 6));
        tablePanel.add(withRowNumberTable, BorderLayout.CENTER);
        tablePanel.add(topPanel, BorderLayout.SOUTH);
        tablePanel.setBorder(new CompoundBorder(UIConstants.ROUND_BORDER, new EmptyBorder(5, 5, 5, 5)));

        browseButton.requestFocus();
        mainPanel.add(tablePanel, BorderLayout.CENTER);

        return mainPanel;
    }

    public void pageOpened() {
        // not implemented
    }

    /**
     * Picks the folder with the same priority as updateModel: a selected row whose folder exists,
     * then the typed path if it exists, otherwise none. It passes only when
     * MigrationServiceFactory recognises a data-source version and the disk check succeeds. No
     * folder, an unrecognised version or a MigrationException all end with the same warning and
     * false.
     */
    public boolean isPanelValid() {
        int selectedRow = getSelectedModelRow();
        File selectedFile = tableModel.getTargetFile(selectedRow);
        File enteredFile = new File(fileNameField.getText());

        File targetFile = selectedFile.exists() ? selectedFile : enteredFile.exists() ? enteredFile : null;
        if (targetFile != null) {
            try {
                if (MigrationServiceFactory.getDataSourceVersion(targetFile) != null) {
                    if (checkAvailableDiskSpaceToAllowMigration(targetFile)) {
                        return true;
                    } else {
                        DialogUtil.showWarning(this, "No free space",
                                "There is no enough free space to complete migration.\n" +
                                "Please, remove unused files and try again.");
                        System.exit(0);
                        return false;
                    }
                }
            } catch (MigrationException e) {
                DialogUtil.showWarning(this, "No DataBase found", "There is no DataBase or DataBase is corrupted");
                return false;
            }
        }
        DialogUtil.showWarning(this, "No DataBase found", "There is no DataBase or DataBase is corrupted");
        return false;
    }

    /**
     * Requires more free space, on the partition holding the user's home directory, than three
     * times the database folder size. The byte size is truncated to whole KB before the multiply:
     * a 10,240,000-byte folder is 10,000 KB and needs more than 30,000 KB free, while a 1,500-byte
     * folder is 1 KB and needs more than 3 KB.
     */
    private boolean checkAvailableDiskSpaceToAllowMigration(File dbFolder) {
        try {
            long freeSpaceKb = FileSystemUtils.freeSpaceKb(System.getProperty("user.home"));
            long requiredFreeSpaceKb = FileUtils.sizeOfDirectory(dbFolder) / 1024 * 3;
            return freeSpaceKb > requiredFreeSpaceKb;
        } catch (IOException e) {
            Throwables.propagate(e);
        }

        return false;
    }

    /**
     * As in isPanelValid, a selected existing row wins over the typed path; the database is
     * then copied into a new temp directory so migration works on a copy.
     */
    public boolean updateModel() {
        // If neither the selected row nor the typed path exists, the source folder the model
        // already holds is kept and used below.
        int selectedRow = getSelectedModelRow();
        if (tableModel.getTargetFile(selectedRow).exists()) {
            model.setSourceDBFolder(tableModel.getTargetFile(selectedRow));
        } else if (new File(fileNameField.getText()).exists()) {
            model.setSourceDBFolder(new File(fileNameField.getText()));
        }

        File sourceDBFolder = model.getSourceDBFolder();
        // The detected version is stored in the model next to the source folder.
        model.setVersion(MigrationServiceFactory.getDataSourceVersion(sourceDBFolder));

        // The copy lambda returns nothing, so its outcome is carried out through this status
        // object and checked after modalExecute.
        ExecutionStatus executionStatus = new ExecutionStatus();

        ActionUtil.modalExecute(parent, "Copying DataBase...", () -> {
            try {
                // The temp directory name starts with the source folder's own name; after the copy
                // the model points at the copy, not at the original.
                Path tempDirectory = Files.createTempDirectory(FilenameUtils.getName(sourceDBFolder.getAbsolutePath()));
                FileUtil.copyDirectory(sourceDBFolder, tempDirectory.toFile(), false);
                model.setTempDBFolder(tempDirectory.toFile());
                executionStatus.setCompleted(true);
            } catch (IOException e) {
                // A failed copy is marked both completed and failed, so the error is shown once
                // and false is returned, which keeps the dialog on this page.
                executionStatus.setCompleted(true);
                executionStatus.setFailed(true);
                executionStatus.setTitle("Copying error");
                executionStatus.setMessage("Can't copy DataBase to the temp directory");
                executionStatus.setException(e);
            }
        });
        if (executionStatus.isCompleted() && executionStatus.isFailed()) {
            DialogUtil.showError(parent, executionStatus.getTitle(), executionStatus.getMessage(), executionStatus.getException());
        }

        return executionStatus.isCompleted() && !executionStatus.isFailed();
    }

    /**
     * Maps the selected view row to a model row, since the table may be sorted; -1 for no
     * selection is passed through unchanged.
     */
    private int getSelectedModelRow() {
        int viewRow = table.getSelectedRow();
        return viewRow < 0 ? viewRow : table.getActualRowAt(viewRow);
    }

    private void doSelectFiles() {
        // The chooser starts in the typed path if it is an existing directory, otherwise in the
        // parent of the application root directory.
        File startDir = null;
        if (!fileNameField.getText().isEmpty()) {
            startDir = new File(fileNameField.getText());
        }
        if (startDir == null || !startDir.exists() || !startDir.isDirectory()) {
            startDir = ApplicationInfo.getAppRootDirectory().getParentFile();
        }

        File[] selectedFiles = SelectFileDialog.openFiles(parent, "Select directory",
                new FileFilter() {
                    @Override
                    public boolean accept(File f) {
                        return f.isDirectory();
                    }

                    @Override
                    public String getDescription() {
                        return "Directories only";
                    }
                }, false, true, JFileChooser.DIRECTORIES_ONLY, startDir);

        // Only the first chosen directory is used. Clearing the table selection lets the browsed
        // path take effect, because a selected row with an existing folder would otherwise win in
        // isPanelValid and updateModel.
        if (selectedFiles != null) {
            fileNameField.setText(selectedFiles[0].getAbsolutePath());
            table.clearSelection();
        }
    }
}
