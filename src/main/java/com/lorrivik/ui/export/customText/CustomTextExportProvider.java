/*
 * Builds the option panel for a wizard step that exports an expression data table as comma- or
 * tab-delimited text, then turns the user's choices into a grid of values written to one file or
 * to one file per split group. getParametersPanel creates tableModel, a check-box list of its
 * columns and a set of option check boxes whose listeners add or remove matching entries in that
 * list, seeding all of them from preferences stored per data kind. doExport saves the current
 * choices back to those preferences; prepareData then assembles header rows and data rows for the
 * checked columns and assigns each data column a split index. The export methods hand the
 * resulting arrays to a CSV or tab exporter. getParametersPanel must run before doExport, because
 * the export path reads the widgets and tableModel that it creates.
 */
package com.lorrivik.ui.export.customText;

import com.google.common.math.DoubleMath;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.export.impl.SimpleCSVExporter;
import com.lorrivik.services.export.impl.SimpleTabDelimitedExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.CsvFileFilter;
import com.lorrivik.ui.component.TxtFileFilter;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.export.ExportTypeProvider;
import com.lorrivik.ui.export.ExportUtil;
import com.lorrivik.ui.export.ExportWizardModel;
import com.lorrivik.ui.export.PreferenceCustomExportProperties;
import com.lorrivik.ui.expressionData.ScaleDataType;
import com.lorrivik.ui.expressionData.tableModel.ExpressionTableModel;
import com.lorrivik.ui.expressionData.tableModel.Raw2LaneSamplesTableModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Custom text export provider.
 *
 * Generates Custom text format: csv or txt format files, single or multiple
 */
public class CustomTextExportProvider extends ExportTypeProvider {
    /**
     * Column-name fragments that getColumnIndexes matches with a case-sensitive String.contains
     * against list entries; each option check box toggles every column whose name contains its
     * fragment. CONFIDENCE_INTERVAL and SNV_CI hold the same text, so they match the same set of
     * columns.
     */
    private static final String DE_CALL = "DE Call of";
    private static final String P_VALUE = "P value";
    private static final String T_STATISTIC = "t-statistic";
    private static final String CONFIDENCE_INTERVAL = "CI";
    private static final String SNV_LOG2FC = "Log2FC";
    private static final String SNV_CI = "CI";
    private static final String SNV_P_VALUE = "P-Value";
    private static final String SNV_VARIANT_CALL = "Variant Call";
    private static final String COPY_NUMBER_CALL = "Copy Number Call";
    private static final String COPY_NUMBER_STANDARD = "Copy Number Standard";
    private static final String FDR = "FDR";
    private static final String STDEV = "StDev";
    /**
     * A list entry starting with this text counts as an annotation column, both when
     * savePreferences records visibility and when getVisibleColumns restores it.
     */
    private static final String PREFIX_ANNOTATION = "Annotation";
    /**
     * Labels for the second split radio button. The selected button's text is stored as the split
     * option, and only the text "Single file" is compared when the option is restored.
     */
    private static final String LANE_PER_FILE = "1 lane per file";
    private static final String COMBINED_PER_FILE = "1 treatment group per file";
    private static final String NORMALIZED_PER_FILE = "1 normalized data per file";
    private static final String RATIO_PER_FILE = "1 ratio per file";

    /**
     * Gives the label of the second split radio button for each data kind; get returns null for
     * any kind not put in the static block, which leaves that button with a null label.
     */
    private static Map<ExpressionDataKind, String> splitCheckBoxNames = new HashMap<>();

    static {
        splitCheckBoxNames.put(ExpressionDataKind.RAW_LANES, LANE_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.RECORD_LANES, LANE_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.RECORD_NORMALIZED, NORMALIZED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.RECORD_COMBINED, COMBINED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.RECORD_RATIO, RATIO_PER_FILE);

        splitCheckBoxNames.put(ExpressionDataKind.PROBE_LANES, LANE_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.PROBE_NORMALIZED, NORMALIZED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.PROBE_COMBINED, COMBINED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.PROBE_RATIO, RATIO_PER_FILE);

        splitCheckBoxNames.put(ExpressionDataKind.GENE_NORMALIZED, NORMALIZED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.GENE_COMBINED, COMBINED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.GENE_RATIO, RATIO_PER_FILE);

        splitCheckBoxNames.put(ExpressionDataKind.VARIANT_NORMALIZED, NORMALIZED_PER_FILE);
        splitCheckBoxNames.put(ExpressionDataKind.VARIANT_COMBINED, COMBINED_PER_FILE);
    }

    /**
     * Holds every table column in tableModel order, so a list index is also a table column index;
     * the selection helpers, savePreferences and prepareData all rely on this one-to-one match.
     */
    private CheckBoxList columnsList;
    /**
     * When selected, prepareData builds the export data as not split; the other button in
     * splitButtonsGroup is a local variable.
     */
    private JRadioButton exportToOneFile;
    /**
     * Scale type chooser; its listener writes the choice into tableModel, where prepareData reads
     * it back to decide on a log transform.
     */
    private JComboBox foldChange;
    private JCheckBox showDenominator;
    private JCheckBox showGroupNamesRow;
    /**
     * The option check boxes from here on are created only for the data kinds that use them and
     * stay null otherwise, which is why selectActualCheckboxes, setShowingCheckboxFromPreferences
     * and savePreferences test each one for null first.
     */
    private JCheckBox showQcFlagCheckBox;
    private JCheckBox showBlankLaneCheckBox;
    private JCheckBox showCopyNumberCall;
    private JCheckBox showCopyNumberStrDev;
    private JCheckBox showPValue;
    private JCheckBox showTStatistic;
    private JCheckBox showCI;
    private JCheckBox showFDR;
    private JCheckBox showSNVLog2FC;
    private JCheckBox showSNVCI;
    private JCheckBox showSNVPValue;
    private JCheckBox showSNVVariantCall;
    private JCheckBox showDECall;
    private JCheckBox showStDev;
    private JCheckBox selectAll;
    /**
     * Chooses how data column headers are renamed in the export; it stays null for combined kinds,
     * where no selector is built.
     */
    private JComboBox<DataColumnHeader> dataColumnName;
    /**
     * Read at export time to pick the file filter, the extension and the exporter class; the comma
     * button is reachable only through delimButtonsGroup.
     */
    private JRadioButton tabDelimiter;

    /**
     * List indices of the numerator and denominator average and StDev columns. Filled only for
     * ratio kinds, by prepareNomDenomAndDefaultColumns, before any code reads it.
     */
    private int[] nomDenomColumns;
    private ExpressionDataKind dataKind;
    /**
     * Recomputed by each prepareData call and read by doExport straight afterwards.
     */
    private boolean hasDataToExport = false;
    private ExpressionTableModel tableModel;
    private ExportWizardModel model;
    private Application application;
    /**
     * Kept as fields so savePreferences can enumerate each group and store the text of whichever
     * button is selected.
     */
    private ButtonGroup splitButtonsGroup;
    private ButtonGroup delimButtonsGroup;

    /**
     * Stores the wizard model and the application and caches the data kind; all widgets and the
     * table model are built later, in getParametersPanel.
     */
    public CustomTextExportProvider(ExportWizardModel model, Application application) {
        // The "<html>" prefix makes Swing render both the title and the description text as HTML.
        super("<html>Custom Text Format Export", "<html>" +
            "This output is a comma separated file (.csv) that allows you to choose columns to export and remove " +
            "flagged data, among other choices.  In addition, it allows flexibility to choose to export all " +
            "lanes/sample in 1 file, or to export each lane/sample in individual files for seamless import into " +
            "other analysis and visualization software applications.");
        this.application = application;
        this.model = model;
        this.dataKind = model.getDataKind();
    }

    /**
     * Returning true makes the wizard show the panel built by getParametersPanel.
     */
    @Override
    public boolean hasParameters() {
        return true;
    }

