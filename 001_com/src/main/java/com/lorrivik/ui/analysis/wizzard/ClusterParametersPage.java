/*
 * Builds and runs the clustering step of an analysis wizard. It is a Swing form for the probe or
 * region level, z-score or ratio transform, distance metric, linkage method, sample and gene
 * ordering, and which sample and probe annotations label the result. createWizardContent builds
 * the widgets once, and pageOpened then fills the two annotation check lists from the trimmed data
 * cube and hides panels that do not apply. isPageValid copies the choices into the wizard model
 * and, for correlation metrics, rejects data in which a gene or sample has no usable variation.
 * pageClosed writes the checked annotations into every row and column annotation and stores a
 * ClusteringParameters object on the analysis.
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
import com.jidesoft.swing.CheckBoxList;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.CodesetType;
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
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * The widget fields are assigned in createWizardContent and read by pageOpened, isPageValid and
 * pageClosed, so those methods expect the content to exist already. Only the two sort-order radio
 * buttons are checked for null before use.
 */
public class ClusterParametersPage extends AnalysisWizardPage {
    /**
     * These panels are kept as fields so pageOpened can hide them: cnvPanel for data that is not
     * CNV, and ratioPanel for data that is not ratio data.
     */
    private JPanel cnvPanel, ratioPanel;
    /**
     * Index 0 means probe level and index 1 means region level. isPageValid turns index 0 into
     * setProbeLevel(true), and pageOpened maps the model's level back to an index.
     */
    private JComboBox probeComboBox;
    private JCheckBox zScoreGenesCheckBox;
    private JCheckBox zScoreArraysCheckBox;
    /**
     * pageOpened hides this panel for ratio data, where the ratio transform takes the place of
     * z-scoring.
     */
    private JPanel zScorePanel;
    private JCheckBox doRatioCheckBox;
    /**
     * The items are PreprocessingType label strings, which isPageValid turns back into types with
     * PreprocessingType.fromString. Any item added here must therefore be a label that fromString
     * accepts.
     */
    private JComboBox ratioComboBox;
    private JComboBox metricComboBox;
    private JComboBox linkageComboBox;
    /**
     * Only the Cluster button of each pair is kept. Each one shares a ButtonGroup with its Ordered
     * Set partner, so when it is not selected, Ordered Set is.
     */
    private JRadioButton normalizeClusterOrderRadioButton;
    private JRadioButton geneClusterOrderRadioButton;

    /**
     * The entries are display labels: ClusterAnnotations strings or custom column names.
     * pageClosed compares the checked entries against the same strings, so a label added in one
     * place must match the string tested in the other.
     */
    private CheckBoxList sampleAnnotations;
    private CheckBoxList featureAnnotations;
    private JLabel linkageLabel;
    private JLabel metricLabel;

    /**
     * Holds the description shown in linkageLabel for each linkage type. A type with no entry here
     * gives the label null text.
     */
    private Map<LinkageType, String> linkageMap = new HashMap<LinkageType, String>();
    /**
     * Holds the description shown in metricLabel for each metric type offered in the metric combo.
     */
    private Map<MetricType, String> metricMap = new HashMap<MetricType, String>();

    /**
     * Only the two description maps are filled here. The widgets that read them are built later,
     * in createWizardContent.
     */
    public ClusterParametersPage(AnalysisWizardModel model) {


        super(model, "Clustering Parameters", "Please specify your clustering parameters below.");

        linkageMap.put(LinkageType.AVERAGE, "<html>Calculates the distance between two clusters as the mean distance between their elements<html>");
        linkageMap.put(LinkageType.MEDIAN, "<html>Calculates the distance between two clusters as the median distance between their elements<html>");
        linkageMap.put(LinkageType.COMPLETE, "<html>Calculates the distance between two clusters as the maximum distance between single observations " +
                " drawn from the clusters<html>");
        linkageMap.put(LinkageType.CENTROID, "<html>Calculates the distance between two clusters as the distance between their centroids<html>");
        linkageMap.put(LinkageType.WARDS_MINIMUM_DISTANCE, "<html>Merges the clusters that result in the minimal increase in within-cluster variance<html>");

        metricMap.put(MetricType.SPEARMAN_CORRELATION, "<html>Spearman distance uses Spearman\u2019s rank correlation coefficient.  " +
                "This method gauges distance between two samples (or genes) by examining the similarity of the rankings of their " +
                "genes (or samples).  By using rank information instead of count values, Spearman correlation discards information " +
                "but is very robust to outliers and non-linear relationships.<html>");
        metricMap.put(MetricType.EUCLIDEAN_DISTANCE, "<html>Euclidean distance calculates the distance between two samples " +
                "(or genes) as the square root of the sum of squared differences in their log count values.  This distance " +
                "metric extracts the most information from the data but is the least robust to re-scaling, mean shifting, " +
                "and outliers.<html>");
        metricMap.put(MetricType.PEARSON_CORRELATION, "<html>Pearson distance uses Pearson\u2019s correlation coefficient on log count values " +
                "to measure distance between samples (or genes).  Unlike Euclidean distance, it is robust to sample re-scaling " +
                "or mean shifting, but it is susceptible to outliers.<html>");
    }

