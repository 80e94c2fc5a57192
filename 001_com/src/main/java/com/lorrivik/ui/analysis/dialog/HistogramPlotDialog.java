/*
 * Shows a histogram of count values for the genes or probes picked in a filterable table, with
 * spinners for the number of bins and the bin width. createContentPanel builds the selection table
 * first, which also fills mapNameToId and filterPane. It then builds the chart and calls
 * updatePlot(true), and only after that does initializationSettingsCharts install the spinner
 * listeners and final spinner models. Table selection changes replot through updatePlot(true), and
 * spinner edits recompute the data in the model and redraw. The static valueChangedManually flag
 * keeps each spinner's programmatic update of the other spinner from triggering a second
 * recomputation. saveSettings stores the chart properties as JSON on the analysis.
 */
package com.lorrivik.ui.analysis.dialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.chart.filteringChart.FilteringChart;
import com.lorrivik.ui.component.chart.filteringChart.TypeBounds;
import com.lorrivik.ui.component.chart.statisticPlot.ChartProperties;
import com.lorrivik.ui.component.chart.statisticPlot.SettingsContainer;
import com.lorrivik.ui.component.chart.statisticPlot.StyledChart;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.CodesetRecordTableModel;
import com.lorrivik.ui.component.tableModel.ProbeTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Represent histogram plot
 */
public class HistogramPlotDialog extends AnalysisDataDialog {

    /**
     * Together with TEXT_COUNTS this builds the step label as "Bin Size (" + scale type + "
     * Counts) ", both at creation and on every refreshing replot.
     */
    private static final String TEXT_BIN_SIZE = "Bin Size (";
    private static final String TEXT_COUNTS = " Counts) ";
    /**
     * Number of digits after the decimal point kept when the model's step is shown in the step
     * spinner.
     */
    private static final int COUNT_NUMBER_AFTER_COMMA = 4;

    /**
     * Dimension for spinners with count of bars and step size
     */
    private static final Dimension SPINNER_DIMENSION = new Dimension(100, 20);
    /**
     * Assigned only in createHistogramPanel; every plotting, saving and printing method works on
     * this one chart.
     */
    private FilteringChart histogramChart;
    /**
     * Both spinners get their final models in initializationSettingsCharts; before that,
     * updatePlot(true) writes values into whatever models they hold.
     */
    private JSpinner spinnerBucketCount;
    private JSpinner spinnerStepSize;
    private JLabel labelStepSize;
    private WithRowNumberTable withRowNumberTable;
    /**
     * Inner table of withRowNumberTable, read by getSelectedFeatureIds and watched by the
     * selection listener.
     */
    private SortableTable table;
    private JPanel filterPane;

    /**
     * Indicate which type of gene can be selected and correct gene id find by name
     */
    private Map<String, Long> mapNameToId;

    /**
     * Need because when change spinner model it emit listener with same value
     */
    private static boolean valueChangedManually = true;

    /**
     * The body dereferences histogramChart, so it relies on the chart built while the content
     * panel was created; saved properties are applied and restyled only when both settings and
     * their chart properties are present.
     */
    public HistogramPlotDialog(StatisticDialogModel model, SettingsContainer settings) {
        super(model);

        if (settings != null && settings.getChartProperties() != null) {
            histogramChart.setProperties(settings.getChartProperties());
            histogramChart.applyChartStyle();
        }
    }

