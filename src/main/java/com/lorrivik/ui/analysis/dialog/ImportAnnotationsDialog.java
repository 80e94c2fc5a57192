/*
 * Imports annotations from a CSV file and merges them with the data cube's existing columns using
 * a chosen ID column on each side. Choosing a file calls updateIDList, which parses the file into
 * a matrix and transposes it when the checkbox is ticked. It then lists element 0 of each row as a
 * candidate file ID and tries to preselect a data cube annotation of the same name. Changing the
 * separator or transpose option parses the file again. The Show in Table button and OK both run
 * OkAction's matching into externalColumns. The preview only feeds a merged copy of the columns to
 * the table view, while OK sets OPERATION_SUCCESS and disposes the dialog.
 */
package com.lorrivik.ui.analysis.dialog;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.MatrixUtil;
import com.lorrivik.ui.analysis.wizzard.AnnotationsTableView;
import com.lorrivik.ui.component.CsvFileFilter;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ImportAnnotationsDialog extends AbstractAnalysisDialog {
    /**
     * These three constants are the separator combo's labels; getSeparator maps each label to its
     * actual character.
     */
    public static final String TAB = "Tab";
    public static final String COMA = ",";
    public static final String WHITE_SPACE = "White space";

    /**
     * Last approved file; it is parsed on every update and also seeds the chooser's starting
     * directory.
     */
    private File uploadedFile;
    /**
     * Parsed matrix after the optional transpose. Each row is one annotation whose element 0 is
     * its name, and the uniqueness check and matching read it.
     */
    private Object[][] values;
    private JTextField uploadedFilePath;
    private JComboBox uploadedAnnotations;
    private JComboBox annotationsComboBox;
    private JComboBox separators;
    private JCheckBox transpose;
    private JButton showInTableButton;
    /**
     * Own list filled from the constructor argument. It supplies the data cube ID names and is the
     * base for the merged preview.
     */
    private final List<DataColumn> annotations = new LinkedList<DataColumn>();
    /**
     * Result of the last successful match. Callers read it through getExternalColumns once the
     * status is OPERATION_SUCCESS.
     */
    private final List<DataColumn> externalColumns = new LinkedList<DataColumn>();
    private AnnotationsTableView tableView;

    public ImportAnnotationsDialog(Component parent, List<DataColumn> annotations) {
        super(parent, "Import Annotations");
        this.annotations.addAll(annotations);
    }

    public void showImportDialog() {
        JDialog dialog = createDialog(new Dimension(500, 400), true);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 5));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        final Dimension size = new Dimension(150, 20);

        JPanel uploadContentPanel = new JPanel(new BorderLayout());
        uploadedFilePath = new JTextField();
        uploadedFilePath.setEditable(false);
        JButton uploadButton = new JButton("Browse");
        uploadButton.addActionListener(new UploadAction());
        uploadContentPanel.add(uploadedFilePath, BorderLayout.CENTER);
        uploadContentPanel.add(uploadButton, BorderLayout.EAST);
        uploadContentPanel.add(new JLabel("Select file to import annotations"), BorderLayout.NORTH);

        JPanel selectSeparatorPanel = new JPanel(new BorderLayout());
        selectSeparatorPanel.setBorder(new EmptyBorder(5, 0, 0, 0));

        // Any selection change fires UpdateIDListAction, which parses the file again once one is
        // loaded.
        this.separators = new JComboBox(new String[]{COMA, TAB, WHITE_SPACE});
        this.separators.setEnabled(false);
        this.separators.setPreferredSize(size);
        this.separators.addActionListener(new UpdateIDListAction());

        JPanel transposePanel = new JPanel(new BorderLayout());
        transpose = new JCheckBox();
        transpose.setBorder(new EmptyBorder(5, 0, 5, 5));
        // Ticked by default, so the parsed matrix is transposed unless the user clears it;
        // toggling parses the file again.
        transpose.setSelected(true);
        transpose.setEnabled(false);
        transpose.addActionListener(new UpdateIDListAction());

        transposePanel.add(new JLabel("Transpose parsed values:"), BorderLayout.WEST);

        final JPanel transposeCheckBoxPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        transposeCheckBoxPanel.setPreferredSize(size);

        transposeCheckBoxPanel.add(transpose);
        transposePanel.add(transposeCheckBoxPanel, BorderLayout.EAST);

        JPanel selectUploadedIDPanel = new JPanel(new BorderLayout());
        this.uploadedAnnotations = new JComboBox();
        this.uploadedAnnotations.setEnabled(false);
        this.uploadedAnnotations.setPreferredSize(size);
        // Picking a file ID tries to move the data cube combo to the annotation with the same
        // name.
        this.uploadedAnnotations.addActionListener(new changeIDColumnAction());

        selectUploadedIDPanel.add(new JLabel("Select annotation from file to use as ID for merging:"), BorderLayout.WEST);
        selectUploadedIDPanel.add(this.uploadedAnnotations, BorderLayout.EAST);

        JPanel selectIDPanel = new JPanel(new BorderLayout());
        this.annotationsComboBox = new JComboBox();
        this.annotationsComboBox.setEnabled(false);
        this.annotationsComboBox.setPreferredSize(size);
        this.annotationsComboBox.setModel(new DefaultComboBoxModel(getColumnNames(this.annotations)));

        selectIDPanel.add(new JLabel("Select annotation from Data Cube to use as ID for merging:"), BorderLayout.WEST);
        selectIDPanel.add(this.annotationsComboBox, BorderLayout.EAST);

        JPanel showInTablePanel = new JPanel(new BorderLayout());
        this.showInTableButton = new JButton("Show in Table");
        this.showInTableButton.setEnabled(false);
        // Preview mode: runs the matching without setting a status or closing the dialog.
        this.showInTableButton.addActionListener(new OkAction(false));


        showInTablePanel.add(new JLabel("Show Annotations in table below."), BorderLayout.WEST);
        final JPanel showInTableButtonPositionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0, 0));
        showInTableButtonPositionPanel.setPreferredSize(new Dimension(151, 20));
        showInTableButtonPositionPanel.add(this.showInTableButton);

        showInTablePanel.add(showInTableButtonPositionPanel, BorderLayout.EAST);
        
        tableView = new AnnotationsTableView(this.annotations);

        mainPanel.add(uploadContentPanel, JideBoxLayout.FIX);
        mainPanel.add(selectSeparatorPanel, JideBoxLayout.FIX);
        mainPanel.add(transposePanel, JideBoxLayout.FIX);
        mainPanel.add(selectUploadedIDPanel, JideBoxLayout.FIX);
        mainPanel.add(selectIDPanel, JideBoxLayout.FIX);
        mainPanel.add(showInTablePanel, JideBoxLayout.FIX);
        mainPanel.add(tableView, JideBoxLayout.FIX);

        dialog.add(mainPanel, BorderLayout.CENTER);

        dialog.pack();
        dialog.setVisible(true);
    }

    /**
     * Builds the names in list order; an empty list gives an empty array and therefore an empty
     * combo.
     */
    private String[] getColumnNames(List<DataColumn> dataColumns) {
        String[] names = new String[dataColumns.size()];
        int index = 0;
        for (DataColumn dataColumn : dataColumns) {
            names[index++] = dataColumn.getName();
        }
        return names;
    }

    private void updateIDList(boolean transpose) throws IOException {
        // The file is parsed again from disk on every call, so toggling transpose starts from the
        // raw data each time.
        Object[][] values = AnnotationUtil.parseFile(uploadedFile);
        if (transpose)
            values = MatrixUtil.transposeMatrix(values);
        this.values = values;
        // Takes element 0 of each row. For example, rows [ID, a, b] and [Name, x, y] give the
        // combo items ID and Name. A row with no elements throws here, and the callers report it
        // as a Parsing Error.
        Object[] items = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            items[i] = values[i][0];
        }
        // A model built from a non-empty array starts with its first item selected, which
        // selectActualAnnotationInDataCube then reads.
        DefaultComboBoxModel listModel = new DefaultComboBoxModel(items);
        uploadedAnnotations.setModel(listModel);
        selectActualAnnotationInDataCube();
    }

    /**
     * Maps Coma to ",", Tab to "\t" and White space to " "; any other label returns null.
     */
    private String getSeparator() {
        switch (((String) separators.getSelectedItem())) {
            case ImportAnnotationsDialog.COMA:
                return ",";
            case ImportAnnotationsDialog.TAB:
                return "\t";
            case WHITE_SPACE:
                return " ";
        }
        return null;
    }

    private class UpdateIDListAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Events that fire before any file is chosen are ignored.
            if (uploadedFile != null) {
                try {
                    updateIDList(transpose.isSelected());
                } catch (Exception e1) {
                    DialogUtil.showWarning(dialog, "Parsing Error", e1.getMessage());
                }
            }
        }
    }

    private class UploadAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setFileFilter(new CsvFileFilter());
            // Given a file, JFileChooser opens in that file's parent directory.
            if (uploadedFile != null)
                fileChooser.setCurrentDirectory(uploadedFile);

            int result = fileChooser.showOpenDialog(dialog);

            if (result == JFileChooser.APPROVE_OPTION) {
                uploadedFile = fileChooser.getSelectedFile();
                uploadedFilePath.setText(uploadedFile.getAbsolutePath());
                separators.setEnabled(true);
                okButton.setEnabled(true);
                transpose.setEnabled(true);
                showInTableButton.setEnabled(true);
                uploadedAnnotations.setEnabled(true);
                annotationsComboBox.setEnabled(true);

                // If parsing fails, every control is disabled again, so neither OK nor the preview
                // can run against values from an earlier file; uploadedFile itself keeps the new
                // file.
                try {
                    updateIDList(transpose.isSelected());
                } catch (Exception e1) {
                    DialogUtil.showWarning(dialog, "Parsing Error", e1.getMessage());
                    separators.setEnabled(false);
                    okButton.setEnabled(false);
                    transpose.setEnabled(false);
                    showInTableButton.setEnabled(false);
                    uploadedAnnotations.setEnabled(false);
                    annotationsComboBox.setEnabled(false);
                }
            }
        }
    }

    private class changeIDColumnAction implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            selectActualAnnotationInDataCube();
        }
    }

    private void selectActualAnnotationInDataCube() {
        // Uses the selected file ID's text to look up a data cube annotation. When one is found
        // its name is selected in the combo; otherwise the previous selection stays.
        String uploadedID = uploadedAnnotations.getSelectedItem().toString();
        DataColumn actualDataColumn = AnnotationUtil.getAnnotation(annotations, uploadedID);
        if (actualDataColumn != null) {
            annotationsComboBox.setSelectedItem(actualDataColumn.getName());
        }
    }

    private class OkAction implements ActionListener {
        /**
         * False for the Show in Table button and true for the OK button returned by
         * getOkActionListener.
         */
        private boolean disposeDialog;
        private OkAction(boolean disposeDialog) {
            this.disposeDialog = disposeDialog;
        }
        @Override
        public void actionPerformed( ActionEvent event ) {
            if (uploadedAnnotations.getSelectedItem() != null) {
                try {
                    String annotationInFile = uploadedAnnotations.getSelectedItem().toString();
                    // If the data cube has no annotations this is null, and the resulting
                    // exception is shown as a Matching Error.
                    String annotationInContainer = annotationsComboBox.getSelectedItem().toString();

                    // The chosen file column must hold unique values to serve as the merge key;
                    // otherwise only a warning is shown and externalColumns keeps its earlier
                    // contents.
                    if (AnnotationUtil.checkAnnotationForUnique(values, annotationInFile)) {
                        // The list is emptied first. If the matching then throws, externalColumns
                        // stays empty rather than holding an earlier result.
                        externalColumns.clear();
                        externalColumns.addAll(AnnotationUtil.matchAnnotationsByIdColumn(annotations, values, annotationInContainer, annotationInFile));

                        // A UseKeyWordException from any call in this block gets its own warning
                        // title; every other exception is reported as a Matching Error.
                        AnnotationUtil.checkAnnotationsByName(externalColumns);
                        if (!disposeDialog) {
                            // The merge is applied to a copy, so replacing columns for the preview
                            // leaves the annotations list unchanged.
                            final List<DataColumn> tempAllAnnotations = new LinkedList<DataColumn>(annotations);
                            AnnotationUtil.replaceAllExternalColumnsIfExist(tempAllAnnotations, externalColumns);
                            tableView.addExternalAnnotations(tempAllAnnotations);
                            // The second argument is the index of the last merged column; for
                            // example, 5 columns give 4.
                            tableView.changeSelection(0, tempAllAnnotations.size() - 1);

                            // After a preview the button stays disabled until a new file is
                            // chosen, because only UploadAction enables it again.
                            showInTableButton.setEnabled(false);
                        }
                        if (disposeDialog) {
                            // Only the OK path sets a status; a preview never marks the import as
                            // successful.
                            setStatus(OPERATION_SUCCESS);
                            dialog.dispose();
                        }
                    } else {
                        DialogUtil.showWarning(dialog, "Matching Error", "Column " + annotationInFile
                                + " cannot be used as the ID for merging annotations\nbecause not all values for this field are unique.");
                    }
                } catch (UseKeyWordException e) {
                    DialogUtil.showWarning(dialog, "Use Key Word Error", e.getMessage());
                } catch (Exception e) {
                    DialogUtil.showWarning(dialog, "Matching Error", e.getMessage());
                }

            } else {
                DialogUtil.showWarning(dialog, "Matching Error", "No annotation selected. Please select annotation to use as ID for merging.");
            }

        }
    }

    /**
     * Returns the live list, not a copy; it holds the last matching result, including one made by
     * a preview.
     */
    public List<DataColumn> getExternalColumns() {
        return externalColumns;
    }


    @Override
    protected ActionListener getOkActionListener() {
        return new OkAction(true);
    }

    @Override
    protected boolean isOkButtonEnabled() {
        // Always reports false; okButton is turned on only by UploadAction after a file is chosen.
        return false;
    }
}
