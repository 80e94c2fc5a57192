/*
 * Builds the parameter page of a wizard step that exports the rows of an expression table to
 * comma-separated or tab-delimited text, then writes the chosen columns to one file or to one file
 * per data column. getParametersPanel creates the table model and every option widget, and it
 * restores their state from preferences stored per data kind. It must run before doExport, which
 * dereferences those widgets. doExport saves the choices back to preferences and builds a
 * two-dimensional value array in prepareData. It then writes the array through a simple CSV or tab
 * exporter. The column check-box list and the table model share indexes, so list position i always
 * stands for table column i.
 */
package com.lorrivik.ui.export.customText;

import com.google.common.math.DoubleMath;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.wizard.WizardDialog;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.export.impl.SimpleCSVExporter;
import com.lorrivik.services.export.impl.SimpleTabDelimitedExporter;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.pipeline.algorithm.MatrixName;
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
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.Hibernate;

public class CustomTextExportProvider extends ExportTypeProvider {

    /**
     * Labels for the split radio button. The label chosen for the current data kind comes from
     * splitCheckBoxNames, and savePreferences stores whichever label is selected.
     */
    private static final String LANE_PER_FILE = "1 lane per file";
    private static final String COMBINED_PER_FILE = "1 treatment group per file";
    private static final String NORMALIZED_PER_FILE = "1 normalized data per file";
    private static final String RATIO_PER_FILE = "1 ratio per file";
    
    /**
     * Fragments matched against column names with String.contains in getColumnIndexes. Each check
     * box such as "Export pValue" toggles every list entry whose name contains the matching
     * fragment.
     */
    public static final String DE_CALL = "DE Call of";
    public static final String P_VALUE = "P value";
    public static final String T_STATISTIC = "t-statistic";
    public static final String CONFIDENCE_INTERVAL = "CI";
    public static final String COPY_NUMBER_CALL = "Copy Number Call";
	public static final String COPY_NUMBER_STANDARD = "Copy Number Standard";
	public static final String FDR = "FDR";
    public static final String STDEV = "StDev";
    /**
     * Column names starting with this prefix are treated as annotation columns. Preferences keep
     * one on/off flag for all of them rather than their individual names.
     */
    public static final String PREFIX_ANNOTATION = "Annotation";

    /** values of possible options of component {@link CustomTextExportProvider#splitButtonsGroup} for each data kind */
    private static Map<ExpressionDataKind, String> splitCheckBoxNames = new HashMap<>();

    /**
     * Check-box list with one entry per table column, in table order. Its checked indices are used
     * directly as table column indexes when the export array is built.
     */
    private CheckBoxList columnsList;
    private JRadioButton exportToOneFile;
    private JComboBox foldChange;
    private JCheckBox showDenominator;
    private JCheckBox showGroupNamesRow;
    private JCheckBox showQcFlagCheckBox;
    private JCheckBox showBlankLaneCheckBox;
    private JCheckBox showCopyNumberCall;
	private JCheckBox showCopyNumberStrDev;
	private JCheckBox showPValue;
	private JCheckBox showTStatistic;
	private JCheckBox showCI;
	private JCheckBox showFDR;
    private JCheckBox showDECall;
    private JCheckBox showStDev;
    private JCheckBox selectAll;
    /**
     * Chooses which lane, sample or ratio attribute replaces a data column's header in the export.
     * It exists only for non-combined data kinds, so it stays null otherwise.
     */
    private JComboBox<DataColumnHeader> dataColumnName;
    private JRadioButton tabDelimiter;
    /**
     * Indexes of the numerator and denominator average and standard-deviation columns. This is
     * filled only for ratio data kinds by prepareNomDenomAndDefaultColumns, and it stays null for
     * the other kinds.
     */
    private int[] nomDenomColumns;

    /**
     * Taken once from the wizard model in the constructor. needToChangeDataColumnName and the
     * preference key instead read model.getDataKind() each time.
     */
    private ExpressionDataKind dataType;
    /**
     * Set by prepareData and read right after it by doExport. When QC-flagged records are removed,
     * it becomes true only if at least one selected data column is unflagged.
     */
    private boolean hasDataToExport = false;
    /**
     * Recreated on every getParametersPanel call. The scale combo box changes it in place, and
     * prepareData reads the chosen scale from it.
     */
    private ExpressionTableModel tableModel;
    private ExportWizardModel model;
    private Application application;
    
