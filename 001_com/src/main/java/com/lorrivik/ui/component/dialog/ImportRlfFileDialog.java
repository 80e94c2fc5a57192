/*
 * Dialog for picking an .rlf file, previewing its header fields and assigning it a codeset type
 * before import. createButtonPanel installs a disabled Import button as the root pane's default
 * button. The combo listener and doSelectFile later find that button through
 * getRootPane().getDefaultButton(), so they assume the button panel already exists. Each table row
 * reads the current rlfFilePreviewObject field every time it is drawn. doSelectFile replaces that
 * object and fires a table change, and it enables Import only when a codeset type is known and the
 * codeset is not already loaded. Callers read the result through the dialog result and getRlfFile.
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
import com.lorrivik.services.util.CodesetTypeUtil;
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
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

public class ImportRlfFileDialog extends AbstractDialog implements UIConstants {

    /**
     * Directories are accepted so the chooser can navigate between folders. The extension test
     * ignores case, so "DATA.RLF" also matches.
     */
    private static final FileFilter RLF_FILE_FILTER = new FileFilter() {
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(".rlf");
        }

        public String getDescription() {
            return "RLF files (*.rlf)";
        }
    };

    private File currentDirectory;
    private PropertyTableModel<Property> detailsViewModel;
    private JTextArea fileNameField;
    private JComboBox codesetTypeBox;
    /**
     * Starts as an empty preview object so the table rows have something to read before any file
     * is chosen; doSelectFile replaces it on each pick.
     */
    private RlfFilePreviewObject rlfFilePreviewObject = new RlfFilePreviewObject();

    public ImportRlfFileDialog(Frame owner, Application application, File currentDirectory) throws HeadlessException {
        super(owner, application, "Import RLF File");
        this.currentDirectory = currentDirectory;
    }

    public RlfFilePreviewObject getRlfFile() {
        return rlfFilePreviewObject;
    }

    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel(
                "Import RLF File", "Please select RLF file and specify CodeSet Type.",
                AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RLF_BANNER_ICON));
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    public JComponent createContentPanel() {
        JLabel fileNameLabel = new JLabel("Select RLF File: ");
        fileNameLabel.setHorizontalAlignment(JLabel.LEFT);
        fileNameField = new MultilineLabel();
        fileNameField.setRows(1);
        fileNameField.setBorder(new JTextField().getBorder());
        fileNameField.setEditable(false);


        List<Property> properties = new ArrayList<Property>();

        // Each row is an anonymous RLFProperty whose getValue reads the current preview object, so
        // fireTableDataChanged is enough to show a newly read file.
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
                final Date date = rlfFilePreviewObject.getDate();
                // A missing date is shown as an empty cell rather than formatted.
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

        detailsViewModel = new PropertyTableModel<Property>(properties);
        detailsViewModel.setAutoExpand(true);
        PropertyTable detailsTable = new PropertyTable(detailsViewModel);
        detailsTable.expandAll();
        detailsTable.setRowSelectionAllowed(false);
        detailsTable.setColumnSelectionAllowed(false);
        detailsTable.setCellSelectionEnabled(false);
        detailsTable.setTableHeader(null);

        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSelectFile();
            }
        });
        int codesetLength = CodesetType.values().length;
        // First entry is a placeholder, followed by all codeset types
        Object[] displayedCodesetTypes = new Object[1 + codesetLength];
        displayedCodesetTypes[0] = "Select...";
        System.arraycopy(CodesetType.values(), 0, displayedCodesetTypes, 1, codesetLength);
        codesetTypeBox = new JComboBox(displayedCodesetTypes);
        // Fixes the width at 100 pixels and keeps the combo's natural height.
        codesetTypeBox.setPreferredSize(new Dimension(100, codesetTypeBox.getPreferredSize().height));
        codesetTypeBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Choosing the placeholder changes nothing, which also keeps the String from
                // reaching the CodesetType cast below. Any real type is stored on the preview
                // object and enables Import as the default action.
                if (!(((codesetTypeBox.getSelectedItem())).equals("Select..."))) {
                    rlfFilePreviewObject.setCodesetType((CodesetType) codesetTypeBox.getSelectedItem());
                    JButton b = getRootPane().getDefaultButton();
                    setDefaultAction(b.getAction());
                    b.setEnabled(true);
                }
            }
        });
        JPanel fileNamePanel = new JPanel(new BorderLayout(5, 5));
        fileNamePanel.add(fileNameField, BorderLayout.CENTER);

        JPanel browseButtonPanel = new JPanel(new BorderLayout());
        browseButtonPanel.add(browseButton, BorderLayout.NORTH);
        fileNamePanel.add(browseButtonPanel, BorderLayout.EAST);

        JPanel panelLeft = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 2, 10, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        // The first row has the label as the RELATIVE cell and the file panel as the REMAINDER
        // cell. weightx 1 lets the file panel take the spare width.
        c.gridwidth = GridBagConstraints.RELATIVE;
        panelLeft.add(fileNameLabel, c);
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        panelLeft.add(fileNamePanel, c);
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        panelLeft.add(new JLabel("CodeSet Type:"), c);
        // With fill NONE the combo keeps its 100-pixel preferred width instead of stretching
        // across the row.
        c.fill = GridBagConstraints.NONE;
        panelLeft.add(codesetTypeBox, c);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        content.add(panelLeft, BorderLayout.NORTH);
        content.add(new JScrollPane(detailsTable), BorderLayout.CENTER);
        setInitFocusedComponent(browseButton);
        return content;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        JButton okButton = new JButton();
        JButton cancelButton = new JButton();

        okButton.setName("OK");
        cancelButton.setName("CANCEL");

        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        okButton.setAction(new AbstractAction("Import") {
            public void actionPerformed(ActionEvent e) {
                // Records an affirmed result before hiding and disposing, so the caller can read
                // the outcome after the modal dialog returns.
                setDialogResult(RESULT_AFFIRMED);
                setVisible(false);
                dispose();
            }
        });
        cancelButton.setAction(new AbstractAction("Cancel") {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(RESULT_CANCELLED);
                setVisible(false);
                dispose();
            }
        });
        // Import stays disabled until doSelectFile or the combo listener confirms a usable file
        // and codeset type.
        okButton.setEnabled(false);
        setDefaultCancelAction(cancelButton.getAction());
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    private void doSelectFile() {

        File[] files = SelectFileDialog.openFiles((Window) getParent(),
                "Select RLF File", RLF_FILE_FILTER, false, 0, currentDirectory);
        // A null or empty selection shows the "File not found" warning and leaves the current
        // state unchanged.
        if (files != null && files.length != 0) {
            codesetTypeBox.setEnabled(true);
            File file = files[0];
            // Remembers the chosen file's folder so the next Browse opens there.
            currentDirectory = file.getParentFile();
            this.fileNameField.setText(file.getAbsolutePath());
            FilePreviewService service = getServiceFactory().createFilePreviewService();
            this.rlfFilePreviewObject = service.readRlfFile(file);
            // A preview with no version is treated as the wrong file format. The dialog then fully
            // resets: combo and Import are disabled, there is no default action, a fresh empty
            // preview object is used and the path is cleared.
            if (rlfFilePreviewObject.getVersion() == null) {
                DialogUtil.showWarning(this, "Wrong file format", "Please, select correct RLF file");
                codesetTypeBox.setEnabled(false);
                getRootPane().getDefaultButton().setEnabled(false);
                setDefaultAction(null);
                rlfFilePreviewObject = new RlfFilePreviewObject();
                fileNameField.setText("");
            } else {
                this.detailsViewModel.fireTableDataChanged();
                // The service records on the preview object whether this codeset is already
                // loaded. An already loaded file keeps Import and the combo disabled after the
                // notice is shown.
                service.setupCodesetAlreadyLoaded(rlfFilePreviewObject);
                if (rlfFilePreviewObject.isCodesetLoaded()) {
                    DialogUtil.showMessage(this, "RLF File Loaded"
                            , rlfFilePreviewObject.getFileName() + " is already loaded."
                            , AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RLF_LARGE), false);
                    JButton b = getRootPane().getDefaultButton();
                    b.setEnabled(false);
                    setDefaultAction(null);
                    codesetTypeBox.setEnabled(false);
                } else {
                    JButton b = getRootPane().getDefaultButton();
                    setDefaultAction(b.getAction());
                    // A codeset type read from the file is selected and locked. Otherwise the type
                    // is recognized automatically if possible, and if neither works the
                    // placeholder is shown and Import waits for a manual choice in the combo.
                    if (rlfFilePreviewObject.getCodesetType() != null) {
                        codesetTypeBox.setSelectedItem(rlfFilePreviewObject.getCodesetType());
                        codesetTypeBox.setEnabled(false);
                        b.setEnabled(true);
                    } else if (!autoFillCodesetType()) {
                        codesetTypeBox.setSelectedItem("Select...");
                        b.setEnabled(false);
                    } else {
                        b.setEnabled(true);
                    }
                }
            }
        } else {
            DialogUtil.showWarning(this, "File not found", "Please, select existing RLF file");
        }

    }

    /**
     * Asks CodesetTypeUtil to recognize the type from the preview. When it succeeds, the type is
     * stored on the preview object and selected in the combo, and the method returns true. A null
     * result leaves both untouched and returns false.
     */
    public boolean autoFillCodesetType() {
        CodesetType codesetType = CodesetTypeUtil.recognizeCodesetType(rlfFilePreviewObject);
        if (codesetType != null) {
            rlfFilePreviewObject.setCodesetType(codesetType);
            codesetTypeBox.setSelectedItem(codesetType);
            return true;
        }
        return false;
    }

    /**
     * Base for the read-only preview rows. Each row uses its display name as both name and label,
     * is typed as String, belongs to the "RLF File Properties" category, and is marked
     * non-editable.
     */
    private abstract class RLFProperty extends Property {

        private RLFProperty(String name) {
            super(name, name, String.class, "RLF File Properties");
            setEditable(false);
        }

        /**
         * Deliberately empty, so any attempt by the table to write a value is ignored; rows only
         * report values through getValue.
         */
        public void setValue(Object value) {
        }

    }

}
