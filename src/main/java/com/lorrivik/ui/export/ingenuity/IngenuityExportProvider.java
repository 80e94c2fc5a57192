/*
 * Builds the Ingenuity IPA upload step of the export wizard. getParametersPanel creates a table
 * model and form controls from the wizard model, restores saved choices and lays the controls out;
 * doExport then reads them, fills an IngenuityUploadData with one IngenuityGeneData per checked
 * column and passes it to IngenuityDataUploader. The controls, the table model and the std-dev and
 * p-value column lists are instance state written by prepereTableModel, so getParametersPanel must
 * run before isValidState or doExport. Values get log10 or log2 applied when the model's scale
 * type is a log scale, and NaN becomes zero. Project, dataset and gene settings are saved to the
 * application preferences under one key and reloaded on the next panel build.
 */
package com.lorrivik.ui.export.ingenuity;

import com.google.common.math.DoubleMath;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.export.IngenuityExportPreferences;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.Raw2LaneSamplesTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Ingenuity export provider. It provides an option of uploading data to the Ingenuity application.
 */
public class IngenuityExportProvider extends ExportTypeProvider {

    /**
     * Public column header names looked up in the table model; GeneIdColumn pairs each of them
     * with its combo label.
     */
    public static final String ACCESSION_NUMBER_COLUMN_NAME = "Accession #";
    public static final String GENE_NAME_COLUMN_NAME = "Gene Name";
    public static final String PROBE_NAME_COLUMN_NAME = "Probe Name";
    public static final String COLUMN_REGION_NAME = "Region Name";
    /**
     * Serves both as the count of list positions pre-checked on a new panel and as the upper limit
     * isValidState enforces, so a fresh panel starts exactly at the limit.
     */
    private static final int MAX_SELECTED_COLUMN_COUNT = 20;
    /**
     * Expression value labels; doExport sends the same string as both the value type and the value
     * name.
     */
    private static final String INTENSITY = "intensity";
    private static final String RATIO = "ratio";
    private static final String FOLDCHANGE = "foldchange";
    private JTextField fieldProjectName;
    private JTextField fieldDatasetName;
    private JTextField fieldDatasetDesc;
    private JComboBox fieldGeneColName;
    private JComboBox fieldGeneIdType;
    private CheckBoxList columnsList;
    /**
     * Captured once from the wizard model; it decides both which gene id columns are offered and
     * which expression value label is sent.
     */
    private final ExpressionDataKind dataType;
    private ExpressionTableModel tableModel;
    private final ExportWizardModel model;
    /**
     * Set by prepereTableModel only when an experiment is present and a p-value sheet column is
     * found; if several such sheets exist, the last one seen wins.
     */
    private boolean hasPValue = false;
    private String pValueMatrixName;
    /**
     * Table column indexes, in column order, of every column in the remembered p-value sheet;
     * doExport reads them by checked-list position.
     */
    List<Integer> pValueColumns = new ArrayList<>();
    private boolean hasStdDev = false;
    private String stdDevMatrixName;
    /**
     * Table column indexes of the remembered std-dev sheet, filled and read the same way as
     * pValueColumns.
     */
    List<Integer> stdColumns = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param model wizard model.
     */
    public IngenuityExportProvider(ExportWizardModel model) {
        // Passes the HTML title and description shown for this export type; the escapes are the
        // registered-mark symbol.
        super("<html>Upload Multiset to Ingenuity\u00AE IPA\u00AE",
                "<html>Export data to the Ingenuity\u00AE IPA\u00AE application.");
        this.model = model;
        this.dataType = model.getDataKind();
    }