    /**
     * Rebuilds tableModel and every widget field, then lays them out: a top row with the Select
     * all box and the header selector, the column list in the centre, and a row of option groups
     * below. Calling it again replaces all of these, and doExport depends on them existing.
     */
    @Override
    public JPanel getParametersPanel() {
        // Preferences are keyed by data kind and are null before the first save, in which case
        // each widget falls back to its own default below.
        PreferenceCustomExportProperties preferences = (PreferenceCustomExportProperties)
            PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        // Must come before the column list is built, because getColumnNames and getVisibleColumns
        // both read tableModel.
        tableModel = model.createDataTableModel();

        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        JPanel secondPanel = new JPanel();
        secondPanel.setLayout(new JideBoxLayout(secondPanel, JideBoxLayout.X_AXIS, 5));

        // Columns check boxes part
        DefaultListModel<String> listModel = new DefaultListModel<>();
        // One entry per table column in table order; QC-flagged data columns come back from
        // getColumnNames wrapped by LaneUtil.redText.
        for (String columnName : getColumnNames()) {
            listModel.addElement(columnName);
        }
        columnsList = new CheckBoxList(listModel);
        columnsList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Initial checks come from the saved visible-column preferences or, on first use, from the
        // table's default hidden columns.
        columnsList.setCheckBoxListSelectedIndices(getVisibleColumns());
        columnsList.setClickInCheckBoxOnly(false);
        // Unchecking any entry clears Select all. The listener only ever clears it, so checking
        // the last box by hand leaves Select all unchecked.
        columnsList.getCheckBoxListSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
            int[] checkBoxListSelectedIndices = columnsList.getCheckBoxListSelectedIndices();
            if (columnsList.getModel().getSize() != checkBoxListSelectedIndices.length) {
                selectAll.setSelected(false);
            }
        });
        JScrollPane scrollPane = new JScrollPane(columnsList);

        // Export options part
        splitButtonsGroup = new ButtonGroup();
        exportToOneFile = new JRadioButton("Single file");
        splitButtonsGroup.add(exportToOneFile);
        // May be null when the data kind has no entry in splitCheckBoxNames.
        String splitText = splitCheckBoxNames.get(dataKind);
        JRadioButton splitByLanes = new JRadioButton(splitText);
        splitButtonsGroup.add(splitByLanes);

        // The group-names and QC-flag options exist only for raw and normalized kinds. The
        // group-names and blank-lane boxes additionally need an experiment; without one they stay
        // null.
        boolean hasTreatmentGroupNamesOptions =
            ExpressionDataKind.rawDataType.contains(dataKind) || ExpressionDataKind.normalizedDataType.contains(dataKind);
        if (hasTreatmentGroupNamesOptions) {
            JPanel groupParametersPanel = new JPanel();
            groupParametersPanel.setLayout(new JideBoxLayout(groupParametersPanel, JideBoxLayout.Y_AXIS, 5));
            if (model.getExperiment().isPresent()) {
                showGroupNamesRow = new JCheckBox("Export Group Names");
                if (preferences != null) {
                    showGroupNamesRow.setSelected(preferences.isExportGroupNames());
                } else {
                    showGroupNamesRow.setSelected(true);
                }
                groupParametersPanel.add(showGroupNamesRow, JideBoxLayout.FIX);

                // Has no stored preference and starts unchecked every time the panel is built.
                showBlankLaneCheckBox = new JCheckBox("Blank Lane");
                groupParametersPanel.add(showBlankLaneCheckBox, JideBoxLayout.FIX);
            }
            showQcFlagCheckBox = new JCheckBox("Export QC Flags");
            if (preferences != null) {
                showQcFlagCheckBox.setSelected(preferences.isExportQCFlags());
            } else {
                showQcFlagCheckBox.setSelected(true);
            }
            groupParametersPanel.add(showQcFlagCheckBox, JideBoxLayout.FIX);
            groupParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Groups Names Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            secondPanel.add(groupParametersPanel, JideBoxLayout.FLEXIBLE);
        }

        JPanel splitParametersPanel = new JPanel();
        splitParametersPanel.setLayout(new JideBoxLayout(splitParametersPanel, JideBoxLayout.Y_AXIS, 5));
        splitParametersPanel.add(exportToOneFile, JideBoxLayout.FIX);
        splitParametersPanel.add(splitByLanes, JideBoxLayout.FIX);

        // Any stored split text other than "Single file" selects the second button. With no
        // preference, or a null option, the panel defaults to a single file.
        if (preferences != null && preferences.getSplitOptions() != null) {
            if (preferences.getSplitOptions().equals("Single file")) {
                exportToOneFile.setSelected(true);
            } else {
                splitByLanes.setSelected(true);
            }
        } else {
            exportToOneFile.setSelected(true);
        }

        splitParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Split Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        secondPanel.add(splitParametersPanel, JideBoxLayout.FLEXIBLE);

        // Delimeter options part
        delimButtonsGroup = new ButtonGroup();
        JRadioButton commaDelim = new JRadioButton("Comma Separated");
        delimButtonsGroup.add(commaDelim);
        tabDelimiter = new JRadioButton("Tab Delimited");
        delimButtonsGroup.add(tabDelimiter);

        JPanel delimeterParametersPanel = new JPanel();
        delimeterParametersPanel.setLayout(new JideBoxLayout(delimeterParametersPanel, JideBoxLayout.Y_AXIS, 5));
        delimeterParametersPanel.add(commaDelim, JideBoxLayout.FIX);
        delimeterParametersPanel.add(tabDelimiter, JideBoxLayout.FIX);

        // Same scheme as the split options: only "Comma Separated" is compared, and any other
        // stored text selects tab delimited.
        if (preferences != null && preferences.getFormatOptions() != null) {
            if (preferences.getFormatOptions().equals("Comma Separated")) {
                commaDelim.setSelected(true);
            } else {
                tabDelimiter.setSelected(true);
            }
        } else {
            commaDelim.setSelected(true);
        }

        delimeterParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Format Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        secondPanel.add(delimeterParametersPanel, JideBoxLayout.FLEXIBLE);

        // Add data scale or ratio options
        {
            JPanel additionalParametersPanel = new JPanel();
            additionalParametersPanel.setLayout(new JideBoxLayout(additionalParametersPanel, JideBoxLayout.Y_AXIS, 5));
            JPanel comboBoxPanel = new JPanel(new BorderLayout());

            // Only the border title depends on whether the kind is a ratio kind; the combo
            // contents always come from tableModel.
            if (dataKind == ExpressionDataKind.GENE_RATIO || dataKind == ExpressionDataKind.RECORD_RATIO) {
                additionalParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Ratio Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            } else {
                additionalParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Data Scale "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
            }

            // Offers the scale types the table model supports and starts on the model's current
            // one.
            foldChange = new JComboBox<>(tableModel.getScaleTypes());
            foldChange.setSelectedItem(tableModel.getScaleType());
            comboBoxPanel.add(foldChange, BorderLayout.WEST);
            additionalParametersPanel.add(comboBoxPanel, JideBoxLayout.FIX);

            // Writes the choice straight into tableModel and fires a data-changed event, so any
            // view on the same model refreshes; prepareData later applies the log transform from
            // the model's scale type.
            foldChange.addActionListener(e -> {
                tableModel.setScaleType((ScaleDataType) foldChange.getSelectedItem());
                tableModel.fireTableDataChanged();
            });

            // Add variant checkbox
            if (ExpressionDataKind.variantDataType.contains(dataKind)) {
                showSNVLog2FC = new JCheckBox("Export Log2FC", true);
                showSNVCI = new JCheckBox("Export CI", true);
                showSNVPValue = new JCheckBox("Export P-Value", true);
                showSNVVariantCall = new JCheckBox("Export Variant Call", true);

                showSNVLog2FC.addActionListener(e -> {
                    boolean state = showSNVLog2FC.isSelected();
                    changeStateCheckBoxList(state, SNV_LOG2FC);
                });
                showSNVCI.addActionListener(e -> {
                    boolean state = showSNVCI.isSelected();
                    changeStateCheckBoxList(state, SNV_CI);
                });
                showSNVPValue.addActionListener(e -> {
                    boolean state = showSNVPValue.isSelected();
                    changeStateCheckBoxList(state, SNV_P_VALUE);
                });
                showSNVVariantCall.addActionListener(e -> {
                    boolean state = showSNVVariantCall.isSelected();
                    changeStateCheckBoxList(state, SNV_VARIANT_CALL);
                });
                if (preferences != null) {
                    showSNVLog2FC.setSelected(preferences.isExportSNVLog2FC());
                    showSNVCI.setSelected(preferences.isExportSNVCI());
                    showSNVPValue.setSelected(preferences.isExportSNVPValue());
                    showSNVVariantCall.setSelected(preferences.isExportSNVVariantCall());
                }
                // A box is placed on the panel only if at least one column name contains its
                // fragment. It still exists and is still saved to preferences when hidden.
                if (getColumnIndexes(SNV_LOG2FC).length > 0) {
                    additionalParametersPanel.add(showSNVLog2FC, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(SNV_CI).length > 0) {
                    additionalParametersPanel.add(showSNVCI, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(SNV_P_VALUE).length > 0) {
                    additionalParametersPanel.add(showSNVPValue, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(SNV_VARIANT_CALL).length > 0) {
                    additionalParametersPanel.add(showSNVVariantCall, JideBoxLayout.FIX);
                }
            }

            // StDev option for combined kinds; it defaults to unchecked when no preferences exist.
            if (ExpressionDataKind.combinedDataType.contains(dataKind)) {
                showStDev = new JCheckBox("Export StDev");
                if (preferences != null) {
                    showStDev.setSelected(preferences.isExportStDev());
                } else {
                    showStDev.setSelected(false);
                }
                if (getColumnIndexes(STDEV).length > 0) {
                    additionalParametersPanel.add(showStDev, JideBoxLayout.FIX);
                }
                showStDev.addActionListener(e -> {
                    boolean state = showStDev.isSelected();
                    changeStateCheckBoxList(state, STDEV);
                });
            }

            // Add export additional parameters only for ratio data
            if (ExpressionDataKind.ratioDataType.contains(dataKind)) {
                showDenominator = new JCheckBox("Export numerator and denominator");
                showDECall = new JCheckBox("Export DE Call");
                showCopyNumberCall = new JCheckBox("Export copy number call");
                showCopyNumberStrDev = new JCheckBox("Export copy number StDev");
                showPValue = new JCheckBox("Export P-Value");
                showTStatistic = new JCheckBox("Export t-statistic");
                showCI = new JCheckBox("Export 95% CI");
                showFDR = new JCheckBox("Export FDR");

                // Must run before the nomDenomColumns length test below and before any denominator
                // toggle, since both read that array.
                prepareNomDenomAndDefaultColumns();

                if (preferences != null) {
                    showDenominator.setSelected(preferences.isExportNumDen());
                    showDECall.setSelected(preferences.isExportDECall());
                    showCopyNumberCall.setSelected(preferences.isExportCopyNumberCall());
                    showCopyNumberStrDev.setSelected(preferences.isExportCopyNumberStdDev());
                    showPValue.setSelected(preferences.isExportPValue());
                    showTStatistic.setSelected(preferences.isExportTStatistic());
                    showCI.setSelected(preferences.isExportCI());
                    showFDR.setSelected(preferences.isExportFDR());
                } else {
                    // Without preferences only the denominator box is set explicitly; the other
                    // boxes keep the JCheckBox default of unchecked.
                    showDenominator.setSelected(false);
                }

                // Unlike the other boxes, this one works on the precomputed nomDenomColumns
                // indices rather than on a name fragment.
                showDenominator.addActionListener(e -> {
                    if (showDenominator.isSelected()) {
                        selectDenominator();
                    } else {
                        deselectDenominator();
                    }
                });

                showDECall.addActionListener(e -> {
                    boolean state = showDECall.isSelected();
                    changeStateCheckBoxList(state, DE_CALL);
                });

                showPValue.addActionListener(e -> {
                    boolean state = showPValue.isSelected();
                    changeStateCheckBoxList(state, P_VALUE);
                });

                showTStatistic.addActionListener(e -> {
                    boolean state = showTStatistic.isSelected();
                    changeStateCheckBoxList(state, T_STATISTIC);
                });

                showCI.addActionListener(e -> {
                    boolean state = showCI.isSelected();
                    changeStateCheckBoxList(state, CONFIDENCE_INTERVAL);
                });

                showCopyNumberCall.addActionListener(e -> {
                    boolean state = showCopyNumberCall.isSelected();
                    changeStateCheckBoxList(state, COPY_NUMBER_CALL);
                });

                showCopyNumberStrDev.addActionListener(e -> {
                    boolean state = showCopyNumberStrDev.isSelected();
                    changeStateCheckBoxList(state, COPY_NUMBER_STANDARD);
                });

                showFDR.addActionListener(e -> {
                    boolean state = showFDR.isSelected();
                    changeStateCheckBoxList(state, FDR);
                });

                // nomDenomColumns is non-null here because prepareNomDenomAndDefaultColumns runs
                // inside the same ratio-kind branch.
                if (nomDenomColumns.length > 0) {
                    additionalParametersPanel.add(showDenominator, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(DE_CALL).length > 0) {
                    additionalParametersPanel.add(showDECall, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(COPY_NUMBER_CALL).length > 0) {
                    additionalParametersPanel.add(showCopyNumberCall, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(COPY_NUMBER_STANDARD).length > 0) {
                    additionalParametersPanel.add(showCopyNumberStrDev, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(P_VALUE).length > 0) {
                    additionalParametersPanel.add(showPValue, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(T_STATISTIC).length > 0) {
                    additionalParametersPanel.add(showTStatistic, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(CONFIDENCE_INTERVAL).length > 0) {
                    additionalParametersPanel.add(showCI, JideBoxLayout.FIX);
                }
                if (getColumnIndexes(FDR).length > 0) {
                    additionalParametersPanel.add(showFDR, JideBoxLayout.FIX);
                }
            }
            secondPanel.add(additionalParametersPanel, JideBoxLayout.FLEXIBLE);
        }
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new JideBoxLayout(topPanel, JideBoxLayout.X_AXIS, 5));

        topPanel.add(new JLabel("Columns to export:"), JideBoxLayout.FIX);


        // Initial state comes from preferences; it is false on first use.
        selectAll = new JCheckBox("Select all", preferences != null && preferences.isSelectAll());

        // Applies the initial Select all state without saving: if true, it checks every entry and
        // option box; otherwise it reapplies the visible columns and the stored option states.
        selectActualCheckboxes(false);
        // A user click that turns Select all on first saves the current choices. Turning it off
        // later then restores those choices from preferences instead of leaving everything
        // checked.
        selectAll.addActionListener(e -> selectActualCheckboxes(true));
        topPanel.add(selectAll, JideBoxLayout.FIX);

        // Add data column name selector
        if (!ExpressionDataKind.combinedDataType.contains(dataKind)) {
            DataColumnHeader[] options;

            // Raw and normalized kinds name columns by file, sample or description. Sample name is
            // offered only for multiplexed tables, and Sample ID only for a merged experiment.
            if (ExpressionDataKind.rawDataType.contains(dataKind) || ExpressionDataKind.normalizedDataType.contains(dataKind)) {
                if (tableModel.isMultiplexed()) {
                    options = new DataColumnHeader[]{
                        DataColumnHeader.FileName,
                        DataColumnHeader.SampleName,
                        DataColumnHeader.Description,
                        DataColumnHeader.FileName_Description
                    };
                } else {
                    Optional<Experiment> selectedExperiment = model.getExperiment();
                    if (selectedExperiment.isPresent() && ExperimentUtil.isMerged(selectedExperiment.get())) {
                        options = new DataColumnHeader[]{
                            DataColumnHeader.SampleID,
                            DataColumnHeader.FileName,
                            DataColumnHeader.Description,
                            DataColumnHeader.FileName_Description
                        };
                    } else {
                        options = new DataColumnHeader[]{
                            DataColumnHeader.FileName,
                            DataColumnHeader.Description,
                            DataColumnHeader.FileName_Description
                        };
                    }
                }
            } else {
                // Ratio kinds name columns by ratio; multiplexed tables add the sample-name
                // variants that getChangedDataColumnName handles in its multiplexed branch.
                if (!tableModel.isMultiplexed()) {
                    options = new DataColumnHeader[]{
                        DataColumnHeader.RatioName,
                        DataColumnHeader.RatioDescription,
                        DataColumnHeader.RatioName_Description
                    };
                } else {
                    options = new DataColumnHeader[]{
                        DataColumnHeader.SampleName,
                        DataColumnHeader.RatioName,
                        DataColumnHeader.RatioDescription,
                        DataColumnHeader.Sample_RatioName,
                        DataColumnHeader.SampleName_Description,
                        DataColumnHeader.RatioName_Description,
                        DataColumnHeader.SampleName_Ratio_Description
                    };
                }
            }
            dataColumnName = new JComboBox<>(options);
            topPanel.add(new JLabel(" "), JideBoxLayout.VARY);
            topPanel.add(new JLabel("For data columns use "), JideBoxLayout.FIX);
            topPanel.add(dataColumnName, JideBoxLayout.FIX);

            // The stored display text is mapped back through getValueOf. With no stored value, the
            // combo stays on its first option.
            if (preferences != null && preferences.getForDataColumnUse() != null) {
                dataColumnName.setSelectedItem(DataColumnHeader.getValueOf(preferences.getForDataColumnUse()));
            }
        }

        mainPanel.add(topPanel, BorderLayout.NORTH);
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(secondPanel, BorderLayout.SOUTH);

        return mainPanel;
    }

    /**
     * Shared by the initial setup and the Select all listener. When Select all is on, it checks
     * every list entry and every option box that exists; when off, it restores both from
     * preferences. The flag lets the listener save choices before they are overwritten, while the
     * setup call does not save.
     */
    private void selectActualCheckboxes(boolean savePreferences) {
        if (selectAll.isSelected()) {
            if (savePreferences) {
                savePreferences();
            }
            // setSelected on the option boxes below fires no ActionEvent, so their listeners do
            // not run again; the list is already fully checked by this call.
            columnsList.selectAll();
            if (showDenominator != null) {
                showDenominator.setSelected(true);
            }
            if (showCopyNumberCall != null) {
                showCopyNumberCall.setSelected(true);
            }
            if (showCopyNumberStrDev != null) {
                showCopyNumberStrDev.setSelected(true);
            }
            if (showPValue != null) {
                showPValue.setSelected(true);
            }
            if (showTStatistic != null) {
                showTStatistic.setSelected(true);
            }
            if (showCI != null) {
                showCI.setSelected(true);
            }
            if (showFDR != null) {
                showFDR.setSelected(true);
            }
            if (showDECall != null) {
                showDECall.setSelected(true);
            }
            if (showSNVLog2FC != null) {
                showSNVLog2FC.setSelected(true);
            }
            if (showSNVCI != null) {
                showSNVCI.setSelected(true);
            }
            if (showSNVPValue != null) {
                showSNVPValue.setSelected(true);
            }
            if (showSNVVariantCall != null) {
                showSNVVariantCall.setSelected(true);
            }
            if (showStDev != null) {
                showStDev.setSelected(true);
            }
        } else {
            // Restores list checks first, then option boxes. The boxes are only updated visually,
            // because the list state already reflects the same preferences.
            columnsList.setCheckBoxListSelectedIndices(getVisibleColumns());
            setShowingCheckboxFromPreferences();
        }
    }

    /**
     * Rereads the stored preferences instead of using cached values. With none stored, every
     * option box keeps its current state.
     */
    private void setShowingCheckboxFromPreferences() {
        PreferenceCustomExportProperties preference = (PreferenceCustomExportProperties)
            PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        if (preference != null) {
            if (showDenominator != null) {
                showDenominator.setSelected(preference.isExportNumDen());
            }
            if (showCopyNumberCall != null) {
                showCopyNumberCall.setSelected(preference.isExportCopyNumberCall());
            }
            if (showCopyNumberStrDev != null) {
                showCopyNumberStrDev.setSelected(preference.isExportCopyNumberStdDev());
            }
            if (showPValue != null) {
                showPValue.setSelected(preference.isExportPValue());
            }
            if (showTStatistic != null) {
                showTStatistic.setSelected(preference.isExportTStatistic());
            }
            if (showCI != null) {
                showCI.setSelected(preference.isExportCI());
            }
            if (showFDR != null) {
                showFDR.setSelected(preference.isExportFDR());
            }
            if (showSNVLog2FC != null) {
                showSNVLog2FC.setSelected(preference.isExportSNVLog2FC());
            }
            if (showSNVCI != null) {
                showSNVCI.setSelected(preference.isExportSNVCI());
            }
            if (showSNVPValue != null) {
                showSNVPValue.setSelected(preference.isExportSNVPValue());
            }
            if (showSNVVariantCall != null) {
                showSNVVariantCall.setSelected(preference.isExportSNVVariantCall());
            }
            if (showDECall != null) {
                showDECall.setSelected(preference.isExportDECall());
            }
            if (showStDev != null) {
                showStDev.setSelected(preference.isExportStDev());
            }
        }
    }

    /**
     * Adds or removes every list entry whose name contains the fragment. Selecting concatenates
     * current and matching indices without removing duplicates; for example, current {0, 2} and
     * matches {2, 5} give [0, 2, 2, 5]. Deselecting removes the matching indices one at a time and
     * leaves the others checked.
     */
    private void changeStateCheckBoxList(boolean state, String columnNameFragment) {
        int[] indexes = getColumnIndexes(columnNameFragment);
        int[] selectedColumns = columnsList.getCheckBoxListSelectedIndices();

        if (state) { // select them
            int[] result = new int[indexes.length + selectedColumns.length];
            System.arraycopy(selectedColumns, 0, result, 0, selectedColumns.length);
            System.arraycopy(indexes, 0, result, selectedColumns.length, indexes.length);
            columnsList.setCheckBoxListSelectedIndices(result);
        } else { // remove
            for (int index : indexes) {
                columnsList.removeCheckBoxListSelectedIndex(index);
            }
        }
    }

    /**
     * Scans the list model, not tableModel, so it sees the displayed text, including any redText
     * wrapping. Indices come out in ascending order; with no match, the result is an empty array.
     */
    private int[] getColumnIndexes(String columnNameFragment) {
        List<Integer> matchingIndexes = new ArrayList<>();
        int size = columnsList.getModel().getSize();
        ListModel listModel = columnsList.getModel();

        for (int i = 0; i < size; i++) {
            String columnName = (String) listModel.getElementAt(i);
            if (columnName.contains(columnNameFragment)) {
                matchingIndexes.add(i);
            }
        }

        int[] indexes = new int[matchingIndexes.size()];
        for (int i = 0; i < matchingIndexes.size(); i++) {
            indexes[i] = matchingIndexes.get(i);
        }
        return indexes;
    }

    /**
     * Checks the numerator and denominator columns on top of the current checks, using the same
     * concatenation as changeStateCheckBoxList.
     */
    private void selectDenominator() {
        int[] selectedIndices = columnsList.getCheckBoxListSelectedIndices();

        int[] result = new int[selectedIndices.length + nomDenomColumns.length];

        System.arraycopy(selectedIndices, 0, result, 0, selectedIndices.length);
        System.arraycopy(nomDenomColumns, 0, result, selectedIndices.length, nomDenomColumns.length);

        columnsList.setCheckBoxListSelectedIndices(result);
    }

    /**
     * Only these indices are unchecked; other selected columns are untouched.
     */
    private void deselectDenominator() {
        for (int index : nomDenomColumns) {
            columnsList.removeCheckBoxListSelectedIndex(index);
        }
    }

    /**
     * Saves the preferences first, so the choices are recorded even when nothing is exported. It
     * then builds the data once and chooses between split and single-file output from the data's
     * split flag.
     */
    @Override
    public void doExport(ActionEvent event) {

        savePreferences();
        CustomTextExportData exportData = prepareData();

        // Can be false only when QC-flagged records are being removed and every selected data
        // column was flagged; in that case a message is shown instead.
        if (hasDataToExport) {
            if (exportData.isSplit()) {
                exportSplitDataToFiles(event, exportData);
            } else {
                exportDataToFile(event, exportData);
            }
        } else {
            WizardDialog dialog = this.model.getWizard().getDialog();
            DialogUtil.showMessage(dialog, "Custom Text Format Export",
                "There is nothing to export, since all data is flagged and excluded", null, false);
        }
    }

    /**
     * Loads the stored preferences, or starts new ones, and overwrites only the fields whose
     * widgets exist for this data kind. Fields for absent widgets keep their previously stored
     * values. The result is written back under the same data-kind key.
     */
    private void savePreferences() {
        PreferenceCustomExportProperties preferences = (PreferenceCustomExportProperties)
            PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        if (preferences == null) {
            preferences = new PreferenceCustomExportProperties();
        }

        // Stores the text of the selected button; the panel builder compares this text with
        // "Single file" on the next run.
        Enumeration<AbstractButton> buttons = splitButtonsGroup.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected()) {
                preferences.setSplitOptions(button.getText());
            }
        }

        Enumeration<AbstractButton> delimButtons = delimButtonsGroup.getElements();
        while (delimButtons.hasMoreElements()) {
            AbstractButton button = delimButtons.nextElement();
            if (button.isSelected()) {
                preferences.setFormatOptions(button.getText());
            }
        }

        if (showGroupNamesRow != null) {
            preferences.setExportGroupNames(showGroupNamesRow.isSelected());
        }
        if (showStDev != null) {
            preferences.setExportStDev(showStDev.isSelected());
        }
        if (showQcFlagCheckBox != null) {
            preferences.setExportQCFlags(showQcFlagCheckBox.isSelected());
        }
        if (showDECall != null) {
            preferences.setExportDECall(showDECall.isSelected());
        }
        if (showFDR != null) {
            preferences.setExportFDR(showFDR.isSelected());
        }
        if (showSNVLog2FC != null) {
            preferences.setExportSNVLog2FC(showSNVLog2FC.isSelected());
        }
        if (showSNVCI != null) {
            preferences.setExportSNVCI(showSNVCI.isSelected());
        }
        if (showSNVPValue != null) {
            preferences.setExportSNVPValue(showSNVPValue.isSelected());
        }
        if (showSNVVariantCall != null) {
            preferences.setExportSNVVariantCall(showSNVVariantCall.isSelected());
        }
        if (showDenominator != null) {
            preferences.setExportNumDen(showDenominator.isSelected());
        }
        if (showPValue != null) {
            preferences.setExportPValue(showPValue.isSelected());
        }
        if (showTStatistic != null) {
            preferences.setExportTStatistic(showTStatistic.isSelected());
        }
        if (showCI != null) {
            preferences.setExportCI(showCI.isSelected());
        }
        if (showCopyNumberCall != null) {
            preferences.setExportCopyNumberCall(showCopyNumberCall.isSelected());
        }
        if (showCopyNumberStrDev != null) {
            preferences.setExportCopyNumberStdDev(showCopyNumberStrDev.isSelected());
        }
        if (selectAll != null) {
            preferences.setSelectAll(selectAll.isSelected());
        }
        // Stores the header's display text, which getValueOf maps back to the enum when the panel
        // is rebuilt.
        if (dataColumnName != null) {
            preferences.setForDataColumnUse(((DataColumnHeader) dataColumnName.getSelectedItem()).value);
        }

        // Save visible columns
        if (columnsList != null) {
            Set<String> visibleColumnNames = new HashSet<>();
            preferences.setVisibleAnnotation(false);
            for (Object obj : columnsList.getCheckBoxListSelectedValues()) {
                // Entry text goes through LaneUtil.unRedText before the lookup, since flagged
                // entries were built with redText in getColumnNames.
                int index = tableModel.getColumnIndexByName(LaneUtil.unRedText(obj.toString()));
                if (obj.toString().startsWith(PREFIX_ANNOTATION)) {
                    preferences.setVisibleAnnotation(true);
                } else {
                    if (tableModel.isAttribute(index)) {
                        visibleColumnNames.add(obj.toString());
                    }
                }
            }
            preferences.setVisibleColumnNames(visibleColumnNames);
        }

        PreferencesUtil.put(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()), preferences);
    }

    /**
     * Asks for a single target file with a .txt or .csv filter. Both export paths use the same
     * last-directory preference name.
     */
    private void exportDataToFile(ActionEvent event, CustomTextExportData exportData) {
        String lastDirPrefName = ".csv.lastDir";
        FileFilter filter = tabDelimiter.isSelected() ? new TxtFileFilter() : new CsvFileFilter();

        Application application = model.getApplication();
        File file = ExportUtil.selectFile(event, application, filter, lastDirPrefName, "untitled");
        if (tabDelimiter.isSelected()) {
            ExportUtil.doTxtExport(event, application, getExporter(exportData.getData()), file, true);
        } else {
            ExportUtil.doCsvExport(event, application, getExporter(exportData.getData()), file, true);
        }
    }

    /**
     * Asks for a directory instead of a file and writes one file per split group. If the chooser
     * returns null, nothing is written.
     */
    private void exportSplitDataToFiles(ActionEvent event, CustomTextExportData exportData) {
        String lastDirPrefName = ".csv.lastDir";
        Application application = model.getApplication();
        File file = ExportUtil.selectDir(event, application, lastDirPrefName);
        String ext = tabDelimiter.isSelected() ? ".txt" : ".csv";

        if (file != null) {
            String absolutePath = file.getAbsolutePath();
            for (int i = 0; i < exportData.getSplitCount(); i++) {
                // Each file name is the split name plus the extension; for example, split name
                // "s1" with comma format gives "<dir>/s1.csv".
                File splitFile = new File(absolutePath + "/" + LaneUtil.unRedText(exportData.getSplitDataName(i)) + ext);

                if (tabDelimiter.isSelected()) {
                    ExportUtil.doTxtExport(event, application, getExporter(exportData.getSplitData(i)), splitFile, false);
                } else {
                    ExportUtil.doCsvExport(event, application, getExporter(exportData.getSplitData(i)), splitFile, false);
                }
            }
        }
    }

    /**
     * The tab exporter can be returned as SimpleCSVExporter, so the export utilities accept either
     * through the same parameter type.
     */
    private SimpleCSVExporter getExporter(Object[][] data) {
        return tabDelimiter.isSelected() ? new SimpleTabDelimitedExporter("", data) : new SimpleCSVExporter("", data);
    }

    /**
     * Builds the full export grid. It filters the selected columns, adds one to four header rows,
     * fills the data rows (applying the log scale), and maps each data column to a split index for
     * per-file output. Attribute and annotation columns are common to every split.
     */
    private CustomTextExportData prepareData() {
        // Starts as true unless flagged records are being removed; in that case it becomes true
        // only once a non-flagged data column survives.
        hasDataToExport = !model.isRemoveQcFlaggedRecords();

        int[] selectedColumns = columnsList.getCheckBoxListSelectedIndices();
        // Keeps attribute and annotation columns plus unflagged data columns. For example,
        // selection [0, 3, 4] where 0 is an attribute and 3 is flagged becomes [0, 4].
        if (model.isRemoveQcFlaggedRecords()) {
            List<Integer> nonFlagged = new ArrayList<>();
            for (int selectedColumn : selectedColumns) {
                if (tableModel.isAttribute(selectedColumn) || tableModel.isAnnotation(selectedColumn)) {
                    nonFlagged.add(selectedColumn);
                } else {
                    if (!tableModel.isQCFlagged(selectedColumn)) {
                        nonFlagged.add(selectedColumn);
                        hasDataToExport = true;
                    }
                }
                // The enhanced for loop keeps iterating the array it started with, even when this
                // call reassigns selectedColumns to a new array.
                selectedColumns = copyFromList(selectedColumns, nonFlagged);
            }
        }

        // Either the rows the wizard supplied or every table row, as table row indices.
        int[] selectedRows = getSelectedRows();

        Optional<Experiment> selectedExperiment = model.getExperiment();

        boolean laneBasedData = ExpressionDataKind.laneBasedDataType.contains(dataKind);
        // Group names need lane-based data and an experiment; showGroupNamesRow is read only when
        // both hold.
        boolean showGroupNames = laneBasedData && selectedExperiment.isPresent() && showGroupNamesRow.isSelected();
        boolean showQcFlag = (ExpressionDataKind.rawDataType.contains(dataKind) || ExpressionDataKind.normalizedDataType.contains(dataKind))
            && showQcFlagCheckBox.isSelected();
        boolean showBlankLanes = showBlankLaneCheckBox != null && showBlankLaneCheckBox.isSelected();

        // Row 0 always holds column names, and each extra header row adds one. With group names,
        // QC flags and blank lanes all on, headerSize is 4: names, groups, flags, blanks. Without
        // group names the flags move to row 1, and blank lanes always take the last header row,
        // headerSize-1.
        int headerSize = 1;
        if (showGroupNames) headerSize++;
        if (showBlankLanes) headerSize++;

        int flagRow = -1;
        if (showQcFlag) {
            headerSize++;
            flagRow = showGroupNames ? 2 : 1;
        }

        // One flag per selected data column, in column order; the QC-flag row consumes them in
        // that same order through a running index.
        List<Boolean> laneFlags = new ArrayList<>();
        if (showQcFlag) {
            for (int selectedColumn : selectedColumns) {
                if (!tableModel.isAttribute(selectedColumn) && !tableModel.isAnnotation(selectedColumn)) {
                    boolean qcFlag = tableModel.isQCFlagged(selectedColumn);
                    laneFlags.add(qcFlag);
                }
            }
        }

        // Header cells of attribute and annotation columns in the group and flag rows are left
        // null.
        Object[][] values = new Object[selectedRows.length + headerSize][selectedColumns.length];

        // Column names come without the table's suffix decoration. Data columns that need renaming
        // get the header chosen in dataColumnName instead.
        for (int i = 0; i < selectedColumns.length; i++) {
            values[0][i] = tableModel.getColumnNameWithout(selectedColumns[i]);
            if (needToChangeDataColumnName(selectedColumns[i])) {
                values[0][i] = getChangedDataColumnName(selectedColumns[i]);
            }
        }

        if (showGroupNames) {
            for (int i = 0; i < selectedColumns.length; i++) {
                int selectedColumn = selectedColumns[i];
                if (tableModel.isAttribute(selectedColumn) || tableModel.isAnnotation(selectedColumn)) {
                    continue;
                }
                // A missing GROUP_NAME attribute is written as an empty string.
                Object attributeGroupName = tableModel.getColumnAttribute(selectedColumn, "GROUP_NAME");
                String groupName = attributeGroupName == null ? "" : attributeGroupName.toString();
                values[1][i] = groupName;
            }
        }

        if (showQcFlag) {
            int index = 0;
            for (int i = 0; i < selectedColumns.length; i++) {
                int selectedColumn = selectedColumns[i];
                if (tableModel.isAttribute(selectedColumn) || tableModel.isAnnotation(selectedColumn)) {
                    continue;
                }
                // Writes "FLAG" for a flagged column and an empty string otherwise; index advances
                // only for data columns, matching how laneFlags was filled.
                values[flagRow][i] = Boolean.parseBoolean(laneFlags.get(index++).toString()) ? "FLAG" : "";
            }
        }

        // Unlike the group and flag rows, this row is filled for every selected column, attributes
        // included, with "blank" or an empty string.
        if (showBlankLanes) {
            List<Integer> blankLaneColumnIndexes = tableModel.getBlankLaneColumnIndexes();
            for (int i = 0; i < selectedColumns.length; i++) {
                int selectedColumn = selectedColumns[i];
                if (blankLaneColumnIndexes.contains(selectedColumn)) {
                    values[headerSize-1][i] = "blank";
                } else {
                    values[headerSize-1][i] = "";
                }
            }
        }

        // Data row i comes from table row selectedRows[i - headerSize], so the header rows shift
        // the data down without skipping any selected row.
        for (int i = headerSize; i < values.length; i++) {
            for (int j = 0; j < selectedColumns.length; j++) {
                int row = selectedRows[i - headerSize];
                int column = selectedColumns[j];

                values[i][j] = tableModel.getValueAt(row, column);

                // Only columns the model reports as default are transformed, and their values are
                // cast to Number. For example, 100 under LOG10 becomes 2.0 and 8 under LOG2
                // becomes 3.0; zero gives negative infinity and negative values give NaN.
                if (tableModel.isDefault(column)) {
                    ScaleDataType scaleType = tableModel.getScaleType();
                    if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
                        values[i][j] = Math.log10(((Number) values[i][j]).doubleValue());
                    } else if (scaleType == ScaleDataType.LOG2 || scaleType == ScaleDataType.LOG2_RATIO) {
                        values[i][j] = DoubleMath.log2(((Number) values[i][j]).doubleValue());
                    }
                }
            }
        }

        // splitArray runs parallel to selectedColumns. Attribute and annotation columns keep
        // COMMON_COLUMN, and each data column gets a split index that is also its position in
        // names. For example, [attr, "A:s1", "B:s1", "A:s2"] gives [COMMON, 0, 0, 1] with names
        // [s1, s2].
        int[] splitArray = new int[selectedColumns.length];
        Arrays.fill(splitArray, CustomTextExportData.COMMON_COLUMN);
        int exportedDataColumnsCount = -1;

        ArrayList<String> names = new ArrayList<>();

        for (int i = 0; i < selectedColumns.length; i++) { // map each data column to the index of its split file
            if (!tableModel.isAttribute(selectedColumns[i]) && !tableModel.isAnnotation(selectedColumns[i])) {
                String columnName = tableModel.getColumnName(selectedColumns[i]);
                // Names of the form "prefix:name" are grouped by the part after the colon. For
                // example, "A:s1" and "B:s1" both map to split 0. A repeated name reuses the index
                // first given to that name, so columns sharing a name need not be adjacent.
                if (columnName.contains(":")) {
                    // split(":")[1] is the text between the first and second colon; "a:b:c" yields
                    // "b".
                    String fileName = columnName.split(":")[1];

                    if (!names.contains(fileName)) {
                        names.add(fileName);
                        exportedDataColumnsCount++;
                        splitArray[i] = exportedDataColumnsCount;
                    } else {
                        splitArray[i] = names.indexOf(fileName);
                    }
                } else {
                    // Names without a colon always get a new index. Two columns both named "s1"
                    // get indices 0 and 1, and names holds "s1" twice.
                    exportedDataColumnsCount++;
                    splitArray[i] = exportedDataColumnsCount;
                    names.add(tableModel.getColumnName(selectedColumns[i]));
                }
            }
        }

        // Every add to names comes with an increment of exportedDataColumnsCount, so position k in
        // this array names split index k.
        String[] splitNamesArray = names.toArray(new String[names.size()]);
        CustomTextExportData data = new CustomTextExportData();
        
        // The split flag comes from the radio button, not from the split options stored in
        // preferences.
        data
            .withSplit(!exportToOneFile.isSelected())
            .withTableData(values)
            .withSplitDataNames(splitNamesArray)
            .withColumnIndexesToExport(splitArray);

        return data;
    }

    /**
     * Builds the header for table column i from the header chosen in dataColumnName. RAW_LANES
     * reads the lane sample behind the column; other kinds read per-column attributes. Blank
     * choices fall back to the file or condition name.
     */
    private String getChangedDataColumnName(int i) {
        String value = "";
        DataColumnHeader selectedItem = (DataColumnHeader) dataColumnName.getSelectedItem();

        if (dataKind == ExpressionDataKind.RAW_LANES) {
            // Data columns follow the annotation and attribute columns, so subtracting their count
            // gives the lane sample index; with 3 such columns, table column 5 maps to lane sample
            // 2.
            int attrCount = ((Raw2LaneSamplesTableModel) tableModel).getAnnotationAttributeSize();
            int dataColumn = i - attrCount;
            LaneSample laneSample = ((Raw2LaneSamplesTableModel) tableModel).getLaneSample(dataColumn);
            Lane lane = laneSample.getLane();
            // Multiplexed lanes use the lane sample's full name, while others use the lane's file
            // name.
            String fileName = lane.isMultiplexed() ? laneSample.getFullName() : lane.getRccFileName();
            String description = lane.getDescription();
            String sampleID = lane.getSampleName();
            if (selectedItem == DataColumnHeader.FileName) {
                value = fileName;
            } else if (selectedItem == DataColumnHeader.SampleID) {
                value = (sampleID == null || sampleID.isEmpty()) ? fileName : sampleID;
            } else if (selectedItem == DataColumnHeader.Description) {
                value = (description == null || description.isEmpty()) ? fileName : description;
            } else if (selectedItem == DataColumnHeader.SampleName) {
                String laneSampleName = laneSample.getName();
                value = laneSampleName != null ? laneSampleName : "";
            } else {
                // The combined option appends " ; description" only when a description exists,
                // e.g. "f1.rcc ; liver" or just "f1.rcc".
                value = fileName + ((description == null || description.isEmpty()) ? "" : " ; " + description);
            }
            return value;
        }

        // description may stay null, while fileName and sampleID default to an empty string when
        // their attribute is absent.
        Object attributeDescription = tableModel.getColumnAttribute(i, "ANNOTATION");
        String description = (attributeDescription == null) ? null : attributeDescription.toString();
        Object attributeFileName = tableModel.getColumnAttribute(i, "FILE_NAME");
        String fileName = (attributeFileName == null) ? "" : attributeFileName.toString();
        Object attributeSampleID = tableModel.getColumnAttribute(i, "SAMPLE_ID");
        String sampleID = (attributeSampleID == null) ? "" : attributeSampleID.toString();

        if (ExpressionDataKind.rawDataType.contains(dataKind) || ExpressionDataKind.normalizedDataType.contains(dataKind)) {
            if (selectedItem == DataColumnHeader.FileName) {
                value = fileName;
            } else if (selectedItem == DataColumnHeader.SampleID) {
                value = (sampleID == null || sampleID.isEmpty()) ? fileName : sampleID;
            } else if (selectedItem == DataColumnHeader.Description) {
                value = (description == null || description.isEmpty()) ? fileName : description;
            } else if (selectedItem == DataColumnHeader.SampleName) {
                Object sampleName = tableModel.getColumnAttribute(i, "SAMPLE_NAME");
                value = (sampleName != null) ? sampleName.toString() : "";
            } else {
                value = fileName + ((description == null || description.isEmpty()) ? "" : " ; " + description);
            }
        } else if (ExpressionDataKind.combinedDataType.contains(dataKind)) {
            // needToChangeDataColumnName returns false for combined kinds, so prepareData does not
            // reach this branch.
            throw new RuntimeException("This code should not be called for grouped data.");
        } else { // ratio
            String matrixName = tableModel.getColumnMatrixName(i);
            Object attributeConditionName = tableModel.getColumnAttribute(i, "CONDITION_NAME");
            String conditionName = (attributeConditionName == null) ? "" : attributeConditionName.toString();
            // Non-multiplexed ratio columns are named from CONDITION_NAME and ANNOTATION only. The
            // fallback shape "condition ; description" matches the raw branch.
            if (!tableModel.isMultiplexed()) {
                if (selectedItem == DataColumnHeader.RatioName) {
                    value = conditionName;
                } else if (selectedItem == DataColumnHeader.RatioDescription) {
                    value = (description == null || description.isEmpty()) ? conditionName : description;
                } else {
                    value = conditionName + ((description == null || description.isEmpty()) ? "" : " ; " + description);
                }
            } else {
                Object attributeSampleName = tableModel.getColumnAttribute(i, "SAMPLE_NAME");
                String sampleName = (attributeSampleName == null) ? "" : attributeSampleName.toString();
                // Only these three matrices are renamed for multiplexed ratio data; columns from
                // other matrices leave value as the empty string it started with.
                if (matrixName.equals(MatrixName.DEFAULT_SHEET.getName()) ||
                    matrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()) ||
                    matrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName())
                    ) {
                    if (selectedItem == DataColumnHeader.SampleName) {
                        value = sampleName;
                    } else if (selectedItem == DataColumnHeader.RatioName) {
                        value = conditionName;
                    } else if (selectedItem == DataColumnHeader.RatioDescription) {
                        value = (description == null || description.length() == 0) ? conditionName : description;
                    } else if (selectedItem == DataColumnHeader.Sample_RatioName) {
                        value = sampleName + " ; " + conditionName;
                    } else if (selectedItem == DataColumnHeader.SampleName_Description) {
                        value = sampleName + " ; " + description;
                    } else if (selectedItem == DataColumnHeader.RatioName_Description) {
                        value = conditionName + " ; " + description;
                    } else if (selectedItem == DataColumnHeader.SampleName_Ratio_Description) {
                        value = sampleName + " ; " + conditionName + " ; " + description;
                    } else {
                        throw new RuntimeException("Unexpected column name option for multiplexing data: '" + selectedItem + "'.");
                    }
                }
            }
        }
        return value;
    }

    /**
     * RAW_LANES renames every data column. Other kinds rename only data columns of non-combined
     * kinds whose matrix is in expectedMatrixExists.
     */
    private boolean needToChangeDataColumnName(int i) {
        if (model.getDataKind() == ExpressionDataKind.RAW_LANES) {
            return !tableModel.isAttribute(i) && !tableModel.isAnnotation(i);
        }

        String matrixName = tableModel.getColumnMatrixName(i);
        return !ExpressionDataKind.combinedDataType.contains(dataKind) && isSpecificData(i) && expectedMatrixExists(matrixName);
    }

    /**
     * Compared by matrix name string against the three sheets whose columns carry the chosen
     * headers.
     */
    private boolean expectedMatrixExists(String matrixName) {
        String[] expectedMatrices = {
            MatrixName.RAW_DATA_SHEET.getName(),
            MatrixName.DEFAULT_SHEET.getName(),
            MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()};

        return ArrayUtils.contains(expectedMatrices, matrixName);
    }

    /**
     * A column counts as data when it is neither an attribute nor an annotation.
     */
    private boolean isSpecificData(int col) {
        return !(tableModel.isAttribute(col) || tableModel.isAnnotation(col));
    }

    /**
     * Returns the given array unchanged when the lengths match; otherwise it returns a new array
     * copied from the list. For example, [0, 3, 4] with list [0, 4] gives [0, 4].
     */
    private int[] copyFromList(int[] selectedColumns, List<Integer> nonFlagged) {
        if (selectedColumns.length != nonFlagged.size()) {
            selectedColumns = new int[nonFlagged.size()];
            for (int i = 0; i < nonFlagged.size(); i++) {
                Integer columnIndex = nonFlagged.get(i);
                selectedColumns[i] = columnIndex;
            }
        }
        return selectedColumns;
    }

    /**
     * One name per table column, in table order, so list indices equal table column indices. Only
     * data columns flagged by QC are marked with redText.
     */
    private List<String> getColumnNames() {
        int columnCount = tableModel.getColumnCount();
        List<String> columnNames = new ArrayList<>();

        for (int i = 0; i < columnCount; i++) {
            String columnName = tableModel.getColumnNameWithout(i);
            if (!tableModel.isAttribute(i) && !tableModel.isAnnotation(i) && tableModel.isQCFlagged(i)) {
                columnName = LaneUtil.redText(columnName);
            }
            columnNames.add(columnName);
        }
        return columnNames;
    }

    /**
     * Chooses the initially checked list entries. With no preferences it checks everything except
     * the table's default hidden columns. With preferences it rebuilds the selection from stored
     * attribute names, the annotation flag, the data matrix names and the stored option flags.
     */
    private int[] getVisibleColumns() {
        PreferenceCustomExportProperties preference = (PreferenceCustomExportProperties)
            PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        int[] visibleColumns;

        if (preference == null) {
            // Each hidden index is shifted down by one before marking, so it must lie in
            // 1..columnCount and be distinct for the array length below to be right. For example,
            // 5 columns with hidden {2, 4} mark 1 and 3 and give [0, 2, 4].
            int[] hiddenColumnIndexes = tableModel.getHiddenColumnIndexesByDefault();
            int columnCount = tableModel.getColumnCount();

            boolean[] hiddenColumns = new boolean[columnCount];
            visibleColumns = new int[columnCount - hiddenColumnIndexes.length];

            for (int hiddenColumnIndex : hiddenColumnIndexes) {
                hiddenColumns[hiddenColumnIndex - 1] = true;
            }

            int index = 0;
            for (int i = 0; i < hiddenColumns.length; i++) {
                boolean hidden = hiddenColumns[i];
                if (!hidden) {
                    visibleColumns[index] = i;
                    index++;
                }
            }
        } else {
            // Reads the list model, so columnsList must already exist; the panel builder calls
            // this only after creating it.
            List<Integer> result = new ArrayList<>();
            ListModel listModel =  columnsList.getCheckBoxListSelectionModel().getModel();
            for (int i = 0; i < listModel.getSize(); i++) {
                String name = listModel.getElementAt(i).toString();
                if (preference.getVisibleColumnNames().contains(name)) {
                    result.add(i);
                } else {
                    if (name.startsWith(PREFIX_ANNOTATION) && preference.isVisibleAnnotation()) {
                        result.add(i);
                    }
                }
                // The checks below apply to data columns only; attribute and annotation entries
                // were handled by name above.
                if (tableModel.isAttribute(i) || tableModel.isAnnotation(i)) {
                    continue;
                }
                String columnMatrixName = tableModel.getColumnMatrixName(i);
                if (preference.isExportNumDen()) {
                    if (columnMatrixName.equals(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName()) ||
                        columnMatrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName()) ||
                        columnMatrixName.equals(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName()) ||
                        columnMatrixName.equals(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName())) {
                        result.add(i);
                    }
                }
                // Data columns from the default, raw and fold-change or copy-number sheets are
                // always checked when preferences exist.
                if (columnMatrixName.equals(MatrixName.DEFAULT_SHEET.getName()) ||
                    columnMatrixName.equals(MatrixName.RAW_DATA_SHEET.getName()) ||
                    columnMatrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName())) {
                    result.add(i);
                }
                // These fragment matches sit inside the per-column loop, so they are appended once
                // for every data column visited and the array can repeat indices.
                if (preference.isExportStDev()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(STDEV))));
                }
                if (preference.isExportDECall()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(DE_CALL))));
                }
                if (preference.isExportCopyNumberCall()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(COPY_NUMBER_CALL))));
                }
                if (preference.isExportCopyNumberStdDev()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(COPY_NUMBER_STANDARD))));
                }
                if (preference.isExportPValue()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(P_VALUE))));
                }
                if (preference.isExportTStatistic()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(T_STATISTIC))));
                }
                if (preference.isExportCI()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(CONFIDENCE_INTERVAL))));
                }
                if (preference.isExportFDR()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(FDR))));
                }
                if (preference.isExportSNVLog2FC()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(SNV_LOG2FC))));
                }
                if (preference.isExportSNVCI()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(SNV_CI))));
                }
                if (preference.isExportSNVPValue()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(SNV_P_VALUE))));
                }
                if (preference.isExportSNVVariantCall()) {
                    result.addAll(Arrays.asList(ArrayUtils.toObject(getColumnIndexes(SNV_VARIANT_CALL))));
                }
            }
            visibleColumns = ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
        }
        return visibleColumns;
    }

    /**
     * Scans the table once for data columns whose matrix is one of the four numerator or
     * denominator sheets, and keeps their indices for the denominator toggle. Called only from the
     * ratio branch of the panel builder.
     */
    private void prepareNomDenomAndDefaultColumns() {
        if (ExpressionDataKind.ratioDataType.contains(dataKind)) {
            List<Integer> nomDenomColumnIndexes = new ArrayList<>();
            int columnCount = tableModel.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                if (tableModel.isAttribute(i) || tableModel.isAnnotation(i)) {
                    continue;
                }
                String columnMatrixName = tableModel.getColumnMatrixName(i);
                if (columnMatrixName.equals(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName()) ||
                    columnMatrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName()) ||
                    columnMatrixName.equals(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName()) ||
                    columnMatrixName.equals(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName())) {
                    nomDenomColumnIndexes.add(i);
                }
            }
            this.nomDenomColumns = ArrayUtils.toPrimitive(nomDenomColumnIndexes.toArray(new Integer[nomDenomColumnIndexes.size()]));
        }
    }

    /**
     * Supplied rows come from the wizard model as given; otherwise every row 0..rowCount-1 is
     * exported in table order.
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

    /**
     * Returns the application passed to the constructor, whose preferences every load and save in
     * this class uses.
     */
    public Application getApplication() {
        return application;
    }


    /**
     * Values of how to call column that hold info about data origin (sample name etc)
     * for example in raw data it's sample file name ...
     * in ratio data it could be ratio name (control/case), ratio desc ...
     */
    private enum DataColumnHeader {
        /**
         * value is both the combo text and the text stored in preferences, so changing a value
         * breaks restoring a previously saved choice.
         */
        FileName("File Name"),
        SampleID("Sample ID"),
        GroupName("Group Name"),
        RatioName("Ratio Name"),
        Description("Description"),
        RatioDescription("Ratio Description"),
        FileName_Description("File Name & Description"),
        GroupName_Description("Group Name & Description"),
        RatioName_Description("Ratio Name & Ratio Description"),
        SampleName("Sample Name"),
        Sample_RatioName("Sample Name & Ratio Name"),
        SampleName_Description("Sample Name & Ratio Description"),
        SampleName_Ratio_Description("Ratio Name & Sample Name & Ratio Desc");

        private final String value;

        DataColumnHeader(String value) {
            this.value = value;
        }

        /**
         * Linear search by display text; returns null when no constant has that text.
         */
        static public DataColumnHeader getValueOf(String name) {
            for (DataColumnHeader header : DataColumnHeader.values()) {
                if (header.value.equals(name)) {
                    return header;
                }
            }
            return null;
        }

        /**
         * Returns the display text, so the combo shows readable labels and savePreferences stores
         * the same text.
         */
        @Override
        public String toString() {
            return value;
        }
    }
}