    @Override
    public void updatePlot(boolean refresh) {
        ArrayLongList selectedFeatureIds = getSelectedFeatureIds();
        int countOfBucket = getModel().getClusterFilteringData().getCountOfBuckets();

        getModel().calculateHistogramPlotData(countOfBucket, selectedFeatureIds);

        String axisName;
        if (refresh) {
            if (getChart().getProperties() != null) {
                ScaleType scaleType = getChart().getProperties().getScaleType();
                if (scaleType != null) {
                    Float[] thresholds;
                    if (scaleType == ScaleType.LINEAR) {
                        thresholds = getModel().getClusterFilteringData().getLinearThresholds();
                    } else {
                        thresholds = getModel().getClusterFilteringData().getLogThresholds();
                    }

                    // The step range runs from 0 to the span of the current scale's thresholds,
                    // e.g. thresholds 2.0 .. 10.0 give a maximum of 8.0.
                    float maximum = Math.abs(thresholds[thresholds.length - 1] - thresholds[0]);
                    float minimum = 0;

                    // The new model starts at 0; the real step is written into it a few lines
                    // below, under the listener guard.
                    spinnerStepSize.setModel(new SpinnerNumberModel(minimum, minimum, maximum, 0.01f));
                }
            }
            axisName = getChart().getAxisName(getModel().getScaleType(), getModel().getExperimentType());
            if (getChart().getProperties() != null) {
                getChart().getProperties().setXTitle(axisName);
            }

            labelStepSize.setText(TEXT_BIN_SIZE + getModel().getScaleType().toString() + TEXT_COUNTS);
            // Each programmatic setValue below is preceded by clearing the flag, so the listeners
            // ignore the event it fires. The flag is set again afterwards, also when the value did
            // not change and no event fired.
            valueChangedManually = false;
            spinnerBucketCount.setValue(countOfBucket);
            valueChangedManually = false;
            // Only the displayed value is shortened to four decimal digits; the model keeps its
            // own step.
            float roundedStep = NumberUtil.cropNumberAfterComma(getModel().getClusterFilteringData().getStep(), COUNT_NUMBER_AFTER_COMMA);
            spinnerStepSize.setValue(roundedStep);
            valueChangedManually = true;

        } else {
            axisName = getChart().getProperties().getXTitle();
        }

        HistogramPlotData data = getModel().getClusterFilteringData();
        histogramChart.init(data, TypeBounds.NONE, axisName);
    }

    /**
     * Get id selected gene. Support type probe and selected gene
     */
    private ArrayLongList getSelectedFeatureIds() {

        ArrayLongList featureIDs = new ArrayLongList();
        int[] selectedRows = table.getSelectedRows();
        if (selectedRows.length == 0) {
            return featureIDs;
        }

        List<String> selectedGenes = new ArrayList<String>();
        for (int index : selectedRows) {
            if (index < table.getModel().getRowCount()) {
                selectedGenes.add(table.getModel().getValueAt(index, 1).toString());
            } else {
                return featureIDs;
            }
        }

        for (String selectedGene : selectedGenes) {
            featureIDs.add(mapNameToId.get(selectedGene));
        }

        return featureIDs;
    }

    @Override
    public JPanel createContentPanel() {
        // Must exist before the split pane is built, because createSelectedPanel clears and fills
        // it.
        mapNameToId = new HashMap<>();

        JPanel content = new JPanel();
        content.setBorder(new EmptyBorder(10, 10, 10, 10));
        content.setLayout(new JideBoxLayout(content, JideBoxLayout.Y_AXIS, 5));

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createSelectedPanel(), createHistogramWithBarsPanel());
        splitPane.getLeftComponent().setPreferredSize(new Dimension(350, 400));
        splitPane.setBorder(null);

        content.add(filterPane, JideBoxLayout.FIX);
        content.add(splitPane, JideBoxLayout.VARY);

        // Runs before the spinner listeners exist, so its setValue calls cannot trigger a
        // recomputation.
        updatePlot(true);

