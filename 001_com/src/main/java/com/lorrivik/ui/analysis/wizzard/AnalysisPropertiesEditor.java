/*
 * Builds the first wizard page's form, a two-column GridBag grid of labels and controls for the
 * analysis name, type, filtering and exclusion options, and description, all backed by the shared
 * AnalysisWizardModel. The constructor lays out the controls and wires checkbox listeners. These
 * listeners push each change straight into the model's ClusterFilteringParameter and reset the
 * model's filtered sample or feature IDs. The type list stays empty until initialization fills it,
 * and applyNewExperimentValues copies the current control state into an Analysis.
 * isAnalysisNameValid checks the name for emptiness, for duplicates in the same experiment and
 * against NameUtil, and marks the field with the first failure.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.ClusterFilteringParameter;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.Texts;
import com.lorrivik.model.annotation.ColumnAnnotation;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AnalysisDataService;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.analysis.dialog.save.PreferenceAnalysisProperties;
import com.lorrivik.ui.component.panel.AbstractPropertiesPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.joda.primitives.list.impl.ArrayLongList;

public class AnalysisPropertiesEditor extends AbstractPropertiesPanel implements Texts {

    /**
     * Shared with the other wizard pages; the checkbox listeners below write into it directly.
     */
    protected final AnalysisWizardModel model;

    /**
     * Used only by isAnalysisNameValid to look up an existing analysis with the same name.
     */
    protected final AnalysisDataService analysisDataService;

    protected JCheckBox skipFilteringPage;
    protected JCheckBox excludeAllControls;
    protected JCheckBox excludeControlNormalizationProbes;
    protected JCheckBox excludeSamplesByQCFlag;
    protected JCheckBox excludeSamplesIfNotMerged;
    protected JTextField fieldName;
    protected JList analysisType;
    /**
     * Untyped list whose items are the AnalysisType values added by initialization;
     * applyNewExperimentValues casts the selection back to AnalysisType.
     */
    protected JTextArea fieldDescription;

    public AnalysisPropertiesEditor(AnalysisWizardModel aModel) {
        model = aModel;
        // The service is created once per editor, so each name check reuses it.
        final ServiceFactory serviceFactory = model.getApplication().getServiceFactory();
        analysisDataService = serviceFactory.createAnalysisDataService();

        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        // Labels get 20 pixels of right inset to separate them from their control, while controls
        // use a uniform 5.
        Insets labelInsets = new Insets(5, 5, 5, 20);
        Insets controlInsets = new Insets(5, 5, 5, 5);

        // Every row is built the same way. The label uses RELATIVE width and weightx 0. The
        // control then uses REMAINDER, which ends the row, and weightx 1, so it takes all extra
        // width. The same constraints object is mutated between add calls, which works because
        // GridBagLayout copies it on add.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = labelInsets;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Name:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        fieldName = createTextField();
        // Revalidating on every caret move keeps the field's error marking current while the user
        // types or moves the cursor.
        fieldName.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent e) {
                isAnalysisNameValid();
            }
        });
        add(fieldName, c);
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Analysis Type:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;


        // Has no entries until initialization sets its model.
        analysisType = createJList();

        c.fill = GridBagConstraints.HORIZONTAL;
        add(analysisType, c);
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        // Protein and GeneProtein codesets say probes; every other codeset says genes.
        add(createLabel(model.getCodesetType() == CodesetType.Protein || model.getCodesetType() == CodesetType.GeneProtein
                        ? "<html>Filter outlier samples and probes from<br> analysis using Histogram Filter</html>"
                        : "<html>Filter outlier samples and genes from<br> analysis using Histogram Filter</html>:"),
                c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        // Reads the stored choice under the same key the listener below writes, so the checkbox
        // starts where the user last left it.
        final PreferenceAnalysisProperties properties = (PreferenceAnalysisProperties) PreferencesUtil.get(model.getApplication().getPreferences(), "PreferenceAnalysisProperties");

        // The model flag is set here as well as on the checkbox, so the two match even if the user
        // never clicks. A missing preference counts as unchecked.
        if (properties != null && properties.isSkipFilteringPage()) {
            skipFilteringPage = new JCheckBox("", true);
            model.setSkipFilteringPage(true);

        } else {
            skipFilteringPage = new JCheckBox("", false);
            model.setSkipFilteringPage(false);
        }

        // Each click updates the model and stores a fresh preference object under the key,
        // replacing the previous one.
        skipFilteringPage.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.setSkipFilteringPage(skipFilteringPage.isSelected());
                PreferenceAnalysisProperties properties = new PreferenceAnalysisProperties(skipFilteringPage.isSelected());
                PreferencesUtil.put(model.getApplication().getPreferences(), "PreferenceAnalysisProperties", properties);
            }
        });

        add(skipFilteringPage, c);
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Exclude samples by QC/normalization flags:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;

        excludeSamplesByQCFlag = new JCheckBox("",
                false);

        // Starts disabled. The loop enables it only when more than one ID is selected and at least
        // one column annotation has a false QC flag. For example, two selected IDs with column
        // flags true and false enable it, while one selected ID never does, whatever the flags.
        excludeSamplesByQCFlag.setEnabled(false);
        final DataCube dataCube = model.getInitialData().getDataCube();
        final List<ColumnAnnotation> columnAnnotations = dataCube.getColumnsInfo().getEntities();
        for (ColumnAnnotation columnAnnotation : columnAnnotations) {
            if (model.getSelectedIDs().size() > 1 && !columnAnnotation.getQcFlag()) {
                excludeSamplesByQCFlag.setEnabled(true);
                break;
            }
        }

        // Every exclusion checkbox follows this pattern. It marks the model changed and records a
        // checkbox change, a flag that AnalysisPropertiesPage reads on close. It then copies all
        // current field values into the analysis, sets the one matching parameter, and resets the
        // filtered IDs to the full ID column of the initial data cube.
        excludeSamplesByQCFlag.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                model.setModelWasChanging(true);
                model.setCheckBoxWasChecked(true);
                applyNewExperimentValues(model.getAnalysis());
                final ClusterFilteringParameter parameter = model.getParameter();
                parameter.setExcludeSamplesByQCFlag(excludeSamplesByQCFlag.isSelected());
                model.setFilteredSampleIDs((ArrayLongList) model.getInitialData().getDataCube().getColumnsInfo().getIdColumn());
            }
        });
        add(excludeSamplesByQCFlag, c);

        // This row and its checkbox exist only for merged experiments; otherwise
        // excludeSamplesIfNotMerged stays null, which applyNewExperimentValues guards against.
        if (model.getExperiment().isMerged()) {
            c.insets = labelInsets;
            c.weightx = 0.0;
            c.gridwidth = GridBagConstraints.RELATIVE;

            add(createLabel("Exclude samples if they were not merged:"), c);
            c.insets = controlInsets;
            c.weightx = 1.0;
            c.gridwidth = GridBagConstraints.REMAINDER;

            excludeSamplesIfNotMerged = new JCheckBox("",
                    true);
            excludeSamplesIfNotMerged.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    model.setModelWasChanging(true);
                    model.setCheckBoxWasChecked(true);
                    applyNewExperimentValues(model.getAnalysis());
                    final ClusterFilteringParameter parameter = model.getParameter();
                    parameter.setExcludeSamplesIfNotMerged(excludeSamplesIfNotMerged.isSelected());
                    model.setFilteredSampleIDs((ArrayLongList) model.getInitialData().getDataCube().getColumnsInfo().getIdColumn());
                }
            });
            add(excludeSamplesIfNotMerged, c);
        }

        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Exclude all controls:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Defaults to checked, like the merge and probe checkboxes, whereas the QC checkbox
        // defaults to unchecked.
        excludeAllControls = new JCheckBox("", true);
        excludeAllControls.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.setModelWasChanging(true);
                model.setCheckBoxWasChecked(true);
                applyNewExperimentValues(model.getAnalysis());
                final ClusterFilteringParameter parameter = model.getParameter();
                parameter.setExcludeAllControls(excludeAllControls.isSelected());
                // This option acts on rows, so the feature IDs from the row info are reset rather
                // than the sample IDs.
                model.setFilteredFeatureIDs((ArrayLongList) model.getInitialData().getDataCube().getRowsInfo().getIdColumn());
            }
        });
        add(excludeAllControls, c);

        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        add(createLabel("Exclude Content Normalization Probes:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        excludeControlNormalizationProbes = new JCheckBox("",
                true);
        excludeControlNormalizationProbes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                model.setModelWasChanging(true);
                model.setCheckBoxWasChecked(true);
                applyNewExperimentValues(model.getAnalysis());
                final ClusterFilteringParameter parameter = model.getParameter();
                parameter.setExcludeContentNormalizeProbes(excludeControlNormalizationProbes.isSelected());
                model.setFilteredFeatureIDs((ArrayLongList) model.getInitialData().getDataCube().getRowsInfo().getIdColumn());
            }
        });


        add(excludeControlNormalizationProbes, c);
        c.insets = labelInsets;
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.RELATIVE;
        // From here the anchor stays NORTHWEST, so the Description label sits at the top of its
        // tall row.
        c.anchor = GridBagConstraints.NORTHWEST;

        add(createLabel("Description:"), c);
        c.insets = controlInsets;
        c.weightx = 1.0;
        // The description row is the only one with weighty 1 and fill BOTH, so the scroll pane
        // takes all remaining vertical space.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridwidth = GridBagConstraints.REMAINDER;

        fieldDescription = createTextArea();

        add(createScrollPane(fieldDescription), c);

    }

    /**
     * Overwrites the name, type, description and all four exclusion flags on the given analysis
     * from the current controls; the type becomes null when nothing is selected in the list.
     */
    public void applyNewExperimentValues(Analysis analysis) {
        analysis.setName(fieldName.getText());
        analysis.setAnalysisType((AnalysisType) analysisType.getSelectedValue());
        analysis.setDescription(fieldDescription.getText());
        analysis.setExcludeAllControls(excludeAllControls.isSelected());
        analysis.setExcludeContentNormalizeProbes(excludeControlNormalizationProbes.isSelected());
        analysis.setExcludeSamplesByQCFlag(excludeSamplesByQCFlag.isSelected());
        // The merge checkbox is read only when the analysis's experiment is merged, because it is
        // created only for a merged model experiment; otherwise the flag is forced to false.
        analysis.setExcludeSamplesIfNotMerged(analysis.getExperiment().isMerged() ? excludeSamplesIfNotMerged.isSelected() : false);
    }

    /**
     * Sets the name text and rebuilds the type list from scratch, so any previous selection is
     * lost. Cluster analysis needs more than one selected ID, and scatter plots need ratio data or
     * more than one ID; violin, box and histogram always appear. With one ID and non-ratio data
     * the list is violin, box, histogram.
     */
    public void initialization(Analysis analysis) {
        fieldName.setText(analysis.getName());
        DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();
        if (model.getSelectedIDs().size() > 1) {
            comboBoxModel.addElement(AnalysisType.CLUSTER_ANALYSIS);
        }
        comboBoxModel.addElement(AnalysisType.VIOLIN_PLOT);

        comboBoxModel.addElement(AnalysisType.BOX_PLOT);
        if (model.isRatioData() || model.getSelectedIDs().size() > 1) {
            comboBoxModel.addElement(AnalysisType.SCATTER_PLOT);
        }
        comboBoxModel.addElement(AnalysisType.HISTOGRAM_PLOT);
        analysisType.setModel(comboBoxModel);
    }

    /**
     * The checks run in order, and each runs only if the previous one passed, so error names the
     * first failing check. A blank or all-space name gives "Empty Analysis Name". A name used by a
     * different analysis of the same experiment gives "Duplicate Analysis Name".
     */
    public boolean isAnalysisNameValid() {
        final String name = fieldName.getText();
        boolean valid = name != null && name.trim().length() > 0;
        String error = "Empty Analysis Name";

        if (valid) {
            final Analysis analysesByName = analysisDataService.findAnalysesByName(name, model.getExperiment());
            // Equality with the model's own analysis accepts the name that analysis already holds,
            // so re-editing does not flag it as a duplicate.
            valid = analysesByName == null || model.getAnalysis().equals(analysesByName);
            error = "Duplicate Analysis Name";
        }

        if (valid) {
            valid = NameUtil.isNameValid(name);
            error = "Invalid Analysis Name";
        }

        // Runs for both outcomes, passing the error text of the last check reached.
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
     * Returns the field's tool tip text, which AnalysisPropertiesPage compares with the error
     * strings from isAnalysisNameValid, so it is read only after that method has run.
     */
    public String getAnalysisNameValidationError() {
        return fieldName.getToolTipText();
    }

    /**
     * Lets the page block Next while the list has no selection, including right after
     * initialization replaces the list model.
     */
    public boolean isAnalysisTypeSelected() {
        return analysisType.getSelectedValue() != null;
    }
}
