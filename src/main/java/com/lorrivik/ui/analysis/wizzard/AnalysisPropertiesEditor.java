/*
 * Builds the first wizard page's form on a GridBagLayout, one label/control row per setting, and
 * keeps the wizard model in step with it. Reading the skip-filtering preference sets the model
 * flag at construction, and toggling that box writes the preference back. Each exclusion checkbox
 * marks the model changed, copies every form value into the analysis, updates the cluster
 * filtering parameter and resets the model's filtered IDs. initialization fills the analysis type
 * list. isAnalysisNameValid drives the name field's error state, which the page reads back through
 * getAnalysisNameValidationError.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.ClusterFilteringParameter;
import com.lorrivik.model.Texts;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.analysis.dialog.save.PreferenceAnalysisProperties;
import com.lorrivik.ui.component.panel.AbstractPropertiesPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class AnalysisPropertiesEditor extends AbstractPropertiesPanel implements Texts {
    /**
     * Shared with the wizard and its other pages; the listeners below write filtering state into
     * it rather than keeping it here.
     */
    protected final AnalysisWizardModel model;
    protected final AnalysisDataService analysisDataService;

    protected JCheckBox skipFilteringPage;
    protected JCheckBox excludeAllControls;
    protected JCheckBox excludeControlNormalizationProbes;
    protected JCheckBox excludeSamplesByQCFlag;
    /**
     * Created only when the model's experiment is merged, so it stays null otherwise.
     */
    protected JCheckBox excludeSamplesIfNotMerged;

    protected JTextField fieldName;
    protected JList<AnalysisType> analysisType;
    protected JTextArea fieldDescription;

    public AnalysisPropertiesEditor(AnalysisWizardModel model) {
        this.model = model;
        // The data service is created once here and reused by every name validation.
        ServiceFactory serviceFactory = model.getApplication().getServiceFactory();
        this.analysisDataService = serviceFactory.createAnalysisDataService();

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();


        Insets labelInsets = new Insets(5, 5, 5, 20);
        Insets controlInsets = new Insets(5, 5, 5, 5);

        c.fill = GridBagConstraints.HORIZONTAL;
        // Each row follows the same pattern: a label with zero weight and RELATIVE width, then a
        // control with weight 1 and REMAINDER width, which ends the row so the next label starts a
        // new one.
        c.insets = labelInsets;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Name:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldName = createTextField();
        // Validation runs on every caret move, so each keystroke re-runs the duplicate-name lookup
        // and refreshes the field's error state.
        fieldName.addCaretListener(e -> isAnalysisNameValid());
        add(fieldName, c);

        //add Analysis Type
        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Analysis Type:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        analysisType = createJList();
        c.fill = GridBagConstraints.HORIZONTAL;
        add(analysisType, c);

        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("" + (model.isProtein() ?
                "<html>Filter outlier samples and probes from<br> analysis using Histogram Filter</html>" :
                "<html>Filter outlier samples and genes from<br> analysis using Histogram Filter</html>" +
                        ":")), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The stored preference seeds both the checkbox and the model flag, so the choice made in
        // an earlier wizard session carries over; a missing preference counts as not skipping.
        PreferenceAnalysisProperties properties =
                (PreferenceAnalysisProperties) PreferencesUtil.get(model.getApplication().getPreferences(), "PreferenceAnalysisProperties");
        if (properties != null && properties.isSkipFilteringPage()) {
            skipFilteringPage = new JCheckBox("", true);
            model.setSkipFilteringPage(true);
        } else {
            skipFilteringPage = new JCheckBox("", false);
            model.setSkipFilteringPage(false);
        }
        // Each toggle replaces the whole stored preference object with one holding only the new
        // skip value.
        skipFilteringPage.addActionListener(e -> {
            model.setSkipFilteringPage(skipFilteringPage.isSelected());
            PreferenceAnalysisProperties newProperties = new PreferenceAnalysisProperties(skipFilteringPage.isSelected());
            PreferencesUtil.put(model.getApplication().getPreferences(), "PreferenceAnalysisProperties", newProperties);
        });
        add(skipFilteringPage, c);

        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Exclude samples by QC/normalization flags:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Starts disabled and is enabled only by the loop below.
        excludeSamplesByQCFlag = new JCheckBox("", false);
        excludeSamplesByQCFlag.setEnabled(false);
        DataCube dataCube = model.getInitialData().getDataCube();
        List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        // The box is enabled as soon as one column annotation has a false QC flag, and only when
        // more than one ID is selected; with a single selected ID it stays disabled whatever the
        // flags are. The loop stops at the first match.
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (model.getSelectedIDs().size() > 1 && !columnAnnotation.getQcFlag()) {
                excludeSamplesByQCFlag.setEnabled(true);
                break;
            }
        }
        // Sets checkBoxChecked so that closing the page refilters the data cube, then resets the
        // filtered sample IDs to the full column ID list of the initial cube, dropping any earlier
        // sample filtering.
        excludeSamplesByQCFlag.addActionListener(e -> {
            model.setModelChanged(true);
            model.setCheckBoxChecked(true);
            // Copies all current form values into the analysis, not only this box, before the
            // parameter change.
            applyNewExperimentValues(model.getAnalysis());
            ClusterFilteringParameter parameter = model.getParameter();
            parameter.setExcludeSamplesByQCFlag(excludeSamplesByQCFlag.isSelected());
            model.setFilteredSampleIDs(model.getInitialData().getDataCube().getColumnsInfo().getIdColumn());
        });
        add(excludeSamplesByQCFlag, c);

        // The merged-sample row is added only for merged experiments, which is why the field can
        // be null later.
        if ((ExperimentUtil.isMerged(model.getExperiment()))) {
            c.insets = labelInsets;
            c.weightx = 0;
            c.gridwidth = GridBagConstraints.RELATIVE;
            add(createLabel("Exclude samples if they were not merged:"), c);

            c.insets = controlInsets;
            c.weightx = 1;
            c.gridwidth = GridBagConstraints.REMAINDER;
            excludeSamplesIfNotMerged = new JCheckBox("", true);
            excludeSamplesIfNotMerged.addActionListener(e -> {
                model.setModelChanged(true);
                model.setCheckBoxChecked(true);
                applyNewExperimentValues(model.getAnalysis());
                ClusterFilteringParameter parameter = model.getParameter();
                parameter.setExcludeSamplesIfNotMerged(excludeSamplesIfNotMerged.isSelected());
                model.setFilteredSampleIDs(model.getInitialData().getDataCube().getColumnsInfo().getIdColumn());
            });
            add(excludeSamplesIfNotMerged, c);
        }

        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Exclude all controls:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        excludeAllControls = new JCheckBox("", true);
        // Same sequence as the sample checkboxes, but this resets the filtered feature (row) IDs
        // rather than the sample IDs.
        excludeAllControls.addActionListener(e -> {
            model.setModelChanged(true);
            model.setCheckBoxChecked(true);
            applyNewExperimentValues(model.getAnalysis());
            ClusterFilteringParameter parameter = model.getParameter();
            parameter.setExcludeAllControls(excludeAllControls.isSelected());
            model.setFilteredFeatureIDs(model.getInitialData().getDataCube().getRowsInfo().getIdColumn());
        });
        add(excludeAllControls, c);

        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        add(createLabel("Exclude Content Normalization Probes:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        c.gridwidth = GridBagConstraints.REMAINDER;
        excludeControlNormalizationProbes = new JCheckBox("", true);
        excludeControlNormalizationProbes.addActionListener(e -> {
            model.setModelChanged(true);
            model.setCheckBoxChecked(true);
            applyNewExperimentValues(model.getAnalysis());
            ClusterFilteringParameter parameter = model.getParameter();
            parameter.setExcludeContentNormalizeProbes(excludeControlNormalizationProbes.isSelected());
            model.setFilteredFeatureIDs(model.getInitialData().getDataCube().getRowsInfo().getIdColumn());
        });
        add(excludeControlNormalizationProbes, c);

        //add Description
        c.insets = labelInsets;
        c.weightx = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        // NORTHWEST keeps the label at the top of the tall description row instead of centred
        // beside it.
        c.anchor = GridBagConstraints.NORTHWEST;
        add(createLabel("Description:"), c);

        c.insets = controlInsets;
        c.weightx = 1;
        // The description row is the only one with vertical weight, so it takes all extra height;
        // fill BOTH lets the scroll pane stretch in both directions.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;
        fieldDescription = createTextArea();
        add(createScrollPane(fieldDescription), c);
    }

    /**
     * Copies the form into the analysis; called from each exclusion checkbox listener and when the
     * page closes.
     */
    public void applyNewExperimentValues(Analysis analysis) {
        analysis.setName(fieldName.getText());
        analysis.setAnalysisType(analysisType.getSelectedValue());
        analysis.setDescription(fieldDescription.getText());
        analysis.setExcludeAllControls(excludeAllControls.isSelected());
        analysis.setExcludeContentNormalizeProbes(excludeControlNormalizationProbes.isSelected());
        analysis.setExcludeSamplesByQCFlag(excludeSamplesByQCFlag.isSelected());
        // The merged check comes first so the checkbox, which exists only for merged experiments,
        // is read only when the analysis's experiment is merged; otherwise the flag is stored as
        // false.
        analysis.setExcludeSamplesIfNotMerged(ExperimentUtil.isMerged(analysis.getExperiment()) && excludeSamplesIfNotMerged.isSelected());
    }

    /**
     * Builds a fresh list model each call. Example: one selected ID and no ratio data gives
     * Violin, Box and Histogram only; two IDs without exactly one SNV give Cluster, Violin, Box,
     * Scatter and Histogram.
     */
    public void initialization(Analysis analysis) {
        fieldName.setText(analysis.getName());
        DefaultComboBoxModel<AnalysisType> comboBoxModel = new DefaultComboBoxModel<>();
        if (model.getSelectedIDs().size() > 1 && !model.isExactlyOneSNV()) {
            comboBoxModel.addElement(AnalysisType.CLUSTER_ANALYSIS);
        }
        comboBoxModel.addElement(AnalysisType.VIOLIN_PLOT);
        comboBoxModel.addElement(AnalysisType.BOX_PLOT);
        // Scatter needs ratio data or more than one selected ID, and is withheld when exactly one
        // SNV is selected.
        if ((model.isRatioData() || model.getSelectedIDs().size() > 1) && !model.isExactlyOneSNV()) {
            comboBoxModel.addElement(AnalysisType.SCATTER_PLOT);
        }
        comboBoxModel.addElement(AnalysisType.HISTOGRAM_PLOT);
        analysisType.setModel(comboBoxModel);
    }

    /**
     * Three checks in order: blank or whitespace-only, a name already used by another analysis of
     * the experiment, then NameUtil's character rules. The error text is overwritten at each
     * passed stage, so the message that reaches setupFieldValidState belongs to the first failing
     * check.
     */
    public boolean isAnalysisNameValid() {
        String name = fieldName.getText();
        boolean valid = name != null && name.trim().length() > 0;
        String error = "Empty Analysis Name";
        if (valid) {
            Analysis analysesByName = analysisDataService.findAnalysesByName(name, model.getExperiment());
            // A match that equals the model's own analysis is allowed, so an analysis keeps its
            // current name without counting as a duplicate.
            valid = analysesByName == null || model.getAnalysis().equals(analysesByName);
            error = "Duplicate Analysis Name";
        }
        if (valid) {
            valid = NameUtil.isNameValid(name);
            error = "Invalid Analysis Name";
        }
        setupFieldValidState(fieldName, valid, error);
        return valid;
    }

    public void focusNameField() {
        fieldName.requestFocus();
    }

    public void focusAnalysisTypeJList() {
        analysisType.requestFocus();
    }

    /**
     * Returns the field's tooltip; the page compares it against the messages passed to
     * setupFieldValidState above.
     */
    public String getAnalysisNameValidationError() {
        return fieldName.getToolTipText();
    }

    public boolean isAnalysisTypeSelected() {
        return analysisType.getSelectedValue() != null;
    }
}
