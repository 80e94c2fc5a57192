/*
 * Swing dialog that plots a histogram of data values for the rows picked in a gene or probe table,
 * with spinners for the number of bins and the bin width. createContentPanel builds the selection
 * table and filter pane first, then the chart and spinner panels, draws the first plot, and only
 * then attaches the spinner listeners and models. Selecting rows re-runs updatePlot(true), which
 * recomputes the histogram for the selected feature ids and resets both spinners. The static flag
 * valueChangedManually is shared by updatePlot and both spinner listeners so that values set in
 * code do not trigger another recalculation. Chart properties can be restored at construction and
 * are saved as JSON on the analysis.
 */
package com.lorrivik.ui.analysis.dialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanteno.common.utils.datacube.DataCube;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.ScaleType;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.pipeline.algorithm.DataCubeAttribute;
import com.lorrivik.services.pipeline.algorithm.RowType;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.services.util.CodesetRecordUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.comparator.CodesetRecordComparator;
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
 * The constructor uses histogramChart right after super(model), and within this class the chart is
 * only created by createHistogramPanel via createContentPanel, so that panel must already be built
 * when the settings are applied.
 */
public class HistogramPlotDialog extends AnalysisDataDialog {

    /**
     * The label reads TEXT_BIN_SIZE + scale type + TEXT_COUNTS, so the scale name appears inside
     * the parentheses.
     */
    private static final String TEXT_BIN_SIZE = "Bin Size (";
    private static final String TEXT_COUNTS = " Counts) ";
    /**
     * Number of decimal digits kept when the computed bin width is written into the width spinner.
     */
    private static final int COUNT_NUMBER_AFTER_COMMA = 4;

    private
    FilteringChart histogramChart;
    private
    JSpinner spinnerBucketCount;
    private
    JSpinner spinnerStepSize;
    private
    JLabel labelStepSize;
    private
    WithRowNumberTable withRowNumberTable;
    private
    SortableTable table;
    private
    JPanel filterPane;
    /**
     * Maps the name shown in table column 1 (gene name or probe name) to the entity id; a repeated
     * name keeps only the id put last.
     */
    private
    Map<String, Long> mapNameToId;

    private static final Dimension SPINNER_DIMENSION = new Dimension(100, 20);

    /**
     * Static, so one flag is shared by every instance; false means the next spinner change event
     * comes from code and is only used to reset the flag to true.
     */
    private static boolean valueChangedManually = true;

    /**
     * Restores saved chart styling only when both the container and its chart properties are
     * present; otherwise the chart keeps its defaults.
     */
    public HistogramPlotDialog(StatisticDialogModel model, SettingsContainer settingsContainer) {
        super(model);

        if (settingsContainer != null && settingsContainer.getChartProperties() != null) {
            histogramChart.setProperties(settingsContainer.getChartProperties());
            histogramChart.applyChartStyle();
        }
    }

    /**
     * Recomputes the histogram with the current bucket count and the selected ids; with isInitPlot
     * true it also rebuilds the width spinner range, the axis title, the label and both spinner
     * values, while false reuses the stored x title.
     */
    @Override
    public void updatePlot(boolean isInitPlot) {
        ArrayLongList selectedFeatureIds = getSelectedFeatureIds();
        int countOfBucket = getModel().getHistogramPlotData().getCountOfBuckets();
        getModel().calculateHistogramPlotData(countOfBucket, selectedFeatureIds);

        String xTitle;
        if (isInitPlot) {
            if (getChart().getProperties() != null) {
                ScaleType scaleType = getChart().getProperties().getScaleType();
                if (scaleType != null) {
                    Float[] thresholds;

                    if (scaleType == ScaleType.LINEAR) {
                        thresholds = getModel().getHistogramPlotData().getLinearThresholds();
                    } else {
                        thresholds = getModel().getHistogramPlotData().getLogThresholds();
                    }
                    // Range limit is the span of the thresholds for the chosen scale, e.g.
                    // thresholds 0.5 to 4.5 give 4.0.
                    float limit = Math.abs((thresholds[thresholds.length - 1]) - thresholds[0]);
                    float step = 0;

                    // Minimum and starting value are 0 with a 0.01 increment; the floats widen to
                    // double, so the model holds Double values.
                    spinnerStepSize.setModel(new SpinnerNumberModel(step, step, limit, 0.01f));
                }
            }

            xTitle = getChart().getAxisName(getModel().getScaleType(), getModel().getExperimentType());
            if (getChart().getProperties() != null)
                getChart().getProperties().setXTitle(xTitle);

            labelStepSize.setText(TEXT_BIN_SIZE + getModel().getScaleType().toString() + TEXT_COUNTS);

            // suppress the spinner listeners while the values are set programmatically
            valueChangedManually = false;
            spinnerBucketCount.setValue(countOfBucket);
            valueChangedManually = false;
            float step = NumberUtil.cropNumberAfterComma(getModel().getHistogramPlotData().getStep(), COUNT_NUMBER_AFTER_COMMA);
            spinnerStepSize.setValue(step);
            valueChangedManually = true;
        } else {
            // A non-initial plot assumes chart properties exist, since it reads the title from
            // them without a null check.
            xTitle = getChart().getProperties().getXTitle();
        }

        HistogramPlotData histogramPlotData = getModel().getHistogramPlotData();
        // Redraws the chart from the freshly calculated data with no type bounds.
        histogramChart.init(histogramPlotData, TypeBounds.NONE, xTitle, false);
    }

