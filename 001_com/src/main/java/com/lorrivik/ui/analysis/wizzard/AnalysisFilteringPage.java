/*
 * Builds a wizard page for filtering samples and genes (or probes) with two histogram charts, each
 * with lower and upper count bounds and a percent threshold, plus shared bin-count and bin-width
 * settings. The Swing layout is built once in createWizardContent, while pageOpened fills it with
 * data only when the wizard model reports a change, installing fresh spinner models and chart
 * listeners in a fixed order. Chart bound markers work in log2 units and the bound spinners in
 * linear counts; each mirrors the other, and isChartChanged stops an update from echoing back. The
 * bin-count and bin-width spinners recompute the histogram through the model and update each
 * other, with the static flagChange toggle breaking the loop. Every change goes through
 * createParameter, which snapshots all spinners into a ClusterFilteringParameter, stores it in the
 * model and refreshes the included/excluded counts; pageClosed writes the final values to the
 * Analysis and has the model trim the data.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.google.common.math.DoubleMath;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ClusterFilteringParameter;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.HistogramPlotData;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.chart.filteringChart.ChangeBoundEvent;
import com.lorrivik.ui.component.chart.filteringChart.ChangeBoundListener;
import com.lorrivik.ui.component.chart.filteringChart.FilteringChart;
import com.lorrivik.ui.component.chart.filteringChart.TypeBounds;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AnalysisFilteringPage extends AnalysisWizardPage {

    /**
     * Preferred size applied to both histogram panels, so the sample and gene charts start at the
     * same size.
     */
    private static final Dimension HISTOGRAM_SIZE = new Dimension(500, 330);
    /**
     * MessageFormat patterns where {0} is the number of items kept and {1} is the total minus that
     * number.
     */
    private static final String TEXT_GENES_FLAGGED = " {0} Genes will be included / {1} Genes will be excluded";
    private static final String TEXT_PROBES_FLAGGED = " {0} Probes will be included / {1} Probes will be excluded";
    private static final String TEXT_SAMPLES_FLAGGED = " {0} Samples will be included / {1} Samples will be excluded";

    private static final String TEXT_TITLE_GENES = "Histogram filtering for eliminating outlier samples and genes";
    private static final String TEXT_TITLE_PROBES = "Histogram filtering for eliminating outlier samples and probes";
    private static final String TEXT_DESCRIPTION_GENES = "Specify lower and upper count thresholds along with a count frequency threshold to filter data.\nSeparate thresholds may be determined for samples and genes.";
    private static final String TEXT_DESCRIPTION_PROBES = "Specify lower and upper count thresholds along with a count frequency threshold to filter data.\nSeparate thresholds may be determined for samples and probes.";

    /**
     * Decimal places kept when the recalculated bin width is written back into the width spinner.
     */
    private static final int COUNT_NUMBER_AFTER_COMMA = 4;
    /**
     * Minimum width, in pixels, of each of the four bound spinners.
     */
    private static final int WIDTH_SPINNER_BOUNDS = 100;

    /**
     * True only while a chart listener is pushing a bound into a spinner; the spinner listeners
     * check it so that value is not sent back to the chart.
     */
    private boolean isChartChanged = false;
    /**
     * Toggle shared by the bin-count and bin-width listeners to stop them recomputing each other
     * in a loop. Being static, it is one value for every instance of this page, not one per page.
     */
    private static boolean flagChange = true;

    /**
     * The four bound spinners hold linear counts, the chart positions they mirror are log2 values.
     */
    private JSpinner sampleLowerBound;
    private JSpinner sampleUpperBound;
    private JSpinner geneLowerBound;
    private JSpinner geneUpperBound;

    /**
     * Integer percent from 0 to 100 for samples; its model is installed in
     * initializationPercentSpinners.
     */
    private JSpinner samplePercent;

    private JSpinner genePercent;

    /**
     * Bin count and bin width both describe the histogram; changing either makes the model
     * recompute it and the other spinner is then updated to match.
     */
    private JSpinner bucketCount;
    private JSpinner stepSize;

    private FilteringChart sampleChart;
    private FilteringChart geneChart;

    private JLabel labelGeneFlagged;
    private JLabel labelSampleFlagged;

    /**
     * Bin width of the current histogram, copied in initializationCharts and used as the starting
     * value of the width spinner.
     */
    private float step;

    /**
     * Assigned only in pageOpened when the wizard model reports a change; every listener and
     * createParameter read it, so they rely on that call having happened first.
     */
    private AnalysisWizardModel model;

    /**
     * Field initializers run after the superclass constructor returns, so getModel() here is
     * called with the superclass already set up; the labels are fixed for the life of the page.
     */
    private String level = AnalysisFilteringPage.isProteinSet(getModel()) ? "Probe" : "Gene";
    private String levels = AnalysisFilteringPage.isProteinSet(getModel()) ? "probes" : "genes";

    /**
     * Title and description use the probe wording when isProteinSet is true for the model,
     * otherwise the gene wording.
     */
    public AnalysisFilteringPage(AnalysisWizardModel model) {
        super(model, AnalysisFilteringPage.isProteinSet(model) ? TEXT_TITLE_PROBES : TEXT_TITLE_GENES, AnalysisFilteringPage.isProteinSet(model) ? TEXT_DESCRIPTION_PROBES : TEXT_DESCRIPTION_GENES);
    }

    @Override
    public JComponent createWizardContent() {
        // Bin settings go in the top strip and the two histogram panels fill the remaining space
        // below.
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 10));
        mainPanel.add(createBarsSettingPanel(), BorderLayout.NORTH);

        mainPanel.add(createChartsPanel(), BorderLayout.CENTER);
        return mainPanel;
    }

    private JComponent createBarsSettingPanel() {
        JPanel settingsBasketsPanel = new JPanel();

        settingsBasketsPanel.setLayout(new JideBoxLayout(settingsBasketsPanel, JideBoxLayout.X_AXIS, 30));
        settingsBasketsPanel.setBorder(BorderFactory.createCompoundBorder(ROUND_BORDER, BorderFactory.createEmptyBorder(10, 10, 10, 10)));
        settingsBasketsPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

        settingsBasketsPanel.add(createChartSettingPanel(), JideBoxLayout.FIX);

        return settingsBasketsPanel;
    }

    private JComponent createChartSettingPanel() {
        JPanel settingsBasketsPanel = new JPanel();
        settingsBasketsPanel.setOpaque(false);

        settingsBasketsPanel.setLayout(new JideBoxLayout(settingsBasketsPanel, JideBoxLayout.X_AXIS, 30));

        settingsBasketsPanel.add(createBasketSettingPanel(), JideBoxLayout.FIX);

        settingsBasketsPanel.add(createStepSettingPanel(), JideBoxLayout.FIX);
        return settingsBasketsPanel;
    }

    private JComponent createStepSettingPanel() {
        JPanel stepSettingPanel = new JPanel();
        stepSettingPanel.setOpaque(false);
        stepSettingPanel.setLayout(new JideBoxLayout(stepSettingPanel, JideBoxLayout.X_AXIS, 5));

        JLabel label = new JLabel("Bin Size (Log2 Counts) ");
        label.setOpaque(false);
        stepSettingPanel.add(label, JideBoxLayout.FIX);

        // Created with a default model; the real bounded model and its listener are set in
        // initializationSettingsCharts when the page is opened.
        stepSize = new JSpinner();

        stepSettingPanel.add(stepSize, JideBoxLayout.FIX);
        return stepSettingPanel;
    }

    private JComponent createBasketSettingPanel() {
        JPanel countOfBasketsPanel = new JPanel();
        countOfBasketsPanel.setOpaque(false);
        countOfBasketsPanel.setLayout(new JideBoxLayout(countOfBasketsPanel, JideBoxLayout.X_AXIS, 5));

        JLabel label = new JLabel("Number of Bins ");
        label.setOpaque(false);
        countOfBasketsPanel.add(label, JideBoxLayout.FIX);

        // Same as the width spinner: the bounded model is installed later in
        // initializationSettingsCharts.
        bucketCount = new JSpinner();

        countOfBasketsPanel.add(bucketCount, JideBoxLayout.FIX);
        return countOfBasketsPanel;
    }

    private JComponent createChartsPanel() {
        JPanel chartsPanel = new JPanel();
        chartsPanel.setLayout(new JideBoxLayout(chartsPanel, JideBoxLayout.X_AXIS, 20));
        chartsPanel.setBorder(new EmptyBorder(10, 0, 0, 0));
        // Both panels are FLEXIBLE, so the sample and gene sides share any extra width.
        chartsPanel.add(createSamplePanel(), JideBoxLayout.FLEXIBLE);
        chartsPanel.add(createGenePanel(), JideBoxLayout.FLEXIBLE);
        return chartsPanel;
    }

    private JComponent createSamplePanel() {
        JPanel samplePanel = new JPanel();
        samplePanel.setLayout(new JideBoxLayout(samplePanel, JideBoxLayout.Y_AXIS, 5));

        JPanel sampleHistogramPanel = new JPanel(new BorderLayout());
        sampleHistogramPanel.setBorder(ROUND_BORDER);

        sampleChart = new FilteringChart();

        sampleHistogramPanel.add(sampleChart, BorderLayout.CENTER);
        sampleHistogramPanel.setPreferredSize(HISTOGRAM_SIZE);

        JPanel sampleLowerBoundPanel = new JPanel();
        sampleLowerBoundPanel.setLayout(new JideBoxLayout(sampleLowerBoundPanel, JideBoxLayout.X_AXIS, 5));
        sampleLowerBoundPanel.add(new JLabel("Lower Bound = "), JideBoxLayout.FIX);
        sampleLowerBound = new JSpinner();
        sampleLowerBound.setMinimumSize(new Dimension(WIDTH_SPINNER_BOUNDS, 20));
        sampleLowerBoundPanel.add(sampleLowerBound, JideBoxLayout.FIX);
        sampleLowerBoundPanel.add(new JLabel("Counts"), JideBoxLayout.FIX);

        JPanel sampleUpperBoundPanel = new JPanel();
        sampleUpperBoundPanel.setLayout(new JideBoxLayout(sampleUpperBoundPanel, JideBoxLayout.X_AXIS, 5));
        sampleUpperBoundPanel.add(new JLabel("Upper Bound = "), JideBoxLayout.FIX);
        sampleUpperBound = new JSpinner();
        sampleUpperBound.setMinimumSize(new Dimension(WIDTH_SPINNER_BOUNDS, 20));
        sampleUpperBoundPanel.add(sampleUpperBound, JideBoxLayout.FIX);
        sampleUpperBoundPanel.add(new JLabel("Counts"), JideBoxLayout.FIX);

        samplePanel.add(new JLabel("Sample Filtering"), JideBoxLayout.FIX);
        samplePanel.add(sampleHistogramPanel, JideBoxLayout.FIX);

        // The starting text says 10% because initializationPercentSpinners gives the percent
        // spinner an initial value of 10; the listener below rewrites it on every change.
        final JLabel sampleDescription = new JLabel(new StringBuilder().append("<html>Remove samples with less than 10% of ").append(this.levels).append(" outside ").append("of the interval specified by the upper and lower bound.</html>").toString());

        samplePanel.add(sampleDescription, JideBoxLayout.FIX);
        samplePanel.add(sampleLowerBoundPanel, JideBoxLayout.FIX);
        samplePanel.add(sampleUpperBoundPanel, JideBoxLayout.FIX);

        JPanel samplePercentLine = new JPanel();
        samplePercentLine.setLayout(new JideBoxLayout(samplePercentLine, JideBoxLayout.X_AXIS, 5));
        samplePercent = new JSpinner();
        // The listener is on the JSpinner, not its model, so it keeps working after setModel swaps
        // in a new model each time the page is reopened with changed data.
        samplePercent.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                sampleDescription.setText("<html>Remove samples with less than " + AnalysisFilteringPage.this.samplePercent.getValue() + "% of " + AnalysisFilteringPage.this.levels + " outside of the interval specified by the upper and lower bound.</html>");
            }
        });
        samplePercentLine.add(new JLabel("Exclude samples with less than "), JideBoxLayout.FIX);
        samplePercentLine.add(samplePercent, JideBoxLayout.FIX);
        samplePercentLine.add(new JLabel(new StringBuilder().append("<html> % of ").append(this.levels).append(" outside of the interval specified by the upper and ").append("lower bound.</html>").toString()), JideBoxLayout.VARY);
        samplePanel.add(samplePercentLine, JideBoxLayout.FIX);

        labelSampleFlagged = new JLabel();
        samplePanel.add(labelSampleFlagged, JideBoxLayout.FIX);
        return samplePanel;
    }

    private JComponent createGenePanel() {
        JPanel genePanel = new JPanel();
        genePanel.setLayout(new JideBoxLayout(genePanel, JideBoxLayout.Y_AXIS, 5));

        JPanel geneHistogramPanel = new JPanel(new BorderLayout());
        geneHistogramPanel.setBorder(ROUND_BORDER);
        geneChart = new FilteringChart();
        geneHistogramPanel.add(geneChart, BorderLayout.CENTER);
        geneHistogramPanel.setPreferredSize(HISTOGRAM_SIZE);
        JPanel geneLowerBoundPanel = new JPanel();
        geneLowerBoundPanel.setLayout(new JideBoxLayout(geneLowerBoundPanel, JideBoxLayout.X_AXIS, 5));
        geneLowerBoundPanel.add(new JLabel("Lower Bound = "), JideBoxLayout.FIX);
        geneLowerBound = new JSpinner();
        geneLowerBound.setMinimumSize(new Dimension(WIDTH_SPINNER_BOUNDS, 20));
        geneLowerBoundPanel.add(geneLowerBound, JideBoxLayout.FIX);
        geneLowerBoundPanel.add(new JLabel("Counts"), JideBoxLayout.FIX);

        JPanel geneUpperBoundPanel = new JPanel();
        geneUpperBoundPanel.setLayout(new JideBoxLayout(geneUpperBoundPanel, JideBoxLayout.X_AXIS, 5));
        geneUpperBoundPanel.add(new JLabel("Upper Bound = "), JideBoxLayout.FIX);
        geneUpperBound = new JSpinner();
        geneUpperBound.setMinimumSize(new Dimension(WIDTH_SPINNER_BOUNDS, 20));
        geneUpperBoundPanel.add(geneUpperBound, JideBoxLayout.FIX);
        geneUpperBoundPanel.add(new JLabel("Counts"), JideBoxLayout.FIX);

        // Heading reads "Gene Filtering" or "Probe Filtering" depending on the level chosen at
        // construction.
        genePanel.add(new JLabel(this.level + " Filtering"), JideBoxLayout.FIX);
        genePanel.add(geneHistogramPanel, JideBoxLayout.FIX);

        // Like the sample description, this starts at 10% to match the initial percent spinner
        // value and is rewritten by the listener below.
        final JLabel geneDescription = new JLabel(new StringBuilder().append("<html>Remove ").append(this.levels).append(" with less than 10%").append(" of samples outside ").append("of the interval specified by the upper and lower bound.</html>").toString());

        genePanel.add(geneDescription, JideBoxLayout.FIX);
        genePanel.add(geneLowerBoundPanel, JideBoxLayout.FIX);
        genePanel.add(geneUpperBoundPanel, JideBoxLayout.FIX);

        JPanel genePercentLine = new JPanel();
        genePercentLine.setLayout(new JideBoxLayout(genePercentLine, JideBoxLayout.X_AXIS, 5));
        genePercent = new JSpinner();
        genePercent.setMaximumSize(genePercent.getPreferredSize());
        genePercent.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                geneDescription.setText("<html>Remove " + AnalysisFilteringPage.this.levels + " with less than " + AnalysisFilteringPage.this.genePercent.getValue() + "% of samples outside of the interval specified by the upper and lower bound.</html>");
            }
        });
        genePercentLine.add(new JLabel("Exclude " + this.levels + " with less than "), JideBoxLayout.FIX);
        genePercentLine.add(genePercent, JideBoxLayout.FIX);
        genePercentLine.add(new JLabel("<html> % of samples outside of the interval specified by the upper and lower bound.</html>"), JideBoxLayout.VARY);

        genePanel.add(genePercentLine, JideBoxLayout.FIX);

        labelGeneFlagged = new JLabel();
        genePanel.add(labelGeneFlagged, JideBoxLayout.FIX);
        return genePanel;
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        // Rebuilding only when the model changed keeps the user's bounds, percents and bin
        // settings when navigating back to an unchanged page.
        if (model.isModelWasChanging()) {
            this.model = model;
            // Must run before initializationSettingsCharts, which reads the step field that this
            // call sets from the current histogram.
            initializationCharts();
            initializationPercentSpinners();
            initializationSettingsCharts();
            // Example: 48 sample IDs in the data cube with 45 left after exclusion gives "45
            // Samples will be included / 3 Samples will be excluded".
            int filteredSamples = model.getSampleIDsWithoutExcluded().size();
            int allSamples = model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
            this.labelSampleFlagged.setText(MessageFormat.format(TEXT_SAMPLES_FLAGGED, new Object[]{Integer.valueOf(filteredSamples), Integer.valueOf(allSamples - filteredSamples)}));
            int filteredGenes = model.getFeatureIDsWithoutExcluded().size();
            int allGenes = model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
            this.labelGeneFlagged.setText(MessageFormat.format(isProteinSet(model) ? TEXT_PROBES_FLAGGED : TEXT_GENES_FLAGGED, new Object[]{Integer.valueOf(filteredGenes), Integer.valueOf(allGenes - filteredGenes)}));
            // Clearing the flag makes the next opening skip all this unless the model is changed
            // again elsewhere.
            model.setModelWasChanging(false);
        }
    }

    private void initializationSettingsCharts() {
        // Bin count ranges from 1 to 250 in steps of 1 and starts at the count stored in the
        // model's parameter.
        SpinnerModel spinnerModelCountOfBucket = new SpinnerNumberModel(Integer.valueOf(model.getParameter().getBucketCount()), Integer.valueOf(1), Integer.valueOf(250), Integer.valueOf(1));
        spinnerModelCountOfBucket.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (flagChange) {
                    flagChange = false;
                    // createParameter reads the new bin count and the old width from the spinners;
                    // the model rebuilds the histogram, and initializationCharts then re-inits
                    // both charts and replaces the bound spinner models, so the bounds go back to
                    // the full data range.
                    model.calculateInitialDataWithBucketCount(createParameter());
                    initializationCharts();
                    // Changing the bin count changes the bin width, so the width spinner is
                    // updated to the recalculated step, cropped to COUNT_NUMBER_AFTER_COMMA (4)
                    // decimal places. That setValue fires the step listener, which sees flagChange
                    // false, resets it to true and stops there. An unchanged width fires nothing, so
                    // the toggle is set back here too.
                    stepSize.setValue((double) NumberUtil.cropNumberAfterComma(model.getInitialData().getStep(), COUNT_NUMBER_AFTER_COMMA));
                    flagChange = true;
                } else {
                    flagChange = true;
                }
            }

        });
        // Setting the model here, after the listener is attached, means the listener sees only
        // later edits of this model.
        bucketCount.setModel(spinnerModelCountOfBucket);

        // The last log threshold is the width spinner's maximum, so the thresholds array needs at
        // least one element.
        Float[] thresholds = model.getInitialData().getLogThresholds();
        // SpinnerNumberModel rejects an initial value outside its minimum and maximum, so the
        // current step has to lie between 0.00001 and the last threshold.
        SpinnerModel spinnerModelSizeStep = new SpinnerNumberModel(Double.valueOf(step), Double.valueOf(0.00001),
                Double.valueOf(thresholds[thresholds.length - 1].doubleValue()), Double.valueOf(0.01));
        spinnerModelSizeStep.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Mirror of the bin-count listener: the width is the input and the recomputed bin
                // count is pushed back into the other spinner.
                if (flagChange) {
                    flagChange = false;
                    // Recomputes the histogram from the new width, after which the charts and
                    // bound spinners are rebuilt just as for a bin-count change.
                    model.calculateInitialDataWithSizeStep(createParameter());
                    initializationCharts();
                    // This fires the bin-count listener, which finds flagChange false, sets it
                    // back to true and does not recompute; if the count is unchanged no event
                    // fires, so the next line resets the flag.
                    bucketCount.setValue(model.getInitialData().getCountOfBuckets());
                    flagChange = true;
                } else {
                    flagChange = true;
                }
            }

        });

        stepSize.setModel(spinnerModelSizeStep);
    }

    private void initializationCharts() {
        // Both charts are given the same histogram data; only the bounds set on each chart differ.
        HistogramPlotData clusterFilteringData = model.getInitialData();
        this.step = clusterFilteringData.getStep();
        String titleXAxis = "Log2 counts";
        // Ratio experiments get a "Log2 ratio" axis title, every other kind keeps "Log2 counts".
        if (getModel().getAnalysis().getExperimentType() == ExperimentDataKind.RATIO) {
            titleXAxis = "Log2 ratio";
        }
        this.sampleChart.init(clusterFilteringData, TypeBounds.ALL, titleXAxis);
        this.geneChart.init(clusterFilteringData, TypeBounds.ALL, titleXAxis);
        // Listeners go on before the bound spinners get their new models, because each chart init
        // drops the listeners of the old bounds.
        initializationBounds();
        initializationBoundSpinners();
    }

    private void initializationBounds() {
        // Each chart gets one listener per bound type, plus a separate one for the
        // included/excluded label. Because the event method handles both bounds, each listener
        // filters on getTypeBound. These listeners are added every time initializationCharts runs,
        // because each chart init replaces the bounds and drops the listeners of the old ones.
        this.sampleChart.addChangeBoundListener(new ChangeBoundListener() {
            @Override
            public void changeLowerBound(ChangeBoundEvent e) {
                if (e.getTypeBound() == TypeBounds.LOWER_BOUND) {
                    AnalysisFilteringPage.this.isChartChanged = true;
                    // Chart positions are log2 values and the spinner shows counts, so the value
                    // is raised to a power of two: a marker at 3.0 puts 8.0 in the spinner.
                    // isChartChanged is set around the call so the spinner listener does not move
                    // the chart back.
                    AnalysisFilteringPage.this.sampleLowerBound.setValue(Double.valueOf(StrictMath.pow(2.0D, e.getValue())));
                    AnalysisFilteringPage.this.isChartChanged = false;
                }
            }
        });

        this.sampleChart.addChangeBoundListener(new ChangeBoundListener() {
            @Override
            public void changeLowerBound(ChangeBoundEvent e) {
                if (e.getTypeBound() == TypeBounds.UPPER_BOUND) {
                    AnalysisFilteringPage.this.isChartChanged = true;
                    AnalysisFilteringPage.this.sampleUpperBound.setValue(Double.valueOf(StrictMath.pow(2.0D, e.getValue())));
                    AnalysisFilteringPage.this.isChartChanged = false;
                }
            }
        });

        this.geneChart.addChangeBoundListener(new ChangeBoundListener() {
            @Override
            public void changeLowerBound(ChangeBoundEvent e) {
                if (e.getTypeBound() == TypeBounds.LOWER_BOUND) {
                    AnalysisFilteringPage.this.isChartChanged = true;
                    AnalysisFilteringPage.this.geneLowerBound.setValue(Double.valueOf(StrictMath.pow(2.0D, e.getValue())));
                    AnalysisFilteringPage.this.isChartChanged = false;
                }
            }
        });

        this.geneChart.addChangeBoundListener(new ChangeBoundListener() {
            @Override
            public void changeLowerBound(ChangeBoundEvent e) {
                if (e.getTypeBound() == TypeBounds.UPPER_BOUND) {
                    isChartChanged = true;
                    geneUpperBound.setValue(Double.valueOf(StrictMath.pow(2.0D, e.getValue())));
                    isChartChanged = false;
                }
            }
        });

        // Reacts to either bound of the sample chart and refreshes the included/excluded text for
        // samples.
        this.sampleChart.addChangeBoundListener(new ChangeBoundListener() {
            @Override
            public void changeLowerBound(ChangeBoundEvent e) {
                // The counts come from createParameter, which reads the bound spinners, so this
                // relies on the spinner-updating listeners above having already run for the same
                // event. Each call also replaces the model's stored parameter.
                int filteredSamples = AnalysisFilteringPage.this.model.getFilteredSamples(createParameter());
                int allSamples = AnalysisFilteringPage.this.model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
                AnalysisFilteringPage.this.labelSampleFlagged.setText(MessageFormat.format(AnalysisFilteringPage.TEXT_SAMPLES_FLAGGED, new Object[]{Integer.valueOf(filteredSamples), Integer.valueOf(allSamples - filteredSamples)}));
            }
        });
        this.geneChart.addChangeBoundListener(new ChangeBoundListener() {
            @Override
            public void changeLowerBound(ChangeBoundEvent e) {
                // Same as the sample label listener, but counting features against the rows of the
                // data cube.
                int filteredGenes = AnalysisFilteringPage.this.model.getFilteredGenes(createParameter());
                int allGenes = AnalysisFilteringPage.this.model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
                AnalysisFilteringPage.this.labelGeneFlagged.setText(MessageFormat.format(AnalysisFilteringPage.isProteinSet(AnalysisFilteringPage.this.model) ? AnalysisFilteringPage.TEXT_PROBES_FLAGGED : AnalysisFilteringPage.TEXT_GENES_FLAGGED, new Object[]{Integer.valueOf(filteredGenes), Integer.valueOf(allGenes - filteredGenes)}));
            }
        });
    }

    private void initializationPercentSpinners() {
        // Percent runs from 0 to 100 in steps of 1 and starts at 10 each time the page is rebuilt,
        // which matches the text of the description labels.
        SpinnerModel spinnerModelSamplePercent = new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1));
        spinnerModelSamplePercent.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // Any percent change recounts the samples that would remain, using the current
                // bounds and this new percent through createParameter.
                int filteredSamples = AnalysisFilteringPage.this.model.getFilteredSamples(createParameter());
                int allSamples = AnalysisFilteringPage.this.model.getInitialData().getDataCube().getColumnsInfo().getIdColumn().size();
                AnalysisFilteringPage.this.labelSampleFlagged.setText(MessageFormat.format(AnalysisFilteringPage.TEXT_SAMPLES_FLAGGED, new Object[]{Integer.valueOf(filteredSamples), Integer.valueOf(allSamples - filteredSamples)}));
            }

        });
        samplePercent.setModel(spinnerModelSamplePercent);

        // Same range and starting value as the sample percent, installed on the gene percent
        // spinner.
        SpinnerModel spinnerModelGenePercent = new SpinnerNumberModel(Integer.valueOf(10), Integer.valueOf(0), Integer.valueOf(100), Integer.valueOf(1));
        spinnerModelGenePercent.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                int filteredGenes = AnalysisFilteringPage.this.model.getFilteredGenes(createParameter());
                int allGenes = AnalysisFilteringPage.this.model.getInitialData().getDataCube().getRowsInfo().getIdColumn().size();
                AnalysisFilteringPage.this.labelGeneFlagged.setText(MessageFormat.format(AnalysisFilteringPage.isProteinSet(AnalysisFilteringPage.this.model) ? AnalysisFilteringPage.TEXT_PROBES_FLAGGED : AnalysisFilteringPage.TEXT_GENES_FLAGGED, new Object[]{Integer.valueOf(filteredGenes), Integer.valueOf(allGenes - filteredGenes)}));
            }
        });
        this.genePercent.setModel(spinnerModelGenePercent);
    }

    private void initializationBoundSpinners() {
        HistogramPlotData initialData = model.getInitialData();
        // Histogram limits are log2 values; raising them to a power of two gives the spinner range
        // in counts. A log2 range of 0 to 16 gives spinners limited to 1 and 65536.
        double minValue = StrictMath.pow(2.0D, initialData.getMinValue());
        double maxValue = StrictMath.pow(2.0D, initialData.getMaxValue());

        // Lower bounds start 0.00001 above the minimum and upper bounds 0.00001 below the maximum,
        // both inside the range that SpinnerNumberModel requires; each click moves by one count.
        SpinnerNumberModel spinnerModelSampleLowerBound = new SpinnerNumberModel(Double.valueOf(minValue + 1.0E-5D), Double.valueOf(minValue), Double.valueOf(maxValue), Double.valueOf(1.0D));
        spinnerModelSampleLowerBound.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (!isChartChanged) {
                    // Converts the count back to log2 for the chart, so typing 1024 puts the lower
                    // marker at 10. It is skipped while the chart itself is driving the spinner.
                    sampleChart.setLoverBoundPosition(DoubleMath.log2(Double.valueOf(sampleLowerBound.getValue().toString())));
                }
            }

        });
        this.sampleLowerBound.setModel(spinnerModelSampleLowerBound);

        // The upper bound uses the same range as the lower one, starting just below the maximum.
        SpinnerNumberModel spinnerModelSampleUpperBound = new SpinnerNumberModel(Double.valueOf(maxValue - 1.0E-5D), Double.valueOf(minValue), Double.valueOf(maxValue), Double.valueOf(1.0D));
        spinnerModelSampleUpperBound.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (!isChartChanged) {
                    sampleChart.setUpperBoundPosition(DoubleMath.log2(Double.valueOf(sampleUpperBound.getValue().toString())));
                }
            }
        });
        this.sampleUpperBound.setModel(spinnerModelSampleUpperBound);

        SpinnerNumberModel spinnerModelGeneLowerBound = new SpinnerNumberModel(Double.valueOf(minValue + 1.0E-5D), Double.valueOf(minValue), Double.valueOf(maxValue), Double.valueOf(1.0D));
        spinnerModelGeneLowerBound.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (!isChartChanged) {
                    geneChart.setLoverBoundPosition(DoubleMath.log2(Double.valueOf(geneLowerBound.getValue().toString())));
                }
            }
        });
        this.geneLowerBound.setModel(spinnerModelGeneLowerBound);

        SpinnerNumberModel spinnerModelGeneUpperBound = new SpinnerNumberModel(Double.valueOf(maxValue - 1.0E-5D), Double.valueOf(minValue), Double.valueOf(maxValue), Double.valueOf(1.0D));
        spinnerModelGeneUpperBound.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                if (!isChartChanged) {
                    geneChart.setUpperBoundPosition(DoubleMath.log2(Double.valueOf(geneUpperBound.getValue().toString())));
                }
            }
        });
        this.geneUpperBound.setModel(spinnerModelGeneUpperBound);
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Copies the six filter settings into the Analysis entity before the data is filtered, so
        // the entity holds what the user last saw.
        Analysis analysis = model.getAnalysis();
        analysis.setSampleLowerBound(((Number) this.sampleLowerBound.getValue()).doubleValue());
        analysis.setSampleUpperBound(((Number) this.sampleUpperBound.getValue()).doubleValue());
        analysis.setSamplePercent(((Number) this.samplePercent.getValue()).intValue());
        analysis.setGeneLowerBound(((Number) this.geneLowerBound.getValue()).doubleValue());
        analysis.setGeneUpperBound(((Number) this.geneUpperBound.getValue()).doubleValue());
        analysis.setGenePercent(((Number) this.genePercent.getValue()).intValue());

        // One parameter snapshot is used for both trimming steps, which run by samples first and
        // then by features before the final filtering call.
        ClusterFilteringParameter parameter = createParameter();
        model.calculateTrimmedDataCubeBySamples(parameter);
        model.calculateTrimmedDataCubeByFeatures(parameter);
        model.filteringData();
    }

    @Override
    public void setupWizardButtons() {
        // BACK and NEXT are sent the same event code and FINISH a different one.
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3301, "NEXT");
        fireButtonEvent(3302, "FINISH");
    }

    protected ClusterFilteringParameter createParameter() {
        // Builds a fresh parameter from the current spinner values each time it is called; it runs
        // on every bound, percent or bin change and when the page closes.
        ClusterFilteringParameter parameter = new ClusterFilteringParameter();
        // Bound spinners hold Double values, read back through their text form and narrowed to
        // Float.
        parameter.setSampleLowerBound(Float.valueOf(this.sampleLowerBound.getValue().toString()));
        parameter.setSampleUpperBound(Float.valueOf(this.sampleUpperBound.getValue().toString()));
        // The percent spinners use Integer models, so a direct cast is enough.
        parameter.setSamplePercent(((Integer) this.samplePercent.getValue()).intValue());
        parameter.setGeneLowerBound(Float.valueOf(this.geneLowerBound.getValue().toString()));
        parameter.setGeneUpperBound(Float.valueOf(this.geneUpperBound.getValue().toString()));
        parameter.setGenePercent(((Integer) this.genePercent.getValue()).intValue());
        parameter.setStepSize(((Number) this.stepSize.getValue()).floatValue());
        parameter.setBucketCount(((Integer) this.bucketCount.getValue()).intValue());

        // The exclusion flags are not on this page, so they are copied from the model's current
        // parameter to keep them when it is replaced.
        parameter.setExcludeAllControls(this.model.getParameter().isExcludeAllControls());
        parameter.setExcludeContentNormalizeProbes(this.model.getParameter().isExcludeContentNormalizeProbes());
        parameter.setExcludeSamplesByQCFlag(this.model.getParameter().isExcludeSamplesByQCFlag());
        parameter.setExcludeSamplesIfNotMerged(this.model.getParameter().isExcludeSamplesIfNotMerged());
        // Replaces the model's parameter, so the last snapshot taken is the one that
        // initializationSettingsCharts reads the bin count from the next time the page is rebuilt.
        this.model.setParameter(parameter);
        return parameter;
    }
}
