/*
 * Builds the shared Swing panel for sample reference normalization in the experiment design flow.
 * A constructor picks the calibration parameters to show and takes the starting check box state
 * from the first of them. It then wraps the subclass-built content in a border that carries the
 * check box, and enables or disables that content to match the check box. Subclasses supply the
 * content through createContent and can use initReferenceTable to get a dual table whose selected
 * side starts with the samples already stored in the matching calibration parameters. updateModel
 * writes the check box state to the application preferences and, if the alert panel was built, the
 * warning threshold to the experiment.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration.impl;

import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.CalibrationType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.FactorType;
import com.lorrivik.model.entity.CalibrationParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Condition;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Level;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CalibrationParameterUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.QCDetailsUtil;
import com.lorrivik.ui.component.CheckBoxBorder;
import com.lorrivik.ui.component.ComponentUtil;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.renderer.HighlightQCFlagCellRenderer;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentParameterPanel;
import com.lorrivik.ui.experimentDesign.regular.calibration.LaneRow;
import com.lorrivik.ui.experimentDesign.regular.calibration.LanesTableModelAdapter;
import com.lorrivik.ui.experimentDesign.regular.calibration.PreferenceCalibrationProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class AbstractCalibrationParametersPanel extends ExperimentParameterPanel {
    /**
     * Preference key under which updateModel stores the check box state, wrapped in a
     * PreferenceCalibrationProperties.
     */
    protected static final String SUBCODE_NORMALIZATION_PROPERTIES = "SubcodeNormalizationProperties";
    protected JCheckBox checkBoxEnableAll;
    /**
     * Created only by createAlertPanel; toggling it enables or disables the rest of the alert
     * panel.
     */
    protected JCheckBox checkBoxExpressedGeneDialog;
    /**
     * Stays null unless a subclass calls createAlertPanel, which is why updateModel checks it
     * before reading the threshold.
     */
    protected JSpinner warningThresholdSpinner;
    /**
     * Filled by fillCalibrationParameters in the second and third constructors, in an order that
     * initReferenceTable relies on; the first constructor leaves it empty.
     */
    protected List<CalibrationParameter> calibrationParameters = new ArrayList<>();
    /**
     * Starting state for the check box: the enabled flag of the first calibration parameter, or
     * false when there are none.
     */
    protected boolean enabled;


    /**
     * Reads the starting state from the model's own calibration parameter list and does not
     * rebuild it, so the calibrationParameters field stays empty here.
     */
    public AbstractCalibrationParametersPanel(ExperimentDesignModel model) {
        super(model);
        setLayout(new BorderLayout(5, 5));
        if (!(model.getCalibrationParameters().isEmpty())) {
            enabled = model.getCalibrationParameters().get(0).isEnabled();
        }
        checkBoxEnableAll = new JCheckBox("Sample Reference Normalization", enabled);
        // createContent runs inside the superclass constructor, before any subclass field
        // initializers run, so a subclass's content must not rely on its own initialized fields.
        JComponent content = createContent();
        // The check box is drawn into the content's border, and the inner empty border adds 10
        // pixels of padding on every side.
        content.setBorder(BorderFactory.createCompoundBorder(new CheckBoxBorder(content, checkBoxEnableAll), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        checkBoxEnableAll.addActionListener(e -> setupCalibrationPanelEnabled(checkBoxEnableAll.isSelected()));
        add(content, BorderLayout.CENTER);
        // Applied once here so the content's starting enabled state already matches the check box
        // before any click.
        setupCalibrationPanelEnabled(checkBoxEnableAll.isSelected());
    }

    public AbstractCalibrationParametersPanel(ExperimentDesignModel model, CalibrationType calibrationType, AnalyteType analyteType) {
        super(model);
        setLayout(new BorderLayout(5, 5));
        fillCalibrationParameters(model, calibrationType, analyteType);
        if (!(calibrationParameters.isEmpty())) {
            enabled = calibrationParameters.get(0).isEnabled();
        }
        checkBoxEnableAll = new JCheckBox("Sample Reference Normalization", enabled);
        JComponent content = createContent();
        content.setBorder(BorderFactory.createCompoundBorder(new CheckBoxBorder(content, checkBoxEnableAll), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        checkBoxEnableAll.addActionListener(e -> setupCalibrationPanelEnabled(checkBoxEnableAll.isSelected()));
        add(content, BorderLayout.CENTER);
        setupCalibrationPanelEnabled(checkBoxEnableAll.isSelected());
    }

    /**
     * With disableCheckBox set, the check box is hidden and forced selected, so the content is
     * always enabled and the user has no control to turn it off.
     */
    public AbstractCalibrationParametersPanel(ExperimentDesignModel model, CalibrationType calibrationType, AnalyteType analyteType, boolean disableCheckBox) {
        super(model);
        setLayout(new BorderLayout(5, 5));
        fillCalibrationParameters(model, calibrationType, analyteType);
        if (!(calibrationParameters.isEmpty())) {
            enabled = calibrationParameters.get(0).isEnabled();
        }
        if (disableCheckBox) {
            // Still created rather than left null, because setupCalibrationPanelEnabled and
            // updateModel both read it; updateModel will therefore always store true for this
            // panel.
            checkBoxEnableAll = new JCheckBox();
            checkBoxEnableAll.setSelected(true);
            checkBoxEnableAll.setVisible(false);
        } else {
            checkBoxEnableAll = new JCheckBox("Sample Reference Normalization", enabled);
        }
        JComponent content = createContent();
        // No border and no listener are added for the hidden check box, so nothing can change its
        // selected state after construction.
        if (!disableCheckBox) {
            content.setBorder(BorderFactory.createCompoundBorder(new CheckBoxBorder(content, checkBoxEnableAll), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            checkBoxEnableAll.addActionListener(e -> setupCalibrationPanelEnabled(checkBoxEnableAll.isSelected()));
        }
        add(content, BorderLayout.CENTER);
        setupCalibrationPanelEnabled(checkBoxEnableAll.isSelected());
    }

    /**
     * Builds one calibration parameter per unit the experiment is normalized by, chosen by
     * experiment kind and calibration type. For example, a multiplexed (not 32) experiment with
     * batch calibration, batches A and B and a set count of 3 yields the order A0, A1, A2, B0, B1,
     * B2.
     */
    private void fillCalibrationParameters(ExperimentDesignModel model, CalibrationType calibrationType, AnalyteType analyteType) {
        Experiment experiment = model.getExperiment();
        calibrationParameters.clear();
        // The model's list is emptied too, before any getCalibrationParameter call, so it holds no
        // entries from an earlier fill at that point.
        model.getCalibrationParameters().clear();
        if (experiment.isMultiplexed32()) {
            // In a 32-plex experiment, sample reference calibration uses a single parameter at
            // index 0; every other calibration type gets one parameter per unique batch id.
            if (calibrationType == CalibrationType.SAMPLE_REFERENCE_CALIBRATION) {
                calibrationParameters.add(model.getCalibrationParameter(analyteType, 0));
            } else {
                List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
                for (String batchId : batchIds) {
                    calibrationParameters.add(model.getCalibrationParameter(analyteType, batchId));
                }
            }
        } else if (experiment.isMultiplexed()) {
            // For multiplexed experiments, sample reference calibration gets one parameter per set
            // index of the single codeset.
            if (calibrationType == CalibrationType.SAMPLE_REFERENCE_CALIBRATION) {
                int setCount = model.getSingleCodeset().getSetCount();
                for (int i = 0; i < setCount; i++) {
                    calibrationParameters.add(model.getCalibrationParameter(analyteType, i));
                }
            } else {
                int setCount = model.getSingleCodeset().getSetCount();
                List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
                for (String batchId : batchIds) {
                    for (int i = 0; i < setCount; i++) {
                        calibrationParameters.add(model.getCalibrationParameter(analyteType, i, batchId));
                    }
                }
            }
        } else if (experiment.isCrossRLF()) {
            // Cross-RLF experiments take one parameter per codeset, keyed by the codeset id
            // narrowed to int, whatever the calibration type.
            for (Codeset codeset : model.getCodesets()) {
                calibrationParameters.add(model.getCalibrationParameter(analyteType, (int) codeset.getId()));
            }
        } else {
            // Plain experiments key a sample reference parameter by the single codeset's id;
            // otherwise they get one parameter per batch, in getUniqueBatchIds order.
            if (calibrationType == CalibrationType.SAMPLE_REFERENCE_CALIBRATION) {
                calibrationParameters.add(model.getCalibrationParameter(analyteType, (int) model.getSingleCodeset().getId()));
            } else {
                List<String> batchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
                for (String batchId : batchIds) {
                    calibrationParameters.add(model.getCalibrationParameter(analyteType, batchId));
                }
            }
        }
    }

    /**
     * Called by the constructors and the check box listener. The parameter shadows the field of
     * the same name, so the enabled field is not updated here.
     */
    protected void setupCalibrationPanelEnabled(boolean enabled) {
        ComponentUtil.enableComponentTree(this, enabled, checkBoxEnableAll);
    }

    /**
     * Builds the reference sample picker for one set index: every subcode sample of that set
     * becomes a row with its factor values, and samples already held by matching calibration
     * parameters start on the selected side.
     */
    protected DualTable initReferenceTable(ExperimentDesignModel model, int setIndex, boolean snvPanel) {
        List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(model.getLaneSamples(), model.getExperiment().isMultiplexed(), setIndex);

        List<Factor> factors = model.getFactors(false);
        List<LaneSampleProperty> properties = LaneSampleProperty.createProperties(null, false,
                model.getExperiment().isMultiplexed32(), model.containsSNVAnalyteType());
        List<LaneRow> laneRows = new ArrayList<>();
        Map<LaneSample, Map<Factor, Object>> factorValues = new HashMap<>();
        // All lane samples of a condition share one map of that condition's factor levels, each
        // cast to its factor's type; a sample in no condition gets null factor values in its row.
        for (Condition condition : model.getConditions()) {
            Map<Factor, Object> mapFactor = new HashMap<>();
            for (LaneSample laneSample : condition.getLanes()) {
                factorValues.put(laneSample, mapFactor);
            }
            for (Level level : condition.getLevels()) {
                Factor factor = level.getFactor();
                FactorType factorType = factor.getFactorType();
                mapFactor.put(factor, FactorType.getCastedValue(level.getLevelName(), factorType));
            }
        }
        for (LaneSample laneSample : subcodeSamples) {
            // Each row records whether its lane carries an SNV-specific QC flag; the highlight
            // renderer added in customizeLaneTable uses this column.
            boolean snvSpecificQCFlagged = QCDetailsUtil.isSNVSpecificQCFlagged(LaneUtil.getQCDetailsList(laneSample.getLane()));
            laneRows.add(new LaneRow(laneSample, factors, factorValues.get(laneSample), properties, snvSpecificQCFlagged));
        }

        LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);
        DualTable referenceTable = new CustomDualTable(laneRows, modelAdapter);

        // The reorder buttons are hidden because row order plays no part in picking reference
        // samples.
        referenceTable.setButtonVisible("moveUp", false);
        referenceTable.setButtonVisible("moveDown", false);
        referenceTable.setButtonVisible("moveToTop", false);
        referenceTable.setButtonVisible("moveToBottom", false);

        referenceTable.setBorder(new EmptyBorder(10, 10, 10, 10));

        // The first codeset only decides which columns are hidden in customizeLaneTable.
        Codeset codeset = model.getCodesets().get(0);
        List<LaneSample> referenceSamples = new ArrayList<>();
        // Collects samples from every parameter whose subcode number equals setIndex. With the
        // batch-ordered list A0, A1, B0, B1 and setIndex 1, the samples of A1 and B1 are gathered.
        for (CalibrationParameter calibrationParameter : calibrationParameters) {
            if (calibrationParameter.getSubcodeNumber() == setIndex) {
                referenceSamples.addAll(CalibrationParameterUtil.getLaneSamples(calibrationParameter));
            }
        }
        if (referenceSamples != null) {
            for (LaneSample lane : referenceSamples) {
                // The row index is the sample's position in subcodeSamples, which is the row order
                // passed to CustomDualTable; adding it to the selection moves that row to the
                // selected side.
                int index = subcodeSamples.indexOf(lane);
                referenceTable.getModel().addSelectionInterval(index, index);
            }
        }

        // Both halves of the dual table get the same renderers, column group and hiding rules, and
        // differ only in the group title.
        SortableTable originalTable = (SortableTable) referenceTable.getOriginalTable();
        customizeLaneTable(referenceTable, originalTable, factors, properties, getSubcodeTableGroupName(snvPanel), codeset);

        SortableTable selectedTable = (SortableTable) referenceTable.getSelectedTable();
        customizeLaneTable(referenceTable, selectedTable, factors, properties, getSelectedTableGroupName(snvPanel), codeset);

        JComponent component = (JComponent) referenceTable.getComponent(1);
        component.setBorder(new EmptyBorder(100, 0, 0, 0));

        return referenceTable;
    }

    protected String getSubcodeTableGroupName(boolean snvPanel) {
        if (snvPanel) return "SNV Experiment Samples";
        return "Subcode Samples";
    }

    protected String getSelectedTableGroupName(boolean snvPanel) {
        if (snvPanel) return "Selected SNV Reference Samples";
        return "Selected Samples";
    }


    /**
     * Batch variant of the picker: rows are the subcode samples of one batch, and the preselected
     * samples come from a single calibration parameter found by position.
     */
    protected DualTable initReferenceTable(ExperimentDesignModel model, String batchId, boolean snvPanel) {
        List<LaneSample> subcodeSamples = LaneSampleUtil.getSubcodeSamples(model.getLaneSamples(), batchId);

        List<Factor> factors = model.getFactors(false);
        List<LaneSampleProperty> properties = LaneSampleProperty.createProperties(null, false,
                model.getExperiment().isMultiplexed32(), model.containsSNVAnalyteType());
        List<LaneRow> laneRows = new ArrayList<>();
        Map<LaneSample, Map<Factor, Object>> factorValues = new HashMap<>();
        for (Condition condition : model.getConditions()) {
            Map<Factor, Object> mapFactor = new HashMap<>();
            for (LaneSample laneSample : condition.getLanes()) {
                factorValues.put(laneSample, mapFactor);
            }
            for (Level level : condition.getLevels()) {
                Factor factor = level.getFactor();
                FactorType factorType = factor.getFactorType();
                mapFactor.put(factor, FactorType.getCastedValue(level.getLevelName(), factorType));
            }
        }
        for (LaneSample laneSample : subcodeSamples) {
            boolean snvSpecificQCFlagged = QCDetailsUtil.isSNVSpecificQCFlagged(LaneUtil.getQCDetailsList(laneSample.getLane()));
            laneRows.add(new LaneRow(laneSample, factors, factorValues.get(laneSample), properties, snvSpecificQCFlagged));
        }

        LanesTableModelAdapter modelAdapter = new LanesTableModelAdapter(factors, properties);
        DualTable referenceTable = new CustomDualTable(laneRows, modelAdapter);

        referenceTable.setButtonVisible("moveUp", false);
        referenceTable.setButtonVisible("moveDown", false);
        referenceTable.setButtonVisible("moveToTop", false);
        referenceTable.setButtonVisible("moveToBottom", false);

        referenceTable.setBorder(new EmptyBorder(10, 10, 10, 10));

        Codeset codeset = model.getSingleCodeset();
        List<String> uniqueBatchIds = LaneUtil.getUniqueBatchIds(model.getLanes());
        // Relies on fillCalibrationParameters adding one parameter per batch in getUniqueBatchIds
        // order. With batches [B1, B2] and batchId B2, indexOf gives 1, so
        // calibrationParameters.get(1) supplies the preselected samples.
        List<LaneSample> referenceSamples = CalibrationParameterUtil.getLaneSamples(calibrationParameters.get(uniqueBatchIds.indexOf(batchId)));

        if (referenceSamples != null) {
            for (LaneSample lane : referenceSamples) {
                int index = subcodeSamples.indexOf(lane);
                referenceTable.getModel().addSelectionInterval(index, index);
            }
        }

        SortableTable originalTable = (SortableTable) referenceTable.getOriginalTable();
        customizeLaneTable(referenceTable, originalTable, factors, properties, getSubcodeTableGroupName(snvPanel), codeset);

        SortableTable selectedTable = (SortableTable) referenceTable.getSelectedTable();
        customizeLaneTable(referenceTable, selectedTable, factors, properties, getSelectedTableGroupName(snvPanel), codeset);

        JComponent component = (JComponent) referenceTable.getComponent(1);
        component.setBorder(new EmptyBorder(100, 0, 0, 0));

        return referenceTable;
    }

    /**
     * Prepares one half of a dual table: nested header, row striping, a column chooser in the
     * header popup, sorting, lane sample renderers wrapped for dual table display, one spanning
     * column group, hidden columns, width handling and QC flag highlighting.
     */
    protected void customizeLaneTable(DualTable referenceTable, final SortableTable table, List<Factor> factors,
                                      List<LaneSampleProperty> properties, String columnGroupName, Codeset codeset) {
        table.setNestedTableHeader(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setTableStyleProvider(ROW_STRIPE_TABLE_STYLE_PROVIDER);
        TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
        TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
        // An empty array leaves the column chooser menu with no favorite columns.
        selectColumnMenu.setFavoriteColumns(new int[0]);
        installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
        table.setSortable(true);

        // The lane sample renderers must be installed first, so the loop below wraps them instead
        // of replacing them.
        LaneSamplesTableModel.installRenderers(table, properties, factors, false, false);

        DualTableRenderer rendered = new DualTableRenderer(referenceTable, null);
        DualTableHeaderRenderer headerRenderered = new DualTableHeaderRenderer(referenceTable);
        // Columns that already have a renderer get their own DualTableRenderer around it; columns
        // without one share a single default instance, and the same rule applies to header
        // renderers.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            TableCellRenderer columnRenderer = column.getCellRenderer();
            if (columnRenderer != null) {
                column.setCellRenderer(new DualTableRenderer(referenceTable, columnRenderer));
            } else {
                column.setCellRenderer(rendered);
            }

            TableCellRenderer columnHeaderRenderer = column.getHeaderRenderer();
            if (columnHeaderRenderer != null) {
                column.setHeaderRenderer(new DualTableHeaderRenderer(referenceTable, columnHeaderRenderer));
            } else {
                column.setHeaderRenderer(headerRenderered);
            }
        }

        // A single group spanning every column puts the given title above the whole header of this
        // half.
        TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
        columnGroup.setHeaderRenderer(headerRenderered);
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            columnGroup.add(table.getColumnModel().getColumn(i));
        }
        ((NestedTableHeader) table.getTableHeader()).addColumnGroup(columnGroup);

        // Columns hidden for the ratio view area are hidden only after the group is built, so the
        // group still covers them.
        int[] hiddenColumnIndexes = LaneSamplesTableModel.getHiddenColumnIndexes(properties, LanesViewArea.RATIO, 0, codeset);
        if (hiddenColumnIndexes.length > 0) {
            TableColumnChooser.hideColumns(table, hiddenColumnIndexes);
        }

        // Widths are set now and again whenever the column chooser adds or removes a column;
        // moves, margin changes and selection changes leave widths as they are.
        setupColumnsWidth(table);
        table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {
                setupColumnsWidth(table);
            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {
                setupColumnsWidth(table);
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {

            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {

            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {

            }
        });
        int columnCount = table.getColumnModel().getColumnCount();
        // This runs last, so the QC highlight renderer is the outermost layer around each
        // DualTableRenderer; it receives the label of the SNV-specific QC flag column.
        for (int i = 0; i < columnCount; i++) {
            TableColumn column = table.getColumnModel().getColumn(i);
            column.setCellRenderer(new HighlightQCFlagCellRenderer(column.getCellRenderer(), ColumnName.SNV_SPECIFIC_QC_FLAG.getLabel()));
        }
    }

    /**
     * Picks a resize policy from the number of columns in the column model. With 4 columns they
     * are stretched to fill the width; with 5 or more, auto-resize is turned off and each column
     * is sized to its content.
     */
    private static void setupColumnsWidth(SortableTable table) {
        if (table.getColumnCount() < 5) {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        } else {
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            TableUtils.autoResizeAllColumns(table, true);
        }
    }

    /**
     * Called once from each constructor to build the panel body; the result is given the check box
     * border unless the check box is disabled.
     */
    public abstract JComponent createContent();

    @Override
    public boolean isPanelValid() {
        // The panel has no input that can fail validation, so it always reports valid.
        return true;
    }

    @Override
    public void updateModel() {
        ExperimentDesignModel model = getModel();
        // Only the check box state is stored; the selected reference samples are not written by
        // this method.
        PreferenceCalibrationProperties properties = new PreferenceCalibrationProperties(checkBoxEnableAll.isSelected());
        PreferencesUtil.put(model.getApplication().getPreferences(), SUBCODE_NORMALIZATION_PROPERTIES, properties);
        if (warningThresholdSpinner != null) {
            // The value goes through Number because the spinner model holds an Integer until the
            // user edits it and a Double afterwards.
            model.getExperiment().setReferenceNormalizationThreshold(((Number)warningThresholdSpinner.getValue()).floatValue());
        }
    }

    /**
     * Builds a row with a check box and a threshold spinner. The default threshold is 15, or 30
     * when the single codeset's analyte details include miRNA; the spinner allows any value from 0
     * upward in steps of 0.01.
     */
    protected JPanel createAlertPanel() {
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.X_AXIS, 5));

        mainPanel.setBorder(new CompoundBorder(ROUND_BORDER, new EmptyBorder(8, 8, 8, 8)));
        mainPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        Codeset codeset = getModel().getSingleCodeset();
        int defaultCount = 15;
        if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(CodesetUtil.getAnalyteTypeDetailsList(codeset), AnalyteType.miRNA)) {
            defaultCount = 30;
        }

        warningThresholdSpinner = new JSpinner(new SpinnerNumberModel(defaultCount, 0d, Double.MAX_VALUE, 0.01));
        // Preferred, maximum and minimum size are all set to 80 by 20 pixels, so the box layout
        // keeps the spinner at that fixed size.
        warningThresholdSpinner.setPreferredSize(new Dimension(80, 20));
        warningThresholdSpinner.setMaximumSize(new Dimension(80, 20));
        warningThresholdSpinner.setMinimumSize(new Dimension(80, 20));
        // The check box starts selected, so the spinner starts enabled. Its state is not read by
        // updateModel, which stores the spinner value whether or not the check box is selected.
        checkBoxExpressedGeneDialog = new JCheckBox("Warn if count of genes less:", true);
        checkBoxExpressedGeneDialog.setOpaque(false);
        checkBoxExpressedGeneDialog.addActionListener(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Enables or disables everything in the alert panel to match the check box,
                // passing the check box itself to enableComponentTree.
                ComponentUtil.enableComponentTree(mainPanel, checkBoxExpressedGeneDialog.isSelected(), checkBoxExpressedGeneDialog);
            }
        });

        mainPanel.add(checkBoxExpressedGeneDialog, JideBoxLayout.FIX);
        mainPanel.add(warningThresholdSpinner, JideBoxLayout.FIX);

        return mainPanel;
    }
}