        // Replaces both spinner models after the first plot: the bin spinner restarts at 10 and
        // the step spinner at the model's current step.
        initializationSettingsCharts();
        return content;
    }

    private JComponent createHistogramWithBarsPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(0, 10, 10, 10));

        panel.add(createHistogramPanel(), BorderLayout.CENTER);
        panel.add(createBarsSettingPanel(), BorderLayout.SOUTH);

        return panel;
    }

    private JComponent createBarsSettingPanel() {
        JPanel settingsBasketsPanel = new JPanel();
        settingsBasketsPanel.setBorder(new EmptyBorder(0, 10, 10, 10));
        settingsBasketsPanel.setLayout(new JideBoxLayout(settingsBasketsPanel, JideBoxLayout.X_AXIS, 30));

        settingsBasketsPanel.add(createChartSettingPanel(), JideBoxLayout.FLEXIBLE);

        return settingsBasketsPanel;
    }

    /**
     * Rounded light panel holding the bin-count and bin-size controls side by side at fixed size.
     */
    private JComponent createChartSettingPanel() {

        JPanel settingsBasketsPanel = new JPanel();
        settingsBasketsPanel.setBorder(new CompoundBorder(ROUND_BORDER, new EmptyBorder(10, 10, 10, 10)));
        settingsBasketsPanel.setLayout(new JideBoxLayout(settingsBasketsPanel, JideBoxLayout.X_AXIS, 30));
        settingsBasketsPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        settingsBasketsPanel.add(createBasketSettingPanel(), JideBoxLayout.FIX);
        settingsBasketsPanel.add(createStepSettingPanel(), JideBoxLayout.FIX);
        return settingsBasketsPanel;
    }

    private JComponent createBasketSettingPanel() {

        JPanel countOfBasketsPanel = new JPanel();
        countOfBasketsPanel.setOpaque(false);
        countOfBasketsPanel.setLayout(new JideBoxLayout(countOfBasketsPanel, JideBoxLayout.X_AXIS, 5));
        JLabel label = new JLabel("Number of Bins ");
        label.setOpaque(false);
        countOfBasketsPanel.add(label, JideBoxLayout.FIX);

        spinnerBucketCount = new JSpinner();
        spinnerBucketCount.setMinimumSize(SPINNER_DIMENSION);

        countOfBasketsPanel.add(spinnerBucketCount, JideBoxLayout.FIX);
        return countOfBasketsPanel;
    }

    private JComponent createStepSettingPanel() {

        JPanel stepSettingPanel = new JPanel();
        stepSettingPanel.setOpaque(false);
        stepSettingPanel.setLayout(new JideBoxLayout(stepSettingPanel, JideBoxLayout.X_AXIS, 5));

        labelStepSize = new JLabel(TEXT_BIN_SIZE + getModel().getScaleType().toString() + TEXT_COUNTS);
        labelStepSize.setOpaque(false);
        stepSettingPanel.add(labelStepSize, JideBoxLayout.FIX);

        spinnerStepSize = new JSpinner();
        spinnerStepSize.setMinimumSize(SPINNER_DIMENSION);

        stepSettingPanel.add(spinnerStepSize, JideBoxLayout.FIX);

        return stepSettingPanel;
    }

    private JPanel createHistogramPanel() {
        JPanel sampleHistogramPanel = new JPanel(new BorderLayout());

        histogramChart = new FilteringChart();
        sampleHistogramPanel.add(histogramChart, BorderLayout.CENTER);

        return sampleHistogramPanel;

    }

    /**
     * Chooses the table model from the data cube's row-type attribute. In both cases it maps each
     * displayed name to its id, so a name that occurs twice keeps the id of its last occurrence.
     * It also builds the filter pane wired to the row-number table's filterable model.
     */
    private void createSelectionTable() {

        mapNameToId.clear();
        String key = getModel().getDataCube().getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();
        switch (RowType.getEnum(key)) {
            case CODESET_RECORD:
                List<CodesetRecord> records = getModel().getFilteredCodesetRecords();
                // The sort order comes from the codeset type of the first record, so this branch
                // needs at least one filtered record.
                CodesetType codesetType = records.get(0).getCodeset().getCodesetType();
                Collections.sort(records, CodesetRecordComparator.create(codesetType));
                for (CodesetRecord record : records) {
                    mapNameToId.put(record.getGeneName(), record.getId());
                }

                CodesetRecordTableModel tableModel = new CodesetRecordTableModel(getApplication(), records, false);
                withRowNumberTable = new WithRowNumberTable(getApplication(), tableModel);
                tableModel.showAll();
                TableFilter filter = new TableFilter(getModel().getApplication(), tableModel, withRowNumberTable.getFilterableTableModel());
                filterPane = new JPanel(new BorderLayout());
                filterPane.add(filter, BorderLayout.CENTER);
                break;
            case PROBE:
                ProbeTableModel tableModelProbe = new ProbeTableModel(getModel().getCodesets());
                withRowNumberTable = new WithRowNumberTable(getApplication(), tableModelProbe);
                List<Probe> list = getModel().getFilteredProbes();
                for (Probe probe : list) {
                    mapNameToId.put(probe.getProbeName(), probe.getId());
                }

                tableModelProbe.setData(list);
                tableModelProbe.showAll();
                TableFilter filterProbe = new TableFilter(getModel().getApplication(), tableModelProbe, withRowNumberTable.getFilterableTableModel());
                filterPane = new JPanel(new BorderLayout());
                filterPane.add(filterProbe, BorderLayout.CENTER);
                break;
            default:
                break;
        }

        withRowNumberTable.setSelectColumn(false);

        TitledBorder titledBorder = new TitledBorder("Data Filtering");
        titledBorder.setTitleJustification(TitledBorder.LEFT);
        // Caps the height so the filter pane stays compact as the FIX entry of the vertical box.
        filterPane.setMaximumSize(new Dimension(0, 100));
        filterPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory
                .createEmptyBorder(6, 6, 6, 6)));

        table = withRowNumberTable.getTable();
        table.setRowSelectionAllowed(true);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips intermediate events while a selection is still being dragged, so the plot
                // is rebuilt once the selection settles.
                if (!e.getValueIsAdjusting()) {
                    updatePlot(true);
                }
            }
        });
    }

    private JPanel createSelectedPanel() {

        createSelectionTable();

        JPanel result = new JPanel(new BorderLayout());
        result.setBorder(new TitledBorder(ROUND_BORDER, "Gene"));
        result.add(withRowNumberTable, BorderLayout.CENTER);

        return result;
    }

    private void initializationSettingsCharts() {

        // Bin count starts at 10 and may range from 1 to 250 in steps of 1; the step listener
        // reuses these bounds to reject step sizes.
        SpinnerModel spinnerModelCountOfBucket = new SpinnerNumberModel(10, 1, 250, 1);

        spinnerBucketCount.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (valueChangedManually) {
                    valueChangedManually = false;
                    SpinnerNumberModel spinnerModel = (SpinnerNumberModel) spinnerBucketCount.getModel();

                    Number value = (Number) spinnerBucketCount.getValue();
                    // Bounds are compared as floats after reading them back from the model as
                    // strings.
                    if (value.floatValue() >= Float.parseFloat(spinnerModel.getMinimum().toString()) &&
                            value.floatValue() <= Float.parseFloat(spinnerModel.getMaximum().toString())) {
                        getModel().calculateHistogramPlotData(((Number) spinnerBucketCount.getValue()).intValue(), getSelectedFeatureIds());
                        updatePlot(false);

                        // Keeps the step spinner consistent with the step the model derived for
                        // the new bin count.
                        spinnerStepSize.setValue(NumberUtil.cropNumberAfterComma(getModel().getClusterFilteringData().getStep(), COUNT_NUMBER_AFTER_COMMA));
                        valueChangedManually = true;
                    } else {
                        valueChangedManually = true;
                    }
                } else {
                    valueChangedManually = true;
                }
            }
        });

        spinnerBucketCount.setModel(spinnerModelCountOfBucket);

        spinnerStepSize.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (valueChangedManually) {
                    valueChangedManually = false;
                    StatisticDialogModel model = getModel();
                    HistogramPlotData plotData = model.getClusterFilteringData();

                    SpinnerNumberModel stepSizeModel = (SpinnerNumberModel) spinnerStepSize.getModel();
                    SpinnerNumberModel countOfBucketsModel = (SpinnerNumberModel) spinnerBucketCount.getModel();

                    Number value = (Number) spinnerStepSize.getValue();

                    // The bin count implied by the typed step is truncated, e.g. values 0 .. 12
                    // with step 0.5 give 24 bins. A step of 0 divides a float by zero, giving
                    // Infinity, which casts to Integer.MAX_VALUE and fails the 250 limit. A zero
                    // span gives NaN, which casts to 0 and fails the minimum of 1.
                    int countOfBuckets = (int) ((plotData.getMaxValue() - plotData.getMinValue()) / value.floatValue());
                    // The change is applied only if the step is inside its own range and the
                    // implied bin count is inside the bin spinner's 1..250 range. Otherwise the
                    // spinner keeps the typed value but the plot stays unchanged.
                    if (value.floatValue() >= Float.parseFloat(stepSizeModel.getMinimum().toString()) &&
                            value.floatValue() <= Float.parseFloat(stepSizeModel.getMaximum().toString()) &&
                            countOfBuckets >= Float.parseFloat(countOfBucketsModel.getMinimum().toString()) &&
                            countOfBuckets <= Float.parseFloat(countOfBucketsModel.getMaximum().toString())) {

                        getModel().calculateHistogramPlotData(((Number) spinnerStepSize.getValue()).floatValue(),
                                getSelectedFeatureIds());

                        // Redraws the chart directly rather than through updatePlot, so the model
                        // is not recomputed again from the bin count.
                        histogramChart.init(getModel().getClusterFilteringData(), TypeBounds.NONE, getChart().getProperties().getXTitle());

                        spinnerBucketCount.setValue(getModel().getClusterFilteringData().getCountOfBuckets());
                        valueChangedManually = true;
                    } else {
                        valueChangedManually = true;
                    }
                } else {
                    valueChangedManually = true;
                }
            }
        });

        // The initial step bounds come from the thresholds of the current scale.
        // The span is the distance between the first and last threshold, for example thresholds
        // 1.5 .. 13.5 give a maximum of 12.0. At least one threshold is assumed to exist.
        Float[] thresholds = getModel().getScaleType() == ScaleType.LINEAR
                ? getModel().getClusterFilteringData().getLinearThresholds()
                : getModel().getClusterFilteringData().getLogThresholds();
        float step = getModel().getClusterFilteringData().getStep();
        float maximum = Math.abs(thresholds[thresholds.length - 1] - thresholds[0]);
        float minimum = 0;

        // SpinnerNumberModel throws IllegalArgumentException unless minimum <= step <= maximum, so
        // the current step must lie within the threshold span.
        spinnerStepSize.setModel(new SpinnerNumberModel(step, minimum, maximum, 0.01));

    }

    @Override
    public String getTitleText() {
        return "Histogram Plot";
    }

    @Override
    public String getDescription() {
        // Wording depends on the experiment's codeset type: CNV experiments talk about probes, all
        // others about genes.
        CodesetType codesetType = getModel().getAnalysis().getExperiment().getCodesetType();
        String name = "gene";
        if (codesetType == CodesetType.CNV)
            name = "probe";

        return "1. The histogram below represents the count values for all " + name + "s across " +
                "all of the samples included in this analysis.\n" +
                "2. The height of each bar represents the frequency of each count " +
                "value defined by the bins below.";
    }

    @Override
    public StyledChart getChart() {
        return histogramChart;
    }

    @Override
    public JComponent getComponentForSave(double scalingFactor) {
        // Returns a separately scaled chart component, used both for saving and by printComponent.
        return histogramChart.createScaledChart(scalingFactor);
    }

    @Override
    public JMenuItem getLegendMenu() {
        // No legend menu is offered for this plot.
        return null;
    }

    @Override
    protected void saveSettings() {
        Gson gson = new GsonBuilder().create();
        Analysis analysis = getModel().getAnalysis();
        ChartProperties chartProperties = histogramChart.getProperties();
        analysis.setPlotSettings(gson.toJson(chartProperties));
        analysisService.save(analysis);
    }

    @Override
    public Dimension getDimension() {
        // Reports the chart's current on-screen size, not the scaled size used for saving.
        return histogramChart.getSize();
    }

    @Override
    protected void printComponent(Graphics graphics, PageFormat pageFormat, double scalingFactor) {
        JComponent chart = getComponentForSave(scalingFactor);
        // The top and left empty border insets shift the scaled chart to the page's imageable
        // origin before it paints onto the print graphics.
        chart.setBorder(new EmptyBorder((int) pageFormat.getImageableY(), (int) pageFormat.getImageableX(), 0, 0));
        chart.setBackground(Color.WHITE);
        chart.paint(graphics);
    }

}
