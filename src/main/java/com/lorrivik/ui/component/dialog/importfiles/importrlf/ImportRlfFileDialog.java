/*
 * A dialog that lets the user pick one RLF file, parses it through the file preview service and
 * shows the parsed codeset fields in a read-only property table before allowing import. Every
 * table row reads the current rlfFilePreviewObject each time it is drawn, so replacing that field
 * and firing fireTableDataChanged refreshes the view. The Import button starts disabled, and
 * doSelectFile enables it only when the parsed file has a version, is not already loaded and has
 * an analyte type list. doSelectFile relies on createContentPanel and createButtonPanel having run
 * first, since it uses the table model and reaches Import as the root pane's default button.
 */
package com.lorrivik.ui.component.dialog.importfiles.importrlf;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.Property;
import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.jidesoft.swing.MultilineLabel;
import com.lorrivik.services.DateConstants;
import com.lorrivik.services.importing.detection.DefaultAnalyteTypeHelper;
import com.lorrivik.services.preview.FilePreviewObject;
import com.lorrivik.services.preview.FilePreviewService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.dialog.AbstractDialog;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.dialog.SelectFileDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for importing RLF files and specifying CodeSet type.
 * 
 */
public class ImportRlfFileDialog extends AbstractDialog implements UIConstants {

    /** The fileNameField showing selected RLF file name. */
    private JTextArea fileNameField;

    /** The current directory. */
    private File currentDirectory;
    
    /** The detailsViewModel for RLF file. */
    private PropertyTableModel<Property> detailsViewModel;
    
    /** RLF file properties */
    private RlfFilePreviewObject rlfFilePreviewObject = new RlfFilePreviewObject();

    /**
     * Instantiates a new import rlf file dialog.
     * 
     * @param parent the parent
     * @param application the application
     * @param currentDirectory the current directory
     * @throws HeadlessException the headless exception
     */
    public ImportRlfFileDialog(Frame parent, Application application,
            File currentDirectory) throws HeadlessException {
        // currentDirectory is where the file chooser opens; doSelectFile moves it to the folder of
        // each chosen file.
        super(parent, application, "Import RLF File");
        this.currentDirectory = currentDirectory;
    }
    
    /**
     * @return rlf file properties
     */
    public RlfFilePreviewObject getRlfFile() {
        // Starts as an empty RlfFilePreviewObject, is replaced on each parse, and is reset to a
        // new empty object when the parsed file has no version.
        return rlfFilePreviewObject;
    }
    
