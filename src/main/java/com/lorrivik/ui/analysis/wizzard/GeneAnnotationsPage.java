/*
 * Wizard page where the user picks the probe annotation that identifies each probe and the other
 * probe annotations used as covariates. An AnnotationsEditor holds these choices. The Import
 * button merges annotations from a CSV file into the model's gene annotation list and passes the
 * whole list back to the editor. When the page opens, it restores the stored row identifier and
 * hides editor columns according to the plugin info. isPageValid checks the choices, and when the
 * page closes the identifier, the editor results and the minimum covariate count are written into
 * the model and its plugin parameters.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.StringUtil;
import com.lorrivik.ui.analysis.dialog.AbstractAnalysisDialog;
import com.lorrivik.ui.analysis.dialog.ImportAnnotationsDialog;
import com.lorrivik.ui.analysis.dialog.ViewAnnotationsDialog;
import com.lorrivik.ui.component.AnnotationsEditor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class GeneAnnotationsPage extends AnalysisWizardPage {

    private static final String GENEANNOT_VARIABLES = "geneannot.variables";
    private static final String GENEANNOT_VARIABLETYPES = "geneannot.variabletypes";
    private static final String GENEANNOT_REFERENCELEVELS = "geneannot.referencelevels";

    private final JPanel mainPanel;
    private AnnotationsEditor annotationEditor;

    public GeneAnnotationsPage(final AnalysisWizardModel model) {
        super(model,
                "View and select probe annotation information to be used as covariates in analysis",
                "One probe annotation must be selected that uniquely identifies probe names."
        );

        // Read once here; the View Annotations button shows this same list reference each time it
        // is pressed.
        final List<DataColumn> annotations = model.getGeneAnnotations();

        mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.X_AXIS, 0));
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBorder(new CompoundBorder(
                new EmptyBorder(5, 0, 5, 10),
                new CompoundBorder(
                        new TitledBorder("Select probe annotations to be included in analysis."),
                        new EmptyBorder(6, 5, 5, 5)
                )
        ));
        annotationEditor = new AnnotationsEditor(
                annotations,
                AnnotationUtil.GENE_ANNOTATION_INFO_LIST,
                GENEANNOT_VARIABLES,
                GENEANNOT_VARIABLETYPES,
                GENEANNOT_REFERENCELEVELS);
        annotationEditor.setEnabled(false);
        JPanel importPanel = createImportContent(model);
        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new JideBoxLayout(contentPanel, JideBoxLayout.X_AXIS, 0));

        JButton viewAnnotationsButton = new JButton("View Annotations");
        viewAnnotationsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ViewAnnotationsDialog dialog = new ViewAnnotationsDialog(
                        model.getWizard().wizard,
                        annotations
                );
                dialog.showDialog();
            }
        });
        JPanel previewAnnotationsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        previewAnnotationsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        previewAnnotationsPanel.add(viewAnnotationsButton);

        // The import part keeps a fixed width and the View Annotations part takes the remaining
        // space, with its button aligned right.
        contentPanel.add(importPanel, JideBoxLayout.FIX);
        contentPanel.add(previewAnnotationsPanel, JideBoxLayout.FLEXIBLE);

        JLabel description = new JLabel("<html>Select an annotation that uniquely identifies each probe from the first column.<br>" +
                "Then select other annotations that will be used in the analysis from the second column.</html>");
        description.setBorder(new EmptyBorder(5, 5, 5, 5));
        leftPanel.add(description, BorderLayout.NORTH);
        leftPanel.add(contentPanel, BorderLayout.SOUTH);
        leftPanel.add(annotationEditor, BorderLayout.CENTER);
        mainPanel.add(leftPanel);
        // Fills the help text's placeholders with probe and probes.
        mainPanel.add(new DescriptionPanel(new String[]{"probe", "probes"}));
    }

    private JPanel createImportContent(final AnalysisWizardModel model) {
        JPanel importPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        JButton importButton = new JButton("Import");
        importPanel.add(importButton);
        importPanel.add(new JLabel(" You can import new annotations from external csv file."));
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ImportAnnotationsDialog importAnnotationsDialog = new ImportAnnotationsDialog(model.getWizard().wizard,
                        model.getGeneAnnotations());
                importAnnotationsDialog.showImportDialog();
                // Only a successful import changes anything; any other dialog status leaves the
                // model and the editor as they were.
                if (importAnnotationsDialog.getStatus() == AbstractAnalysisDialog.OPERATION_SUCCESS) {
                    List<DataColumn> externalColumns = importAnnotationsDialog.getExternalColumns();
                    // The model's gene annotation list is updated with the imported columns, and
                    // the editor then receives the full list.
                    AnnotationUtil.replaceAllExternalColumnsIfExist(model.getGeneAnnotations(), externalColumns);
                    annotationEditor.addExternalAnnotations(model.getGeneAnnotations());
                }

            }
        });
        return importPanel;
    }

    @Override
    public JComponent createWizardContent() {
        return mainPanel;
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        // Buttons are set on every opening, because whether this page is the final page decides
        // between Next and Finish.
        setupWizardButtons();
        annotationEditor.setID(model.getRowId());
        PluginInfo pluginInfo = model.getPluginInfo();
        // The plugin info decides whether the annotation type and categorical reference columns
        // are hidden.
        if (!pluginInfo.isShowGeneAnnotationTypeColumn()) {
            annotationEditor.hideAnnotationTypeColumn();
        }
        if (!pluginInfo.isShowGeneCategoricalReferenceColumn()) {
            annotationEditor.hideCategoricalReferenceColumn();
        }
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Editing is stopped before the identifier and the results are read from the editor.
        annotationEditor.stopEditing();
        String id = annotationEditor.getID();
        // If no identifier was chosen, the earlier parameter and row ID are left as they were.
        if (id != null) {
            // The parameter gets the name with special characters turned into dots and wrapped in
            // double quotes, while the model's row ID keeps the name as chosen.
            String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(id);
            model.getPluginParameters().put("gene.annotation.id.column", '"' + nameToDots + '"');
            model.setRowId(id);
        }
        // This runs after the identifier is stored, so an editor result with the same key would
        // overwrite it.
        model.getPluginParameters().putAll(annotationEditor.getResult());
        model.setSelectedGeneCategoryAnnotations(annotationEditor.getAnnotationsForBaseline());
        model.setSelectedGeneAnnotations(annotationEditor.getSelectedAnnotations());
        model.getPluginParameters().put("min.gene.covariate", model.getPluginInfo().getMinGeneCovariate());
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // Checks run in order and stop at the first failure, which shows one warning and returns
        // false.
        String id = annotationEditor.getID();
        List<AnnotationInfo> selectedAnnotations = annotationEditor.getSelectedAnnotations();
        int minGeneCovariate = model.getPluginInfo().getMinGeneCovariate();
        if (id == null) {
            getModel().getWizard().showWarning("No Identifier selected", "Select an annotation that uniquely identifies each probe from the first column");
            return false;
        }
        // A minimum of 0 means there is no minimum; with a minimum of 2 and one selected
        // annotation, this check fails.
        if (minGeneCovariate != 0 && selectedAnnotations.size() < minGeneCovariate) {
            getModel().getWizard().showWarning("Selected less than the minimum number of Annotations",
                    "Please select minimum " + minGeneCovariate + " probe annotations to use in this Advanced Analysis");
            return false;
        }
        for (AnnotationInfo annotationInfo : selectedAnnotations) {
            // Every selected annotation needs a type other than None.
            if (annotationInfo.getType() == AnnotationType.None) {
                getModel().getWizard().showWarning("No Annotation Type selected", "Annotation Type should be selected for all selected probe annotations");
                return false;
            }
        }
        return true;
    }

    @Override
    public void setupWizardButtons() {
        // Back is enabled in both cases; on the final page Finish is enabled and Next is disabled.
        if (getModel().getWizard().getFinalPage().equals(this)) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        } else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        }
    }
}
