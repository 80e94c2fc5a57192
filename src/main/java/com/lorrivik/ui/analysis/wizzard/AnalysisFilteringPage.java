/*
 * Builds and runs the wizard page where the user sets the histogram bounds and percentage
 * thresholds that decide which samples and which genes (or probes, for protein models) are kept.
 * Two FilteringChart histograms, one for samples and one for features, stay in step with
 * linear-scale bound spinners: chart bound listeners write the spinners, and spinner listeners
 * move the chart bounds, with isChartChanged stopping the echo back. The bin-count, bin-size,
 * matrix and inverse-selection controls rebuild the histogram data in the wizard model, then
 * re-initialise the charts and bound spinners. All control values are read through
 * createParameter, which also stores the parameter on the model. pageOpened sets everything up
 * when the model reports a change, and pageClosed copies the values into the Analysis and runs the
 * model's trimming and filtering.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.google.common.math.DoubleMath;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ClusterFilteringParameter;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.chart.filteringChart.FilteringChart;
import com.lorrivik.ui.component.chart.filteringChart.TypeBounds;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class AnalysisFilteringPage extends AnalysisWizardPage {
    /**
     * Preferred size shared by both histogram panels, so the sample and feature charts start out
     * the same size.
     */
    private static final Dimension HISTOGRAM_SIZE = new Dimension(500, 330);
    /**
     * MessageFormat patterns: {0} is the count kept under the current parameter and {1} is the
     * total minus that count, e.g. 80 kept out of 100 shows 80 included / 20 excluded.
     */
    private static final String TEXT_GENES_FLAGGED = " {0} Genes will be included / {1} Genes will be excluded";
    private static final String TEXT_PROBES_FLAGGED = " {0} Probes will be included / {1} Probes will be excluded";
    private static final String TEXT_SAMPLES_FLAGGED = " {0} Samples will be included / {1} Samples will be excluded";
    private static final String TEXT_TITLE_GENES = "Histogram filtering for eliminating outlier samples and genes";
    private static final String TEXT_TITLE_PROBES = "Histogram filtering for eliminating outlier samples and probes";
    private static final String TEXT_DESCRIPTION_GENES =
            "Specify lower and upper count thresholds along with a count frequency threshold to filter data.\n"
                    + "Separate thresholds may be determined for samples and genes.";
    private static final String TEXT_DESCRIPTION_PROBES =
            "Specify lower and upper count thresholds along with a count frequency threshold to filter data.\n"
                    + "Separate thresholds may be determined for samples and probes.";
    /**
     * Digit count passed to NumberUtil.cropNumberAfterComma when the derived bin size is written
     * back into the step spinner.
     */
    private static final int COUNT_NUMBER_AFTER_COMMA = 4;
    /**
     * Minimum width in pixels of the four bound spinners.
     */
    private static final int WIDTH_SPINNER_BOUNDS = 100;
    private static final String P_VALUE = "P Value";
    private static final String FOLD_CHANGE = "Fold Change";
    private static final String LOG2_COUNTS = "Log2 counts";
    private static final String LOG2_P_VALUE = "Log2 pValue";
    private static final String LOG2_RATIO = "Log2 ratio";
    /**
     * True only while a chart bound listener is writing into a bound spinner; the spinner
     * listeners check it so a value that came from the chart is not pushed back into the chart.
     */
    private boolean isChartChanged = false;
    private static boolean flagChange = true;
    /**
     * The bound spinners hold linear values, 2 raised to the chart's log2 position; the charts
     * themselves work in log2.
     */
    private JSpinner sampleLowerBound;
    private JSpinner sampleUpperBound;
    private JSpinner geneLowerBound;
    private JSpinner geneUpperBound;
    private JSpinner samplePercent;
    private JSpinner genePercent;
    /**
     * Bin-count and bin-size spinners; an edit in either rebuilds the histogram and updates the
     * other, see initializationSettingsCharts.
     */
    private JSpinner bucketCount;
    private JSpinner stepSize;
    private FilteringChart sampleChart;
    private FilteringChart geneChart;
    private JLabel labelGeneFlagged;
    private JLabel labelSampleFlagged;
    /**
     * Bin size of the last histogram shown, refreshed by initializationCharts and used as the
     * starting value of the step spinner model.
     */
    private float step;
    /**
     * Replaced in pageOpened when the wizard reports a changed model; the listeners read this
     * field, so they act on the newest model.
     */
    private AnalysisWizardModel model;
    /**
     * Created only for ratio experiments whose first ratio data entry has p-values; it stays null
     * otherwise, which is why each read checks for null.
     */
    private JComboBox<String> matrixSelector;
    private JCheckBox inverseSelection;
    /**
     * Singular and plural feature words, Probe/probes for protein models and Gene/genes otherwise,
     * spliced into label texts.
     */
    private String level;
    private String levels;

    /**
     * Constructor for create AnalysisFilteringPage
     *
     * @param model
     */
    public AnalysisFilteringPage(final AnalysisWizardModel model) {
        // Title and description are chosen from isProtein directly because the super call must
        // come before the model field can be assigned.
        super(model, model.isProtein() ? TEXT_TITLE_PROBES : TEXT_TITLE_GENES,
                model.isProtein() ? TEXT_DESCRIPTION_PROBES : TEXT_DESCRIPTION_GENES);
        this.model = model;
        level = model.isProtein() ? "Probe" : "Gene";
        levels = model.isProtein() ? "probes" : "genes";
    }

    /**
     * Creating content panel for the filtering page
     *
     * @return JComponentFilter
     */
    @Override
    public JComponent createWizardContent() {
        // The settings strip sits on top, and the two histogram columns fill the remaining space.
        final JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 10));
        mainPanel.add(createBarsSettingPanel(), BorderLayout.NORTH);
        mainPanel.add(createChartsPanel(), BorderLayout.CENTER);
        return mainPanel;
    }

    private JComponent createBarsSettingPanel() {
        final JPanel settingsBasketsPanel = new JPanel();
        settingsBasketsPanel.setLayout(new JideBoxLayout(settingsBasketsPanel, JideBoxLayout.X_AXIS, 30));
        settingsBasketsPanel.setBorder(BorderFactory.createCompoundBorder(ROUND_BORDER,
                BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        settingsBasketsPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
        // Added as FIX, so the settings strip keeps its preferred width instead of stretching.
        settingsBasketsPanel.add(createChartSettingPanel(), JideBoxLayout.FIX);
        return settingsBasketsPanel;
    }

    private JComponent createChartSettingPanel() {
        final JPanel settingsBasketsPanel = new JPanel();
        settingsBasketsPanel.setOpaque(false);
        settingsBasketsPanel.setLayout(new JideBoxLayout(settingsBasketsPanel, JideBoxLayout.X_AXIS, 30));
        // The matrix choice exists only for ratio data, and only when the first entry of the
        // experiment's ratio data list has p-values; get(0) requires that list to have at least
        // one entry.
        if (getModel().getDataKind() == ExperimentDataKind.RATIO) {
            if (ExperimentUtil.getRatioDataList(getModel().getExperiment()).get(0).isHasPValue()) {
                final JPanel matrixSelectorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                matrixSelectorPanel.setOpaque(false);
                matrixSelector = new JComboBox<>(
                        new String[]{AnalysisFilteringPage.FOLD_CHANGE, AnalysisFilteringPage.P_VALUE});
                // Switching the matrix rebuilds the histogram from a fresh parameter, whose
                // PValuesMatrix flag now follows the new selection. It then redraws both charts,
                // which also resets the bound spinners to the new value range.
                matrixSelector.addActionListener(e -> {
                    model.calculateInitialDataWithBucketCount(createParameter());
                    initializationCharts();
                });
                matrixSelectorPanel.add(new JLabel("Select Matrix"));
                matrixSelectorPanel.add(matrixSelector);
                settingsBasketsPanel.add(matrixSelectorPanel, JideBoxLayout.FIX);
            }
        }
        inverseSelection = new JCheckBox("Inverse selection", false);
        inverseSelection.setOpaque(false);
        // Toggling inverse selection rebuilds the histogram and charts the same way the matrix
        // switch does. It then recounts both labels with the same parameter, so the counts match
        // the new selection mode.
        inverseSelection.addActionListener(e -> {
            final ClusterFilteringParameter parameter = createParameter();
            model.calculateInitialDataWithBucketCount(parameter);
            initializationCharts();
            // The kept count is compared with the number of column IDs in the data cube, and the
            // difference is shown as excluded.
            final int filteredSamples = model.getFilteredSamples(parameter);
            final int allSamples = model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
            labelSampleFlagged.setText(MessageFormat.format(AnalysisFilteringPage.TEXT_SAMPLES_FLAGGED, filteredSamples,
                    allSamples - filteredSamples));

            final int filteredGenes = model.getFilteredGenes(parameter);
            // Features are counted from the cube's row IDs, while samples are counted from its
            // column IDs.
            final int allGenes = model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
            labelGeneFlagged.setText(MessageFormat.format(model.isProtein() ? AnalysisFilteringPage.TEXT_PROBES_FLAGGED
                    : AnalysisFilteringPage.TEXT_GENES_FLAGGED, filteredGenes, allGenes - filteredGenes));
        });
        // Order in the strip: the matrix selector if present, then bin count, bin size and the
        // inverse checkbox.
        settingsBasketsPanel.add(createBasketSettingPanel(), JideBoxLayout.FIX);
        settingsBasketsPanel.add(createStepSettingPanel(), JideBoxLayout.FIX);

        settingsBasketsPanel.add(inverseSelection, JideBoxLayout.FIX);
        return settingsBasketsPanel;
    }

    private JComponent createStepSettingPanel() {
        final JPanel stepSettingPanel = new JPanel();
        stepSettingPanel.setOpaque(false);
        stepSettingPanel.setLayout(new JideBoxLayout(stepSettingPanel, JideBoxLayout.X_AXIS, 5));
        final JLabel label = new JLabel("Bin Size (Log2 Counts) ");
        label.setOpaque(false);
        stepSettingPanel.add(label, JideBoxLayout.FIX);
        // Starts with JSpinner's default integer model; initializationSettingsCharts installs the
        // real range once a histogram exists.
        stepSize = new JSpinner();
        stepSettingPanel.add(stepSize, JideBoxLayout.FIX);
        return stepSettingPanel;
    }

    private JComponent createBasketSettingPanel() {
        final JPanel countOfBasketsPanel = new JPanel();
        countOfBasketsPanel.setOpaque(false);
        countOfBasketsPanel.setLayout(new JideBoxLayout(countOfBasketsPanel, JideBoxLayout.X_AXIS, 5));
        final JLabel label = new JLabel("Number of Bins ");
        label.setOpaque(false);
        countOfBasketsPanel.add(label, JideBoxLayout.FIX);
        // As with the step spinner, the real model is installed later in
        // initializationSettingsCharts.
        bucketCount = new JSpinner();
        countOfBasketsPanel.add(bucketCount, JideBoxLayout.FIX);
        return countOfBasketsPanel;
    }

    private JComponent createChartsPanel() {
        final JPanel chartsPanel = new JPanel();
        chartsPanel.setLayout(new JideBoxLayout(chartsPanel, JideBoxLayout.X_AXIS, 20));
        chartsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        // Both columns are FLEXIBLE, so extra width is shared between the sample and feature
        // charts.
        chartsPanel.add(createSamplePanel(), JideBoxLayout.FLEXIBLE);
        chartsPanel.add(createGenePanel(), JideBoxLayout.FLEXIBLE);
        return chartsPanel;
    }

    private JComponent createSamplePanel() {
        final JPanel samplePanel = new JPanel();
        samplePanel.setLayout(new JideBoxLayout(samplePanel, JideBoxLayout.Y_AXIS, 5));
        final JPanel sampleHistogramPanel = new JPanel(new BorderLayout());
        sampleHistogramPanel.setBorder(ROUND_BORDER);
        // Kept in a field because initializationCharts re-inits this chart and
        // initializationBounds attaches listeners to it.
        sampleChart = new FilteringChart();
        sampleHistogramPanel.add(sampleChart, BorderLayout.CENTER);
        sampleHistogramPanel.setPreferredSize(HISTOGRAM_SIZE);
        final JPanel sampleLowerBoundPanel = new JPanel();
        sampleLowerBoundPanel.setLayout(new JideBoxLayout(sampleLowerBoundPanel, JideBoxLayout.X_AXIS, 5));
        sampleLowerBoundPanel.add(new JLabel("Lower Bound = "), JideBoxLayout.FIX);
        sampleLowerBound = new JSpinner();
        sampleLowerBound.setMinimumSize(new Dimension(WIDTH_SPINNER_BOUNDS, 20));
        sampleLowerBoundPanel.add(sampleLowerBound, JideBoxLayout.FIX);
        // The unit label reads Linear ratio for ratio data and Counts otherwise; in both cases the
        // spinners show 2 raised to the log2 axis values.
        final String measuresLabel = model != null && model.isRatioData() ? "Linear ratio" : "Counts";
        sampleLowerBoundPanel.add(new JLabel(measuresLabel), JideBoxLayout.FIX);
        final JPanel sampleUpperBoundPanel = new JPanel();
        sampleUpperBoundPanel.setLayout(new JideBoxLayout(sampleUpperBoundPanel, JideBoxLayout.X_AXIS, 5));
        sampleUpperBoundPanel.add(new JLabel("Upper Bound = "), JideBoxLayout.FIX);
        sampleUpperBound = new JSpinner();
        sampleUpperBound.setMinimumSize(new Dimension(WIDTH_SPINNER_BOUNDS, 20));
        sampleUpperBoundPanel.add(sampleUpperBound, JideBoxLayout.FIX);
        sampleUpperBoundPanel.add(new JLabel(measuresLabel), JideBoxLayout.FIX);

        samplePanel.add(new JLabel("Sample Filtering"), JideBoxLayout.FIX);
        samplePanel.add(sampleHistogramPanel, JideBoxLayout.FIX);
        // Starts at 10%, matching the default of 10 that initializationPercentSpinners gives the
        // percent spinner; the listener below rewrites the text on each change.
        final JLabel sampleDescription = new JLabel("<html>Remove samples with less than 10% of " + levels
                + " outside of the interval specified by the upper and lower bound.</html>");
        samplePanel.add(sampleDescription, JideBoxLayout.FIX);
        samplePanel.add(sampleLowerBoundPanel, JideBoxLayout.FIX);
        samplePanel.add(sampleUpperBoundPanel, JideBoxLayout.FIX);

        final JPanel samplePercentLine = new JPanel();
        samplePercentLine.setLayout(new JideBoxLayout(samplePercentLine, JideBoxLayout.X_AXIS, 5));
        samplePercent = new JSpinner();
        // This listener is registered on the JSpinner itself rather than on a model, so it keeps
        // working after initializationPercentSpinners swaps the model.
        samplePercent.addChangeListener(
                e -> sampleDescription.setText("<html>Remove samples with less than " + samplePercent.getValue()
                        + "% of " + levels + " outside of the interval specified by the upper and lower bound.</html>"));
        samplePercentLine.add(new JLabel("Exclude samples with less than "), JideBoxLayout.FIX);
        samplePercentLine.add(samplePercent, JideBoxLayout.FIX);
        samplePercentLine.add(new JLabel(
                        "<html> % of " + levels + " outside of the interval specified by the upper and lower bound.</html>"),
                JideBoxLayout.VARY);

        samplePanel.add(samplePercentLine, JideBoxLayout.FIX);
        // Text is filled in by pageOpened and afterwards by each listener that recounts samples.
        labelSampleFlagged = new JLabel();
        samplePanel.add(labelSampleFlagged, JideBoxLayout.FIX);
        return samplePanel;
    }

    private JComponent createGenePanel() {
        final JPanel genePanel = new JPanel();
        genePanel.setLayout(new JideBoxLayout(genePanel, JideBoxLayout.Y_AXIS, 5));
        final JPanel geneHistogramPanel = new JPanel(new BorderLayout());
        geneHistogramPanel.setBorder(ROUND_BORDER);
        geneChart = new FilteringChart();
        geneHistogramPanel.add(geneChart, BorderLayout.CENTER);
        geneHistogramPanel.setPreferredSize(HISTOGRAM_SIZE);
        final JPanel geneLowerBoundPanel = new JPanel();
        geneLowerBoundPanel.setLayout(new JideBoxLayout(geneLowerBoundPanel, JideBoxLayout.X_AXIS, 5));
        geneLowerBoundPanel.add(new JLabel("Lower Bound = "), JideBoxLayout.FIX);
        geneLowerBound = new JSpinner();
        geneLowerBound.setMinimumSize(new Dimension(AnalysisFilteringPage.WIDTH_SPINNER_BOUNDS, 20));
        geneLowerBoundPanel.add(geneLowerBound, JideBoxLayout.FIX);
        final String measuresLabel = model != null && model.isRatioData() ? "Linear ratio" : "Counts";
        geneLowerBoundPanel.add(new JLabel(measuresLabel), JideBoxLayout.FIX);
        final JPanel geneUpperBoundPanel = new JPanel();
        geneUpperBoundPanel.setLayout(new JideBoxLayout(geneUpperBoundPanel, JideBoxLayout.X_AXIS, 5));
        geneUpperBoundPanel.add(new JLabel("Upper Bound = "), JideBoxLayout.FIX);
        geneUpperBound = new JSpinner();
        geneUpperBound.setMinimumSize(new Dimension(AnalysisFilteringPage.WIDTH_SPINNER_BOUNDS, 20));
        geneUpperBoundPanel.add(geneUpperBound, JideBoxLayout.FIX);
        geneUpperBoundPanel.add(new JLabel(measuresLabel), JideBoxLayout.FIX);

        // The heading uses the singular feature word, e.g. Probe Filtering for protein models.
        genePanel.add(new JLabel(level + " Filtering"), JideBoxLayout.FIX);
        genePanel.add(geneHistogramPanel, JideBoxLayout.FIX);
        final JLabel geneDescription = new JLabel("<html>Remove " + levels
                + " with less than 10% of samples outside of the interval specified by the upper and lower bound.</html>");
        genePanel.add(geneDescription, JideBoxLayout.FIX);
        genePanel.add(geneLowerBoundPanel, JideBoxLayout.FIX);
        genePanel.add(geneUpperBoundPanel, JideBoxLayout.FIX);
        final JPanel genePercentLine = new JPanel();
        genePercentLine.setLayout(new JideBoxLayout(genePercentLine, JideBoxLayout.X_AXIS, 5));
        genePercent = new JSpinner();
        // Maximum size is pinned to the preferred size, so the VARY label beside it takes the
        // extra width.
        genePercent.setMaximumSize(genePercent.getPreferredSize());
        genePercent.addChangeListener(
                e -> geneDescription.setText("<html>Remove " + levels + " with less than " + genePercent.getValue()
                        + "% of samples outside of the interval specified by the upper and lower bound.</html>"));
        genePercentLine.add(new JLabel("Exclude " + levels + " with less than "), JideBoxLayout.FIX);
        genePercentLine.add(genePercent, JideBoxLayout.FIX);
        genePercentLine.add(new JLabel(
                "<html> % of samples outside of the interval specified by the upper and " + "lower bound.</html>"),
                JideBoxLayout.VARY);
        genePanel.add(genePercentLine, JideBoxLayout.FIX);
        labelGeneFlagged = new JLabel();
        genePanel.add(labelGeneFlagged, JideBoxLayout.FIX);
        return genePanel;
    }

    /**
     * Initialize charts, spinners and flagged counts when the model has changed
     *
     * @param model
     */
    @Override
    protected void pageOpened(final AnalysisWizardModel model) {
        // All setup is skipped when the model is unchanged, so coming back to the page keeps the
        // user's bounds, percents and bin settings.
        if (model.isModelChanged()) {
            this.model = model;
            // Order matters: initializationCharts sets step, and initializationSettingsCharts then
            // uses it as the step spinner's starting value.
            initializationCharts();
            initializationPercentSpinners();
            initializationSettingsCharts();
            // The first counts come from the model's sample and feature ID lists without
            // exclusions, not from getFilteredSamples, so they do not depend on the spinners'
            // current values.
            int filteredSamples = model.getSampleIDsWithoutExcluded().size();
            int allSamples = model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
            labelSampleFlagged.setText(MessageFormat.format(TEXT_SAMPLES_FLAGGED, filteredSamples,
                    allSamples - filteredSamples));
            int filteredGenes = model.getFeatureIDsWithoutExcluded().size();
            int allGenes = model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
            labelGeneFlagged.setText(MessageFormat.format(
                    model.isProtein() ? TEXT_PROBES_FLAGGED : TEXT_GENES_FLAGGED,
                    filteredGenes, allGenes - filteredGenes));
            // Cleared last, so a later opening rebuilds only if something marks the model changed
            // again.
            model.setModelChanged(false);
        }
    }

    private void initializationSettingsCharts() {
        // The bin-count and bin-size spinners drive each other: a user edit in one recomputes the
        // histogram and writes the derived value into the other. The static flagChange toggle
        // swallows the change event that this write-back fires, so the two listeners do not
        // recurse; it is reset after each write-back whether or not an event was echoed.
        SpinnerModel spinnerModelCountOfBucket =
                new SpinnerNumberModel(model.getParameter().getBucketCount(), 1, 250, 1);
        spinnerModelCountOfBucket.addChangeListener(e -> {
            // flagChange is static, so all instances of this page share the toggle; it is reset
            // after the write-back, so a change that produces no echo event does not block the next edit.
            if (flagChange) {
                flagChange = false;
                // createParameter reads the new bin count from bucketCount, so the histogram is
                // rebuilt with that many bins; the step that results is then shown in the step
                // spinner.
                model.calculateInitialDataWithBucketCount(createParameter());
                initializationCharts();
                stepSize.setValue((double) NumberUtil.cropNumberAfterComma(model.getInitialData().getStep(),
                        COUNT_NUMBER_AFTER_COMMA));
                flagChange = true;
            } else {
                flagChange = true;
            }
        });
        // The listener is attached before the model is installed, and installing the model does
        // not change its value, so no recalculation runs at setup.
        bucketCount.setModel(spinnerModelCountOfBucket);

        // The step spinner ranges from 0.00001, which keeps the bin size positive, up to the last
        // log threshold. The starting step must lie in that range or SpinnerNumberModel throws,
        // and the thresholds array must not be empty.
        Float[] thresholds = model.getInitialData().getLogThresholds();
        SpinnerModel spinnerModelSizeStep =
                new SpinnerNumberModel(step, 0.00001, thresholds[thresholds.length - 1].doubleValue(), 0.01);
        spinnerModelSizeStep.addChangeListener(e -> {
            if (flagChange) {
                flagChange = false;
                // Here the histogram is rebuilt from the step size, and the bin count it produces
                // is written into bucketCount.
                model.calculateInitialDataWithSizeStep(createParameter());
                initializationCharts();
                bucketCount.setValue(model.getInitialData().getCountOfBuckets());
                flagChange = true;
            } else {
                flagChange = true;
            }
        });
        stepSize.setModel(spinnerModelSizeStep);
    }

    private void initializationCharts() {
        final HistogramPlotData clusterFilteringData = model.getInitialData();
        // Refreshed on every call, including calls from the spinner and checkbox listeners, so it
        // always holds the step of the latest histogram.
        step = clusterFilteringData.getStep();
        String titleXAxis = AnalysisFilteringPage.LOG2_COUNTS;
        // X-axis title: Log2 counts by default; for ratio experiments, Log2 pValue when the
        // selector shows P Value, otherwise Log2 ratio, including when no selector was created.
        if (getModel().getAnalysis().getExperimentType() == ExperimentDataKind.RATIO) {
            if (matrixSelector != null && matrixSelector.getSelectedItem().equals(AnalysisFilteringPage.P_VALUE)) {
                titleXAxis = AnalysisFilteringPage.LOG2_P_VALUE;
            } else {
                titleXAxis = AnalysisFilteringPage.LOG2_RATIO;
            }
        }
        // Both charts receive the same histogram data and selection mode; they differ only in the
        // listeners attached afterwards.
        sampleChart.init(clusterFilteringData, TypeBounds.ALL, titleXAxis, inverseSelection.isSelected());
        geneChart.init(clusterFilteringData, TypeBounds.ALL, titleXAxis, inverseSelection.isSelected());
        // Listeners and bound spinner models are set after init, so each chart rebuild also
        // recreates the bound spinners for the new value range, and earlier bound values are
        // dropped.
        initializationBounds();
        initializationBoundSpinners();
    }

    private void initializationBounds() {
        // Chart bounds are in log2, so each listener converts with 2^x before writing the spinner;
        // for example, a lower bound moved to 3 writes 8.
        sampleChart.addChangeBoundListener(e -> {
            if (e.getTypeBound() == TypeBounds.LOWER_BOUND) {
                // Raising isChartChanged around setValue stops the spinner listener from sending
                // this value straight back into the chart.
                isChartChanged = true;
                sampleLowerBound.setValue(StrictMath.pow(2, e.getValue()));
                isChartChanged = false;
            }
        });
        sampleChart.addChangeBoundListener(e -> {
            if (e.getTypeBound() == TypeBounds.UPPER_BOUND) {
                isChartChanged = true;
                sampleUpperBound.setValue(StrictMath.pow(2, e.getValue()));
                isChartChanged = false;
            }
        });
        geneChart.addChangeBoundListener(e -> {
            if (e.getTypeBound() == TypeBounds.LOWER_BOUND) {
                isChartChanged = true;
                geneLowerBound.setValue(StrictMath.pow(2, e.getValue()));
                isChartChanged = false;
            }
        });
        geneChart.addChangeBoundListener(e -> {
            if (e.getTypeBound() == TypeBounds.UPPER_BOUND) {
                isChartChanged = true;
                geneUpperBound.setValue(StrictMath.pow(2, e.getValue()));
                isChartChanged = false;
            }
        });
        // These recount listeners run for lower and upper bound events alike and use whatever the
        // bound spinners hold when they run.
        sampleChart.addChangeBoundListener(e -> {
            int filteredSamples = model.getFilteredSamples(createParameter());
            int allSamples = model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
            labelSampleFlagged.setText(MessageFormat.format(AnalysisFilteringPage.TEXT_SAMPLES_FLAGGED, filteredSamples,
                    allSamples - filteredSamples));
        });
        geneChart.addChangeBoundListener(e -> {
            int filteredGenes = model.getFilteredGenes(createParameter());
            int allGenes = model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
            labelGeneFlagged.setText(MessageFormat.format(
                    model.isProtein() ? AnalysisFilteringPage.TEXT_PROBES_FLAGGED : TEXT_GENES_FLAGGED, filteredGenes,
                    allGenes - filteredGenes));
        });
    }

    private void initializationPercentSpinners() {
        // Both percent spinners range from 0 to 100 in steps of 1 and start at 10, matching the
        // initial description text. Their Integer values are what createParameter casts.
        SpinnerModel spinnerModelSamplePercent = new SpinnerNumberModel(10, 0, 100, 1);
        // Each percent change recounts only its own side: the sample percent updates the sample
        // label, and the gene percent updates the feature label.
        spinnerModelSamplePercent.addChangeListener(e -> {
            int filteredSamples = model.getFilteredSamples(createParameter());
            int allSamples = model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
            labelSampleFlagged.setText(MessageFormat.format(AnalysisFilteringPage.TEXT_SAMPLES_FLAGGED, filteredSamples,
                    allSamples - filteredSamples));
        });
        samplePercent.setModel(spinnerModelSamplePercent);
        SpinnerModel spinnerModelGenePercent = new SpinnerNumberModel(10, 0, 100, 1);
        spinnerModelGenePercent.addChangeListener(e -> {
            int filteredGenes = model.getFilteredGenes(createParameter());
            int allGenes = model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
            labelGeneFlagged.setText(MessageFormat.format(
                    model.isProtein() ? AnalysisFilteringPage.TEXT_PROBES_FLAGGED : TEXT_GENES_FLAGGED, filteredGenes,
                    allGenes - filteredGenes));
        });
        genePercent.setModel(spinnerModelGenePercent);
    }

    private void initializationBoundSpinners() {
        final HistogramPlotData initialData = model.getInitialData();
        // The histogram's min and max are log2 values, so the spinner range uses their linear
        // form; for example, min 0 and max 10 give 1 to 1024.
        final double minValue = StrictMath.pow(2, initialData.getMinValue());
        final double maxValue = StrictMath.pow(2, initialData.getMaxValue());
        SpinnerNumberModel spinnerModelSampleLowerBound =
                new SpinnerNumberModel(minValue + 0.00001, minValue, maxValue, 1);
        spinnerModelSampleLowerBound.addChangeListener(e -> {
            // Skipped while a chart listener is writing this value, so only user edits move the
            // chart bound; the value is converted back to log2 with DoubleMath.log2.
            if (!isChartChanged) {
                sampleChart.setLoverBoundPosition(DoubleMath.log2(Double.valueOf(sampleLowerBound.getValue().toString())));
            }
        });
        sampleLowerBound.setModel(spinnerModelSampleLowerBound);
        SpinnerNumberModel spinnerModelSampleUpperBound =
                new SpinnerNumberModel(maxValue - 0.00001, minValue, maxValue, 1);
        spinnerModelSampleUpperBound.addChangeListener(e -> {
            if (!isChartChanged) {
                sampleChart.setUpperBoundPosition(DoubleMath.log2(Double.valueOf(sampleUpperBound.getValue().toString())));
            }
        });
        sampleUpperBound.setModel(spinnerModelSampleUpperBound);
        SpinnerNumberModel spinnerModelGeneLowerBound =
                new SpinnerNumberModel(minValue + 0.00001, minValue, maxValue, 1);
        spinnerModelGeneLowerBound.addChangeListener(e -> {
            if (!isChartChanged) {
                geneChart.setLoverBoundPosition(DoubleMath.log2(Double.valueOf(geneLowerBound.getValue().toString())));
            }
        });
        geneLowerBound.setModel(spinnerModelGeneLowerBound);
        SpinnerNumberModel spinnerModelGeneUpperBound =
                new SpinnerNumberModel(maxValue - 0.00001, minValue, maxValue, 1);
        spinnerModelGeneUpperBound.addChangeListener(e -> {
            if (!isChartChanged) {
                geneChart.setUpperBoundPosition(DoubleMath.log2(Double.valueOf(geneUpperBound.getValue().toString())));
            }
        });
        geneUpperBound.setModel(spinnerModelGeneUpperBound);
    }

    /**
     * Save page parameters to the analysis and filter the data before the next page
     *
     * @param model
     */
    @Override
    protected void pageClosed(final AnalysisWizardModel model) {
        final Analysis analysis = model.getAnalysis();
        // Bounds are stored as linear doubles and percents as ints, taken straight from the
        // spinners.
        analysis.setSampleLowerBound(((Number) sampleLowerBound.getValue()).doubleValue());
        analysis.setSampleUpperBound(((Number) sampleUpperBound.getValue()).doubleValue());
        analysis.setSamplePercent(((Number) samplePercent.getValue()).intValue());
        analysis.setGeneLowerBound(((Number) geneLowerBound.getValue()).doubleValue());
        analysis.setGeneUpperBound(((Number) geneUpperBound.getValue()).doubleValue());
        analysis.setGenePercent(((Number) genePercent.getValue()).intValue());
        // createParameter also stores this parameter on the model, so the trimming calls below and
        // later steps see the same values.
        ClusterFilteringParameter parameter = createParameter();
        // Trimming by samples runs before trimming by features, and filteringData runs last, on
        // the model's state after both trims.
        model.calculateTrimmedDataCubeBySamples(parameter);
        model.calculateTrimmedDataCubeByFeatures(parameter);
        model.filteringData();
    }

    /**
     * Setup wizard buttons for the filtering page
     */
    @Override
    public void setupWizardButtons() {
        // Back and Next stay enabled, while Finish is disabled on this page.
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
    }

    /**
     * This method create a clusterFiltering Parameter
     * @return ClusterFilteringParameter
     */
    protected ClusterFilteringParameter createParameter() {
        // Each call builds a new parameter from the current control values and ends by making it
        // the model's parameter, so any listener that calls this method also changes model state.
        final ClusterFilteringParameter parameter = new ClusterFilteringParameter();
        // Bounds go through toString and then Float, so a Double spinner value such as 1.00001
        // becomes the nearest float.
        parameter.setSampleLowerBound(Float.valueOf(sampleLowerBound.getValue().toString()));
        parameter.setSampleUpperBound(Float.valueOf(sampleUpperBound.getValue().toString()));
        // The direct Integer casts hold because the percent and bin-count spinners use the integer
        // number models set up in this class.
        parameter.setSamplePercent((Integer) samplePercent.getValue());
        parameter.setGeneLowerBound(Float.valueOf(geneLowerBound.getValue().toString()));
        parameter.setGeneUpperBound(Float.valueOf(geneUpperBound.getValue().toString()));
        parameter.setGenePercent((Integer) genePercent.getValue());
        // Read through Number because the step model holds doubles.
        parameter.setStepSize(((Number) stepSize.getValue()).floatValue());
        parameter.setBucketCount((Integer) bucketCount.getValue());
        // Exclusion flags are copied from the model's previous parameter, since this page has no
        // controls for them.
        parameter.setExcludeAllControls(model.getParameter().isExcludeAllControls());
        parameter.setExcludeContentNormalizeProbes(model.getParameter().isExcludeContentNormalizeProbes());
        parameter.setExcludeSamplesByQCFlag(model.getParameter().isExcludeSamplesByQCFlag());
        parameter.setExcludeSamplesIfNotMerged(model.getParameter().isExcludeSamplesIfNotMerged());
        // True only when the matrix selector exists and shows P Value.
        parameter.setPValuesMatrix(matrixSelector != null && matrixSelector.getSelectedItem().equals(P_VALUE));
        parameter.setInverseSelection(inverseSelection.isSelected());
        model.setParameter(parameter);
        return parameter;
    }
}