    /**
     * Creates the table model, text fields, both combos and the column check list, and records any
     * std-dev and p-value sheets; everything later in the class reads the fields written here.
     */
    private void prepereTableModel(ExportWizardModel model) {

        tableModel = model.createDataTableModel();
        tableModel.setScaleType(model.getScaleType());

        // Missing study or experiment leaves the matching field empty rather than failing.
        String studyName = model.getStudy() != null ? model.getStudy().getStudyName() : "";
        fieldProjectName = new JTextField(studyName);
        Optional<Experiment> selectedExperiment = model.getExperiment();
        String experimentName = selectedExperiment.isPresent() ? selectedExperiment.get().getName() : "";
        fieldDatasetName = new JTextField(experimentName);
        fieldDatasetDesc = new JTextField();
        List<GeneIdColumn> columns = new ArrayList<>();

        // The three gene data kinds listed here offer only Region Name, without checking that the
        // column exists; other kinds offer each id column only when the model has it.
        switch (dataType) {
            case GENE_RATIO:
			case GENE_COMBINED:
            case GENE_NORMALIZED:
                columns.add(GeneIdColumn.regionName);
                break;
            default:
                if (tableModel.getColumnIndexByName(PROBE_NAME_COLUMN_NAME) != -1) {
                    columns.add(GeneIdColumn.probeName);
                }
                if (tableModel.getColumnIndexByName(GENE_NAME_COLUMN_NAME) != -1) {
                    columns.add(GeneIdColumn.geneName);
                }
                // With a CNV analyte, Region Name is offered instead of Accession #, never both.
                if (AnalyteTypeUtil.containsAnyAnalyteType(tableModel.getAnalyteTypes(), AnalyteType.CNV)) {
                    if (tableModel.getColumnIndexByName(GeneIdColumn.regionName.getColumnName()) != -1) {
                        columns.add(GeneIdColumn.regionName);
                    }
                } else {
                    if (tableModel.getColumnIndexByName(GeneIdColumn.accessionNumber.getColumnName()) != -1) {
                        columns.add(GeneIdColumn.accessionNumber);
                    }
                }
                break;
        }



        // The combo shows each GeneIdColumn's display text from its toString.
        fieldGeneColName = new JComboBox(columns.toArray());//prepare gene id column name.
        fieldGeneIdType = new JComboBox(GeneIdType.values());
        // A non-editable JComboBox ignores setSelectedItem for an item not in its list, so with
        // miRNA data but no Gene Name column the first offered column stays selected.
        if (AnalyteTypeUtil.containsAnyAnalyteType(tableModel.getAnalyteTypes(), AnalyteType.miRNA)) {
            fieldGeneColName.setSelectedItem(GeneIdColumn.geneName);
            fieldGeneIdType.setSelectedItem(GeneIdType.mirbasemature);
        } else if (AnalyteTypeUtil.containsAnyAnalyteType(tableModel.getAnalyteTypes(), AnalyteType.mRNA)) {
            fieldGeneColName.setSelectedItem(GeneIdColumn.accessionNumber);
            fieldGeneIdType.setSelectedItem(GeneIdType.refseq);
        }

        DefaultListModel listModel = new DefaultListModel();//Prepare columns list
        for (int i = 0; i < tableModel.getColumnCount(); i++) {
            if (!tableModel.isAttribute(i) && !tableModel.isAnnotation(i)) {
                // Lane data models are listed without filtering by matrix sheet.
                if (tableModel instanceof Raw2LaneSamplesTableModel) {
                    // pass
                } else {
                    // Note std dev and p-value sheets, then skip all but the default, raw data and fold change sheets.
                    String matrixName = tableModel.getColumnMatrixName(i);
                    // Std-dev and p-value sheets are noted before the filter below, because that
                    // filter drops those sheets with continue and would otherwise hide them.
                    if (selectedExperiment.isPresent() && (matrixName.equals(MatrixName.STD_DEV_SHEET.getName()) || matrixName.equals(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName()))) {
                        hasStdDev = true;
                        stdDevMatrixName = matrixName;
                    }
                    if (selectedExperiment.isPresent() && (matrixName.equals(MatrixName.P_VALUES_SHEET.getName()) || matrixName.equals(MatrixName.P_VALUES_LOG2_SHEET.getName()) || matrixName.equals(MatrixName.P_VALUES_LOG10_SHEET.getName()))) {
                        hasPValue = true;
                        pValueMatrixName = matrixName;
                    }
                    // the following filter MUST BE LAST!!!
                    if (selectedExperiment.isPresent() && !matrixName.equals(MatrixName.DEFAULT_SHEET.getName())
                            && !matrixName.equals(MatrixName.RAW_DATA_SHEET.getName())
                            && !matrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName())) {
                        // Without an experiment nothing is filtered and no std-dev or p-value
                        // sheet is recorded, so every non-attribute, non-annotation column is
                        // listed.
                        continue;
                    }
                }
                String columnName = tableModel.getColumnName(i);
                if (tableModel.isQCFlagged(i)) {
                    // The list shows QC-flagged columns in red markup; doExport strips it again
                    // with unRedText before looking the column up.
                    columnName = LaneUtil.redText(columnName);
                }
                listModel.addElement(columnName);
            }
        }
        columnsList = new CheckBoxList(listModel);
        columnsList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        columnsList.setClickInCheckBoxOnly(false);
        // Pre-checks list positions 0 to 19, i.e. the first MAX_SELECTED_COLUMN_COUNT entries.
        int[] selection = new int[MAX_SELECTED_COLUMN_COUNT];
        for (int i = 0; i < MAX_SELECTED_COLUMN_COUNT; i++) {
            selection[i] = i;
        }
        columnsList.setCheckBoxListSelectedIndices(selection);
        if (hasPValue) {
            // This scan covers every table column, including attribute and annotation columns,
            // matching only on the remembered sheet name.
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                String matrixName = tableModel.getColumnMatrixName(i);
                if (matrixName.equals(pValueMatrixName)) {
                    pValueColumns.add(i);
                }
            }
        }
        if (hasStdDev) {
            for (int i = 0; i < tableModel.getColumnCount(); i++) {
                String matrixName = tableModel.getColumnMatrixName(i);
                if (matrixName.equals(stdDevMatrixName)) {
                    stdColumns.add(i);
                }
            }
        }
    }

    @Override
    public boolean hasParameters() {
        return true;
    }

    @Override
    public JPanel getParametersPanel() {
        // Every call rebuilds the table model and all controls, so any edits on an earlier panel
        // are replaced.
        prepereTableModel(model);
        IngenuityExportPreferences preferences = (IngenuityExportPreferences) PreferencesUtil.get(
                model.getApplication().getPreferences(), "IngenuityExportPreferencesKey");
        // Saved preferences override the study, experiment and analyte-based defaults set in
        // prepereTableModel; the stored gene settings are enum constant names, so valueOf maps
        // them back to constants.
        if (preferences != null) {
            String projectName = preferences.getProjectName();
            fieldProjectName.setText(projectName);

            String dataSetName = preferences.getDataSetName();
            fieldDatasetName.setText(dataSetName);

            String dataSetDescription = preferences.getDataSetDescription();
            fieldDatasetDesc.setText(dataSetDescription);

            String geneColumnName = preferences.getGeneColumnName();
            fieldGeneColName.setSelectedItem(GeneIdColumn.valueOf(geneColumnName));

            String geneIdType = preferences.getGeneIdType();
            fieldGeneIdType.setSelectedItem(GeneIdType.valueOf(geneIdType));
        }

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        JPanel formPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.anchor = GridBagConstraints.WEST;

        // Each row is a label with RELATIVE width followed by a component with REMAINDER width,
        // giving a two-column form.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        formPanel.add(new JLabel("Project Name:"), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        formPanel.add(fieldProjectName, constraints);

        constraints.gridwidth = GridBagConstraints.RELATIVE;
        formPanel.add(new JLabel("Dataset Name:"), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        formPanel.add(fieldDatasetName, constraints);

        constraints.gridwidth = GridBagConstraints.RELATIVE;
        formPanel.add(new JLabel("Dataset Description:"), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        formPanel.add(fieldDatasetDesc, constraints);

        constraints.gridwidth = GridBagConstraints.RELATIVE;
        formPanel.add(new JLabel("Gene Col Name:"), constraints);
        // The combos are not stretched, keeping their preferred width; fill is set back to
        // HORIZONTAL before the last row.
        constraints.fill = GridBagConstraints.NONE;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        formPanel.add(fieldGeneColName, constraints);

        constraints.gridwidth = GridBagConstraints.RELATIVE;
        formPanel.add(new JLabel("Gene ID Type:"), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        formPanel.add(fieldGeneIdType, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        formPanel.add(new JLabel("Select Columns:"), constraints);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // Only the column list row gets vertical weight and fills both ways, so it takes any extra
        // height.
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.BOTH;
        JScrollPane scrollPane = new JScrollPane(columnsList);
        scrollPane.setPreferredSize(new Dimension(350, 200));
        formPanel.add(scrollPane, constraints);

        mainPanel.add(formPanel, BorderLayout.NORTH);
        return mainPanel;
    }

    @Override
    public void doExport(ActionEvent event) {
        // Reads controls built by getParametersPanel, so that must have run first.
        ScaleDataType scaleType = tableModel.getScaleType();
        GeneIdColumn geneIdColumn = (GeneIdColumn) fieldGeneColName.getSelectedItem();
        // Lookup uses the enum's columnName, while the upload gets its display text: for
        // accessionNumber the model column is Accession # but genecolName is sent as Accession
        // Number.
        int geneColumnIndex = tableModel.getColumnIndexByName(geneIdColumn.getColumnName());
        IngenuityUploadData uploadData = new IngenuityUploadData();
        uploadData.setProjectName(fieldProjectName.getText());
        uploadData.setDatasetName(fieldDatasetName.getText());
        uploadData.setDatasetDescription(fieldDatasetDesc.getText());
        uploadData.setGenecolName(fieldGeneColName.getSelectedItem().toString());
        uploadData.setGeneIdType(((GeneIdType) fieldGeneIdType.getSelectedItem()).getValue());

        // Data kinds not listed here leave the value type and name unset.
        switch (dataType) {
            case RAW_LANES:
            case RECORD_LANES:
            case GENE_COMBINED:
            case GENE_NORMALIZED:
            case VARIANT_COMBINED:
            case VARIANT_NORMALIZED:
            case RECORD_COMBINED:
            case RECORD_NORMALIZED:
                uploadData.setExpValType(INTENSITY);
                uploadData.setExpValName(INTENSITY);
                break;
			case GENE_RATIO:
            case RECORD_RATIO:
                // Ratio kinds send ratio for CNV data and foldchange otherwise.
                if (AnalyteTypeUtil.containsAnyAnalyteType(tableModel.getAnalyteTypes(), AnalyteType.CNV)) {
                    uploadData.setExpValType(RATIO);
                    uploadData.setExpValName(RATIO);
                } else {
                    uploadData.setExpValType(FOLDCHANGE);
                    uploadData.setExpValName(FOLDCHANGE);
                }
                break;
        }

        int[] selectedRows = getSelectedRows();
        Object[] selectedColumnNames = columnsList.getCheckBoxListSelectedValues();
        // Collects gene ids across all columns and rows so addGene gets each distinct id once.
        Set<String> geneSet = new HashSet<>();
        // The list position of each checked column indexes stdColumns and pValueColumns, so the nth
        // listed column is paired with the nth std dev and p-value column.
        for (int i = 0; i < selectedColumnNames.length; i++) {
            Object selectedColumnName = selectedColumnNames[i];

            // Removes the red markup from QC-flagged entries so the name matches the table header.
            String dataColumnName = LaneUtil.unRedText((String) selectedColumnName);
            int selectedColumn = tableModel.getColumnIndexByName(dataColumnName);
            // listIndex is the position in the whole list, not among checked items: with entries 0
            // and 3 checked, the second column uses listIndex 3 and reads stdColumns.get(3).
            int listIndex = columnsList.getCheckBoxListSelectedIndices()[i];
            IngenuityGeneData geneData = uploadData.addGeneData(dataColumnName);
            uploadData.setHasPValues(hasPValue);
            uploadData.setHasStdDev(hasStdDev);
            // A null IngenuityGeneData skips the column and its values.
            if (geneData != null) {
                for (int selectedRow : selectedRows) {

                    String gene = (String) tableModel.getValueAt(selectedRow, geneColumnIndex);
                    if (!geneSet.contains(gene)) {
                        geneSet.add(gene);
                        uploadData.addGene(gene);
                    }
                    Number value = NumberUtil.getNumber(tableModel.getValueAt(selectedRow, selectedColumn));
                    // Applies a log to the model value on log scales: 100 on LOG10 gives 2 and 8
                    // on LOG2 gives 3; 0 gives negative infinity, which unNaN leaves unchanged.
                    if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
                        value = Math.log10(value.doubleValue());
                    } else if (scaleType == ScaleDataType.LOG2 || scaleType == ScaleDataType.LOG2_RATIO) {
                        value = DoubleMath.log2(value.doubleValue());
                    }

                    value = unNaN(value);
                    geneData.putValue(gene, value);
                    // The size check skips the std-dev value when the list position has no
                    // matching sheet column, avoiding an index error.
                    if (hasStdDev && listIndex < stdColumns.size()) {
                        Number stdValue = NumberUtil.getNumber(tableModel.getValueAt(selectedRow, stdColumns.get(listIndex)));
                        stdValue = unNaN(stdValue);
                        geneData.putStdValue(gene, stdValue);
                    }
                    if (hasPValue && listIndex < pValueColumns.size()) {
                        Number pValue = NumberUtil.getNumber(tableModel.getValueAt(selectedRow, pValueColumns.get(listIndex)));
                        pValue = unNaN(pValue);
                        geneData.putPValue(gene, pValue);
                    }
                }

            }
        }

        // Preferences are written before the upload starts, storing enum constant names so
        // getParametersPanel can restore them with valueOf.
        IngenuityExportPreferences preferences = (IngenuityExportPreferences) PreferencesUtil.get(
                model.getApplication().getPreferences(), "IngenuityExportPreferencesKey");
        if (preferences == null) {
            preferences = new IngenuityExportPreferences();
        }
        preferences.setProjectName(fieldProjectName.getText());
        preferences.setDataSetName(fieldDatasetName.getText());
        preferences.setDataSetDescription(fieldDatasetDesc.getText());
        preferences.setGeneColumnName(((GeneIdColumn) fieldGeneColName.getSelectedItem()).name());
        preferences.setGeneIdType(((GeneIdType) fieldGeneIdType.getSelectedItem()).name());
        PreferencesUtil.put(model.getApplication().getPreferences(),
                "IngenuityExportPreferencesKey", preferences);

        Application application = model.getApplication();
        IngenuityDataUploader ingenuityDataUploader = new IngenuityDataUploader(application, uploadData);
        ingenuityDataUploader.upload();
    }

    /**
     * Check for Float.NaN in the number object and translate to zero when found.
     *
     * @param value number to check.
     * @return the input value or zero if it was Float.NaN.
     */
    private Number unNaN(Number value) {
        // Checks through floatValue, so both a Double NaN and a Float NaN are caught; the
        // replacement is a Double zero, whatever the input type.
        if (Float.isNaN(value.floatValue())) {
            value = 0D;
        }
        return value;
    }

    /**
     * Each constant keeps a display text, shown in the combo and sent as the gene column name, and
     * a header used to find the column in the table model; only accessionNumber has different
     * ones.
     */
    private enum GeneIdColumn {
        geneName(GENE_NAME_COLUMN_NAME, GENE_NAME_COLUMN_NAME), accessionNumber("Accession Number", ACCESSION_NUMBER_COLUMN_NAME),
        probeName(PROBE_NAME_COLUMN_NAME, PROBE_NAME_COLUMN_NAME), regionName(COLUMN_REGION_NAME, COLUMN_REGION_NAME);
        private String value;
        private String columnName;

        GeneIdColumn(String value, String columnName) {
            this.value = value;
            this.columnName = columnName;
        }

        public String getColumnName() {
            return columnName;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * 'Gene ID Type' combo.
     */
    private enum GeneIdType {    // name, value

        /**
         * For every constant the export value equals the constant name; the display name is what
         * the combo shows.
         */
        refseq("RefSeq", "refseq"), mirbasemature("miRBase (mature)", "mirbasemature"), affymetrix("Affymetrix", "affymetrix"),
        affymetrixsnp("Affymetrix SNP ID", "affymetrixsnp"), agilent("Agilent", "agilent"), abi("Applied Biosystems", "abi"),
        cas("CAS Registry", "cas"), codelink("CodeLink", "codelink"),
        dbsnp("dbSNP", "dbsnp"), ensembl("Ensembl", "ensembl"), entrezgene("Entrez Gene", "entrezgene"),
        genbank("GenBank", "genbank"), genpept("GenPept", "genpept"), ginumber("GI Number", "ginumber"),
        hugo("HUGO Gene Symbol", "hugo"), hmdb("Human Metabalome Database", "hmdb"), illumina("Illumina", "illumina"),
        ipi("International Protein Index", "ipi"), kegg("KEGG ID", "kegg"), pubchem("PubChem CID", "pubchem"),
        ucsc_hg18("UCSC isoform ids (hg18)", "ucsc_hg18"), ucsc_hg19("UCSC isoform ids (hg19)", "ucsc_hg19"),
        swissprot("UniProt/SwissProt Accession", "swissprot"), unigene("UniGene", "unigene");
        private final String name;
        private final String value;

        /**
         * @param name  - visible string.
         * @param value - value to export.
         */
        GeneIdType(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Check columns count.
     *
     * @param model - wizard model
     */
    @Override
    public boolean isValidState(ExportWizardModel model) {
        // More than MAX_SELECTED_COLUMN_COUNT checked columns shows a warning and blocks the step;
        // any smaller count, zero included, passes.
        if (columnsList.getCheckBoxListSelectedIndices().length > MAX_SELECTED_COLUMN_COUNT) {
            WizardDialog wizard = model.getWizard().getDialog();
            DialogUtil.showWarning(wizard, "Too Many Selected Columns",
                    "Currently it is allowed to export 20 columns only.",
                    AppIconTheme.loadIcon(Icons.ACTION_EXPORT_LARGE));
            return false;
        }
        return true;
    }

    /**
     * Returns the wizard's supplied row indexes, or else every row of the table model: a model
     * with 3 rows gives {0, 1, 2}.
     */
    private int[] getSelectedRows() {
        boolean selectedRowsSupplied = model.isSelectedRowsSupplied();
        if (selectedRowsSupplied) {
            return model.getSelectedRows();
        } else {
            int[] selectedRows = new int[tableModel.getRowCount()];
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = i;
            }
            return selectedRows;
        }
    }
}