    /**
     * Builds the id list from the selected rows by reading the name in column 1 and looking it up
     * in mapNameToId.
     */
    private ArrayLongList getSelectedFeatureIds() {
        ArrayLongList selectedFeatureIds = new ArrayLongList();
        int[] selectedRows = table.getSelectedRows();
        // No selection yields an empty list, which calculateHistogramPlotData receives as is.
        if (selectedRows.length == 0) return selectedFeatureIds;

        List<String> stringsSelected = new ArrayList<>();
        for (int i : selectedRows) {
            // All names are gathered before any id is added, so one out-of-range row index returns
            // an empty list rather than a partial one.
            if (i >= table.getModel().getRowCount()) {
                return selectedFeatureIds;
            }

            stringsSelected.add(table.getModel().getValueAt(i, 1).toString());
        }

        for (String string : stringsSelected) {
            selectedFeatureIds.add(mapNameToId.get(string));
        }
        return selectedFeatureIds;
    }


    /**
     * The split pane is built before filterPane is added, because createSelectedPanel (called
     * inside its constructor) is what creates filterPane; the map must exist before
     * createSelectionTable clears it.
     */
    @Override
    public JPanel createContentPanel() {
        mapNameToId = new HashMap<>();
        JPanel contentPanel = new JPanel();
        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPanel.setLayout(new JideBoxLayout(contentPanel, JideBoxLayout.Y_AXIS, 5));

        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createSelectedPanel(),
                createHistogramWithBarsPanel());
        // Gives the table side a starting width of 350 pixels in the split pane.
        main.getLeftComponent().setPreferredSize(new Dimension(350, 400));
        main.setBorder(null);