    /**
     * Group of buttons where each button corresponds to the possible option, how the data should be splited between
     * several files during the export. The options changes depending on the data type.
     * 
     * @see CustomTextExportProvider#splitCheckBoxNames
     */
    private ButtonGroup splitButtonsGroup;
    /**
     * Holds the comma and tab radio buttons. savePreferences stores the text of the selected one,
     * and getParametersPanel compares that text with "Comma Separated" on restore.
     */
    private ButtonGroup delimButtonsGroup;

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
    }

    /**
     * Only stores references here. The widgets and the table model do not exist until
     * getParametersPanel is called.
     */
    public CustomTextExportProvider(ExportWizardModel model, Application application) {
        super("<html>Custom Text Format Export",
                       "<html>This output is a comma separated file (.csv) that allows you to choose columns to export " +
                               "and remove flagged data, among other choices.  In addition, it allows flexibility to " +
                               "choose to export all lanes/sample in 1 file, or to export each lane/sample in " +
                               "individual files for seamless import into other analysis and visualization software " +
                               "applications.");
        this.application = application;
        this.model = model;
        this.dataType = model.getDataKind();
    }

    @Override
    public boolean hasParameters()
    {
        return true;
    }

    /**
     * Rebuilds the whole panel on each call. The column list is created first, because
     * getColumnIndexes, prepareNomDenomAndDefaultColumns and selectActualCheckboxes all read
     * columnsList while the option check boxes are being set up.
     */
    @Override
    public JPanel getParametersPanel()
    {
        // May be null when nothing has been saved yet for this data kind; each widget below then
        // falls back to its own default.
        PreferenceCustomExportProperties preferences = PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        // The column list, the scale combo box and the export all read this fresh model, so it has
        // to be created before anything else in this method.
        tableModel = model.createDataTableModel();
        JPanel mainPanel = new JPanel(new BorderLayout(5,5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,0,0));

        JPanel secondPanel = new JPanel();
        secondPanel.setLayout(new JideBoxLayout(secondPanel, JideBoxLayout.X_AXIS, 5));

        DefaultListModel<String> listModel = new DefaultListModel<>();
        // The list model gets exactly one entry per table column, built by getColumnNames, which
        // keeps list index and table column index equal.
        for(String columnName : getColumnNames())
            listModel.addElement(columnName);
        
        columnsList = new CheckBoxList(listModel);
        columnsList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The initial checks are set before the listener below is attached. This keeps the
        // listener from running while selectAll is still null.
        columnsList.setCheckBoxListSelectedIndices(getVisibleColumns());
        columnsList.setClickInCheckBoxOnly(false);
        // Any change that leaves at least one column unchecked clears "Select all". setSelected
        // does not fire ActionListeners, so clearing it this way does not run
        // selectActualCheckboxes.
        columnsList.getCheckBoxListSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                int[] checkBoxListSelectedIndices = columnsList.getCheckBoxListSelectedIndices();
                // Compares the checked count with the list size, so "Select all" stays ticked only
                // while every entry is checked.
                if (columnsList.getModel().getSize() != checkBoxListSelectedIndices.length) {
                    selectAll.setSelected(false);
                }
            }
        });
        
        JScrollPane scrollPane = new JScrollPane(columnsList);

        splitButtonsGroup = new ButtonGroup();

        // adding possible options the group of buttons
        exportToOneFile = new JRadioButton("Single file");
        splitButtonsGroup.add(exportToOneFile);
        // The second radio button's label depends on the data kind, for example "1 ratio per file"
        // for GENE_RATIO.
        String splitText = splitCheckBoxNames.get(dataType);
        JRadioButton splitByLanes = new JRadioButton(splitText);
        splitButtonsGroup.add(splitByLanes);

        // The group-name and QC-flag options are offered only for raw and normalized kinds, which
        // are the kinds that also get QC-flag handling in prepareData.
        boolean hasTreatmentGroupNamesOptions = ExpressionDataKind.rawDataType.contains(dataType) ||
                ExpressionDataKind.normalizedDataType.contains(dataType);

        //Treatment Group name options.when need
        if(hasTreatmentGroupNamesOptions) {
            JPanel groupParametersPanel = new JPanel();
            groupParametersPanel.setLayout(new JideBoxLayout(groupParametersPanel, JideBoxLayout.Y_AXIS, 5));
            // The group-name and blank-lane check boxes exist only when the wizard has an
            // experiment, so both fields can stay null.
            if (model.getExperiment() != null) {
                showGroupNamesRow = new JCheckBox("Export Group Names");
                if (preferences != null)
                    showGroupNamesRow.setSelected(preferences.isExportGroupNames());
                else
                    showGroupNamesRow.setSelected(true);
                groupParametersPanel.add(showGroupNamesRow, JideBoxLayout.FIX);
                showBlankLaneCheckBox = new JCheckBox("Blank Lane");
                groupParametersPanel.add(showBlankLaneCheckBox, JideBoxLayout.FIX);
            }
            showQcFlagCheckBox = new JCheckBox("Export QC Flags");
            if (preferences != null)
                showQcFlagCheckBox.setSelected(preferences.isExportQCFlags());
            else
                showQcFlagCheckBox.setSelected(true);
            groupParametersPanel.add(showQcFlagCheckBox, JideBoxLayout.FIX);
            groupParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Groups Names Options "), BorderFactory.createEmptyBorder(5,5,5,5)));
            secondPanel.add(groupParametersPanel, JideBoxLayout.FLEXIBLE);
        }

        JPanel splitParametersPanel = new JPanel();
        splitParametersPanel.setLayout(new JideBoxLayout(splitParametersPanel, JideBoxLayout.Y_AXIS, 5));
        splitParametersPanel.add(exportToOneFile, JideBoxLayout.FIX);
        splitParametersPanel.add(splitByLanes, JideBoxLayout.FIX);
        // A stored split option of "Single file" restores the single-file button. Any other stored
        // text selects the split button.
        if (preferences != null && preferences.getSplitOptions() != null) {
            if (preferences.getSplitOptions().equals("Single file"))
                exportToOneFile.setSelected(true);
            else {
                splitByLanes.setSelected(true);
            }
        } else {
            exportToOneFile.setSelected(true); //The default option
        }
        splitParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Split Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        secondPanel.add(splitParametersPanel, JideBoxLayout.FLEXIBLE);  

        delimButtonsGroup = new ButtonGroup();
        JRadioButton commaDelim = new JRadioButton("Comma Separated");
        delimButtonsGroup.add(commaDelim);
        tabDelimiter = new JRadioButton("Tab Delimited");
        delimButtonsGroup.add(tabDelimiter);
        JPanel delimeterParametersPanel = new JPanel();
        delimeterParametersPanel.setLayout(new JideBoxLayout(delimeterParametersPanel, JideBoxLayout.Y_AXIS, 5));

        delimeterParametersPanel.add(commaDelim, JideBoxLayout.FIX);
        delimeterParametersPanel.add(tabDelimiter, JideBoxLayout.FIX);
        // Same restore rule as the split options. Exactly "Comma Separated" selects comma, and any
        // other stored text selects tab.
        if (preferences != null && preferences.getFormatOptions() != null) {
            if (preferences.getFormatOptions().equals("Comma Separated")) {
                commaDelim.setSelected(true);
            } else {
                tabDelimiter.setSelected(true);
            }
        } else {
            commaDelim.setSelected(true); //The default
        }
        delimeterParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Format Options "), BorderFactory.createEmptyBorder(5, 5, 5, 5)));        
        secondPanel.add(delimeterParametersPanel, JideBoxLayout.FLEXIBLE);

        JPanel additionalParametersPanel = new JPanel();
        additionalParametersPanel.setLayout(new JideBoxLayout(additionalParametersPanel, JideBoxLayout.Y_AXIS, 5));
        JPanel comboBoxPanel =	new JPanel(new BorderLayout());
        if (dataType != ExpressionDataKind.GENE_RATIO && dataType != ExpressionDataKind.RECORD_RATIO) {
            additionalParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Data Scale "), BorderFactory.createEmptyBorder(5,5,5,5)));
        } else {
        	additionalParametersPanel.setBorder(new CompoundBorder(new TitledBorder(" Ratio Options "), BorderFactory.createEmptyBorder(5,5,5,5)));
        }
        // The combo box offers the model's scale types and starts at the model's current one.
        // prepareData later converts default-sheet values according to that same model scale.
        foldChange = new JComboBox<>(tableModel.getScaleTypes());
        foldChange.setSelectedItem(tableModel.getScaleType());    	
        
        comboBoxPanel.add(foldChange, BorderLayout.WEST);
        additionalParametersPanel.add(comboBoxPanel, JideBoxLayout.FIX);
        // Writes the chosen scale straight into the shared table model and refreshes its
        // listeners. No copy of the scale is kept in this class.
        foldChange.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tableModel.setScaleType((ScaleDataType)foldChange.getSelectedItem());
				tableModel.fireTableDataChanged();
			}
		});
        // StDev export is offered only for combined kinds. The check box is added to the panel
        // only when some column name contains "StDev", but it is still created and saved either
        // way.
        if (ExpressionDataKind.combinedDataType.contains(dataType)) {
            showStDev = new JCheckBox("Export StDev");
            if (preferences != null) {
                showStDev.setSelected(preferences.isExportStDev());
            } else {
                showStDev.setSelected(false);
            }
            // Ticking or unticking adds or removes every column whose name contains "StDev" in the
            // column list.
            if (getColumnIndexes(STDEV).length > 0) additionalParametersPanel.add(showStDev, JideBoxLayout.FIX);
            showStDev.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    boolean state = showStDev.isSelected();
                    changeStateCheckBoxList(state, STDEV);
                }
            });
        }

        // For ratio kinds this creates one check box per statistic. The check boxes are set from
        // preferences, and each is shown only when matching columns exist.
        if (ExpressionDataKind.ratioDataType.contains(dataType)) {
            if (ExpressionDataKind.ratioDataType.contains(dataType)) {
                showDenominator = new JCheckBox("Export numerator and denominator");
                showDECall = new JCheckBox("Export DE Call");
                showCopyNumberCall = new JCheckBox("Export copy number call");
                showCopyNumberStrDev = new JCheckBox("Export copy number StDev");
                showPValue = new JCheckBox("Export pValue");
                showTStatistic = new JCheckBox("Export t-statistic");
                showCI = new JCheckBox("Export 95% CI");
                showFDR = new JCheckBox("Export FDR");
                // Must run before the nomDenomColumns.length test below, because for ratio kinds
                // it is what fills that array.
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
                    // With no stored preferences, only the numerator/denominator box is explicitly
                    // unticked. The other statistic boxes keep the JCheckBox default.
                    showDenominator.setSelected(false);
                }
                // Toggles exactly the columns collected in nomDenomColumns, rather than matching
                // by name as the other statistic boxes do.
                showDenominator.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (showDenominator.isSelected()) {
                            selectDenominator();
                        } else {
                            deselectDenominator();
                        }
                    }
                });
                showDECall.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showDECall.isSelected();
                        changeStateCheckBoxList(state, DE_CALL);
                    }
                });

                showPValue.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showPValue.isSelected();
                        changeStateCheckBoxList(state, P_VALUE);
                    }
                });

                showTStatistic.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showTStatistic.isSelected();
                        changeStateCheckBoxList(state, T_STATISTIC);
                    }
                });      

                showCI.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showCI.isSelected();
                        changeStateCheckBoxList(state, CONFIDENCE_INTERVAL);
                    }
                });

                showCopyNumberCall.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showCopyNumberCall.isSelected();
                        changeStateCheckBoxList(state, COPY_NUMBER_CALL);
                    }
                });

                showCopyNumberStrDev.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showCopyNumberStrDev.isSelected();
                        changeStateCheckBoxList(state, COPY_NUMBER_STANDARD);
                    }
                });

                showFDR.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        boolean state = showFDR.isSelected();
                        changeStateCheckBoxList(state, FDR);
                    }
                });
                // Each statistic box appears only when at least one column name contains its
                // fragment. A box left off the panel still exists and is still saved to
                // preferences.
                if (nomDenomColumns.length > 0) additionalParametersPanel.add(showDenominator, JideBoxLayout.FIX);
                if (getColumnIndexes(DE_CALL).length > 0) additionalParametersPanel.add(showDECall, JideBoxLayout.FIX);
                if (getColumnIndexes(COPY_NUMBER_CALL).length > 0) additionalParametersPanel.add(showCopyNumberCall, JideBoxLayout.FIX);
                if (getColumnIndexes(COPY_NUMBER_STANDARD).length > 0) additionalParametersPanel.add(showCopyNumberStrDev, JideBoxLayout.FIX);
                if (getColumnIndexes(P_VALUE).length > 0) additionalParametersPanel.add(showPValue, JideBoxLayout.FIX);
                if (getColumnIndexes(T_STATISTIC).length > 0) additionalParametersPanel.add(showTStatistic, JideBoxLayout.FIX);
                if (getColumnIndexes(CONFIDENCE_INTERVAL).length > 0) additionalParametersPanel.add(showCI, JideBoxLayout.FIX);
    			if (getColumnIndexes(FDR).length > 0) additionalParametersPanel.add(showFDR, JideBoxLayout.FIX);
            }
        }
        secondPanel.add(additionalParametersPanel, JideBoxLayout.FLEXIBLE);
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new JideBoxLayout(topPanel, JideBoxLayout.X_AXIS, 5));
        topPanel.add(new JLabel("Columns to export:"), JideBoxLayout.FIX);
        // "Select all" starts ticked only when the stored preferences say so. With no preferences
        // it starts unticked.
        selectAll = new JCheckBox("Select all", preferences!= null && preferences.isSelectAll());
        // Applies the initial "Select all" state without saving preferences. Saving here would
        // overwrite the stored column choice before the user has touched anything.
        selectActualCheckboxes(false);
        // A user click saves preferences before checking everything. The previous column choice is
        // therefore stored, and getVisibleColumns can restore it when the box is unticked.
        selectAll.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                selectActualCheckboxes(true);
            }
        });
        topPanel.add(selectAll, JideBoxLayout.FIX);
        // Combined kinds get no header-name combo box, which keeps dataColumnName null.
        // needToChangeDataColumnName also returns false for them, so the combo box is never read.
        if (!ExpressionDataKind.combinedDataType.contains(dataType)) {
            DataColumnHeader[] options;
            if (ExpressionDataKind.rawDataType.contains(dataType) || ExpressionDataKind.normalizedDataType.contains(dataType)) {
                if (tableModel.isMultiplexed()) {
                    options = new DataColumnHeader[]{
                            DataColumnHeader.FileName,
                            DataColumnHeader.SampleName,
                            DataColumnHeader.Description,
                            DataColumnHeader.FileName_Description
                    };
                } else {
                    // For non-multiplexed raw or normalized data, a merged experiment in the
                    // current selection adds the Sample ID option. This relies on the selection's
                    // experiment being an ExperimentData.
                    Experiment experiment = application.getSelection().getExperiment();
                    if (experiment != null && ((ExperimentData)experiment).getExperiment().isMerged()) {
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
                if (!tableModel.isMultiplexed()) {
                    options = new DataColumnHeader[]{
                            DataColumnHeader.RatioName,
                            DataColumnHeader.RatioDescription,
                            DataColumnHeader.RatioName_Description};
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
            // A stored header option is looked up by its display text. Text that matches no
            // constant gives null from getValueOf.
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
     * With "Select all" ticked, this checks every column and every statistic box. Otherwise it
     * restores the preference-based columns and box states. The flag decides whether the current
     * state is saved first.
     */
    private void selectActualCheckboxes(boolean savePreferences) {
        if (selectAll.isSelected()) {
        	// Saving before columnsList.selectAll keeps the user's previous column selection in
        	// preferences, where the unticked branch below reads it back.
        	if (savePreferences) {
        		savePreferences();
        	}
            // Ticking the statistic boxes afterwards only changes their state. setSelected does
            // not fire their ActionListeners, so the column list is not changed a second time.
            columnsList.selectAll();
            if (showDenominator != null) showDenominator.setSelected(true);
            if (showCopyNumberCall != null) showCopyNumberCall.setSelected(true);
            if (showCopyNumberStrDev != null) showCopyNumberStrDev.setSelected(true);
            if (showPValue != null) showPValue.setSelected(true);
            if (showTStatistic != null) showTStatistic.setSelected(true);
            if (showCI != null) showCI.setSelected(true);
            if (showFDR != null) showFDR.setSelected(true);
            if (showDECall != null) showDECall.setSelected(true);
            if (showStDev != null) showStDev.setSelected(true);
        } else {
            // getVisibleColumns rebuilds the column selection from stored preferences, or from the
            // model's default hidden columns when there are none.
            columnsList.setCheckBoxListSelectedIndices(getVisibleColumns());
            setShowingCheckboxFromPreferences();
        }
    }

    /**
     * Only boxes that were created for this data kind are touched. Without stored preferences the
     * boxes keep their current state.
     */
    private void setShowingCheckboxFromPreferences() {
        PreferenceCustomExportProperties preference = PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        if (preference != null) {
        	if (showDenominator != null) showDenominator.setSelected(preference.isExportNumDen());
            if (showCopyNumberCall != null) showCopyNumberCall.setSelected(preference.isExportCopyNumberCall());
            if (showCopyNumberStrDev != null) showCopyNumberStrDev.setSelected(preference.isExportCopyNumberStdDev());
            if (showPValue != null) showPValue.setSelected(preference.isExportPValue());
            if (showTStatistic != null) showTStatistic.setSelected(preference.isExportTStatistic());
            if (showCI != null) showCI.setSelected(preference.isExportCI());
            if (showFDR != null) showFDR.setSelected(preference.isExportFDR());
            if (showDECall != null) showDECall.setSelected(preference.isExportDECall());
            if (showStDev != null) showStDev.setSelected(preference.isExportStDev());
        }
    }

    /**
     * Adds or removes, in the check-box list, every column whose name contains the given fragment.
     * For example, checked [0, 2] plus matches [5, 6] sets [0, 2, 5, 6].
     */
    private void changeStateCheckBoxList(boolean state, String startWith) {
        int[] indexes = getColumnIndexes(startWith);
        int[] selectedColumns = columnsList.getCheckBoxListSelectedIndices();

        // Appends the matches to the current selection without removing duplicates. A match that
        // is already checked simply appears twice in the array.
        if (state) {
            int[] result = new int[indexes.length + selectedColumns.length];
            System.arraycopy(selectedColumns, 0, result, 0, selectedColumns.length);
            System.arraycopy(indexes, 0, result, selectedColumns.length, indexes.length);
            columnsList.setCheckBoxListSelectedIndices(result);
        } else {
            // Unchecks only the matching indexes and leaves every other checked column as it is.
            for (int index : indexes) {
                columnsList.removeCheckBoxListSelectedIndex(index);
            }
        }
    }

    /**
     * Scans list entries in order and keeps the index of every name that contains the text
     * anywhere. For list ["Gene", "P value A", "P value B"] and "P value", the result is [1, 2].
     */
    private int[] getColumnIndexes(String requireColumnName) {
        List<Integer> DECallIndexes = new ArrayList<>();
        int size = columnsList.getModel().getSize();
        ListModel listModel = columnsList.getModel();
        for (int i = 0; i < size; i++) {
            String columnName = (String)listModel.getElementAt(i);
            // A substring test, not a prefix test, so a fragment such as "CI" matches any column
            // name containing those letters.
            if (columnName.contains(requireColumnName)) {
                DECallIndexes.add(i);
            }
        }
        int[] indexes = new int[DECallIndexes.size()];
        for (int i = 0; i < DECallIndexes.size(); i++) {
            indexes[i] = DECallIndexes.get(i);
        }
        return indexes;
    }

    /**
     * Appends all numerator and denominator column indexes to the current checks, as
     * changeStateCheckBoxList does for name matches.
     */
    private void selectDenominator() {
        int[] selectedIndices = columnsList.getCheckBoxListSelectedIndices();
        int[] result = new int[selectedIndices.length + nomDenomColumns.length];
        System.arraycopy(selectedIndices, 0, result, 0, selectedIndices.length);
        System.arraycopy(nomDenomColumns, 0, result, selectedIndices.length, nomDenomColumns.length);
        columnsList.setCheckBoxListSelectedIndices(result);
    }

    /**
     * Unchecks each numerator and denominator column and leaves all others checked as they are.
     */
    private void deselectDenominator() {
        for (int index : nomDenomColumns) {
            columnsList.removeCheckBoxListSelectedIndex(index);
        }
    }

    /**
     * Expects getParametersPanel to have run, because savePreferences and prepareData dereference
     * its widgets without null checks.
     */
    @Override
    public void doExport(ActionEvent event) {
        // Preferences are saved before the export runs, so the user's choices are stored even when
        // nothing turns out to be exportable.
        savePreferences();
        CustomTextExportData exportData = prepareData();
        // prepareData sets hasDataToExport as a side effect, so this test has to come after it.
        if (hasDataToExport) {
            if (exportData.isSplit()) {
                exportSplitDataToFiles(event, exportData);
            } else {
                exportDataToFile(event, exportData);
            }
        } else {
            WizardDialog dialog = model.getWizard().getDialog();
            DialogUtil.showMessage(dialog, "Custom Text Format Export", "There is nothing to export, since all data is " +
                    "flagged and excluded", null, false);
        }
    }

    /**
     * Loads or creates the stored record for this data kind, copies every widget that exists into
     * it, and writes it back under the same key.
     */
    private void savePreferences() {
        PreferenceCustomExportProperties preferences = PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        if (preferences == null)
            preferences = new PreferenceCustomExportProperties();
        // The split and format groups each store the label text of their selected button.
        // getParametersPanel matches that same text on restore.
        Enumeration<AbstractButton> buttons = splitButtonsGroup.getElements();
        while (buttons.hasMoreElements()) {
            AbstractButton button = buttons.nextElement();
            if (button.isSelected())
                preferences.setSplitOptions(button.getText());
        }
        Enumeration<AbstractButton> buttons1 = delimButtonsGroup.getElements();
        while (buttons1.hasMoreElements()) {
            AbstractButton button = buttons1.nextElement();
            if (button.isSelected())
                preferences.setFormatOptions(button.getText());
        }
        // Widgets that were never created for this data kind leave their stored values untouched.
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
        if (showDenominator != null) {
            preferences.setExportNumDen(showDenominator.isSelected());
        }
        if (showPValue != null) {
        	preferences.setExportPValue(showPValue.isSelected());
        }
        if (showTStatistic!= null) {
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
        // Stores the header option by its display text, which is the form
        // DataColumnHeader.getValueOf looks up.
        if (dataColumnName != null) {
            preferences.setForDataColumnUse(((DataColumnHeader) dataColumnName.getSelectedItem()).value);
        }
        // Only attribute columns are stored by name, and any checked annotation sets one shared
        // flag. Data columns are not stored here, because getVisibleColumns reselects them by
        // matrix name and statistic flags.
        if (columnsList != null) {
            Set<String> visibleColumnNames = new HashSet<>();
            preferences.setVisibleAnnotation(false);
            for (Object obj : columnsList.getCheckBoxListSelectedValues()) {
                int index = tableModel.getColumnIndexByName(LaneUtil.unRedText(obj.toString()));
                // The prefix test runs on the raw list text, while the index lookup above uses the
                // name with its red markup removed.
                if (obj.toString().startsWith(PREFIX_ANNOTATION)) {
                	preferences.setVisibleAnnotation(true);
                } else if (tableModel.isAttribute(index)) {
                    visibleColumnNames.add(obj.toString());
                }
            }
            preferences.setVisibleColumnNames(visibleColumnNames);
        }
        PreferencesUtil.put(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()), preferences);
    }

    /**
     * Export all data to one file
     */
    private void exportDataToFile(ActionEvent event, CustomTextExportData exportData) {
        // The last-directory preference key is shared with the split export, so both dialogs start
        // in the same folder.
        String lastDirPrefName = ".csv.lastDir";
        FileFilter filter = tabDelimiter.isSelected() ? new TxtFileFilter() :new CsvFileFilter();
        Application application = model.getApplication();
        // The file filter follows the chosen delimiter, so tab export offers .txt files and comma
        // export offers .csv files.
        File file = ExportUtil.selectFile(event, application, filter, lastDirPrefName, "untitled");
        if (tabDelimiter.isSelected()) {
            ExportUtil.doTxtExport(event, application, getExporter(exportData.getData()), file, true);
        } else {
            ExportUtil.doCsvExport(event, application, getExporter(exportData.getData()), file, true);
        }
    }

    /**
     * Export data by several files. Each file corresponds to the data of the specific column.
     */
    private void exportSplitDataToFiles(ActionEvent event, CustomTextExportData exportData) {
        String lastDirPrefName = ".csv.lastDir";
        Application application = model.getApplication();
        File file = ExportUtil.selectDir(event, application, lastDirPrefName);
        // All split files get the same extension, chosen by the delimiter setting.
        String ext = tabDelimiter.isSelected() ? ".txt" : ".csv";
        if (file != null) {
            String absolutePath = file.getAbsolutePath();
            for (int i = 0; i < exportData.getSplitCount(); i++) {
                // One file per data column. Each file is named after that column's split name with
                // red markup removed, inside the chosen directory.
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
     * Used simple exporter to export data. Despite of the possible options which user has, data always exported to
     * .csv or .txt.
     */
    private SimpleCSVExporter getExporter(Object[][] data) {
        // The tab exporter is returned through the CSV exporter type. Both take an empty string
        // and the prepared value array.
        return tabDelimiter.isSelected() ? new SimpleTabDelimitedExporter("", data) : new SimpleCSVExporter("", data);
    }

    /**
     * Builds the export array: header rows followed by one row per selected table row, and one
     * column per checked list entry. It also records which columns are data columns, for the split
     * export.
     */
    private CustomTextExportData prepareData() {
        // When flagged records are kept, there is always data to export. When they are removed,
        // the flag turns true only once an unflagged data column is found below.
        hasDataToExport = !model.isRemoveQcFlaggedRecords();
        int[] selectedColumns = columnsList.getCheckBoxListSelectedIndices();
        // Attribute and annotation columns always stay. Data columns stay only when not
        // QC-flagged.
        if (model.isRemoveQcFlaggedRecords()) {
            List<Integer> nonFlagged = new ArrayList<>();
            for (int selectedColumn : selectedColumns) {
                if (!tableModel.isAttribute(selectedColumn) && !tableModel.isAnnotation(selectedColumn)) {
                    if (!tableModel.isQCFlag(selectedColumn)) {
                        nonFlagged.add(selectedColumn);
                        
                        hasDataToExport = true;
                    }
                } else {
                    nonFlagged.add(selectedColumn);
                }
                //copy non flagged elements to array
                selectedColumns = copyFromList(selectedColumns, nonFlagged);
            }
        }

        // Uses the wizard's supplied row selection when there is one, otherwise every table row.
        int[] selectedRows = getSelectedRows();
        Experiment experiment = model.getExperiment();
        
        // Switches to the first sub-experiment, loads its data when Hibernate has not yet
        // initialized its background parameters, and iterates its conditions and their lanes so
        // those collections are read here.
        if (experiment != null && experiment.getExperiments() != null && experiment.getExperiments().size() > 0) {
            experiment = experiment.getExperiments().get(0);
            if (!Hibernate.isInitialized(experiment.getBackgroundParameters())) {
                ServiceFactory.getInstance().createExperimentDataService().populateExperiment(experiment);
            }
            for (Condition condition : experiment.getConditions()) {
                condition.getId();
                for(LaneSample laneSample : condition.getLanes()) {
                    laneSample.getId();
                }
            }
        }
        // Group names are written only for lane-based kinds with an experiment. The QC-flag row is
        // written only for raw or normalized kinds.
        boolean laneBasedData = ExpressionDataKind.laneBasedDataType.contains(dataType);
        boolean showGroupNames = laneBasedData && experiment != null && showGroupNamesRow.isSelected();
        boolean showQcFlag = (ExpressionDataKind.rawDataType.contains(dataType) || ExpressionDataKind.normalizedDataType.contains(dataType))
                && showQcFlagCheckBox.isSelected();
        boolean showBlankLanes = showBlankLaneCheckBox != null && showBlankLaneCheckBox.isSelected();

        // Row 0 always holds column names. The group, QC-flag and blank-lane rows are optional.
        // For example, group names with QC flags gives a header size of 3.
        int headerSize = 1;
        if (showGroupNames)
            headerSize++;
        if (showBlankLanes)
            headerSize++;
        // The QC-flag row goes right after the names, or after the group-name row when there is
        // one. Blank-lane markers take the last header row, headerSize - 1.
        int flagRow = -1;
        if (showQcFlag) {
            headerSize++;
            flagRow = showGroupNames ? 2 : 1;
        }
        // One flag per selected data column, in column order. The loop at the flagRow fill
        // consumes them with a running index in the same order.
        List<Boolean> laneFlags = new ArrayList<Boolean>();
        if (showQcFlag) {
            for (int selectedColumn : selectedColumns) {
                if (!tableModel.isAttribute(selectedColumn) && !tableModel.isAnnotation(selectedColumn)) {
                    boolean qcFlag = tableModel.isQCFlag(selectedColumn);
                    laneFlags.add(qcFlag);
                }
            }
        }
        // With 3 selected rows and a header size of 3, the array has 6 rows. Data rows 3 to 5 map
        // to selectedRows[0] to selectedRows[2].
        Object[][] values = new Object[selectedRows.length + headerSize][selectedColumns.length];

        // Headers come from the table, except data columns that needToChangeDataColumnName marks.
        // Those are renamed according to the option chosen in the dataColumnName combo box.
        for (int i = 0; i < selectedColumns.length; i++) {
            values[0][i] = tableModel.getColumnNameWithout(selectedColumns[i]);
            if (needToChangeDataColumnName(selectedColumns[i])) {
                values[0][i] = getChangedDataColumnName(selectedColumns[i]);
            }
        }

        // Only data columns get a group name; a missing GROUP_NAME attribute becomes an empty
        // string. Cells under attribute and annotation columns stay null.
        if (showGroupNames) {
            for (int i = 0; i < selectedColumns.length; i++) {
                int selectedColumn = selectedColumns[i];
                if (!tableModel.isAttribute(selectedColumn) && !tableModel.isAnnotation(selectedColumn)) {
                    Object attributeGroupName = tableModel.getColumnAttribute(selectedColumn, "GROUP_NAME");
                    String groupName = attributeGroupName == null ? "" : attributeGroupName.toString();
                    values[1][i] = groupName;
                }
            }
        }
        if (showQcFlag) {
            int index = 0;
            for (int i = 0, selectedColumnsLength = selectedColumns.length; i < selectedColumnsLength; i++) {
                int selectedColumn = selectedColumns[i];
                if (!tableModel.isAttribute(selectedColumn) && !tableModel.isAnnotation(selectedColumn)) {
                    // A flagged data column gets "FLAG" and an unflagged one gets an empty string.
                    // Attribute and annotation cells in this row stay null.
                    values[flagRow][i] = Boolean.parseBoolean(laneFlags.get(index++).toString()) ? "FLAG" : "";    
                }
            }
        }
        // Every selected column gets a value in this row: "blank" when the model lists it as a
        // blank lane, an empty string otherwise.
        if (showBlankLanes) {
            List<Integer> blankLaneColumnIndexes = tableModel.getBlankLaneColumnIndexes();
            for (int i = 0; i < selectedColumns.length; i++) {
                int selectedColumn = selectedColumns[i];
                if (blankLaneColumnIndexes.contains(selectedColumn)){
                    values[headerSize - 1][i] = "blank";
                } else {
                    values[headerSize - 1][i] = "";
                }
            }
        }

        // Data rows start after the header rows, and row i reads table row selectedRows[i -
        // headerSize].
        for (int i =  headerSize; i < values.length; i++) {
            for (int j = 0; j < selectedColumns.length; j++) {
            	int row = selectedRows[i - headerSize];
            	int column = selectedColumns[j];
            	values[i][j] = tableModel.getValueAt(row, column);
                // Only default-sheet columns are rescaled, and the value must be a Number. For
                // example, 100 becomes 2 under LOG10 and 8 becomes 3 under LOG2.
                if (tableModel.isDefault(column)) {
                	ScaleDataType scaleType = tableModel.getScaleType();
                	if (scaleType == ScaleDataType.LOG10 || scaleType == ScaleDataType.LOG10_RATIO) {
                		values[i][j] = Math.log10(((Number)values[i][j]).doubleValue());
                	} else if (scaleType == ScaleDataType.LOG2 || scaleType == ScaleDataType.LOG2_RATIO) {
                		values[i][j] = DoubleMath.log2(((Number)values[i][j]).doubleValue());
                	}
                }
            }
        }

        // splitArray maps each selected position to a running number of data columns and
        // holds -1 elsewhere. For selected columns [attr, data, data] it becomes [-1, 0, 1], with
        // names holding the two data column names.
        int[] splitArray = new int[selectedColumns.length];
        Arrays.fill(splitArray, -1);
        int exportedDataColumnsCount = 0;
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < selectedColumns.length; i++) {
            if (!tableModel.isAttribute(selectedColumns[i]) && !tableModel.isAnnotation(selectedColumns[i])) {
                splitArray[i] = exportedDataColumnsCount;
                exportedDataColumnsCount++;
                names.add(tableModel.getColumnName(selectedColumns[i]));
            }
        }
        // The split names follow the same order as the running numbers in splitArray, so name k
        // belongs to data column k.
        String[] splitNamesArray = names.toArray(new String[names.size()]);
        // The split flag is the inverse of the "Single file" button, and doExport reads it to
        // choose between one file and one file per data column.
        CustomTextExportData data = new CustomTextExportData();
        data
                .withSplit(!exportToOneFile.isSelected())
                .withTableData(values)
                .withSplitDataNames(splitNamesArray)
                .withColumnIndexesToExport(splitArray);
        return data;
    }

    /**
     * Returns the header for table column i from the option chosen in dataColumnName. For raw
     * lanes it reads the lane itself, and for other kinds it reads column attributes. When no
     * header applies, it returns an empty string.
     */
    private String getChangedDataColumnName(int i) {
        String value = "";
        DataColumnHeader selectedItem = (DataColumnHeader)dataColumnName.getSelectedItem();

        // For raw lanes, data columns come after the annotation and attribute columns. With 3 such
        // columns, table column 5 maps to lane sample 2.
        if (dataType == ExpressionDataKind.RAW_LANES) {
            int attrCount = ((Raw2LaneSamplesTableModel) tableModel).getAnnotationAttributeSize();
            int dataColumn = i - attrCount;
            LaneSample laneSample = ((Raw2LaneSamplesTableModel) tableModel).getLaneSample(dataColumn);
            Lane lane = laneSample.getLane();
            String fileName = lane.getRccFileName();
            String description = lane.getDescription();
            String sampleID = lane.getSampleName();
            if (selectedItem == DataColumnHeader.FileName) {
                value = fileName;
            } else if (selectedItem == DataColumnHeader.SampleID) {
                // Sample ID and Description fall back to the file name when they are missing or
                // empty. The combined option appends " ; description" only when a description
                // exists.
                value = (sampleID == null || sampleID.isEmpty()) ? fileName : sampleID;
            } else if (selectedItem == DataColumnHeader.Description) {
                value = (description == null || description.isEmpty()) ? fileName : description;
            } else if (selectedItem == DataColumnHeader.SampleName) {
                String laneSampleName = laneSample.getName();
                value = laneSampleName != null ? laneSampleName : "";
            } else {
                value = fileName + ((description == null || description.isEmpty()) ? "" : " ; " + description);
            }
            return value;
        } else {
            // A missing description stays null, not empty, so the empty checks below treat null
            // and "" alike.
            Object attributeDescription = tableModel.getColumnAttribute(i, "ANNOTATION");
            String description = attributeDescription == null ? null : attributeDescription.toString();

            Object attributeFileName = tableModel.getColumnAttribute(i, "FILE_NAME");
            String fileName = attributeFileName == null ? "" : attributeFileName.toString();

            Object attributeSampleID = tableModel.getColumnAttribute(i, "SAMPLE_ID");
            String sampleID = attributeSampleID == null ? "": attributeSampleID.toString();

            // Raw and normalized kinds use the same options as raw lanes, but read the values from
            // the FILE_NAME, SAMPLE_ID, ANNOTATION and SAMPLE_NAME column attributes.
            if (ExpressionDataKind.rawDataType.contains(dataType) || ExpressionDataKind.normalizedDataType.contains(dataType)) {
                if (selectedItem == DataColumnHeader.FileName) {
                    value = fileName;
                } else if (selectedItem == DataColumnHeader.SampleID) {
                    value = (sampleID == null || sampleID.isEmpty()) ? fileName : sampleID;
                } else if (selectedItem == DataColumnHeader.Description) {
                    value = (description == null || description.isEmpty()) ? fileName : description;
                } else if (selectedItem == DataColumnHeader.SampleName) {
                    Object sampleName = tableModel.getColumnAttribute(i, "SAMPLE_NAME");
                    value = sampleName != null ? sampleName.toString() : "";
                } else {
                    value = fileName + ((description == null || description.isEmpty()) ? "" : " ; " + description);
                }
            } else if (ExpressionDataKind.combinedDataType.contains(dataType)) {
                // needToChangeDataColumnName returns false for combined kinds, so prepareData does
                // not reach this branch for them.
                throw new RuntimeException("This code should not be called for grouped data.");
            } else {
                // The remaining kinds name columns by condition. For multiplexed data, a header is
                // built only for the default, fold-change or numerator-average matrices, and other
                // matrices keep the empty string.
                String matrixName = tableModel.getColumnMatrixName(i);
                Object attributeConditionName = tableModel.getColumnAttribute(i, "CONDITION_NAME");
                String conditionName = attributeConditionName == null ? "" : attributeConditionName.toString();
                if (tableModel.isMultiplexed()) {
                    Object attributeSampleName = tableModel.getColumnAttribute(i, "SAMPLE_NAME");
                    String sampleName = attributeSampleName == null ? "" : attributeSampleName.toString();
                    // Each multiplexed option joins the sample name, condition name and
                    // description with " ; ". Unlike the non-multiplexed branch, the description
                    // is appended even when it is null or empty.
                    if (matrixName.equals(MatrixName.DEFAULT_SHEET.getName()) ||
                            matrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()) ||
                            matrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName())) {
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
                } else {
                    // For example, condition "A vs B" with no description gives "A vs B" under the
                    // default option, and "A vs B ; treated" when the description is "treated".
                    if (selectedItem == DataColumnHeader.RatioName) {
                        value = conditionName;
                    } else if (selectedItem == DataColumnHeader.RatioDescription) {
                        value = (description == null || description.isEmpty()) ? conditionName : description;
                    } else {
                        value = conditionName + ((description == null || description.isEmpty()) ? "" : " ; " + description);
                    }
                }
            }
            return value;
        }
    }

    /**
     * Returns {@code true} if the name of column with index {@code columnIndx} should be changed
     * @param columnIndx Index of column
     */
    private boolean needToChangeDataColumnName(int columnIndx) {
        // For raw lanes every data column is renamed, whatever its matrix.
        if (model.getDataKind() == ExpressionDataKind.RAW_LANES) {
            return !tableModel.isAttribute(columnIndx) && !tableModel.isAnnotation(columnIndx);
        }
        // For other kinds, only data columns of non-combined kinds from the raw, default or
        // fold-change matrices are renamed. Statistic columns keep their table names.
        String matrixName = tableModel.getColumnMatrixName(columnIndx);
        return  !ExpressionDataKind.combinedDataType.contains(dataType) &&
                !tableModel.isAttribute(columnIndx) && !tableModel.isAnnotation(columnIndx) &&
                (matrixName.equals(MatrixName.RAW_DATA_SHEET.getName()) ||
                        matrixName.equals(MatrixName.DEFAULT_SHEET.getName()) ||
                        matrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName()));
    }

    /**
     * Returns a new array filled from the list only when the lengths differ. Otherwise it hands
     * back the array it was given.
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
     * One name per table column, in table order. QC-flagged data columns are wrapped with
     * LaneUtil.redText, which is why other methods call unRedText before using a name.
     */
    private List<String> getColumnNames() {
        int columnCount = tableModel.getColumnCount();
        List<String> columnNames = new ArrayList<>();
        for (int i = 0; i < columnCount; i++) {
            String columnName = tableModel.getColumnNameWithout(i);
            if (!tableModel.isAttribute(i) && !tableModel.isAnnotation(i) && tableModel.isQCFlag(i))
                columnName = LaneUtil.redText(columnName);
            columnNames.add(columnName);
        }
        return columnNames;
    }

    /**
     * Returns the list indexes to check. With no stored preferences, this is every column except
     * the model's default hidden ones. Otherwise, attributes are selected by stored name,
     * annotations by one flag, and data columns by matrix and statistic flags.
     */
    private int[] getVisibleColumns() {
        PreferenceCustomExportProperties preference = PreferencesUtil.get(getApplication().getPreferences(), PreferenceCustomExportProperties.getKey(model.getDataKind()));
        int[] visibleColumns;
        if (preference == null) { // default preference
            int[] hiddenColumnIndexes = tableModel.getHiddenColumnIndexesByDefault();
            int columnCount = tableModel.getColumnCount();
            boolean[] allColumns = new boolean[columnCount];
            // The array is sized to the column count minus the hidden count, so each hidden index
            // has to be distinct and in range. For example, 5 columns with hidden [2, 4] give [0,
            // 2, 4].
            visibleColumns = new int[columnCount - hiddenColumnIndexes.length];
            for (int hiddenColumnIndex : hiddenColumnIndexes) {
                // The table models report default hidden indexes 1-based (TableConfiguration,
                // Raw2LaneSamplesTableModel): a hidden index of 3 marks position 2 as hidden.
                allColumns[hiddenColumnIndex - 1] = true;
            }
            int index = 0;
            for (int i = 0; i < allColumns.length; i++) {
                boolean hidden = allColumns[i];
                if (!hidden) {
                    visibleColumns[index] = i;
                    index++;
                }
            }
        } else {
            // List index i is also used as table column index i, which relies on getColumnNames
            // adding one entry per column in order.
            List<Integer> result = new ArrayList<>();
            ListModel listModel = columnsList.getCheckBoxListSelectionModel().getModel();
            for (int i = 0; i < listModel.getSize(); i++) {
                String name = listModel.getElementAt(i).toString();
                // Attribute names are compared with the list text as saved, and any entry with the
                // annotation prefix is selected when the annotation flag is on.
                if (preference.getVisibleColumnNames().contains(name) || (name.startsWith(PREFIX_ANNOTATION) && preference.isVisibleAnnotation())) {
                    result.add(i);
                }
                
                // Data columns are reselected by matrix rather than by name. Default, raw and
                // fold-change columns are always selected, and numerator/denominator columns only
                // when that flag is stored.
                if (!tableModel.isAttribute(i) && !tableModel.isAnnotation(i)) {
	                String columnMatrixName = tableModel.getColumnMatrixName(i);
	                if (preference.isExportNumDen()
	                		&& (columnMatrixName.equals(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName()) 
	                	    || columnMatrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName())
	                	    || columnMatrixName.equals(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName())
	                	    || columnMatrixName.equals(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName())
	                		)) {
		                    result.add(i);
		            }
	                if (columnMatrixName.equals(MatrixName.DEFAULT_SHEET.getName()) 
	                		|| columnMatrixName.equals(MatrixName.RAW_DATA_SHEET.getName()) 
	                		|| columnMatrixName.equals(MatrixName.FOLD_CHANGE_OR_COPY_NUMBER_SHEET.getName())) {
	                	result.add(i);
	                }
	                
	                // These lookups scan the whole list once for each data column, so the same
	                // indexes can be added to the result more than once.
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
                }
            }

            // Converts the collected indexes in the order they were added, without sorting or
            // removing duplicates.
            visibleColumns = ArrayUtils.toPrimitive(result.toArray(new Integer[result.size()]));
        }
        return visibleColumns;
    }

    /**
     * Collects every data column from the four numerator and denominator average and
     * standard-deviation matrices. Only ratio kinds set the field.
     */
    private void prepareNomDenomAndDefaultColumns() {
        if(ExpressionDataKind.ratioDataType.contains(dataType)) {
	        List<Integer> ints = new ArrayList<>();
	        int columnCount = tableModel.getColumnCount();
	        for (int i = 0; i < columnCount; i++) {
	            if (!tableModel.isAttribute(i) && !tableModel.isAnnotation(i)) {
			        String columnMatrixName = tableModel.getColumnMatrixName(i);
			        if (columnMatrixName.equals(MatrixName.DENOMINATOR_AVG_VALUES_SHEET.getName()) 
			        	|| columnMatrixName.equals(MatrixName.NUMERATOR_AVG_VALUES_SHEET.getName())
			        	|| columnMatrixName.equals(MatrixName.NUMERATOR_STD_DEV_VALUES_SHEET.getName())
			        	|| columnMatrixName.equals(MatrixName.DENOMINATOR_STD_DEV_VALUES_SHEET.getName())
			        	) {
			            ints.add(i);
			        }
	            }
	        }
	        nomDenomColumns = ArrayUtils.toPrimitive(ints.toArray(new Integer[ints.size()]));
        }
    }

    /**
     * A supplied row selection is returned as the model gives it. Otherwise every row index from 0
     * to rowCount - 1 is listed, which is empty for an empty table.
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

    public Application getApplication() {
        return application;
    }

    /**
     * Header options for data columns. toString gives the display text shown in the combo box, and
     * the same text is stored in preferences.
     */
    private enum DataColumnHeader {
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

        /**
         * Serves both as the combo-box label and as the stored preference value that getValueOf
         * resolves back to a constant.
         */
        private final String value;

        private DataColumnHeader(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Finds a constant by display text rather than by enum name, and returns null when no
         * constant's text matches.
         */
        public static DataColumnHeader getValueOf(String name) {
            for (DataColumnHeader header : DataColumnHeader.values()) {
                if (header.value.equals(name)) {
                    return header;
                }
            }
            return null;
        }
    }
}
