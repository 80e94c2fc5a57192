/*
 * Wizard page where the user picks one sample annotation as the identifier and other annotations
 * as analysis covariates, optionally importing more from a CSV file. The constructor builds an
 * AnnotationsEditor over the model's sample annotations list, and import merges new columns into
 * the model's list before refreshing the editor. When the page opens, the editor's identifier is
 * restored from the model; isPageValid checks the selection, and pageClosed writes the identifier,
 * reference levels, editor results and selected annotations into the model and its plugin
 * parameters.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.dialog.ButtonEvent;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;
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

public class SampleAnnotationsPage extends AnalysisWizardPage {

    private static final String SAMPLEANNOT_VARIABLES = "sampleannot.variables";
    private static final String SAMPLEANNOT_VARIABLETYPES = "sampleannot.variabletypes";
    private static final String SAMPLEANNOT_REFERENCELEVELS = "sampleannot.referencelevels";
    private JPanel mainPanel;
    private AnnotationsEditor annotationEditor;

    public SampleAnnotationsPage(final AnalysisWizardModel model) {
        // The second text states the rule isPageValid enforces: an identifier annotation must be
        // chosen.
        super(model, "View and select sample annotation information to be used as covariates in analysis", "One sample annotation must be selected that uniquely identifies sample names.");

        final List<DataColumn> annotations = model.getSampleAnnotations();

        JPanel leftPanel = new JPanel(new BorderLayout());
        leftPanel.setBorder(new CompoundBorder(new EmptyBorder(5, 0, 5, 10), new CompoundBorder(new TitledBorder("Select sample annotations to be included in analysis."), new EmptyBorder(6, 5, 5, 5))));

        annotationEditor = new AnnotationsEditor(annotations, AnnotationUtil.SAMPLE_ANNOTATION_INFO_LIST, SAMPLEANNOT_VARIABLES, SAMPLEANNOT_VARIABLETYPES, SAMPLEANNOT_REFERENCELEVELS,true);
        annotationEditor.setEnabled(false);

        JPanel importPanel = createImportContent(model);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new JideBoxLayout(contentPanel, JideBoxLayout.X_AXIS, 0));

        JButton viewAnnotationsButton = new JButton("View Annotations");

        viewAnnotationsButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens a dialog, owned by the wizard window, over the annotations list taken from
                // the model when the page was built.
                ViewAnnotationsDialog viewAnnotationsDialog = new ViewAnnotationsDialog(model.getWizard().wizard, annotations);
                viewAnnotationsDialog.showDialog();
            }
        });

        JPanel previewAnnotationsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        previewAnnotationsPanel.setBorder(new EmptyBorder(5, 5, 5, 0));
        previewAnnotationsPanel.add(viewAnnotationsButton);

        contentPanel.add(importPanel, JideBoxLayout.FIX);
        contentPanel.add(previewAnnotationsPanel, JideBoxLayout.FLEXIBLE);

        JLabel description = new JLabel("<html>Select an annotation that uniquely identifies each sample from the first column.<br>" +
                "Then select other annotations that will be used in the analysis from the second column.</html>");

        description.setBorder(new EmptyBorder(5, 5, 5, 5));
        leftPanel.add(description, BorderLayout.NORTH);

        leftPanel.add(contentPanel, BorderLayout.SOUTH);
        leftPanel.add(annotationEditor, BorderLayout.CENTER);

        mainPanel = new JPanel();
        mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.X_AXIS, 0));
        mainPanel.add(leftPanel);
        mainPanel.add(new DescriptionPanel(new String[]{"sample", "samples"}));
    }

    private JPanel createImportContent(final AnalysisWizardModel model) {

        JPanel importPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 5));

        JButton importButton = new JButton("Import");

        importPanel.add(importButton);
        importPanel.add(new JLabel(" You can import new annotations from external csv file."));

        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                ImportAnnotationsDialog importAnnotationsDialog = new ImportAnnotationsDialog(model.getWizard().wizard, model.getSampleAnnotations());
                importAnnotationsDialog.showImportDialog();
                // A successful import is the only dialog result that applies it; any other status
                // leaves annotations unchanged.
                if (importAnnotationsDialog.getStatus() == AbstractAnalysisDialog.OPERATION_SUCCESS) {
                    List<DataColumn> externalColumns = importAnnotationsDialog.getExternalColumns();
                    // Merges the imported columns into the model's annotation list, then hands
                    // that list to the editor; the editor step must follow the merge to see the
                    // new annotations.
                    AnnotationUtil.replaceAllExternalColumnsIfExist(model.getSampleAnnotations(), externalColumns);
                    annotationEditor.addExternalAnnotations(model.getSampleAnnotations());
                }
            }
        });

        return importPanel;
    }

    public JComponent createWizardContent() {
        return mainPanel;
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        setupWizardButtons();
        // Restores the identifier previously stored by pageClosed, so returning to this page keeps
        // the earlier choice.
        annotationEditor.setID(model.getColumnId());
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Commits any cell still being edited, so the reads below see the latest values.
        annotationEditor.stopEditing();
        String id = annotationEditor.getID();
        // With no identifier, neither the quoted parameter nor the model's column id is touched,
        // so earlier values stay.
        if (id != null) {
            // The plugin parameter holds the identifier with special characters turned into dots
            // and wrapped in double quotes, while the model keeps the unchanged name.
            String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(id);
            model.getPluginParameters().put("sample.annotation.id.column", "\"" + nameToDots + "\"");
            model.setColumnId(id);
        }
        // Stored even when no identifier is chosen, in which case the JSData id is null.
        model.setJsData(new JSData(annotationEditor.getID(), annotationEditor.getReferenceLevels()));
        // putAll overwrites any earlier parameter with the same key, including one written above.
        model.getPluginParameters().putAll(annotationEditor.getResult());
        model.setSelectedSampleCategoryAnnotations(annotationEditor.getAnnotationsForBaseline());
        model.setSelectedSampleAnnotations(annotationEditor.getSelectedAnnotations());
        model.getPluginParameters().put("min.sample.covariate", model.getPluginInfo().getMinSampleCovariate());
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // Checks run in order and stop at the first failure, each showing its own warning: an
        // identifier must be chosen, enough covariates selected, and each selected annotation
        // given a type.
        List<AnnotationInfo> selectedAnnotations = annotationEditor.getSelectedAnnotations();
        int minSampleCovariate = model.getPluginInfo().getMinSampleCovariate();

        if (annotationEditor.getID() == null) {
            getModel().getWizard().showWarning("No Identifier selected", "Select an annotation that uniquely identifies each sample from the first column");
            return false;
        }
        // A minimum of 0 means no minimum; e.g. with a minimum of 2 and one annotation selected,
        // the page is rejected.
        if (minSampleCovariate != 0 && selectedAnnotations.size() < minSampleCovariate) {
            getModel().getWizard().showWarning("Selected less than the minimum number of Annotations",
                    "Please select minimum " + minSampleCovariate + " sample annotations to use in this Advanced Analysis");
            return false;
        }
        // AnnotationType.None marks a selected annotation whose type was never chosen.
        for (AnnotationInfo anInfo : selectedAnnotations) {
            if (anInfo.getType() == AnnotationType.None) {
                getModel().getWizard().showWarning("No Annotation Type selected",
                        "Annotation Type should be selected for all selected sample annotations");
                return false;
            }
        }
        return true;
    }

    @Override
    public void setupWizardButtons() {
        // On the final page Next is disabled and Finish enabled; elsewhere the other way round,
        // and Back is always enabled.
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