        // The filter pane keeps its fixed size while the split pane takes the remaining vertical
        // space.
        contentPanel.add(filterPane, JideBoxLayout.FIX);
        contentPanel.add(main, JideBoxLayout.VARY);
        // The first plot runs before initializationSettingsCharts, so no spinner listener exists
        // yet when updatePlot sets the spinner values.
        updatePlot(true);
        initializationSettingsCharts();
        return contentPanel;
    }

    /**
     * Stacks the chart above the row holding the bin controls.
     */
    private JComponent createHistogramWithBarsPanel() {
        JPanel histogramAndBarSettings = new JPanel(new BorderLayout());
        histogramAndBarSettings.setBorder(new EmptyBorder(0, 10, 10, 10));

        histogramAndBarSettings.add(createHistogramPanel(), BorderLayout.CENTER);
        histogramAndBarSettings.add(createBarsSettingPanel(), BorderLayout.SOUTH);

        return histogramAndBarSettings;
    }

    private JComponent createBarsSettingPanel() {
        JPanel panelSettingsBaskets = new JPanel();
        panelSettingsBaskets.setBorder(new EmptyBorder(0, 10, 10, 10));
        panelSettingsBaskets.setLayout(new JideBoxLayout(panelSettingsBaskets, JideBoxLayout.X_AXIS, 30));
        panelSettingsBaskets.add(createChartSettingPanel(), JideBoxLayout.FLEXIBLE);

        return panelSettingsBaskets;
    }

    /**
     * Rounded, light-background box holding the bin-count and bin-width controls side by side.
     */
    private JComponent createChartSettingPanel() {
        JPanel panelInBox = new JPanel();
        panelInBox.setBorder(new CompoundBorder(ROUND_BORDER, new EmptyBorder(10, 10, 10, 10)));
        panelInBox.setLayout(new JideBoxLayout(panelInBox, JideBoxLayout.X_AXIS, 30));
        panelInBox.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        panelInBox.add(createBasketSettingPanel(), JideBoxLayout.FIX);
        panelInBox.add(createStepSettingPanel(), JideBoxLayout.FIX);

        return panelInBox;
    }

    private JComponent createBasketSettingPanel() {
        JPanel panelCountOfBaskets = new JPanel();
        panelCountOfBaskets.setOpaque(false);
        panelCountOfBaskets.setLayout(new JideBoxLayout(panelCountOfBaskets, JideBoxLayout.X_AXIS, 5));

        JLabel label = new JLabel("Number of Bins ");
        label.setOpaque(false);
        panelCountOfBaskets.add(label, JideBoxLayout.FIX);
        // Left without a model here; initializationSettingsCharts installs the 1 to 250 model
        // after the first plot.
        spinnerBucketCount = new JSpinner();
        spinnerBucketCount.setMinimumSize(SPINNER_DIMENSION);
        panelCountOfBaskets.add(spinnerBucketCount, JideBoxLayout.FIX);
        return panelCountOfBaskets;
    }

    private JComponent createStepSettingPanel() {
        JPanel panelSizeOfStep = new JPanel();
        panelSizeOfStep.setOpaque(false);
        panelSizeOfStep.setLayout(new JideBoxLayout(panelSizeOfStep, JideBoxLayout.X_AXIS, 5));
        // Initial label text; updatePlot(true) rewrites it whenever the plot is reset.
        labelStepSize = new JLabel(TEXT_BIN_SIZE + getModel().getScaleType().toString() + TEXT_COUNTS);
        labelStepSize.setOpaque(false);
        panelSizeOfStep.add(labelStepSize, JideBoxLayout.FIX);

        spinnerStepSize = new JSpinner();
        spinnerStepSize.setMinimumSize(SPINNER_DIMENSION);
        panelSizeOfStep.add(spinnerStepSize, JideBoxLayout.FIX);

        return panelSizeOfStep;
    }

    private JPanel createHistogramPanel() {
        JPanel createPanel = new JPanel(new BorderLayout());
        histogramChart = new FilteringChart();
        createPanel.add(histogramChart, BorderLayout.CENTER);
        return createPanel;
    }

    /**
     * Rebuilds mapNameToId and creates the table, its model and the filter pane for the row type
     * stored in the data cube attributes.
     */
    private void createSelectionTable() {
        mapNameToId.clear();
        final DataCube dataCube = getModel().getDataCube();
        String rowType = dataCube.getAttributes().get(DataCubeAttribute.ROW_TYPE.toString()).toString();
        switch (RowType.getEnum(rowType)) {
            case CODESET_RECORD:
                final List<CodesetRecord> codesetRecords = getModel().getFilteredCodesetRecords();

                // The comparator comes from the codeset of the first record, so this branch
                // requires at least one filtered record.
                CodesetRecordComparator comparator = CodesetRecordComparator.create(
                        CodesetUtil.getAnalyteTypeDetailsList(codesetRecords.get(0).getCodeset()));
                Collections.sort(codesetRecords, comparator);
                for (CodesetRecord codesetRecord : codesetRecords) {
                    mapNameToId.put(codesetRecord.getGeneName(), codesetRecord.getId());
                }

                // Records are filled with percent-of-samples-above-threshold values from the data
                // cube before they are handed to the table model.
                CodesetRecordUtil.populateCodesetRecordsWithPercentSamplesAboveThreshold(codesetRecords, dataCube);
                CodesetRecordTableModel newModelCodesetRecords = new CodesetRecordTableModel(
                        getApplication(), codesetRecords, false, model.isRatioData());
                withRowNumberTable = new WithRowNumberTable(getApplication(), newModelCodesetRecords);
                newModelCodesetRecords.showAll();
                TableFilter filterCodesetRecord = new TableFilter(getModel().getApplication(), newModelCodesetRecords, withRowNumberTable.getFilterableTableModel());
                filterPane = new JPanel(new BorderLayout());
                filterPane.add(filterCodesetRecord, BorderLayout.CENTER);
                break;
            case PROBE:
                // For probes the map is filled from the filtered probe list before that list is
                // set as the table data.
                final ProbeTableModel newModelProbes = new ProbeTableModel(getModel().getCodesets());
                withRowNumberTable = new WithRowNumberTable(getApplication(), newModelProbes);
                List<Probe> probes = getModel().getFilteredProbes();
                for (Probe probe : probes) {
                    mapNameToId.put(probe.getProbeName(), probe.getId());
                }
                newModelProbes.setData(probes);
                newModelProbes.showAll();
                TableFilter filterProbes = new TableFilter(getModel().getApplication(), newModelProbes, withRowNumberTable.getFilterableTableModel());
                filterPane = new JPanel(new BorderLayout());
                filterPane.add(filterProbes, BorderLayout.CENTER);
                break;
        }

        withRowNumberTable.setSelectColumn(false);
        TitledBorder border = new TitledBorder("Data Filtering");
        border.setTitleJustification(TitledBorder.LEFT);
        filterPane.setMaximumSize(new Dimension(0, 100));
        filterPane.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory.createEmptyBorder(6, 6, 6, 6)));

        // The table taken from the wrapper is the one whose selection drives the plot and whose
        // column 1 supplies names to getSelectedFeatureIds.
        table = withRowNumberTable.getTable();
        table.setRowSelectionAllowed(true);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Only the final event of a selection gesture re-plots, and with isInitPlot true
                // so the spinners are reset for the new data.
                if (!e.getValueIsAdjusting()) {
                    updatePlot(true);
                }
            }
        });
    }

    /**
     * Builds the table first because the filter pane and withRowNumberTable are created there.
     */
    private JPanel createSelectedPanel() {
        createSelectionTable();
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new TitledBorder(ROUND_BORDER, "Gene"));
        panel.add(withRowNumberTable, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Attaches the listeners for both spinners and installs their final models; the bucket model
     * defaults to 10 within 1 to 250.
     */
    private void initializationSettingsCharts() {
        SpinnerModel spinnerModelCountOfBucket = new SpinnerNumberModel(10, 1, 250, 1);
        spinnerBucketCount.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // On a user change the flag is cleared first, so the nested change from setting
                // the width spinner below is swallowed by the width listener.
                if (valueChangedManually) {
                    valueChangedManually = false;
                    final SpinnerNumberModel modelSpinnerBucketCount = (SpinnerNumberModel) spinnerBucketCount.getModel();
                    final Number valueSpinnerBuckets = (Number) spinnerBucketCount.getValue();
                    // Only counts within the model bounds recompute; the flag is restored on every
                    // path.
                    if (valueSpinnerBuckets.floatValue() >= Float.parseFloat(modelSpinnerBucketCount.getMinimum().toString())
                            && valueSpinnerBuckets.floatValue() <= Float.parseFloat(modelSpinnerBucketCount.getMaximum().toString())) {
                        getModel().calculateHistogramPlotData(((Number) spinnerBucketCount.getValue()).intValue(), getSelectedFeatureIds());
                        updatePlot(false);
                        // Syncs the width spinner to the bin width the model derived from the new
                        // count.
                        spinnerStepSize.setValue(NumberUtil.cropNumberAfterComma(getModel().getHistogramPlotData().getStep(), COUNT_NUMBER_AFTER_COMMA));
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
                    final StatisticDialogModel statisticDialogModel = getModel();
                    final HistogramPlotData histogramPlotData = statisticDialogModel.getHistogramPlotData();
                    final SpinnerNumberModel modelSpinnerStepSize = (SpinnerNumberModel) spinnerStepSize.getModel();
                    final SpinnerNumberModel modelSpinnerBucketCount = (SpinnerNumberModel) spinnerBucketCount.getModel();
                    final Number valueSpinnerStepSize = (Number) spinnerStepSize.getValue();

                    // Bin count implied by the width, truncated: values 0 to 100 with width 8 give
                    // 12.5, stored as 12; width 0 gives infinity, cast to Integer.MAX_VALUE, so
                    // the bucket bound rejects it.
                    int countOfBuckets = (int) ((histogramPlotData.getMaxValue() - histogramPlotData.getMinValue()) / valueSpinnerStepSize.floatValue());

                    // The width must be inside its spinner range and the implied count inside 1 to
                    // 250, otherwise nothing is recomputed.
                    if (valueSpinnerStepSize.floatValue() >= Float.parseFloat(modelSpinnerStepSize.getMinimum().toString())
                            && valueSpinnerStepSize.floatValue() <= Float.parseFloat(modelSpinnerStepSize.getMaximum().toString())
                            && countOfBuckets >= Float.parseFloat(modelSpinnerBucketCount.getMinimum().toString())
                            && countOfBuckets <= Float.parseFloat(modelSpinnerBucketCount.getMaximum().toString())) {
                        // Uses the float overload so the model bins by width, then redraws with
                        // the existing x title.
                        getModel().calculateHistogramPlotData(((Number) spinnerStepSize.getValue()).floatValue(), getSelectedFeatureIds());
                        histogramChart.init(getModel().getHistogramPlotData(), TypeBounds.NONE, getChart().getProperties().getXTitle(), false);
                        // Syncs the bucket spinner; its listener sees the cleared flag and only
                        // resets it.
                        spinnerBucketCount.setValue(getModel().getHistogramPlotData().getCountOfBuckets());
                        valueChangedManually = true;
                    } else {
                        valueChangedManually = true;
                    }
                } else {
                    valueChangedManually = true;
                }
            }
        });

        // Width spinner range runs from 0 to the span between the first and last threshold of the
        // chart's scale, starting at the model's current width. For example thresholds from 1.0 to
        // 9.0 give a maximum of 8.0.
        ScaleType scaleType = getChart().getProperties() != null ? getChart().getProperties().getScaleType() : null;
        // Null chart properties or any scale other than LINEAR select the log thresholds.
        Float[] thresholds = scaleType == ScaleType.LINEAR
                ? getModel().getHistogramPlotData().getLinearThresholds()
                : getModel().getHistogramPlotData().getLogThresholds();
        float startStep = getModel().getHistogramPlotData().getStep();
        float limit = Math.abs((thresholds[thresholds.length - 1]) - thresholds[0]);
        float step = 0;

        // The current width must lie between 0 and the threshold span, or the SpinnerNumberModel
        // constructor throws IllegalArgumentException.
        spinnerStepSize.setModel(new SpinnerNumberModel(startStep, step, limit, 0.01));
    }


    @Override
    public String getTitleText() {
        return "Histogram Plot";
    }

    /**
     * The description says probe when the experiment includes a CNV analyte and gene otherwise,
     * pluralised by the appended s.
     */
    @Override
    public String getDescription() {
        final List<AnalyteType> analyteTypes = ExperimentUtil.getAnalyteTypes(getModel().getAnalysis().getExperiment());
        String analyte = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, AnalyteType.CNV) ? "probe" : "gene";
        return "1. The histogram below represents the count values for all " +
                analyte +
                "s across all of the samples included in this analysis.\n" +
                "2. The height of each bar represents the frequency of each count value defined by the bins below.";

    }

    @Override
    public StyledChart getChart() {
        return histogramChart;
    }

    @Override
    public JComponent getComponentForSave(double scale) {
        return histogramChart.createScaledChart(scale);
    }

    /**
     * This dialog offers no legend menu item.
     */
    @Override
    public JMenuItem getLegendMenu() {
        return null;
    }

    /**
     * Stores the chart properties as JSON in the analysis plot settings and saves the analysis
     * through analysisService.
     */
    @Override
    protected void saveSettings() {
        Gson gson = new GsonBuilder().create();
        final Analysis analysis = getModel().getAnalysis();
        final ChartProperties chartProperties = histogramChart.getProperties();
        analysis.setPlotSettings(gson.toJson(chartProperties));
        analysisService.save(analysis);
    }

    /**
     * Reports the chart's current on-screen size.
     */
    @Override
    public Dimension getDimension() {
        return histogramChart.getSize();
    }

    /**
     * Paints a scaled copy of the chart, offset by an empty border to the page's imageable
     * top-left corner, on a white background.
     */
    @Override
    protected void printComponent(Graphics graphics, PageFormat pageFormat, double scale) {
        final JComponent chart = getComponentForSave(scale);
        chart.setBorder(new EmptyBorder((int) pageFormat.getImageableY(), (int) pageFormat.getImageableX(), 0, 0));
        chart.setBackground(Color.WHITE);
        chart.paint(graphics);
    }
}