    /**
     * Stacks the panels from top to bottom with JideBoxLayout: level selector, z-score options,
     * ratio transform, metric, linkage, sort order, then the two annotation lists. The annotation
     * lists start with no entries; pageOpened and the level-combo listener supply their models.
     */
    public JComponent createWizardContent() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS, 15));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        cnvPanel = new JPanel();
        cnvPanel.setLayout(new JideBoxLayout(cnvPanel, JideBoxLayout.X_AXIS, 5));
        cnvPanel.add(new JLabel(" Perform analysis for:"), JideBoxLayout.FIX);
        probeComboBox = new JComboBox(new String[]{"Probes", "Regions"});
        // Rebuilds the probe annotation list whenever the level changes. Region level leaves out
        // the gene, protein and probe names and, for CNV data, the accession number label. Probe
        // level offers the same set and order that pageOpened builds, and each branch ends by
        // checking the first entry.
        probeComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                final AnalysisWizardModel model = getModel();
                // Reads the same trimmed cube that pageOpened and pageClosed use, so the offered
                // labels correspond to the rows that pageClosed will annotate.
                final DataCube dataCube = model.getTrimmedDataCube();

                final List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();

                DefaultListModel featureListModel = new DefaultListModel();

                // The selected item is always one of the two strings given to the combo, so
                // comparing it with Regions is enough to choose the branch.
                if (probeComboBox.getSelectedItem().equals("Regions")) {
                    for (RowAnnotation rowAnnotation : rowAnnotations) {

                        // For CNV data the accession number is offered under the region-name
                        // label. For other data it appears as an accession number, and only at
                        // probe level.
                        if (model.isCnv())
                            addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.REGION_NAME.toString());
                        addCheckbox(rowAnnotation.getClassName(), featureListModel, ClusterAnnotations.CLASS_NAME.toString());
                        if (model.isCnv())
                            addCheckbox(rowAnnotation.getGenomicCoordinates(), featureListModel, ClusterAnnotations.GENOMIC_COORDINATES.toString());
                        addCheckbox(rowAnnotation.getCodesetName(), featureListModel, ClusterAnnotations.CODESET_NAME.toString());
                        if (!model.isCnv()) {
                            addCheckbox(rowAnnotation.getSequence(), featureListModel, ClusterAnnotations.TARGET_SEQUENCE.toString());
                            addCheckbox(rowAnnotation.getSpeciesName(), featureListModel, ClusterAnnotations.SPECIES_NAME.toString());
                        }
                        addCheckbox(rowAnnotation.getChromosome(), featureListModel, ClusterAnnotations.CHROMOSOME.toString());
                    }
                    // Gene annotation entries are appended after all the per-row fields, so they
                    // always come last in the list.
                    addGeneAnnotations(featureListModel, rowAnnotations);
                    featureAnnotations.setModel(featureListModel);
                    featureAnnotations.setCheckBoxListSelectedIndex(0);
                }
                else {
                    for (RowAnnotation rowAnnotation : rowAnnotations) {

                        if (!model.isCnv())
                            addCheckbox(rowAnnotation.getGeneName(), featureListModel, ClusterAnnotations.GENE_NAME.toString());
                        if (model.isProtein())
                            addCheckbox(rowAnnotation.getProteinName(), featureListModel, ClusterAnnotations.PROTEIN_NAME.toString(), 1);
                        addCheckbox(rowAnnotation.getProbeName(),  featureListModel, ClusterAnnotations.PROBE_NAME.toString());
                        if (model.isCnv())
                            addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.REGION_NAME.toString());
                        addCheckbox(rowAnnotation.getClassName(), featureListModel, ClusterAnnotations.CLASS_NAME.toString());
                        if (model.isCnv())
                            addCheckbox(rowAnnotation.getGenomicCoordinates(), featureListModel, ClusterAnnotations.GENOMIC_COORDINATES.toString());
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
            }
        });
        cnvPanel.add(probeComboBox, JideBoxLayout.FIX);
        mainPanel.add(cnvPanel, JideBoxLayout.FIX);

        zScorePanel = createZScorePanel();
        mainPanel.add(zScorePanel, JideBoxLayout.FIX);

        ratioPanel = new JPanel();
        ratioPanel.setLayout(new JideBoxLayout(ratioPanel, JideBoxLayout.X_AXIS, 5));
        // The listener reads the ratioComboBox field only when the box is clicked, and by then the
        // combo assigned below exists. Unchecking the box disables the combo, and isPageValid then
        // uses NONE as the preprocessing type.
        doRatioCheckBox = new JCheckBox("Transform ratios to:", true);
        doRatioCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ratioComboBox.setEnabled(doRatioCheckBox.isSelected());
            }
        });
        ratioPanel.add(doRatioCheckBox, JideBoxLayout.FIX);
        // The copy-number transform is offered only for CNV data; other data gets the log2 and
        // fold-change labels only.
        if (getModel().isCnv()) {
            ratioComboBox = new JComboBox(new String[]{
                    PreprocessingType.LOG2.labelValue(),
                    PreprocessingType.FOLD_CHANGE.labelValue(),
                    PreprocessingType.COPY_NUMBER.labelValue()
            });
        } else {
            ratioComboBox = new JComboBox(new String[]{
                    PreprocessingType.LOG2.labelValue(),
                    PreprocessingType.FOLD_CHANGE.labelValue(),
            });
        }
        // Index 1 is fold change in both lists, so fold change is the default ratio transform.
        ratioComboBox.setSelectedIndex(1);
        ratioPanel.add(ratioComboBox, JideBoxLayout.FIX);
        mainPanel.add(ratioPanel, JideBoxLayout.FIX);

        mainPanel.add(createMetricPanel(), JideBoxLayout.FIX);

        mainPanel.add(createLinkagePanel(), JideBoxLayout.FIX);

        mainPanel.add(createSortingPanel(), JideBoxLayout.FIX);

        final Color color = PANEL_BACKGROUND_COLOR;
        sampleAnnotations = new CheckBoxList();
        JScrollPane sampleAnnotationScrollPane = new JScrollPane(sampleAnnotations);
        // Caps the sample list's height at 100 pixels; the probe list below is capped at 160.
        sampleAnnotationScrollPane.setMaximumSize(new Dimension(0, 100));
        sampleAnnotations.setBackground(color);
        sampleAnnotationScrollPane.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 5, 10), new CompoundBorder(new TitledBorder("Select sample annotations:"),
                new EmptyBorder(5, 5, 5, 5))));

        featureAnnotations = new CheckBoxList();
        JScrollPane featureAnnotationScrollPane = new JScrollPane(featureAnnotations);
        featureAnnotationScrollPane.setMaximumSize(new Dimension(0, 160));
        featureAnnotations.setBackground(color);
        featureAnnotationScrollPane.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 5, 10), new CompoundBorder(new TitledBorder("Select probe annotations:"),
                new EmptyBorder(5, 5, 5, 5))));

        JPanel annotationsPanel = new JPanel();
        annotationsPanel.setLayout(new JideBoxLayout(annotationsPanel, JideBoxLayout.Y_AXIS, 5));
        annotationsPanel.add(sampleAnnotationScrollPane);
        annotationsPanel.add(featureAnnotationScrollPane);
        mainPanel.add(annotationsPanel, JideBoxLayout.FIX);


        return mainPanel;
    }

    /**
     * Adds gene annotation choices only when at least one row has a non-empty annotation. A plain
     * experiment gets a single entry. Merged or cross-RLF experiments get one entry per codeset,
     * labelled as the gene annotation label plus " of " plus the codeset name, and pageClosed
     * rebuilds that same string to match it.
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
            if (!experiment.isMerged() && !experiment.isCrossRLF()) {
                addCheckbox(ClusterAnnotations.GENE_ANNOTATION.toString(), featureListModel, ClusterAnnotations.GENE_ANNOTATION.toString());
            } else {
                // When an experiment is both merged and cross-RLF, the merged codesets are used.
                List<Codeset> codesets = experiment.isMerged()? experiment.getMergedCodesets() : experiment.getCodeset();
                for (Codeset codeset : codesets) {
                    // The codeset name is passed as the field argument, so a codeset with a null
                    // or empty name gets no entry, and duplicate codeset names produce only one.
                    addCheckbox(codeset.getCodesetName(), featureListModel, ClusterAnnotations.GENE_ANNOTATION +
                            " of " + codeset.getCodesetName());
                }
            }
        }
    }

    /**
     * Gene z-scoring (titled for probes and regions when the codeset type is CNV) starts checked,
     * and sample z-scoring starts unchecked. isPageValid combines the two boxes into one
     * PreprocessingType.
     */
    private JPanel createZScorePanel() {
        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS));
        result.setBorder(new CompoundBorder(new TitledBorder("z-Score transformation:"), new EmptyBorder(0, 5, 0, 0)));
        String zScoreTitle = getModel().getCodesetType() == CodesetType.CNV ? "z-Score Probes/Regions" : "z-Score Genes";

        zScoreGenesCheckBox = new JCheckBox(zScoreTitle, true);
        zScoreArraysCheckBox = new JCheckBox("z-Score Samples", false);

        result.add(zScoreGenesCheckBox, JideBoxLayout.FIX);
        result.add(zScoreArraysCheckBox, JideBoxLayout.FIX);

        return result;
    }

    /**
     * Offers three metrics in a fixed order, so Euclidean distance is preselected. The description
     * label is filled from metricMap when built and updated by the listener on every selection.
     */
    private JPanel createMetricPanel() {

        metricComboBox = new JComboBox(new MetricType[]{
                MetricType.EUCLIDEAN_DISTANCE,
                MetricType.PEARSON_CORRELATION,
                MetricType.SPEARMAN_CORRELATION
        });

        metricComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // MetricType.valueOf accepts only a constant name, so this lookup depends on each
                // item's toString returning that name.
                metricLabel.setText(metricMap.get(MetricType.valueOf(metricComboBox.getSelectedItem().toString())));
            }
        });

        // The label is created after the listener is attached but before any selection change, so
        // its first text describes the preselected Euclidean distance.
        metricLabel = new JLabel(metricMap.get(MetricType.valueOf(metricComboBox.getSelectedItem().toString())));


        JPanel comboBoxPanel = new JPanel(new FlowLayout());
        comboBoxPanel.add(metricComboBox);

        JPanel labelPanel = new JPanel(new FlowLayout());
        labelPanel.add(new JLabel("Distance metric:"));

        JPanel result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.X_AXIS, 5));
        result.add(labelPanel, JideBoxLayout.FIX);
        result.add(comboBoxPanel, JideBoxLayout.FIX);
        result.add(metricLabel, JideBoxLayout.FLEXIBLE);

        return result;
    }

    /**
     * Two Cluster/Ordered Set pairs decide whether samples and genes follow the clustering order
     * or keep the order set on earlier wizard screens. Both pairs start on Cluster, and
     * isPageValid and populateClusteringParameters read only the Cluster buttons.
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

        JPanel normalizePanel = new JPanel();
        normalizePanel.setLayout(new JideBoxLayout(normalizePanel, JideBoxLayout.X_AXIS, 2));

        normalizeClusterOrderRadioButton = new JRadioButton("Cluster", true);
        JRadioButton normalizeOrderedSetRadioButton = new JRadioButton("Ordered Set", false);

        ButtonGroup normalizeGroup = new ButtonGroup();
        normalizeGroup.add(normalizeClusterOrderRadioButton);
        normalizeGroup.add(normalizeOrderedSetRadioButton);

        normalizePanel.add(normalizeClusterOrderRadioButton, JideBoxLayout.FIX);
        normalizePanel.add(normalizeOrderedSetRadioButton, JideBoxLayout.FIX);
        normalizePanel.add(new JLabel("<html><p>Order as specified previously in <em>Samples to be Included in Analysis</em> screen will be preserved</p></html>"), BorderLayout.CENTER);
        optionsPanel.add(normalizePanel, JideBoxLayout.FIX);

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
     * Builds the linkage choices from every LinkageType value in declaration order, minus one. The
     * first remaining value is preselected, and its description fills the label.
     */
    private JPanel createLinkagePanel() {
        List<LinkageType> linkageTypeValues = new ArrayList<LinkageType>(Arrays.asList(LinkageType.values()));
        // McQuitty linkage is not offered
        linkageTypeValues.remove(LinkageType.MCQUITTY);
        linkageComboBox = new JComboBox(linkageTypeValues.toArray());
        linkageComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // This uses the same name-based valueOf lookup as the metric combo, here into
                // linkageMap.
                linkageLabel.setText(linkageMap.get(LinkageType.valueOf(linkageComboBox.getSelectedItem().toString())));
            }
        });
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
     * Picks one of four labels by data kind, so a single call site can name a sample field for any
     * kind. For example, RATIO with the four name labels returns RATIO_NAME. Any other kind
     * returns NOTHING, and a null dataKind throws a NullPointerException in the switch.
     */
    private ClusterAnnotations getActualName(ExperimentDataKind dataKind, ClusterAnnotations rawName, ClusterAnnotations normalizeName, ClusterAnnotations combineName,
                                             ClusterAnnotations ratioName) {
        switch (dataKind) {
            case RAW:
                return rawName;
            case NORMALIZED:
                return normalizeName;
            case COMBINED:
                return combineName;
            case RATIO:
                return ratioName;
        }
        return ClusterAnnotations.NOTHING;
    }

    /**
     * Adds a label only when this row's field has a value and the label is not yet listed, so a
     * loop over all rows lists each label once if any row has the field. Example: gene names null,
     * "A1", "B2" add the gene-name label once, at the second row.
     */
    private void addCheckbox(String field, DefaultListModel listModel, String visibleName) {
        if (field != null && !field.equals("") && !listModel.contains(visibleName)) {
            listModel.addElement(visibleName);
        }
    }

    /**
     * Works like the appending version, but inserts at the given position. DefaultListModel.add
     * requires that position to be no larger than the current list size.
     */
    private void addCheckbox(String field, DefaultListModel listModel, String visibleName, int index) {
        if (field != null && !field.equals("") && !listModel.contains(visibleName)) {
            listModel.add(index, visibleName);
        }
    }

    /**
     * Runs each time the page is shown. It builds fresh sample and probe annotation models, sets
     * them on the lists and checks the first entry of each.
     */
    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        // For CNV data, the probe combo is set to match the model's probe level. That setting
        // fires the combo listener, which rebuilds the feature list; the probe-level list built
        // further down replaces it only at probe level.
        if (model.isCnv()) {
            probeComboBox.setSelectedIndex(model.getProbeLevel() ? 0 : 1);
        } else {
            cnvPanel.setVisible(false);
        }

        // Ratio data shows only the ratio transform, and other data shows only the z-score
        // options.
        if (model.isRatioData()) {
            zScorePanel.setVisible(false);
        } else {
            ratioPanel.setVisible(false);
        }
        DataCube dataCube = model.getTrimmedDataCube();
        ExperimentDataKind dataKind = model.getDataKind();
        DefaultListModel sampleListModel = new DefaultListModel();
        final List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            // The sample-name label depends only on the data kind, for example RATIO_NAME for
            // ratio data, even though it is worked out inside the loop.
            ClusterAnnotations name = getActualName(dataKind, ClusterAnnotations.RAW_NAME, ClusterAnnotations.NORMALIZE_NAME, ClusterAnnotations.COMBINE_NAME, ClusterAnnotations.RATIO_NAME);
            // For merged experiments the sample name is offered only with combined or ratio data,
            // not with raw or normalized data.
            if (!model.getExperiment().isMerged() || (dataKind != ExperimentDataKind.RAW && dataKind != ExperimentDataKind.NORMALIZED))
                addCheckbox(columnAnnotation.getName(), sampleListModel, name.toString());
            addCheckbox(columnAnnotation.getLaneSampleName(), sampleListModel, ClusterAnnotations.LANE_SAMPLE_NAME.toString());
            if (model.getExperiment().isMerged()) {
                // Merged experiments also get a sample ID entry. It is offered when the lane
                // sample name is non-empty, and pageClosed fills it from getSampleName.
                addCheckbox(columnAnnotation.getLaneSampleName(), sampleListModel, ClusterAnnotations.SAMPLE_ID.toString());
            }
            // Ratio data labels the description RATIO_DESCRIPTION; every other data kind uses
            // DESCRIPTION.
            name = getActualName(dataKind, ClusterAnnotations.DESCRIPTION, ClusterAnnotations.DESCRIPTION, ClusterAnnotations.DESCRIPTION, ClusterAnnotations.RATIO_DESCRIPTION);
            addCheckbox(columnAnnotation.getDescription(), sampleListModel, name.toString());
            // Gender is listed for CNV data except ratio data. name() is called on getGender here,
            // so each column needs a non-null gender.
            if (model.isCnv() && dataKind != ExperimentDataKind.RATIO)
                addCheckbox(columnAnnotation.getGender().name(), sampleListModel, ClusterAnnotations.GENDER.toString());
            addCheckbox(columnAnnotation.getTreatmentGroup(), sampleListModel, ClusterAnnotations.TREATMENT_GROUP.toString());
        }
        // The model's custom sample annotation columns are listed under their own names, after all
        // the built-in entries.
        if (!model.getSampleAnnotations().isEmpty()) {
            for (DataColumn dataColumn : model.getSampleAnnotations()) {
                addCheckbox(dataColumn.getName(), sampleListModel, dataColumn.getName());
            }
        }

        final List<RowAnnotation> rowAnnotations = dataCube.getRowsInfo().getEntities();


        // Uses the same probe-level labels and order as the level-combo listener, with the protein
        // name inserted at position 1.
        DefaultListModel featureListModel = new DefaultListModel();
        for (RowAnnotation rowAnnotation : rowAnnotations) {

            if (!model.isCnv())
                addCheckbox(rowAnnotation.getGeneName(), featureListModel, ClusterAnnotations.GENE_NAME.toString());
            if (model.isProtein())
                addCheckbox(rowAnnotation.getProteinName(), featureListModel, ClusterAnnotations.PROTEIN_NAME.toString(), 1);
            addCheckbox(rowAnnotation.getProbeName(), featureListModel, ClusterAnnotations.PROBE_NAME.toString());
            if (model.isCnv())
                addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.REGION_NAME.toString());
            addCheckbox(rowAnnotation.getClassName(), featureListModel, ClusterAnnotations.CLASS_NAME.toString());
            if (model.isCnv())
                addCheckbox(rowAnnotation.getGenomicCoordinates(), featureListModel, ClusterAnnotations.GENOMIC_COORDINATES.toString());
            addCheckbox(rowAnnotation.getCodesetName(), featureListModel, ClusterAnnotations.CODESET_NAME.toString());
            if (!model.isCnv()) {
                addCheckbox(rowAnnotation.getAccessionNumber(), featureListModel, ClusterAnnotations.ACCESSION_NUMBER.toString());
                addCheckbox(rowAnnotation.getSequence(), featureListModel, ClusterAnnotations.TARGET_SEQUENCE.toString());
                addCheckbox(rowAnnotation.getSpeciesName(), featureListModel, ClusterAnnotations.SPECIES_NAME.toString());
            }
            addCheckbox(rowAnnotation.getChromosome(), featureListModel, ClusterAnnotations.CHROMOSOME.toString());
        }

        addGeneAnnotations(featureListModel, rowAnnotations);
        // At CNV region level the list model is left as is, so the region list built by the combo
        // listener fired above stays in place.
        if (!model.isCnv() || model.getProbeLevel()) {
            featureAnnotations.setModel(featureListModel);
            featureAnnotations.setCheckBoxListSelectedIndex(0);
        }

        sampleAnnotations.setModel(sampleListModel);
        sampleAnnotations.setCheckBoxListSelectedIndex(0);
    }

    /**
     * Appends a value to a comma-separated text: ("", "liver") gives "liver", then ("liver",
     * "ctrl") gives "liver, ctrl". Empty values are appended too, so ("liver", "") gives "liver,
     * ". The first argument must not be null, which is why pageClosed resets every annotation to
     * "" first.
     */
    private String getAnnotation(String clusterAnnotation, String value){
        if (clusterAnnotation.equals("")) {
            clusterAnnotation = value;
        }else{
            clusterAnnotation += ", " + value;
        }
        return clusterAnnotation;
    }

    /**
     * Rebuilds every column's and row's cluster annotation from the checked entries, then stores
     * the clustering parameters. Each checked entry adds one value, and null fields become empty
     * strings. Every row and column annotation is cast to ClusterAnnotation, so entities that do
     * not implement it fail here.
     */
    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        final DataCube dataCube = model.getTrimmedDataCube();
        Experiment experiment = model.getExperiment();

        DataContainer rowsInfo = dataCube.getRowsInfo();
        List<Long> probeIds;
        // Merged experiments take probe IDs from the probeId column instead of the ID column. The
        // probes found from these IDs are used only for the per-codeset gene annotations, looked
        // up by row index.
        if (experiment.isMerged()) {
            probeIds = (List<Long>) rowsInfo.getColumn("probeId").getData();
        } else {
            probeIds = (List<Long>) rowsInfo.getIdColumn();
        }

        List<Probe> probes = ProbeUtil.findProbesByIDs(probeIds);

        final List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();

        Object[] selectedAnnotations = sampleAnnotations.getCheckBoxListSelectedValues();
        // cleanup
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            ((ClusterAnnotation) columnAnnotation).setClusterAnnotation("");
        }

        // The outer loop runs over the checked entries and the inner loop over the columns, so
        // each column's values follow the order of the checked entries. Example: Description then
        // treatment group on a column with "liver" and "ctrl" gives "liver, ctrl".
        for (int j = 0; j < selectedAnnotations.length; j++) {
            Object annotation = selectedAnnotations[j];
            for (int index = 0; index < columnAnnotations.size(); index++) {

                ColumnAnnotation columnAnnotation = columnAnnotations.get(index);
                // Any of the four sample-name labels maps to getName, because pageOpened offers
                // only the one that matches the data kind.
                if (annotation.equals(ClusterAnnotations.RAW_NAME.toString())
                        || annotation.equals(ClusterAnnotations.NORMALIZE_NAME.toString())
                        || annotation.equals(ClusterAnnotations.COMBINE_NAME.toString())
                        || annotation.equals(ClusterAnnotations.RATIO_NAME.toString())) {
                    String name = columnAnnotation.getName() != null ? columnAnnotation.getName() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), name));
                }
                if (annotation.equals(ClusterAnnotations.LANE_SAMPLE_NAME.toString())) {
                    String laneSampleName = columnAnnotation.getLaneSampleName() != null ? columnAnnotation.getLaneSampleName() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), laneSampleName));
                }
                if (annotation.equals(ClusterAnnotations.SAMPLE_ID.toString())) {
                    String sampleName = columnAnnotation.getSampleName() != null ? columnAnnotation.getSampleName() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), sampleName));
                }
                if (annotation.equals(ClusterAnnotations.DESCRIPTION.toString()) || annotation.equals(ClusterAnnotations.RATIO_DESCRIPTION.toString())) {
                    String description = columnAnnotation.getDescription() != null ? columnAnnotation.getDescription() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), description));
                }
                // Gender has no null guard here, so every column needs a non-null gender whenever
                // that entry is checked.
                if (annotation.equals(ClusterAnnotations.GENDER.toString()))
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), columnAnnotation.getGender().name()));
                if (annotation.equals(ClusterAnnotations.TREATMENT_GROUP.toString())) {
                    String treatmentGroup = columnAnnotation.getTreatmentGroup() != null ? columnAnnotation.getTreatmentGroup() : "";
                    ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), treatmentGroup));
                }
            }

            // Custom columns are indexed by sample ID. Each column's primary ID is looked up in
            // the model's sample IDs without the excluded ones, and the value at that position is
            // read from the column data.
            if (!getModel().getSampleAnnotations().isEmpty()) {
                ArrayLongList sampleIDs = getModel().getSampleIDsWithoutExcluded();
                for (DataColumn dataColumn : getModel().getSampleAnnotations()) {
                    if (annotation.equals(dataColumn.getName())) {
                        for (int index = 0; index < columnAnnotations.size(); index++) {
                            ColumnAnnotation columnAnnotation = columnAnnotations.get(index);
                            // Every column's primary ID must appear in
                            // getSampleIDsWithoutExcluded, since indexOf gives -1 otherwise. The
                            // value found there must be non-null, because toString is called on
                            // it.
                            final int rowIndex = sampleIDs.indexOf(columnAnnotation.getPrimaryId());
                            ((ClusterAnnotation) columnAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) columnAnnotation).getClusterAnnotation(), dataColumn.getData().get(rowIndex).toString()));
                        }
                    }
                }
            }
        }

        // Rows go through the same steps as columns: each is reset to an empty text, then one
        // value is appended per checked entry, in the order those entries are returned.
        final List<RowAnnotation> rowAnnotations = rowsInfo.getEntities();
        selectedAnnotations = featureAnnotations.getCheckBoxListSelectedValues();
        // cleanup
        for (int index = 0, rowAnnotationsSize = rowAnnotations.size(); index < rowAnnotationsSize; index++) {
            RowAnnotation rowAnnotation = rowAnnotations.get(index);
            ((ClusterAnnotation) rowAnnotation).setClusterAnnotation("");
        }

        for (Object annotation : selectedAnnotations) {
            for (int index = 0, rowAnnotationsSize = rowAnnotations.size(); index < rowAnnotationsSize; index++) {
                RowAnnotation rowAnnotation = rowAnnotations.get(index);
                // REGION_NAME and ACCESSION_NUMBER both read the accession number, matching how
                // CNV and other data present it in the list.
                if (annotation.equals(ClusterAnnotations.REGION_NAME.toString())) {
                    String accessionNumber = rowAnnotation.getAccessionNumber() != null ? rowAnnotation.getAccessionNumber() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), accessionNumber));
                }
                if (annotation.equals(ClusterAnnotations.GENE_NAME.toString())) {
                    String geneName = rowAnnotation.getGeneName() != null ? rowAnnotation.getGeneName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), geneName));
                }
                if (annotation.equals(ClusterAnnotations.PROTEIN_NAME.toString())) {
                    String proteinName = rowAnnotation.getProteinName() != null ? rowAnnotation.getProteinName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), proteinName));
                }
                if (annotation.equals(ClusterAnnotations.PROBE_NAME.toString())) {
                    String probeName = rowAnnotation.getProbeName() != null ? rowAnnotation.getProbeName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), probeName));
                }
                if (annotation.equals(ClusterAnnotations.CLASS_NAME.toString())) {
                    String className = rowAnnotation.getClassName() != null ? rowAnnotation.getClassName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), className));
                }
                if (annotation.equals(ClusterAnnotations.GENOMIC_COORDINATES.toString())) {
                    String genomicCoordinates = rowAnnotation.getGenomicCoordinates() != null ? rowAnnotation.getGenomicCoordinates() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), genomicCoordinates));
                }
                if (annotation.equals(ClusterAnnotations.GENE_ANNOTATION.toString())) {
                    String geneAnnotation = rowAnnotation.getAnnotation() != null ? rowAnnotation.getAnnotation() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), geneAnnotation));
                }
                if (annotation.equals(ClusterAnnotations.CODESET_NAME.toString())) {
                    String codesetName = rowAnnotation.getCodesetName() != null ? rowAnnotation.getCodesetName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), codesetName));
                }
                if (annotation.equals(ClusterAnnotations.ACCESSION_NUMBER.toString())) {
                    String accessionNumber = rowAnnotation.getAccessionNumber() != null ? rowAnnotation.getAccessionNumber() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), accessionNumber));
                }
                if (annotation.equals(ClusterAnnotations.TARGET_SEQUENCE.toString())) {
                    String sequence = rowAnnotation.getSequence() != null ? rowAnnotation.getSequence() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), sequence));
                }
                if (annotation.equals(ClusterAnnotations.SPECIES_NAME.toString())) {
                    String speciesName = rowAnnotation.getSpeciesName() != null ? rowAnnotation.getSpeciesName() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), speciesName));
                }
                if (annotation.equals(ClusterAnnotations.CHROMOSOME.toString())) {
                    String chromosome = rowAnnotation.getChromosome() != null ? rowAnnotation.getChromosome() : "";
                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), chromosome));
                }

                // For per-codeset gene annotations, the entry label is rebuilt for each codeset
                // and compared. On a match, the probe at the same index as this row supplies its
                // records for that codeset, and their annotations are appended. This assumes
                // probes and rowAnnotations line up index for index.
                if (experiment.isCrossRLF() || experiment.isMerged()) {
                    List<Codeset> codesets = experiment.isMerged()? experiment.getMergedCodesets() : experiment.getCodeset();
                    for (Codeset codeset : codesets) {
                        if (annotation.equals(ClusterAnnotations.GENE_ANNOTATION + " of " +
                                codeset.getCodesetName())) {
                            Probe probe = probes.get(index);
                            for (CodesetRecord codesetRecord : probe.getRecords()) {
                                // A probe with several records for the codeset appends each of
                                // their annotations in turn, and a probe with none appends nothing
                                // for that entry.
                                if (codesetRecord.getCodeset().getId() == codeset.getId()) {
                                    String codesetRecordAnnotation = codesetRecord.getAnnotation() != null ? codesetRecord.getAnnotation() : "";
                                    ((ClusterAnnotation) rowAnnotation).setClusterAnnotation(getAnnotation(((ClusterAnnotation) rowAnnotation).getClusterAnnotation(), codesetRecordAnnotation));
                                }

                            }
                        }
                    }
                }
            }
        }
        // Runs after the annotations are written; it also records the current check-list choices
        // as text on the analysis.
        populateClusteringParameters(model);
    }

    /**
     * Takes the z-score type from the analysis rather than from the check boxes, and the metric,
     * linkage and probe level from the widgets and the model. The annotation choices are stored as
     * joined display strings, such as "A, B.". The new object replaces any earlier clustering
     * parameters on the analysis.
     */
    private void populateClusteringParameters(AnalysisWizardModel model) {
        Analysis analysis = model.getAnalysis();
        ClusteringParameters parameters = new ClusteringParameters();
        parameters.setZScoreType(analysis.getPreprocessingType());

        parameters.setMetricType((MetricType) metricComboBox.getSelectedItem());
        parameters.setLinkageType((LinkageType) linkageComboBox.getSelectedItem());
        parameters.setUseProbeLevel(model.getProbeLevel());
        parameters.setFeatureAnnotations(getStringForCheckBoxList(featureAnnotations));
        parameters.setSampleAnnotations(getStringForCheckBoxList(sampleAnnotations));

        // These buttons are null only if the content was never built, and cluster ordering is then
        // used for both samples and genes.
        if (normalizeClusterOrderRadioButton == null || geneClusterOrderRadioButton == null) {
            parameters.setUseClusterSortingForNormalizedData(true);
            parameters.setUseClusterSortingForGeneData(true);
        } else {
            parameters.setUseClusterSortingForNormalizedData(normalizeClusterOrderRadioButton.isSelected());
            parameters.setUseClusterSortingForGeneData(geneClusterOrderRadioButton.isSelected());
        }
        analysis.setClusteringParameters(parameters);
    }

    /**
     * Sends one event per wizard button with a numeric code; BACK and FINISH get the same code and
     * NEXT gets another.
     */
    @Override
    public void setupWizardButtons() {
        fireButtonEvent(3301, "BACK");
        fireButtonEvent(3302, "NEXT");
        fireButtonEvent(3301, "FINISH");
    }

    /**
     * Joins the labels of the checked entries with ", " and ends with a period. Checked "A" and
     * "B" give "A, B.", and nothing checked gives ".". The flag stops a separator from being
     * written before the first label.
     */
    public String getStringForCheckBoxList(CheckBoxList list) {
        StringBuilder builder = new StringBuilder();
        boolean flag = false;
        for (int index : list.getCheckBoxListSelectedIndices()) {
            if (flag) {
                builder.append(", ");
            }
            builder.append((Object) list.getCheckBoxListSelectionModel().getModel().getElementAt(index));
            flag = true;
        }
        builder.append(".");
        return builder.toString();
    }

    /**
     * Also writes the choices into the model: probe level, preprocessing type, metric and linkage
     * are set on every call, even when it returns false. It then prepares the data the way
     * clustering would and, for Pearson or Spearman, checks it for genes or samples without usable
     * variation.
     */
    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        ClusteringParameters clusteringParameters = new ClusteringParameters();
        DataCube dataCube = model.getTrimmedDataCube();
        int[] sortedColumnsIndexes = getModel().getSortedColumnsIndexes();
        int[] sortedRowsIndexes = getModel().getSortedRowsIndexes();
        ExperimentDataKind dataKind = model.getDataKind();

        if (model.isCnv()) {
            // Only CNV data sets the probe level here; other data keeps whatever level the model
            // already has.
            model.setProbeLevel(probeComboBox.getSelectedIndex() == 0);
        }

        // For ratio data the chosen label becomes the type when the box is checked, otherwise
        // NONE. Otherwise the z-score boxes map as follows: both checked gives Z_SCORE, samples
        // only Z_SCORE_ARRAYS, genes only Z_SCORE_GENES, and neither NONE.
        if (model.isRatioData()) {
            model.setPreProcessingType(doRatioCheckBox.isSelected() ? PreprocessingType.fromString((String) ratioComboBox.getSelectedItem()) : PreprocessingType.NONE);
        } else {
            final PreprocessingType preprocessingType;
            if (zScoreArraysCheckBox.isSelected() && zScoreGenesCheckBox.isSelected()) {
                preprocessingType = PreprocessingType.Z_SCORE;
            } else if (zScoreArraysCheckBox.isSelected()) {
                preprocessingType = PreprocessingType.Z_SCORE_ARRAYS;
            } else if (zScoreGenesCheckBox.isSelected()) {
                preprocessingType = PreprocessingType.Z_SCORE_GENES;
            } else {
                preprocessingType = PreprocessingType.NONE;
            }
            model.setPreProcessingType(preprocessingType);
        }
        model.setMetricType((MetricType) metricComboBox.getSelectedItem());
        model.setLinkageType((LinkageType) linkageComboBox.getSelectedItem());

        clusteringParameters.setUseProbeLevel(model.getProbeLevel());
        // The z-score type is read from the analysis, not from the local preprocessingType
        // computed above.
        clusteringParameters.setZScoreType(model.getAnalysis().getPreprocessingType());

        clusteringParameters.setMetricType((MetricType) metricComboBox.getSelectedItem());
        clusteringParameters.setLinkageType((LinkageType) linkageComboBox.getSelectedItem());
        if (normalizeClusterOrderRadioButton == null || geneClusterOrderRadioButton == null) {
            clusteringParameters.setUseClusterSortingForNormalizedData(true);
            clusteringParameters.setUseClusterSortingForGeneData(true);
        } else {
            clusteringParameters.setUseClusterSortingForNormalizedData(normalizeClusterOrderRadioButton.isSelected());
            clusteringParameters.setUseClusterSortingForGeneData(geneClusterOrderRadioButton.isSelected());
        }
        // The column IDs come from the original cube, before any transpose.
        ArrayLongList columnIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();

        try {
            // The prepared cube is built from the trimmed cube, the model's sorted column and row
            // indexes, and these parameters. A CloneNotSupportedException here is printed and the
            // page is treated as invalid.
            DataCube dataCubeClone = ClusterRunner.getPreparedDataCube(dataCube, sortedColumnsIndexes, sortedRowsIndexes,
                    dataKind, model.getCodesetType(), clusteringParameters);

            // Transposes when needed so that samples are the rows before the matrix is converted.
            if (dataCubeClone.getRowsDataType() != LineDataType.Samples) {
                dataCubeClone = dataCubeClone.transpose();
            }
            MatrixFloat matrix = ClusterRunner.getConvertedMatrix(dataCubeClone, columnIDs, clusteringParameters, dataKind);

            String[] wrongGenes = null;
            String[] wrongSamples = null;

            float[][] data = matrix.getPrimitiveMatrix();
            // Only the correlation metrics are checked. With Euclidean distance both lists stay
            // null, and the checks below report no error.
            if (clusteringParameters.getMetricType() == MetricType.PEARSON_CORRELATION || clusteringParameters.getMetricType() == MetricType.SPEARMAN_CORRELATION) {
                wrongGenes = validateMatrixForGenes(data, (ArrayObjectList)dataCubeClone.getColumnsInfo().getColumn("name").getData());
            }
            if (clusteringParameters.getMetricType() == MetricType.PEARSON_CORRELATION || clusteringParameters.getMetricType() == MetricType.SPEARMAN_CORRELATION) {
                wrongSamples = validateMatrixForSamples(data, (ArrayObjectList)dataCubeClone.getRowsInfo().getColumn("name").getData());
            }
            // When both pairs are set to Ordered Set, the page is valid whatever the checks found,
            // but only after the model was updated and the data was prepared.
            if (!clusteringParameters.getUseClusterSortingForGeneData() && !clusteringParameters.getUseClusterSortingForNormalizedData()) {
                return true;
            }

            // Gene problems are reported first. The sample dialog appears only when no gene
            // failed.
            if (getGeneError(wrongGenes)) return false;

            if (!getSampleError(wrongSamples)) return true;

            return false;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows the failing sample names in a dialog and returns true when the list has entries; null
     * or an empty list means there is no error.
     */
    private boolean getSampleError(String[] wrongSamples) {
        if (wrongSamples != null && wrongSamples.length != 0) {
            DialogUtil.showMessage(this, "Cluster failed", "One of your samples contains a single count value.\n" +
                    "The subsequent Pearson or Spearman correlation operation is attempting to calculate the square " +
                    "root of zero, which is undefined.\nPlease select a distance metric other than Pearson or " +
                    "Spearman correlation.", wrongSamples, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            return true;
        }
        return false;
    }

    /**
     * Does the same for genes: it shows a dialog listing their names and returns true only when at
     * least one gene failed.
     */
    private boolean getGeneError(String[] wrongGenes) {
        if (wrongGenes != null && wrongGenes.length != 0) {
            DialogUtil.showMessage(this, "Cluster failed", "One of your genes contains a single count value.\n" +
                    "The subsequent Pearson or Spearman correlation operation is attempting to calculate the square " +
                    "root of zero, which is undefined.\nPlease select a distance metric other than Pearson or Spearman " +
                    "correlation. ", wrongGenes, AppIconTheme.loadIcon(Icons.APP_ICON_LARGE), true);
            return true;
        }
        return false;
    }

    /**
     * Reads data as [sample][gene]. For each gene it scans every sample and marks the gene valid
     * once a value is non-zero and differs from the first sample's value. Example: values 3, 3, 0
     * are flagged, since each one equals 3 or is zero, while 0, 2, 2 pass because 2 differs from
     * 0. data needs at least one row.
     */
    private String[] validateMatrixForGenes(float[][] data, ArrayObjectList<String> geneNames) {
        final int rowCount = data[0].length;
        final int colCount = data.length;
        List<String> wrongGenes = new LinkedList<String>();

        for (int i = 0; i < rowCount; i++) {
            boolean valid = false;
            float value = data[0][i];
            for (int j = 0; j < colCount; j++) {
                if (data[j][i] != 0 && data[j][i] != value) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                wrongGenes.add(geneNames.get(i));
            }
        }
        // toArray fills the presized array with the failing names in the order they were found.
        String[] wrongGenesArray = new String[wrongGenes.size()];
        wrongGenesArray = wrongGenes.toArray(wrongGenesArray);
        return wrongGenesArray;
    }

    /**
     * Runs the same test along the other axis: each sample's values across all genes are compared
     * with that sample's first value. Example: 0, 0, 0 is flagged, while 1, 0, 4 passes at 4.
     * Names come from sampleNames at the same index.
     */
    private String[] validateMatrixForSamples(float[][] data, ArrayObjectList<String> sampleNames) {
        final int rowCount = data[0].length;
        final int colCount = data.length;
        List<String> wrongSamples = new LinkedList<String>();

        for (int i = 0; i < colCount; i++) {
            boolean valid = false;
            float value = data[i][0];
            for (int j = 0; j < rowCount; j++) {
                if (data[i][j] != 0 && data[i][j] != value) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                wrongSamples.add(sampleNames.get(i));
            }
        }
        String[] wrongSamplesArray = new String[wrongSamples.size()];
        wrongSamplesArray = wrongSamples.toArray(wrongSamplesArray);
        return wrongSamplesArray;
    }
}
