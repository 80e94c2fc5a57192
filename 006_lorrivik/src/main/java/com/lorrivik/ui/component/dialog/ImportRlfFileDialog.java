/*
 * Lets the user pick one .rlf file, reads it through FilePreviewService into an
 * RlfFilePreviewObject, shows that object's fields in a read-only property table, and settles its
 * codeset type. Browse calls doSelectFile, which replaces rlfFilePreviewObject, refreshes the
 * table and checks whether the codeset is already loaded. That check decides whether the Import
 * button and default action are enabled. The table rows and the combo box listener both read or
 * write whichever preview object the field holds at that moment. After the dialog closes, the
 * caller reads the dialog result and getRlfFile.
 */
package com.lorrivik.ui.component.dialog;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.swing.MultilineLabel;
import com.lorrivik.model.CodesetType;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;

import java.awt.BorderLayout;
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
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileFilter;

public class ImportRlfFileDialog extends AbstractDialog implements UIConstants {
    /**
     * Directories are accepted so the chooser can navigate into folders. The extension test
     * lowercases the name first, so "PANEL.RLF" passes as well as "panel.rlf".
     */
    private static final FileFilter RLF_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".rlf");
        }

        @Override
        public String getDescription() {
            return "RLF files (*.rlf)";
        }
    };

    /**
     * Starts as the directory given to the constructor and is moved to the parent of each chosen
     * file, so the next Browse opens where the last file was.
     */
    private File currentDirectory;

    private PropertyTableModel<Property> detailsViewModel;
    private JTextArea fileNameField;
    private JComboBox codesetTypeBox;

    /**
     * Starts as an empty object so the table getters have something to read before any file is
     * chosen. doSelectFile replaces it with a new object for each file, so no reference to it
     * should be kept across a Browse.
     */
    private RlfFilePreviewObject rlfFilePreviewObject = new RlfFilePreviewObject();

    public ImportRlfFileDialog(Frame parent, Application application, File currentDirectory) throws HeadlessException {
        super(parent, application, "Import RLF File");
        this.currentDirectory = currentDirectory;
    }

    /**
     * @return cached Rlf file object
     */
    public RlfFilePreviewObject getRlfFile() {
        // Holds the fields read from the last chosen file plus the codeset type set from the file,
        // from autoFillCodesetType or from the combo box.
        return rlfFilePreviewObject;
    }

    @Override
    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel("Import RLF File", "Please select RLF file and specify CodeSet Type.",
                AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RLF_BANNER_ICON));
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        JLabel label = new JLabel("Select RLF File: ");
        label.setHorizontalAlignment(SwingConstants.LEFT);

        // The file path is shown in a read-only one-row text area that borrows a text field's
        // border.
        fileNameField = new MultilineLabel();
        fileNameField.setRows(1);
        fileNameField.setBorder(new JTextField().getBorder());
        fileNameField.setEditable(false);

        List<Property> properties = new ArrayList<Property>();
        // Each getValue reads the rlfFilePreviewObject field when the table paints, not a captured
        // value, so fireTableDataChanged in doSelectFile is enough to show a newly read file.
        properties.add(new RLFProperty("Codeset Name") {
            public Object getValue() {
                return rlfFilePreviewObject.getCodesetName();
            }
        });
        properties.add(new RLFProperty("Version") {
            public Object getValue() {
                return rlfFilePreviewObject.getVersion();
            }
        });
        properties.add(new RLFProperty("Date") {
            public Object getValue() {
                Date date = rlfFilePreviewObject.getDate();
                // A missing date shows as an empty cell, not as "null".
                return date != null ? DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format(date) : "";
            }
        });
        properties.add(new RLFProperty("NSpot") {
            public Object getValue() {
                return rlfFilePreviewObject.getnSpot();
            }
        });
        properties.add(new RLFProperty("Backbone") {
            public Object getValue() {
                return rlfFilePreviewObject.getBackbone();
            }
        });
        properties.add(new RLFProperty("NBasePair") {
            public Object getValue() {
                return rlfFilePreviewObject.getnBasePair();
            }
        });

        detailsViewModel = new PropertyTableModel(properties);
        // All six properties share one category, and auto-expansion plus expandAll keep their rows
        // visible without the user opening the category.
        detailsViewModel.setAutoExpand(true);

        PropertyTable table = new PropertyTable(detailsViewModel);
        table.expandAll();
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setTableHeader(null);

        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                doSelectFile();
            }
        });

        // Lists every CodesetType. The listener copies each selection into the current preview
        // object, so a type chosen by hand after loading a file is what the caller gets.
        codesetTypeBox = new JComboBox(CodesetType.values());
        // Fixes the width at 100 pixels and keeps the combo box's natural height.
        codesetTypeBox.setPreferredSize(new Dimension(100, codesetTypeBox.getPreferredSize().height));
        codesetTypeBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                rlfFilePreviewObject.setCodesetType((CodesetType) codesetTypeBox.getSelectedItem());
            }
        });
        JPanel namePanel = new JPanel(new BorderLayout(5, 5));
        namePanel.add(fileNameField, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(browseButton, BorderLayout.NORTH);
        namePanel.add(buttonPanel, BorderLayout.EAST);

        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        // First row: the label spans up to the last column and namePanel takes the rest with
        // weightx 1, so only the path field grows. Second row: fill NONE keeps the combo box at
        // its 100-pixel preferred width.
        c.insets = new Insets(0, 2, 10, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        topPanel.add(label, c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        topPanel.add(namePanel, c);
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        topPanel.add(new JLabel("CodeSet Type:"), c);
        c.fill = GridBagConstraints.NONE;
        topPanel.add(codesetTypeBox, c);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        setInitFocusedComponent(browseButton);

        return panel;
    }

    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();

        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);

        // Both actions record the result before hiding and disposing, so the caller can read it
        // once the dialog is gone.
        okButton.setAction(new AbstractAction("Import") {
            @Override
            public void actionPerformed(final ActionEvent e) {
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        cancelButton.setAction(new AbstractAction("Cancel") {
            public void actionPerformed(final ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });

        // additional setup for ok button
        {
            // Import stays disabled until doSelectFile accepts a file whose codeset is not yet
            // loaded.
            okButton.setEnabled(false);
        }

        setDefaultCancelAction(cancelButton.getAction());

        // doSelectFile later gets the Import button through getDefaultButton, so this registration
        // must be in place before any file is chosen.
        getRootPane().setDefaultButton(okButton);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    private void doSelectFile() {
        File file[] = SelectFileDialog.openFiles(
                (Window) this.getParent(),
                "Select RLF File",
                RLF_FILE_FILTER,
                false,
                JFileChooser.FILES_ONLY,
                currentDirectory);

        // A null or empty array means nothing was chosen; the dialog and preview object stay as
        // they were.
        if (file == null || file.length == 0)
            return;

        // Unlocks the combo box, because a previous file may have set its type and locked it.
        codesetTypeBox.setEnabled(true);

        File f = file[0];

        currentDirectory = f.getParentFile();
        fileNameField.setText(f.getAbsolutePath());

        FilePreviewService filePreviewService = getServiceFactory().createFilePreviewService();
        rlfFilePreviewObject = filePreviewService.readRlfFile(f);

        // Fired right after the replacement so the rows show the new object's values.
        detailsViewModel.fireTableDataChanged();

        // Runs before the isCodesetLoaded check below, which reads state on this same object.
        filePreviewService.setupCodesetAlreadyLoaded(rlfFilePreviewObject);

        // For an already loaded codeset, the message is shown, Import is disabled and the default
        // action is cleared. This holds even if an earlier file had enabled them.
        if (rlfFilePreviewObject.isCodesetLoaded()) {
            DialogUtil.showMessage(this, "RLF File Loaded", rlfFilePreviewObject.getFileName() + " is already loaded.", AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RLF_LARGE));

            JButton defaultButton = getRootPane().getDefaultButton();
            defaultButton.setEnabled(false);
            setDefaultAction(null);

        } else {
            // Type precedence: a type read from the file wins and locks the combo box. Otherwise
            // autoFillCodesetType guesses one. Failing that, the current combo selection is copied
            // in by hand, since no combo event fires here.
            if (rlfFilePreviewObject.getCodesetType() != null) {
                codesetTypeBox.setSelectedItem(rlfFilePreviewObject.getCodesetType());
                codesetTypeBox.setEnabled(false);
            } else if (!autoFillCodesetType()) {
                rlfFilePreviewObject.setCodesetType((CodesetType) codesetTypeBox.getSelectedItem());
            }

            // Re-enables Import and restores its default action, undoing any earlier
            // already-loaded state.
            JButton defaultButton = getRootPane().getDefaultButton();
            defaultButton.setEnabled(true);
            setDefaultAction(defaultButton.getAction());
        }
    }

    /**
     * Lowercases the file name and codeset name, then walks CodesetType in declaration order. The
     * first type whose lowercase name appears in either string is stored in the object and
     * selected in the combo box. For example, with a type CNV and a file named "Panel_CNV.rlf",
     * "cnv" is found and CNV is picked. A type earlier in the order that matches only the codeset
     * name beats a later type that matches the file name. On no match it returns false and changes
     * nothing.
     */
    public boolean autoFillCodesetType() {
        String fileName = rlfFilePreviewObject.getFileName().toLowerCase();
        String codesetName = rlfFilePreviewObject.getCodesetName().toLowerCase();

        for (CodesetType codesetType : CodesetType.values()) {
            String textToSearch = codesetType.name().toLowerCase();

            if (fileName.contains(textToSearch)) {
                rlfFilePreviewObject.setCodesetType(codesetType);
                codesetTypeBox.setSelectedItem(codesetType);

                return true;
            } else if (codesetName.contains(textToSearch)) {
                rlfFilePreviewObject.setCodesetType(codesetType);
                codesetTypeBox.setSelectedItem(codesetType);

                return true;
            }
        }

        return false;
    }

    /**
     * Read-only String property whose key serves as both name and display name, all in one
     * category. Subclasses supply getValue, and setValue discards edits.
     */
    private abstract class RLFProperty extends Property {
        private RLFProperty(String key) {
            super(key, key, String.class, "RLF File Properties");
            setEditable(false);
        }

        public void setValue(final Object o) {
            //Do nothing
        }

    }
}
