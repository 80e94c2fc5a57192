/*
 * Swing wizard page that collects hierarchical clustering settings: the z-score or ratio
 * transform, distance metric, linkage, sort order, and which sample and probe annotations label
 * the result. createWizardContent builds the widgets and stores them in fields. pageOpened shows
 * or hides panels for the experiment kind and fills both annotation checkbox lists from the
 * model's trimmed data cube, so it needs those fields to exist. isPageValid writes the
 * preprocessing, metric, linkage and probe level into the model, then builds the cluster matrix
 * and rejects correlation metrics when a gene or sample is constant. pageClosed writes joined
 * annotation strings onto every row and column annotation and stores a ClusteringParameters on the
 * analysis.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.analysis.algorithm.clustering.PreprocessingType;
import com.lanteno.analysis.algorithm.clustering.agglomerative.LinkageType;
import com.lanteno.analysis.algorithm.metric.MetricType;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.columnset.DataContainer;
import com.lanteno.common.utils.datacube.DataCube;
import com.lanteno.common.utils.datacube.LineDataType;
import com.lanteno.common.utils.datacube.MatrixFloat;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.annotation.ClusterAnnotation;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.annotation.RowAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.ClusteringParameters;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.analysis.impl.ClusterRunner;
import com.lorrivik.services.pipeline.algorithm.ClusterAnnotations;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import org.joda.primitives.list.impl.ArrayLongList;
import org.joda.primitives.list.impl.ArrayObjectList;

public class ClusterParametersPage extends AnalysisWizardPage {

    /**
     * Holds the Probes/Regions selector; pageOpened hides it for experiments that are not CNV.
     */
    private JPanel cnvPanel;
    /**
     * Shown only for ratio data; pageOpened hides this panel or zScorePanel, never both.
     */
    private JPanel ratioPanel;
    /**
     * Index 0 is "Probes" and index 1 is "Regions"; isPageValid turns index 0 into probe level
     * true, and the action listener rebuilds the probe annotation list on each change.
     */
    private JComboBox<String> probeComboBox;
    /**
     * Together with zScoreArraysCheckBox, this selects one of four preprocessing types in
     * isPageValid.
     */
    private JCheckBox zScoreGenesCheckBox;
    private JCheckBox zScoreArraysCheckBox;
    private JPanel zScorePanel;
    /**
     * When unchecked, isPageValid sets preprocessing to NONE for ratio data, whatever
     * ratioComboBox shows.
     */
    private JCheckBox doRatioCheckBox;
    /**
     * Items are PreprocessingType label strings, which isPageValid parses back with
     * PreprocessingType.fromString.
     */
    private JComboBox<String> ratioComboBox;
    private JComboBox<MetricType> metricComboBox;
    private JComboBox<LinkageType> linkageComboBox;
    /**
     * Only the "Cluster" buttons are kept in fields; each is grouped with an "Ordered Set" button,
     * so unselected here means Ordered Set.
     */
    private JRadioButton normalizeClusterOrderRadioButton;
    private JRadioButton geneClusterOrderRadioButton;
    /**
     * Entries are display strings; pageClosed matches the checked strings against
     * ClusterAnnotations.toString() values and sample annotation column names.
     */
    private CheckBoxList sampleAnnotations;
    private CheckBoxList featureAnnotations;
    /**
     * Shows the HTML description of the selected linkage from linkageMap.
     */
    private JLabel linkageLabel;
    private JLabel metricLabel;
    /**
     * Linkage descriptions keyed by type; a type with no entry gives null, which leaves the label
     * empty.
     */
    private Map<LinkageType, String> linkageMap = new HashMap<LinkageType, String>();
    /**
     * Metric descriptions for the three metrics offered in metricComboBox.
     */
    private Map<MetricType, String> metricMap = new HashMap<MetricType, String>();

    /**
     * Passes the page title and subtitle to the superclass and fills the two description maps; no
     * widgets exist until createWizardContent runs.
     */
    public ClusterParametersPage(AnalysisWizardModel model) {
        super(model, "Clustering Parameters", "Please specify your clustering parameters below.");
        linkageMap.put(LinkageType.AVERAGE, "<html>Calculates the distance between two clusters as the mean distance between their elements<html>");
        linkageMap.put(LinkageType.MEDIAN, "<html>Calculates the distance between two clusters as the median distance between their elements<html>");
        linkageMap.put(LinkageType.COMPLETE, "<html>Calculates the distance between two clusters as the maximum distance between single observations  drawn from the clusters<html>");
        linkageMap.put(LinkageType.CENTROID, "<html>Calculates the distance between two clusters as the distance between their centroids<html>");
        linkageMap.put(LinkageType.WARDS_MINIMUM_DISTANCE, "<html>Merges the clusters that result in the minimal increase in within-cluster variance<html>");
        metricMap.put(MetricType.SPEARMAN_CORRELATION, "<html>Spearman distance uses Spearman’s rank correlation coefficient.  This method gauges distance between two samples (or genes) by examining the similarity of the rankings of their genes (or samples).  By using rank information instead of count values, Spearman correlation discards information but is very robust to outliers and non-linear relationships.<html>");
        metricMap.put(MetricType.EUCLIDEAN_DISTANCE, "<html>Euclidean distance calculates the distance between two samples (or genes) as the square root of the sum of squared differences in their log count values.  This distance metric extracts the most information from the data but is the least robust to re-scaling, mean shifting, and outliers.<html>");
        metricMap.put(MetricType.PEARSON_CORRELATION, "<html>Pearson distance uses Pearson’s correlation coefficient on log count values to measure distance between samples (or genes).  Unlike Euclidean distance, it is robust to sample re-scaling or mean shifting, but it is susceptible to outliers.<html>");
    }

    @Override
    public JComponent createWizardContent() {
        final JPanel mainPanel = new JPanel();
        // Vertical box with 15 px gaps; every section is added with FIX, so it keeps its preferred
        // height.
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 15));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        final AnalysisWizardModel model = getModel();
        cnvPanel = new JPanel();
        cnvPanel.setLayout(new JideBoxLayout(cnvPanel, JideBoxLayout.X_AXIS, 5));
        cnvPanel.add(new JLabel(" Perform analysis for:"), JideBoxLayout.FIX);
        // The item order is relied on by pageOpened and isPageValid, which work with indices 0 and
        // 1.
        probeComboBox = new JComboBox<String>((new String[]{"Probes", "Regions"}));
        // Rebuilds the probe annotation list from every row of the trimmed cube. The Regions
        // branch leaves out gene name, protein name, probe name and accession number. The Probes
        // branch matches the list that pageOpened builds. This listener also runs when pageOpened
        // calls setSelectedIndex.
        probeComboBox.addActionListener(e -> {
            DataCube dataCube = model.getTrimmedDataCube();
            List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
            DefaultListModel featureListModel = new DefaultListModel();
            if (probeComboBox.getSelectedItem().equals("Regions")) {
                // addCheckbox skips duplicate labels, so looping over all rows lists each label
                // once, and only if at least one row has a non-empty value for it.
                for (RowAnnotation rowAnnotation : rowAnnotations) {
                    if (model.isCnv())
                        addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.REGION_NAME.toString());
                    addCheckbox(rowAnnotation.getClassName(), featureListModel, ClusterAnnotations.CLASS_NAME.toString());
                    if (model.isCnv()) {
                        addCheckbox(rowAnnotation.getGenomicCoordinates(), featureListModel, ClusterAnnotations.GENOMIC_COORDINATES.toString());
                    }
                    addCheckbox(rowAnnotation.getCodesetName(), featureListModel, ClusterAnnotations.CODESET_NAME.toString());
                    if (!model.isCnv()) {
                        addCheckbox(rowAnnotation.getSequence(), featureListModel, ClusterAnnotations.TARGET_SEQUENCE.toString());
                        addCheckbox(rowAnnotation.getSpeciesName(), featureListModel, ClusterAnnotations.SPECIES_NAME.toString());
                    }
                    addCheckbox(rowAnnotation.getChromosome(), featureListModel, ClusterAnnotations.CHROMOSOME.toString());
                }
                addGeneAnnotations(featureListModel, rowAnnotations);
                featureAnnotations.setModel(featureListModel);
                // Checks the first entry so at least one annotation is selected by default.
                featureAnnotations.setCheckBoxListSelectedIndex(0);

            } else {
                for (RowAnnotation rowAnnotation : rowAnnotations) {
                    if (!model.isCnv())
                        addCheckbox(rowAnnotation.getGeneName(), featureListModel, ClusterAnnotations.GENE_NAME.toString());
                    if (model.isProtein())
                        addCheckbox(rowAnnotation.getProteinName(), featureListModel, ClusterAnnotations.PROTEIN_NAME.toString(), 1);
                    addCheckbox(rowAnnotation.getProbeName(), featureListModel, ClusterAnnotations.PROBE_NAME.toString());
                    if (model.isCnv())
                        addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.REGION_NAME.toString());
                    addCheckbox(rowAnnotation.getClassName(), featureListModel, ClusterAnnotations.CLASS_NAME.toString());
                    if (model.isCnv()) {
                        addCheckbox(rowAnnotation.getGenomicCoordinates(), featureListModel, ClusterAnnotations.GENOMIC_COORDINATES.toString());
                    }
                    addCheckbox(rowAnnotation.getCodesetName(), featureListModel, ClusterAnnotations.CODESET_NAME.toString());
                    if (!model.isCnv()) {
                        addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.ACCESSION_NUMBER.toString());
                        addCheckbox(rowAnnotation.getSequence(), featureListModel, ClusterAnnotations.TARGET_SEQUENCE.toString());
                        addCheckbox(rowAnnotation.getSpeciesName(), featureListModel, ClusterAnnotations.SPECIES_NAME.toString());
                    }
                    addCheckbox(rowAnnotation.getChromosome(), featureListModel, ClusterAnnotations.CHROMOSOME.toString());
                }
                addGeneAnnotations(featureListModel, rowAnnotations);
                featureAnnotations.setModel(featureListModel);
                featureAnnotations.setCheckBoxListSelectedIndex(0);
            }
        });

        cnvPanel.add(probeComboBox, JideBoxLayout.FIX);
        mainPanel.add(cnvPanel, JideBoxLayout.FIX);

        zScorePanel = createZScorePanel();
        mainPanel.add(zScorePanel, JideBoxLayout.FIX);

        ratioPanel = new JPanel();
        ratioPanel.setLayout(new JideBoxLayout(ratioPanel, JideBoxLayout.X_AXIS, 5));
        // Starts checked; the listener keeps ratioComboBox enabled only while the box is checked.
        doRatioCheckBox = new JCheckBox("Transform ratios to:", true);
        doRatioCheckBox.addActionListener(e -> ratioComboBox.setEnabled(doRatioCheckBox.isSelected()));
        ratioPanel.add(doRatioCheckBox, JideBoxLayout.FIX);

        // CNV experiments add a copy-number option; other experiments offer only log2 and fold
        // change.
        if (model.isCnv())
            ratioComboBox = new JComboBox<String>(new String[]{
                    PreprocessingType.LOG2.labelValue(),
                    PreprocessingType.FOLD_CHANGE.labelValue(),
                    PreprocessingType.COPY_NUMBER.labelValue()});
        else
            ratioComboBox = new JComboBox<String>(new String[]{
                    PreprocessingType.LOG2.labelValue(),
                    PreprocessingType.FOLD_CHANGE.labelValue()});

        // Index 1 makes fold change the default in both item sets.
        ratioComboBox.setSelectedIndex(1);
        ratioPanel.add(ratioComboBox, JideBoxLayout.FIX);
        mainPanel.add(ratioPanel, JideBoxLayout.FIX);

        mainPanel.add(createMetricPanel(), JideBoxLayout.FIX);
        mainPanel.add(createLinkagePanel(), JideBoxLayout.FIX);
        mainPanel.add(createSortingPanel(), JideBoxLayout.FIX);

        final Color color = PANEL_BACKGROUND_COLOR;

        sampleAnnotations = new CheckBoxList();
        JScrollPane sampleAnnotationScrollPane = new JScrollPane(sampleAnnotations);
        // Caps the sample list's height at 100 px; the probe list below gets 160 px.
        sampleAnnotationScrollPane.setMaximumSize(new Dimension(0, 100));
        // Both lists use the page background so they blend with the surrounding panels.
        sampleAnnotations.setBackground(color);
        sampleAnnotationScrollPane.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 5, 10), new CompoundBorder(new TitledBorder("Select sample annotations:"), new EmptyBorder(5, 5, 5, 5))));

        featureAnnotations = new CheckBoxList();
        JScrollPane featureAnnotationScrollPane = new JScrollPane(featureAnnotations);
        featureAnnotationScrollPane.setMaximumSize(new Dimension(0, 160));
        featureAnnotations.setBackground(color);
        featureAnnotationScrollPane.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 5, 10), new CompoundBorder(new TitledBorder("Select probe annotations:"), new EmptyBorder(5, 5, 5, 5))));

        JPanel annotationsPanel = new JPanel();
        annotationsPanel.setLayout(new JideBoxLayout(annotationsPanel, JideBoxLayout.Y_AXIS, 5));
        annotationsPanel.add(sampleAnnotationScrollPane);
        annotationsPanel.add(featureAnnotationScrollPane);
        mainPanel.add(annotationsPanel, JideBoxLayout.FIX);

        return mainPanel;
    }

    /**
     * Adds gene annotation entries only when at least one row has a non-empty annotation. Merged
     * and cross-RLF experiments get one entry per codeset, labelled "<GENE_ANNOTATION> of <codeset
     * name>", and pageClosed rebuilds that exact string to match it. Any other experiment gets a
     * single GENE_ANNOTATION entry.
     */
    private void addGeneAnnotations(DefaultListModel featureListModel, List<RowAnnotation> rowAnnotations) {
        Experiment experiment = getModel().getExperiment();
        boolean showGeneAnnotation = false;
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (rowAnnotation.getAnnotation() != null && !rowAnnotation.getAnnotation().isEmpty()) {
                showGeneAnnotation = true;
                break;
            }
        }
        if (showGeneAnnotation) {
            boolean merged = ExperimentUtil.isMerged(experiment);
            if (merged || experiment.isCrossRLF()) {
                // Merged experiments take their codesets from ExperimentUtil; cross-RLF
                // experiments use the experiment's own list.
                List<Codeset> codesets = merged ? ExperimentUtil.getMergedCodesets(experiment) : experiment.getCodesets();
                for (Codeset codeset : codesets) {
                    String annotationId = codeset.getCodesetName();
                    // The codeset name is passed as the presence value, so a codeset with a null
                    // or empty name gets no entry.
                    addCheckbox(annotationId, featureListModel, ClusterAnnotations.GENE_ANNOTATION + " of " + annotationId);
                }
            } else {
                addCheckbox(ClusterAnnotations.GENE_ANNOTATION.toString(), featureListModel, ClusterAnnotations.GENE_ANNOTATION.toString());
            }
        }
    }

    /**
     * Genes start checked and samples unchecked, so isPageValid's default preprocessing is
     * Z_SCORE_GENES; the genes label changes wording for CNV data.
     */
    private JPanel createZScorePanel() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS));
        result.setBorder(new CompoundBorder(new TitledBorder("z-Score transformation:"), new EmptyBorder(0, 5, 0, 0)));
        String zScoreTitle = getModel().isCnv() ? "z-Score Probes/Regions" : "z-Score Genes";
        zScoreGenesCheckBox = new JCheckBox(zScoreTitle, true);
        zScoreArraysCheckBox = new JCheckBox("z-Score Samples", false);
        result.add(zScoreGenesCheckBox, JideBoxLayout.FIX);
        result.add(zScoreArraysCheckBox, JideBoxLayout.FIX);

        return result;
    }

    private JPanel createMetricPanel() {
        // Euclidean is first and so is the default selection.
        metricComboBox = new JComboBox<MetricType>(new MetricType[]{
                MetricType.EUCLIDEAN_DISTANCE,
                MetricType.PEARSON_CORRELATION,
                MetricType.SPEARMAN_CORRELATION});
        // Looks up the description by the selected item's toString() and MetricType.valueOf, which
        // works only while toString() returns the constant name.
        metricComboBox.addActionListener(e -> metricLabel.setText(metricMap.get(MetricType.valueOf(metricComboBox.getSelectedItem().toString()))));
        // Sets the initial description, because the listener runs only on later selection changes.
        metricLabel = new JLabel(metricMap.get(MetricType.valueOf(metricComboBox.getSelectedItem().toString())));

        JPanel comboBoxPanel = new JPanel(new FlowLayout());
        comboBoxPanel.add(metricComboBox);

        JPanel labelPanel = new JPanel(new FlowLayout());
        labelPanel.add(new JLabel("Distance metric:"));

        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.add(labelPanel, JideBoxLayout.FIX);
        result.add(comboBoxPanel, JideBoxLayout.FIX);
        // FLEXIBLE lets the description label take the remaining width while the label and combo
        // keep their size.
        result.add(metricLabel, JideBoxLayout.FLEXIBLE);

        return result;
    }


    /**
     * Builds two rows of Cluster/Ordered Set radio buttons, one for sample data and one for gene
     * data, each with "Cluster" selected by default; only the Cluster buttons are stored for later
     * reads.
     */
    private JPanel createSortingPanel() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 2));

        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new JideBoxLayout(labelPanel, JideBoxLayout.Y_AXIS, 2));
        JLabel normalizeSortingLabel = new JLabel("Sample Data use: ");
        JPanel normalizeLabelPanel = new JPanel();
        normalizeLabelPanel.add(normalizeSortingLabel);

        JLabel geneSortingLabel = new JLabel("Gene Data use: ");
        JPanel geneSortingLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 3));
        geneSortingLabelPanel.add(geneSortingLabel);

        labelPanel.add(normalizeLabelPanel, JideBoxLayout.FIX);
        labelPanel.add(geneSortingLabelPanel, JideBoxLayout.FIX);

        JPanel optionsPanel = new JPanel();
        optionsPanel.setLayout(new JideBoxLayout(optionsPanel, JideBoxLayout.Y_AXIS, 2));

        // Normalize Panel
        JPanel normalizePanel = new JPanel();
        normalizePanel.setLayout(new JideBoxLayout(normalizePanel, JideBoxLayout.X_AXIS, 2));
        // Each pair shares a ButtonGroup, so exactly one button in a row is selected at a time.
        normalizeClusterOrderRadioButton = new JRadioButton("Cluster", true);
        JRadioButton normalizeOrderedSetRadioButton = new JRadioButton("Ordered Set", false);
        ButtonGroup normalizeGroup = new ButtonGroup();
        normalizeGroup.add(normalizeClusterOrderRadioButton);
        normalizeGroup.add(normalizeOrderedSetRadioButton);

        normalizePanel.add(normalizeClusterOrderRadioButton, JideBoxLayout.FIX);
        normalizePanel.add(normalizeOrderedSetRadioButton, JideBoxLayout.FIX);
        normalizePanel.add(new JLabel("<html><p>Order as specified previously in <em>Samples to be Included in Analysis</em> screen will be preserved</p></html>"), BorderLayout.CENTER);
        optionsPanel.add(normalizePanel, JideBoxLayout.FIX);

        // Gene panel
        JPanel genePanel = new JPanel();
        genePanel.setLayout(new JideBoxLayout(genePanel, JideBoxLayout.X_AXIS, 2));
        geneClusterOrderRadioButton = new JRadioButton("Cluster", true);
        JRadioButton geneOrderedSetRadioButton = new JRadioButton("Ordered Set", false);
        ButtonGroup geneGroup = new ButtonGroup();
        geneGroup.add(geneClusterOrderRadioButton);
        geneGroup.add(geneOrderedSetRadioButton);
        genePanel.add(geneClusterOrderRadioButton, JideBoxLayout.FIX);
        genePanel.add(geneOrderedSetRadioButton, JideBoxLayout.FIX);
        genePanel.add(new JLabel("<html><p>Order as specified previously in <em>Probes to be Included in Analysis</em> screen will be preserved</p></html>"), BorderLayout.CENTER);
        optionsPanel.add(genePanel, JideBoxLayout.FIX);

        result.add(labelPanel, JideBoxLayout.FIX);
        result.add(optionsPanel, JideBoxLayout.FIX);

        return result;
    }

    /**
     * Offers every LinkageType except MCQUITTY, in enum order, so the first remaining constant is
     * the default.
     */
    private JPanel createLinkagePanel() {
        List<LinkageType> linkageTypeValues = new ArrayList<LinkageType>(Arrays.asList(LinkageType.values()));
        linkageTypeValues.remove(LinkageType.MCQUITTY);
        linkageComboBox = new JComboBox(linkageTypeValues.toArray());
        // Like the metric listener, this relies on toString() of the selected LinkageType giving
        // its constant name for valueOf.
        linkageComboBox.addActionListener(e -> linkageLabel.setText(linkageMap.get(LinkageType.valueOf(linkageComboBox.getSelectedItem().toString()))));
        linkageLabel = new JLabel(linkageMap.get(LinkageType.valueOf(linkageComboBox.getSelectedItem().toString())));

        JPanel labelPanel = new JPanel(new FlowLayout());
        labelPanel.add(new JLabel(" Linkage method:"));

        JPanel comboBoxPanel = new JPanel(new FlowLayout());
        comboBoxPanel.add(linkageComboBox);

        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.add(labelPanel, JideBoxLayout.FIX);
        result.add(comboBoxPanel, JideBoxLayout.FIX);
        result.add(linkageLabel, JideBoxLayout.FLEXIBLE);
        return result;
    }

    /**
     * Picks the argument that matches the data kind; any other kind returns
     * ClusterAnnotations.NOTHING. For example, RATIO with (DESCRIPTION, DESCRIPTION, DESCRIPTION,
     * RATIO_DESCRIPTION) returns RATIO_DESCRIPTION.
     */
    private ClusterAnnotations getActualName(ExperimentDataKind experimentDataKind, ClusterAnnotations raw, ClusterAnnotations normalize, ClusterAnnotations combine, ClusterAnnotations ratio) {
        switch (experimentDataKind) {
            case RAW:
                return raw;
            case NORMALIZED:
                return normalize;
            case COMBINED:
                return combine;
            case RATIO:
                return ratio;
        }
        return ClusterAnnotations.NOTHING;
    }

    /**
     * checkboxName is only tested for presence; visibleName is what gets stored. An entry is added
     * when the source value is non-null and non-empty and the label is not already listed.
     */
    private void addCheckbox(String checkboxName, DefaultListModel listModel, String visibleName) {
        if (checkboxName == null || checkboxName.equals("") || listModel.contains(visibleName))
            return;
        listModel.addElement(visibleName);
    }

    /**
     * Same checks as the overload above, but inserts at index, which must be between 0 and the
     * current list size.
     */
    private void addCheckbox(String checkboxName, DefaultListModel listModel, String visibleName, int index) {
        if (checkboxName == null || checkboxName.equals("") || listModel.contains(visibleName))
            return;
        listModel.add(index, visibleName);
    }

    /**
     * Runs each time the page opens: it sets panel visibility, rebuilds the sample list and
     * rebuilds the probe list. It needs createWizardContent to have run first, because it writes
     * to the combo and list fields.
     */
    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        if (model.isCnv()) {
            // Restores the saved level; probe level true selects index 0. Changing the selection
            // this way also runs the combo's listener, which rebuilds the probe list.
            probeComboBox.setSelectedIndex(model.getProbeLevel() ? 0 : 1);
        } else {
            cnvPanel.setVisible(false);
        }
        // Ratio data uses the ratio transform panel; any other data uses the z-score panel.
        if (model.isRatioData()) zScorePanel.setVisible(false);
        else ratioPanel.setVisible(false);
        DataCube dataCube = model.getTrimmedDataCube();
        ExperimentDataKind dataKind = model.getDataKind();
        DefaultListModel sampleListModel = new DefaultListModel();
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // The name label depends on the data kind, e.g. RAW uses RAW_NAME and RATIO uses
            // RATIO_NAME; pageClosed treats all four labels the same.
            ClusterAnnotations nameType = getActualName(dataKind, ClusterAnnotations.RAW_NAME, ClusterAnnotations.NORMALIZE_NAME, ClusterAnnotations.COMBINE_NAME, ClusterAnnotations.RATIO_NAME);
            boolean merged = ExperimentUtil.isMerged(model.getExperiment());
            // Merged experiments with raw or normalized data get no name entry; they get the
            // SAMPLE_ID entry added below instead.
            if (!merged || (dataKind != ExperimentDataKind.RAW && dataKind != ExperimentDataKind.NORMALIZED))
                addCheckbox(columnAnnotation.getName(), sampleListModel, nameType.toString());
            addCheckbox(columnAnnotation.getLaneSampleName(), sampleListModel, ClusterAnnotations.LANE_SAMPLE_NAME.toString());
            if (merged)
                addCheckbox(columnAnnotation.getLaneSampleName(), sampleListModel, ClusterAnnotations.SAMPLE_ID.toString());
            nameType = getActualName(dataKind, ClusterAnnotations.DESCRIPTION, ClusterAnnotations.DESCRIPTION, ClusterAnnotations.DESCRIPTION, ClusterAnnotations.RATIO_DESCRIPTION);
            addCheckbox(columnAnnotation.getDescription(), sampleListModel, nameType.toString());
            addCheckbox(columnAnnotation.getBatchId(), sampleListModel, ClusterAnnotations.BATCH_ID.toString());
            if (model.isCnv() && dataKind != ExperimentDataKind.RATIO)
                addCheckbox(columnAnnotation.getGender().name(), sampleListModel, ClusterAnnotations.GENDER.toString());
            addCheckbox(columnAnnotation.getTreatmentGroup(), sampleListModel, ClusterAnnotations.TREATMENT_GROUP.toString());

        }
        // Extra sample annotation columns from the model use their column name as both presence
        // value and label; pageClosed matches them by that name.
        if (!model.getSampleAnnotations().isEmpty())
            for (DataColumn dataColumn : model.getSampleAnnotations()) {
                addCheckbox(dataColumn.getName(), sampleListModel, dataColumn.getName());
            }
        List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();
        DefaultListModel featureListModel = new DefaultListModel();
        // Builds the same list as the listener's Probes branch.
        for (RowAnnotation rowAnnotation : rowAnnotations) {
            if (!model.isCnv())
                addCheckbox(rowAnnotation.getGeneName(), featureListModel, ClusterAnnotations.GENE_NAME.toString());
            if (model.isProtein())
                addCheckbox(rowAnnotation.getProteinName(), featureListModel, ClusterAnnotations.PROTEIN_NAME.toString(), 1);
            addCheckbox(rowAnnotation.getProbeName(), featureListModel, ClusterAnnotations.PROBE_NAME.toString());
            if (model.isCnv())
                addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.REGION_NAME.toString());
            addCheckbox(rowAnnotation.getClassName(), featureListModel, ClusterAnnotations.CLASS_NAME.toString());
            if (model.isCnv()) {
                addCheckbox(rowAnnotation.getGenomicCoordinates(), featureListModel, ClusterAnnotations.GENOMIC_COORDINATES.toString());
            }
            addCheckbox(rowAnnotation.getCodesetName(), featureListModel, ClusterAnnotations.CODESET_NAME.toString());
            if (!model.isCnv()) {
                addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.ACCESSION_NUMBER.toString());
                addCheckbox(rowAnnotation.getSequence(), featureListModel, ClusterAnnotations.TARGET_SEQUENCE.toString());
                addCheckbox(rowAnnotation.getSpeciesName(), featureListModel, ClusterAnnotations.SPECIES_NAME.toString());
            }
            addCheckbox(rowAnnotation.getChromosome(), featureListModel, ClusterAnnotations.CHROMOSOME.toString());
        }
        addGeneAnnotations(featureListModel, rowAnnotations);
        // For CNV at region level this keeps the region list that the combo listener built,
        // instead of replacing it with the probe list.
        if (!model.isCnv() || probeComboBox.getSelectedIndex() == 0) {
            featureAnnotations.setModel(featureListModel);
            featureAnnotations.setCheckBoxListSelectedIndex(0);
        }

        // The sample list is always replaced and its first entry checked.
        sampleAnnotations.setModel(sampleListModel);
        sampleAnnotations.setCheckBoxListSelectedIndex(0);
    }

    /**
     * Joins values with ", ": ("", "A") gives "A" and ("A", "B") gives "A, B". An empty value is
     * still appended, so ("A", "") gives "A, ".
     */
    private String getAnnotation(String resultValue, String value) {
        if (resultValue.equals(""))
            return value;
        else
            return resultValue + ", " + value;
    }

    /**
     * Clears the cluster annotation on every column and row annotation, then, for each checked
     * label in list order, appends the matching value to every annotation. Checking Description
     * and then Batch Id on a sample therefore gives "desc, batch". Every annotation must be a
     * ClusterAnnotation, because the code casts to it. Clustering parameters are written last.
     */
    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        DataCube dataCube = model.getTrimmedDataCube();
        Experiment experiment = model.getExperiment();
        DataContainer rowsInfo = dataCube.getRowsInfo();
        boolean merged = ExperimentUtil.isMerged(experiment);
        List<Long> probeIds;
        // Merged experiments take probe ids from the "probeId" column; others use the rows' id
        // column.
        if (merged)
            probeIds = rowsInfo.<Long>getColumn("probeId").getData();
        else
            probeIds = rowsInfo.<Long>getIdColumn();
        // The per-codeset annotation step below reads probes.get(i) for row i, so it needs this
        // list to line up with rowAnnotations by index.
        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIds);

        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        // The reset loop runs before any appending, so values left from an earlier close are not
        // added to again.
        Object collection[] = sampleAnnotations.getCheckBoxListSelectedValues();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            ((ClusterAnnotation) columnAnnotation).setClusterAnnotation("");
        }
        for (Object selectedEntry : collection) {
            for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                // All four name labels read the same getName value.
                if (selectedEntry.equals(ClusterAnnotations.RAW_NAME.toString()) || selectedEntry.equals(ClusterAnnotations.NORMALIZE_NAME.toString()) || selectedEntry.equals(ClusterAnnotations.COMBINE_NAME.toString()) || selectedEntry.equals(ClusterAnnotations.RATIO_NAME.toString())) {
                    String name = columnAnnotation.getName() != null ? columnAnnotation.getName() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), name));
                }
                if (selectedEntry.equals(ClusterAnnotations.LANE_SAMPLE_NAME.toString())) {
                    String laneSampleName = columnAnnotation.getLaneSampleName() != null ? columnAnnotation.getLaneSampleName() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), laneSampleName));
                }
                if (selectedEntry.equals(ClusterAnnotations.SAMPLE_ID.toString())) {
                    String sampleName = columnAnnotation.getSampleName() != null ? columnAnnotation.getSampleName() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), sampleName));
                }
                if (selectedEntry.equals(ClusterAnnotations.DESCRIPTION.toString()) || selectedEntry.equals(ClusterAnnotations.RATIO_DESCRIPTION.toString())) {
                    String description = columnAnnotation.getDescription() != null ? columnAnnotation.getDescription() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), description));
                }
                if (selectedEntry.equals(ClusterAnnotations.BATCH_ID.toString())) {
                    String batchId = columnAnnotation.getBatchId() != null ? columnAnnotation.getBatchId() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), batchId));
                }
                // Gender has no null fallback, unlike the other fields.
                if (selectedEntry.equals(ClusterAnnotations.GENDER.toString()))
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), columnAnnotation.getGender().name()));
                if (selectedEntry.equals(ClusterAnnotations.TREATMENT_GROUP.toString())) {
                    String treatmentGroup = columnAnnotation.getTreatmentGroup() != null ? columnAnnotation.getTreatmentGroup() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), treatmentGroup));
                }
            }

            // Custom annotation columns are handled once for each checked entry; only the column
            // whose name equals the entry contributes.
            if (!getModel().getSampleAnnotations().isEmpty()) {
                List<Long> sampleIDs = getModel().getSampleIDsWithoutExcluded();
                for (DataColumn dataColumn : getModel().getSampleAnnotations()) {
                    if (selectedEntry.equals(dataColumn.getName()))
                        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
                            // Each sample's value is found by the position of its primary id in
                            // getSampleIDsWithoutExcluded, so every primary id must be in that
                            // list; indexOf returns -1 for a missing id.
                            int i = sampleIDs.indexOf(columnAnnotation.getPrimaryId());
                            ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), dataColumn.getData().get(i).toString()));
                        }
                }
            }

        }
        List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        // The same reset-then-append pattern as for samples, applied to rows with the probe
        // annotation choices.
        collection = featureAnnotations.getCheckBoxListSelectedValues();
        for (int i = 0; i < rowAnnotations.size(); ++i) {
            RowAnnotation rowAnnotation = rowAnnotations.get(i);
            ((ClusterAnnotation) rowAnnotation).setClusterAnnotation("");
        }

        for (Object selectedEntry : collection) {
            for (int i = 0; i < rowAnnotations.size(); ++i) {
                RowAnnotation rowAnnotation = rowAnnotations.get(i);
                // REGION_NAME and ACCESSION_NUMBER both read the accession number; they are
                // offered in different modes.
                if (selectedEntry.equals(ClusterAnnotations.REGION_NAME.toString())) {
                    String accessionNumber = rowAnnotation.getAccessionNumber() != null ? rowAnnotation.getAccessionNumber() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), accessionNumber));
                }
                if (selectedEntry.equals(ClusterAnnotations.GENE_NAME.toString())) {
                    String geneName = rowAnnotation.getGeneName() != null ? rowAnnotation.getGeneName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), geneName));
                }
                if (selectedEntry.equals(ClusterAnnotations.PROTEIN_NAME.toString())) {
                    String proteinName = rowAnnotation.getProteinName() != null ? rowAnnotation.getProteinName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), proteinName));
                }
                if (selectedEntry.equals(ClusterAnnotations.PROBE_NAME.toString())) {
                    String probeName = rowAnnotation.getProbeName() != null ? rowAnnotation.getProbeName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), probeName));
                }
                if (selectedEntry.equals(ClusterAnnotations.CLASS_NAME.toString())) {
                    String className = rowAnnotation.getClassName() != null ? rowAnnotation.getClassName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), className));
                }
                if (selectedEntry.equals(ClusterAnnotations.GENOMIC_COORDINATES.toString())) {
                    String genomicCoordinates = rowAnnotation.getGenomicCoordinates() != null ? rowAnnotation.getGenomicCoordinates() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), genomicCoordinates));
                }
                // Matches only the single-entry form added for experiments that are neither merged
                // nor cross-RLF.
                if (selectedEntry.equals(ClusterAnnotations.GENE_ANNOTATION.toString())) {
                    String geneAnnotation = rowAnnotation.getAnnotation() != null ? rowAnnotation.getAnnotation() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), geneAnnotation));
                }
                if (selectedEntry.equals(ClusterAnnotations.CODESET_NAME.toString())) {
                    String codesetName = rowAnnotation.getCodesetName() != null ? rowAnnotation.getCodesetName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), codesetName));
                }
                if (selectedEntry.equals(ClusterAnnotations.ACCESSION_NUMBER.toString())) {
                    String accessionNumber = rowAnnotation.getAccessionNumber() != null ? rowAnnotation.getAccessionNumber() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), accessionNumber));
                }
                if (selectedEntry.equals(ClusterAnnotations.TARGET_SEQUENCE.toString())) {
                    String sequence = rowAnnotation.getSequence() != null ? rowAnnotation.getSequence() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), sequence));
                }
                if (selectedEntry.equals(ClusterAnnotations.SPECIES_NAME.toString())) {
                    String speciesName = rowAnnotation.getSpeciesName() != null ? rowAnnotation.getSpeciesName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), speciesName));
                }
                if (selectedEntry.equals(ClusterAnnotations.CHROMOSOME.toString())) {
                    String chromosome = rowAnnotation.getChromosome() != null ? rowAnnotation.getChromosome() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), chromosome));
                }
                // For per-codeset entries, this appends the annotation of each record on the row's
                // probe whose codeset id equals that codeset's id. A probe with no record for the
                // codeset adds nothing to that row.
                if (experiment.isCrossRLF() || merged) {
                    List<Codeset> codesets = merged ? ExperimentUtil.getMergedCodesets(experiment) : experiment.getCodesets();
                    for (Codeset codeset : codesets) {
                        if (selectedEntry.equals(ClusterAnnotations.GENE_ANNOTATION + " of " + codeset.getCodesetName())) {
                            Probe probe = probes.get(i);
                            List<CodesetRecord> codesetRecords = probe.getRecords();
                            for (CodesetRecord codesetRecord : codesetRecords) {
                                if (codesetRecord.getCodeset().getId() == codeset.getId()) {
                                    String annotation = codesetRecord.getAnnotation() != null ? codesetRecord.getAnnotation() : "";
                                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), annotation));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs after the annotation strings are written, so the saved parameters reflect the same
        // checkbox state.
        populateClusteringParameters(model);
    }

    /**
     * Replaces the analysis's clustering parameters with a new object. The preprocessing type
     * comes from the analysis, not from the checkboxes, and the annotation choices are stored as
     * joined label strings.
     */
    private void populateClusteringParameters(AnalysisWizardModel model) {
        Analysis analysis = model.getAnalysis();
        ClusteringParameters clusteringParameters = new ClusteringParameters();

        clusteringParameters.setZScoreType(analysis.getPreprocessingType());
        clusteringParameters.setMetricType((MetricType) metricComboBox.getSelectedItem());
        clusteringParameters.setLinkageType((LinkageType) linkageComboBox.getSelectedItem());
        clusteringParameters.setUseProbeLevel(model.getProbeLevel());
        clusteringParameters.setFeatureAnnotations(getStringForCheckBoxList(featureAnnotations));
        clusteringParameters.setSampleAnnotations(getStringForCheckBoxList(sampleAnnotations));
        // The radio buttons exist only after createSortingPanel has run; until then both sort
        // flags default to true, meaning cluster order.
        if (normalizeClusterOrderRadioButton != null && geneClusterOrderRadioButton != null) {
            clusteringParameters.setUseClusterSortingForNormalizedData(normalizeClusterOrderRadioButton.isSelected());
            clusteringParameters.setUseClusterSortingForGeneData(geneClusterOrderRadioButton.isSelected());
        } else {
            clusteringParameters.setUseClusterSortingForNormalizedData(true);
            clusteringParameters.setUseClusterSortingForGeneData(true);
        }
        analysis.setClusteringParameters(clusteringParameters);

    }

    /**
     * This is the last wizard page: Back and Finish are enabled and Next is disabled.
     */
    @Override
    public void setupWizardButtons() {
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
        fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
    }


    /**
     * Joins the checked labels in index order and ends with a period. For example, checked "Gene
     * Name" and "Probe Name" give "Gene Name, Probe Name.", and nothing checked gives ".".
     */
    public String getStringForCheckBoxList(CheckBoxList checkBoxList) {
        StringBuilder result = new StringBuilder();

        // This flag becomes true after the first element, so the separator is written only
        // before the second and later entries.
        boolean afterFirstElement = false;
        int[] indices = checkBoxList.getCheckBoxListSelectedIndices();
        for (int index : indices) {
            if (afterFirstElement)
                result.append(", ");
            // Reads the label from the list model behind the selection model, so the result is the
            // display string.
            result.append(checkBoxList.getCheckBoxListSelectionModel().getModel().getElementAt(index));
            afterFirstElement = true;
        }
        result.append(".");

        return result.toString();
    }

    /**
     * Writes the page's choices into the model even when it returns false. It then builds a local
     * ClusteringParameters, which is never stored, and prepares the cube and matrix through
     * ClusterRunner. For Pearson or Spearman it rejects the page when any gene or sample is
     * constant, showing a dialog with the offending names.
     */
    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        ClusteringParameters clusteringParameters = new ClusteringParameters();
        DataCube fullDataCube = model.getTrimmedDataCube();
        int[] ids = getModel().getSortedColumnsIndexes();
        int[] genes = getModel().getSortedRowsIndexes();
        Experiment experiment = model.getExperiment();
        ExperimentDataKind dataKind = model.getDataKind();

        // Only CNV experiments change the probe level; other experiments keep the model's value.
        if (model.isCnv())
            model.setProbeLevel(probeComboBox.getSelectedIndex() == 0);
        // For ratio data the combo label is parsed back to a type; an unchecked transform box
        // gives NONE.
        if (model.isRatioData())
            model.setPreProcessingType(doRatioCheckBox.isSelected() ? PreprocessingType.fromString((String) ratioComboBox.getSelectedItem()) : PreprocessingType.NONE);
        else {
            // Both boxes give Z_SCORE, samples only gives Z_SCORE_ARRAYS, genes only gives
            // Z_SCORE_GENES, and neither gives NONE.
            if (zScoreArraysCheckBox.isSelected() && zScoreGenesCheckBox.isSelected())
                model.setPreProcessingType(PreprocessingType.Z_SCORE);
            else if (zScoreArraysCheckBox.isSelected())
                model.setPreProcessingType(PreprocessingType.Z_SCORE_ARRAYS);
            else if (zScoreGenesCheckBox.isSelected())
                model.setPreProcessingType(PreprocessingType.Z_SCORE_GENES);
            else
                model.setPreProcessingType(PreprocessingType.NONE);
        }
        model.setMetricType((MetricType) metricComboBox.getSelectedItem());
        model.setLinkageType((LinkageType) linkageComboBox.getSelectedItem());
        clusteringParameters.setUseProbeLevel(model.getProbeLevel());
        // The z-score type is read back from the analysis after the model setter above has run.
        clusteringParameters.setZScoreType(model.getAnalysis().getPreprocessingType());
        clusteringParameters.setMetricType((MetricType) metricComboBox.getSelectedItem());
        clusteringParameters.setLinkageType((LinkageType) linkageComboBox.getSelectedItem());

        if (normalizeClusterOrderRadioButton != null && geneClusterOrderRadioButton != null) {
            clusteringParameters.setUseClusterSortingForNormalizedData(normalizeClusterOrderRadioButton.isSelected());
            clusteringParameters.setUseClusterSortingForGeneData(geneClusterOrderRadioButton.isSelected());
        } else {
            clusteringParameters.setUseClusterSortingForNormalizedData(true);
            clusteringParameters.setUseClusterSortingForGeneData(true);
        }


        // Column ids come from the full cube, while the prepared cube uses the sorted column and
        // row indexes.
        ArrayLongList columnIDs = (ArrayLongList) fullDataCube.getColumnsInfo().getIdColumn();


        String[] wrongSamples;
        String[] wrongGenes;

        try {
            DataCube preparedCube = ClusterRunner.getPreparedDataCube(fullDataCube, ids, genes, dataKind, ExperimentUtil.getAnalyteTypes(experiment), clusteringParameters);
            // Transposes when needed so that rows are samples before the matrix is converted; the
            // validators then read sample names from rows and gene names from columns.
            if (preparedCube.getRowsDataType() != LineDataType.Samples) {
                preparedCube = preparedCube.transpose();
            }
            MatrixFloat matrix = ClusterRunner.getConvertedMatrix(preparedCube, columnIDs, clusteringParameters, dataKind);

            // Null means the metric needs no check; the error helpers treat null like an empty
            // array.
            wrongSamples = wrongGenes = null;
            float[][] rawMatrix = matrix.getPrimitiveMatrix();
            if (clusteringParameters.getMetricType() == MetricType.PEARSON_CORRELATION || clusteringParameters.getMetricType() == MetricType.SPEARMAN_CORRELATION) {
                wrongGenes = validateMatrixForGenes(rawMatrix, (ArrayObjectList<String>) preparedCube.getColumnsInfo().getColumn("name").getData());
            }
            if (clusteringParameters.getMetricType() == MetricType.PEARSON_CORRELATION || clusteringParameters.getMetricType() == MetricType.SPEARMAN_CORRELATION) {
                wrongSamples = validateMatrixForSamples(rawMatrix, (ArrayObjectList<String>) preparedCube.getRowsInfo().getColumn("name").getData());
            }
            // When both orderings are Ordered Set, the page is valid without looking at the
            // checks. Otherwise gene errors are reported first, so at most one dialog appears.
            if (!(clusteringParameters.isUseClusterSortingForGeneData() || clusteringParameters.isUseClusterSortingForNormalizedData())) {
                return true;
            } else {
                if (getGeneError(wrongGenes)) return false;
                if (getSampleError(wrongSamples)) return false;
                return true;
            }
        } catch (CloneNotSupportedException e) {
            // A CloneNotSupportedException from preparing the cube prints the trace and makes the
            // page invalid.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true and shows a dialog listing the names when the array is non-empty; null or empty
     * returns false with no dialog.
     */
    private boolean getSampleError(String[] samples) {
        if (samples != null && samples.length != 0) {
            DialogUtil.showMessage(this, "Cluster failed", "One of your samples contains a single count value.\nThe subsequent Pearson or Spearman correlation operation is attempting to calculate the square root of zero, which is undefined.\nPlease select a distance metric other than Pearson or Spearman correlation.", samples, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            return true;
        }
        return false;
    }

    /**
     * Same behaviour as getSampleError, with wording about genes.
     */
    private boolean getGeneError(String[] genes) {
        if (genes != null && genes.length != 0) {
            DialogUtil.showMessage(this, "Cluster failed", "One of your genes contains a single count value.\nThe subsequent Pearson or Spearman correlation operation is attempting to calculate the square root of zero, which is undefined.\nPlease select a distance metric other than Pearson or Spearman correlation. ", genes, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            return true;
        }
        return false;
    }

    /**
     * The outer index is the sample and the inner index is the gene. Gene i is flagged when every
     * sample's value is 0 or equal to the first sample's value. {5, 0, 5} is flagged; {5, 0, 3} is
     * not. {0, 5, 5} is not flagged either, because the reference is 0 and 5 differs from it. The
     * matrix needs at least one sample row.
     */
    private String[] validateMatrixForGenes(float[][] matrix, ArrayObjectList<String> geneNames) {
        int rowCount = matrix[0].length;
        int columnCount = matrix.length;
        List<String> wrongListOfLength1 = new LinkedList<String>();


        for (int i = 0; i < rowCount; i++) {
            boolean realValueFound = false;
            float possibleConstValue = matrix[0][i];
            for (int j = 0; j < columnCount; j++) {
                if (matrix[j][i] != 0 && matrix[j][i] != possibleConstValue) {
                    realValueFound = true;
                    break;
                }
            }

            if (!realValueFound) {
                // Names are looked up by gene index, so geneNames must follow the inner axis
                // order.
                wrongListOfLength1.add(geneNames.get(i));
            }
        }
        // Returns an empty array, not null, when nothing is flagged.
        String[] wrongNames = new String[wrongListOfLength1.size()];
        wrongNames = wrongListOfLength1.toArray(wrongNames);
        return wrongNames;
    }

    /**
     * Mirrors validateMatrixForGenes over the other axis. Sample i is flagged when every value in
     * its row is 0 or equal to its first value; {2, 2, 0} is flagged and {2, 3, 2} is not.
     */
    private String[] validateMatrixForSamples(float[][] matrix, ArrayObjectList<String> sampleNames) {
        int rowCount = matrix[0].length;
        int columnCount = matrix.length;
        List<String> wrongListOfLength1 = new LinkedList<String>();


        for (int i = 0; i < columnCount; i++) {
            boolean realValueFound = false;
            // The reference is the sample's own first gene value, whereas the gene check uses the
            // first sample's value.
            float possibleConstValue = matrix[i][0];
            for (int j = 0; j < rowCount; j++) {
                if (matrix[i][j] != 0 && matrix[i][j] != possibleConstValue) {
                    realValueFound = true;
                    break;
                }
            }

            if (!realValueFound) {
                // Names are looked up by sample index, so sampleNames must follow the outer axis
                // order.
                wrongListOfLength1.add(sampleNames.get(i));
            }
        }
        String[] wrongNames = new String[wrongListOfLength1.size()];
        wrongNames = wrongListOfLength1.toArray(wrongNames);
        return wrongNames;
    }
}