    @Override
    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel("Import RLF File",
                "Please select RLF file and specify CodeSet Type.", 
                AppIconTheme.loadIcon(Icons.DIALOG_IMPORT_RLF_BANNER_ICON));
        setupBannerPanel(bannerPanel);
        return bannerPanel;
    }

    @Override
    public JComponent createContentPanel() {
        JLabel label = new JLabel("Select RLF File: ");
        label.setHorizontalAlignment(JLabel.LEFT);
        fileNameField = new MultilineLabel();
        fileNameField.setRows(1);
        // Borrowing a plain text field's border makes the non-editable multiline label look like
        // an input box.
        fileNameField.setBorder(new JTextField().getBorder());
        fileNameField.setEditable(false);
        
        // Each row is an anonymous RLFProperty whose getValue reads rlfFilePreviewObject when
        // drawn, not when built, so later replacements of that field appear after
        // fireTableDataChanged.
        List<Property> properties = new ArrayList<Property>();
        properties.add(new RLFProperty("Codeset Name") {
            public Object getValue() {
                return rlfFilePreviewObject.getCodesetName();
            }
        });
        properties.add(new RLFProperty("Analyte Types") {
            public Object getValue() {
                // System analyte types are filtered out before the remaining types are joined into
                // one display string.
                return AnalyteTypeDetailsUtil.getAnalyteTypesAsString(AnalyteTypeDetailsUtil.excludeSystemAnalyteTypeDetails(rlfFilePreviewObject.getAnalyteTypeDetailsList()));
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
                // A file without a date shows an empty cell instead of failing in the formatter.
                return date != null ? DateConstants.DEFAULT_EXPORT_DATE_FORMAT.format(date) : "";
            }
        });
        properties.add(new RLFProperty("NSpot") {
            public Object getValue() {
                return rlfFilePreviewObject.getNSpot();
            }
        });
        properties.add(new RLFProperty("Backbone") {
            public Object getValue() {
                return rlfFilePreviewObject.getBackbone();
            }
        });
        properties.add(new RLFProperty("NBasePair") {
            public Object getValue() {
                return rlfFilePreviewObject.getNBasePair();
            }
        });
        
        detailsViewModel = new PropertyTableModel<Property>(properties);
        // All rows share the single category given in RLFProperty, so auto-expanding and expandAll
        // keep that category open and every field visible without a click.
        detailsViewModel.setAutoExpand(true);
        
        PropertyTable table = new PropertyTable(detailsViewModel);
        table.expandAll();
        table.setRowSelectionAllowed(false);
        table.setColumnSelectionAllowed(false);
        table.setCellSelectionEnabled(false);
        table.setTableHeader(null);
        
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> doSelectFile());
        JPanel namePanel = new JPanel(new BorderLayout(5, 5));
        namePanel.add(fileNameField, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new BorderLayout());
        // Putting the button at NORTH of its own panel keeps it at its preferred height instead of
        // stretching to the text area's height.
        buttonPanel.add(browseButton, BorderLayout.NORTH);
        namePanel.add(buttonPanel, BorderLayout.EAST);

        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 2, 10, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        // The label ends the row relative to the name panel and has no weight, while the name
        // panel takes the remainder with weightx 1.0, so only it widens when the dialog grows.
        c.gridwidth = GridBagConstraints.RELATIVE;
        topPanel.add(label, c);
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        topPanel.add(namePanel, c);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        panel.add(topPanel, BorderLayout.NORTH);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);
        
        // Browse gets the initial focus because there is nothing to import until a file is chosen.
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
        // Both buttons set a result, hide and dispose the dialog; only the result value tells the
        // two apart.
        okButton.setAction(new AbstractAction("Import") {
            public void actionPerformed(ActionEvent e) {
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
        // Import stays disabled until doSelectFile accepts a file.
        okButton.setEnabled(false);

        setDefaultCancelAction(cancelButton.getAction());

        // doSelectFile finds the Import button through getDefaultButton, so it must stay the root
        // pane's default button.
        getRootPane().setDefaultButton(okButton);

        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        return buttonPanel;
    }

    /**
     * Lets the user select an RLF file and shows its properties.
     */
    private void doSelectFile() {
        // Only the first returned file is used; the chooser starts in the last used folder and is
        // limited by RlfFileFilter.
        File[] files = SelectFileDialog.openFiles((Window) getParent(), "Select RLF File",
                new RlfFileFilter(), false, 0,
                currentDirectory);
        // if no file was selected.
        if (files == null || files.length == 0) {
            DialogUtil.showWarning(this, "File not found", "Please, select existing RLF file");
            return;
        }
        File selectedFile = files[0];
        currentDirectory = selectedFile.getParentFile();
        fileNameField.setText(selectedFile.getAbsolutePath());
        FilePreviewService filePreviewService = getServiceFactory().createFilePreviewService();
        // The parse result replaces the displayed object; a null version is taken as a file that
        // is not valid RLF.
        rlfFilePreviewObject = filePreviewService.parseRlfFile(selectedFile);
        if (rlfFilePreviewObject.getVersion() == null) {
            DialogUtil.showWarning(this, "Wrong file format", "Please, select correct RLF file");
            // Import and the default action are switched off, as an earlier valid file may have
            // enabled them.
            getRootPane().getDefaultButton().setEnabled(false);
            setDefaultAction(null);
            // Resetting to an empty object blanks the table and stops getRlfFile from returning
            // the rejected file.
            rlfFilePreviewObject = new RlfFilePreviewObject();
            fileNameField.setText("");
            detailsViewModel.fireTableDataChanged();
            return;
        }
        DefaultAnalyteTypeHelper analyteTypeHelper = new DefaultAnalyteTypeHelper();
        analyteTypeHelper.setAnalyteTypeDetailsList(new RlfFilePreviewObject[] {rlfFilePreviewObject});
        detailsViewModel.fireTableDataChanged();
        
        // The parsed object is passed in a one-element array; the loaded flag checked next decides
        // whether import is allowed.
        filePreviewService.setupCodesetAlreadyLoaded(new FilePreviewObject[] {rlfFilePreviewObject});
        // For an already loaded codeset, the file name and details stay on screen but Import and
        // the default action are switched off.
        if (rlfFilePreviewObject.isCodesetLoaded()) {
        	DialogUtil.showMessage(this, "RLF File Loaded", 
        			rlfFilePreviewObject.getFileName() + " is already loaded.",
         			AppIconTheme.loadIcon(Icons.ACTION_IMPORT_RLF_LARGE), false);
        	JButton defaultButton = getRootPane().getDefaultButton();
            defaultButton.setEnabled(false);
            setDefaultAction(null);
        } else {
        	JButton defaultButton = getRootPane().getDefaultButton();
            setDefaultAction(defaultButton.getAction());
        	// Import is enabled only when the file yielded an analyte type list; a null list keeps
        	// it disabled.
        	if (rlfFilePreviewObject.getAnalyteTypeDetailsList() != null) {
        		defaultButton.setEnabled(true);
        	} else {
        		defaultButton.setEnabled(false);
        	}
        }
    }
    
    /**
     * Base for the read-only rows: the key serves as both name and display name, the type is
     * String, every row falls in one category, and cell editing is turned off.
     */
    abstract private class RLFProperty extends Property {

        private RLFProperty(String key) {
            super(key, key, String.class, "RLF File Properties");
            setEditable(false);
        }
        
        /**
         * Writes from the table are ignored, so the parsed data cannot be changed through the
         * grid.
         */
        @Override
        public void setValue(Object value) {
        }
    }
}
