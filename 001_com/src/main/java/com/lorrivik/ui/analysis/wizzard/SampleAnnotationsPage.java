/*
 * Wizard page where the user picks which sample annotations feed the analysis, with one of them
 * chosen as the unique sample identifier. The constructor builds the panel around an
 * AnnotationsEditor, plus buttons to view the annotations and to import more from a CSV file. An
 * import updates the model's sample annotations and then hands that list back to the editor. On
 * open, the editor gets the model's stored identifier column; on close, the editor's identifier,
 * result and selections are written to the model and its plugin parameters. isPageValid checks the
 * identifier, the plugin's minimum covariate count and that each selected annotation has a type.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.StringUtil;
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

public class SampleAnnotationsPage extends AnalysisWizardPage {

    /**
     * Key names handed to AnnotationsEditor together with the sample annotation info list.
     */
    private final static String SAMPLEANNOT_VARIABLES = "sampleannot.variables";
    private final static String SAMPLEANNOT_VARIABLETYPES = "sampleannot.variabletypes";
    private final static String SAMPLEANNOT_REFERENCELEVELS = "sampleannot.referencelevels";
    /**
     * Built once in the constructor and returned as is by createWizardContent.
     */
    private JPanel mainPanel;

    private AnnotationsEditor annotationEditor;

    public SampleAnnotationsPage(final AnalysisWizardModel model) {
        super(model, "View and select sample annotation information to be used as covariates in analysis",
                "One sample annotation must be selected that uniquely identifies sample names.");
        List<DataColumn> annotations = model.getSampleAnnotations();
        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBorder(
                new CompoundBorder(new EmptyBorder(5, 0, 5, 10),
                        new CompoundBorder(new TitledBorder("Select sample annotations to be included in analysis."), new EmptyBorder(6, 5, 5, 5))));

        annotationEditor = new AnnotationsEditor(annotations, AnnotationUtil.SAMPLE_ANNOTATION_INFO_LIST, SAMPLEANNOT_VARIABLES, SAMPLEANNOT_VARIABLETYPES, SAMPLEANNOT_REFERENCELEVELS);
        // Created disabled; nothing in this class enables it again.
        annotationEditor.setEnabled(false);

        JPanel importPanel = createImportContent(model);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new JideBoxLayout(contentPanel, 0, 0));
        JButton viewAnnotationsButton = new JButton("View Annotations");

        viewAnnotationsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Shows the list that was read from the model when the page was built.
                ViewAnnotationsDialog viewAnnotationsDialog = new ViewAnnotationsDialog(model.getWizard().wizard, annotations);
                viewAnnotationsDialog.showDialog();
            }
        });
        JPanel previewAnnotationsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        previewAnnotationsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        previewAnnotationsPanel.add(viewAnnotationsButton);
        contentPanel.add(importPanel, JideBoxLayout.FIX);
        contentPanel.add(previewAnnotationsPanel, JideBoxLayout.FLEXIBLE);

        JLabel description = new JLabel("<html>Select an annotation that uniquely identifies each sample from the first column.<br>Then select other annotations that will be used in the analysis from the second column.</html>");
        description.setBorder(new EmptyBorder(5, 5, 5, 5));
        leftPanel.add(description, BorderLayout.NORTH);
        leftPanel.add(contentPanel, BorderLayout.SOUTH);
        leftPanel.add(annotationEditor, BorderLayout.CENTER);
        mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, 0, 0));
        mainPanel.add(leftPanel);
        // The main panel puts the selection panel beside a DescriptionPanel given the singular and
        // plural forms of the word sample.
        mainPanel.add(new DescriptionPanel("sample", "samples"));
    }


    private JPanel createImportContent(final AnalysisWizardModel model) {
        JPanel importPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));
        JButton importButton = new JButton("Import");
        importPanel.add(importButton);
        importPanel.add(new JLabel(" You can import new annotations from external csv file."));
        importButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ImportAnnotationsDialog importAnnotationsDialog = new ImportAnnotationsDialog(model.getWizard().wizard, model.getSampleAnnotations());
                    importAnnotationsDialog.showImportDialog();
                    // Only a dialog status of 2 applies the import; any other status leaves the
                    // annotations and the editor unchanged. The editor receives the model's list
                    // only after AnnotationUtil has processed the external columns into it.
                    if (importAnnotationsDialog.getStatus() == 2) {
                        List<DataColumn> externalColumns = importAnnotationsDialog.getExternalColumns();
                        AnnotationUtil.replaceAllExternalColumnsIfExist(model.getSampleAnnotations(), externalColumns);
                        annotationEditor.addExternalAnnotations(model.getSampleAnnotations());
                    }
                }
               }
        );
        return importPanel;
    }

    public JComponent createWizardContent() {
        return mainPanel;
    }

    /**
     * Restores the identifier that pageClosed stored in the model on an earlier visit.
     */
    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        setupWizardButtons();
        annotationEditor.setID(model.getColumnId());
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Editing is stopped before any value is read, so the ID, result and selections are taken
        // after the edit ends.
        annotationEditor.stopEditing();
        String id = annotationEditor.getID();
        // A null ID leaves both the plugin parameter and the model's column ID as they were.
        if (id != null) {
            String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(id);
            // The parameter gets a quoted copy with special characters turned into dots, while the
            // model keeps the raw ID for the next pageOpened.
            model.getPluginParameters().put("sample.annotation.id.column", "\"" + nameToDots + "\"");
            model.setColumnId(id);
        }

        // This runs after the ID key is written, so a key of the same name in the editor's result
        // would replace it.
        model.getPluginParameters().putAll(annotationEditor.getResult());
        model.setSelectedSampleCategoryAnnotations(annotationEditor.getAnnotationsForBaseline());
        model.setSelectedSampleAnnotations(annotationEditor.getSelectedAnnotations());

        // Copies the plugin's minimum covariate count into the parameters on every close.
        model.getPluginParameters().put("min.sample.covariate", model.getPluginInfo().getMinSampleCovariate());
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // The checks run in order and stop at the first failure, which shows one warning and
        // returns false.
        List<AnnotationInfo> selectedAnnotations = annotationEditor.getSelectedAnnotations();
        int minSampleCovariate = model.getPluginInfo().getMinSampleCovariate();
        String id = annotationEditor.getID();

        if (id == null) {
            getModel().getWizard().showWarning("No Identifier selected", "Select an annotation that uniquely identifies each sample from the first column");
            return false;
        }

        // A minimum of 0 turns this check off; with a minimum of 3, two selected annotations fail
        // and three pass.
        if (minSampleCovariate != 0 && selectedAnnotations.size() < minSampleCovariate) {
            getModel().getWizard().showWarning("Selected less than the minimum number of Annotations",
                    "Please select minimum " + minSampleCovariate + " sample annotations to use in this Advanced Analysis");
            return false;
        }

        // Any selected annotation whose type is still None fails the page.
        for (AnnotationInfo annotationInfo : selectedAnnotations) {
            if (annotationInfo.getType() == AnnotationType.None) {
                getModel().getWizard().showWarning("No Annotation Type selected", "Annotation Type should be selected for all selected sample annotations");
                return false;
            }
        }
        return true;
    }

    /**
     * On the wizard's final page, Finish is enabled and Next disabled; on any other page the
     * states match the base class. Back is enabled in both cases.
     */
    @Override
    public void setupWizardButtons() {
        // 3301 enables a button, 3302 disables it
        if (getModel().getWizard().getFinalPage().equals(this)) {
            fireButtonEvent(3302, "NEXT");
            fireButtonEvent(3301, "FINISH");
            fireButtonEvent(3301, "BACK");
        } else {
            fireButtonEvent(3301, "NEXT");
            fireButtonEvent(3302, "FINISH");
            fireButtonEvent(3301, "BACK");
        }
    }

}
