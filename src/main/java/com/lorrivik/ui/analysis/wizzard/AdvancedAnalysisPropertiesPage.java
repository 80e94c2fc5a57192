/*
 * Runs the first step of the advanced analysis wizard, where the user names the analysis, picks an
 * analysis module and chooses an output directory in an AdvancedAnalysisPropertiesEditor.
 * createWizardContent builds the editor, and every other method reads it, so it must run first.
 * pageOpened fills the editor from the model's analysis once and then queues a warning when no
 * module, or no module for this data, is available. isPageValid runs its checks in a fixed order
 * and stops at the first failure. pageClosed writes the editor's values back, stores the directory
 * in preferences and rebuilds the model's plugin parameter map.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.jidesoft.dialog.ButtonEvent;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.Texts;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.services.util.StringUtil;
import com.lorrivik.ui.analysis.AdvancedAnalysisPreferences;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class AdvancedAnalysisPropertiesPage extends AnalysisWizardPage implements Texts {
    private static final Logger logger = Logger.getLogger(AdvancedAnalysisPropertiesPage.class);
    private AdvancedAnalysisPropertiesEditor analysisPropertiesEditor;
    /**
     * Cleared at the end of the first setupWizardButtons call and never set back, so only that
     * first call is affected by it.
     */
    private boolean firstTime = true;

    /**
     * Passes the page title and the multi-line description text to the base wizard page.
     */
    public AdvancedAnalysisPropertiesPage(AnalysisWizardModel model) {
        super(model, "Select Advanced Analysis",
                "Name and select your advanced analysis.\nAdvanced Analysis modules can be added and deleted via the Advanced Analysis Manager\nthat is accessible from the Analysis menu item at the top of the main nSolver screen.");
    }

    @Override
    public JComponent createWizardContent() {
        // The editor is built from the wizard model and kept in the field that pageOpened,
        // pageClosed and isPageValid dereference.
        analysisPropertiesEditor = new AdvancedAnalysisPropertiesEditor(getModel());
        // Empty padding of 50 pixels at the top, 100 on the left, 100 at the bottom and 150 on the
        // right.
        analysisPropertiesEditor.setBorder(BorderFactory.createEmptyBorder(50, 100, 100, 150));
        return analysisPropertiesEditor;
    }

    @Override
    protected void pageOpened(final AnalysisWizardModel model) {
        // The editor is filled from the analysis only on the first opening, so reopening the page
        // keeps what the user already entered.
        if (isNewPage()) {
            setNewPage(false);
            analysisPropertiesEditor.initialization(model.getAnalysis());
        }
            // These checks run on every opening, not only the first, and are queued on the event
            // thread to run after the current event finishes. At most one warning is shown: a
            // missing R script takes priority over having no script that is valid for this data.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (!analysisPropertiesEditor.hasRScript()) {
                        model.getWizard()
                                .showWarning("No Advanced Analysis available",
                                        "Please import an Advanced Analysis module via the Advanced Analysis Manager.\n"
                                                + "The Advanced Analysis Manager can be accessed from the Analysis menu \n"
                                                + "at the top of the main nSolver screen.");
                    } else if (!analysisPropertiesEditor.hasValidRScript()) {
                        model.getWizard().showWarning(" No Advanced Analysis available for this data",
                                "No Advanced Analysis modules are available for the selected data. Please either select\n"
                                        + "data from the CodeSets supported by the installed analysis modules or import additional\n"
                                        + "modules which support this data. Advanced Analysis modules can be imported by using\n"
                                        + "the Advanced Analysis Manager in the Analysis menu at the top of the main nSolver screen.");
                    }
                }
            });
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // The edited values are applied to the model's analysis before any parameter below is
        // built from that analysis.
        analysisPropertiesEditor.applyNewExperimentValues(model.getAnalysis());
        // No null check is done here; isPageValid rejects a null directory before the page may
        // close.
        String path = analysisPropertiesEditor.getSelectedDirectory().getPath();
        AdvancedAnalysisPreferences preferences = new AdvancedAnalysisPreferences(path);

        // The chosen directory is saved under the wizard's properties key, in the application's
        // preferences.
        PreferencesUtil.put(getModel().getApplication().getPreferences(),
                AdvancedAnalysisWizard.ADVANCED_ANALYSIS_PROPERTIES_KEY, preferences);

         // Existing parameters are copied aside and the map is cleared so the fixed keys below
         // come first in iteration order, then the other saved ones are added back.
         Map<String,Object> temp = new LinkedHashMap<String,Object> (model.getPluginParameters());
        model.getPluginParameters().clear();

        // Values are stored with literal double quotes around them, so an analysis named QC1
        // becomes the six-character string "QC1".
        model.getPluginParameters().put("advanced.analysis.name", "\"" + model.getAnalysis().getName() + "\"");
        // Only RAW maps to "raw"; any other kind, including null, falls through to "normalized".
        if (model.getAnalysis().getExperimentType() == ExperimentDataKind.RAW) {
            model.getPluginParameters().put("data.type", "\"raw\"");
        } else {
            model.getPluginParameters().put("data.type", "\"normalized\"");
        }
        // The directory path is passed through StringUtil to rewrite its backslashes, then quoted
        // like the other values.
        model.getPluginParameters().put("path.results.copy",
                "\"" + StringUtil.changeBackSlashAsDoubleForwardSlashes(path) + "\"");

        // Saved entries for the fixed keys are dropped so the values just computed are kept.
        temp.remove("advanced.analysis.name");
        temp.remove("data.type");
        temp.remove("path.results.copy");
        // Adding the saved entries after the fixed keys keeps those keys first. The id-column keys
        // below are put last and overwrite any saved value for the same key.
        model.getPluginParameters().putAll(temp);
        PluginInfo pluginInfo = model.getPluginInfo();

        // The plugin's key sample annotation name is used as the column id only when the module
        // hides the sample annotation page and supplies no sample annotation file. The parameter
        // gets the name with special characters turned into dots, while the model keeps the
        // unmodified name.
        if (!pluginInfo.isShowSampleAnnotations() && pluginInfo.getSampleAnnotationFile() == null) {
            String keySampleAnnotationName = pluginInfo.getKeySampleAnnotationName();
            String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(keySampleAnnotationName);
            model.getPluginParameters().put("sample.annotation.id.column", "\"" + nameToDots + "\"");
            model.setColumnId(keySampleAnnotationName);
        }

        // Same rule for genes: the key gene annotation name becomes the row id, in dotted form for
        // the parameter and unmodified in the model.
        if (!pluginInfo.isShowGeneAnnotations() && pluginInfo.getGeneAnnotationFile() == null) {
            String keyGeneAnnotationName = pluginInfo.getKeyGeneAnnotationName();
            String nameToDots = StringUtil.replaceAllSpecialCharactersAsDot(keyGeneAnnotationName);

            model.getPluginParameters().put("gene.annotation.id.column", "\"" + nameToDots + "\"");
            model.setRowId(keyGeneAnnotationName);
        }

    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        // Each failing check shows one warning and returns false, so the user sees only the first
        // problem. The name and module checks also move focus to the field at fault.
        if (!analysisPropertiesEditor.isAnalysisNameValid()) {
            String title = analysisPropertiesEditor.getAnalysisNameValidationError();
            model.getWizard().showWarning(title, "Please specify unique Analysis Name. Do not use special characters.");
            analysisPropertiesEditor.focusNameField();
            return false;
        }
        
        if (!analysisPropertiesEditor.isAnalysisTypeSelected()) {
            model.getWizard().showWarning("No Advanced Analysis was selected",
                    "Select an Advanced Analysis from the list before proceeding");
            analysisPropertiesEditor.focusAnalysisTypeJList();
            return false;
        }

        if (!analysisPropertiesEditor.isRVersionCompatible()) {
            model.getWizard()
                    .showWarning("Incompatible R version",
                            String.format("Current R version is not compatible with selected Advanced analysis.\nInstall R %1$s and select its installation directory as R home path or make it the current version.",
                                    analysisPropertiesEditor.getRVersion()));
            analysisPropertiesEditor.focusAnalysisTypeJList();
            return false;
        }

        // The null check has to come before exists() and canWrite(), which are called on the same
        // File.
        if (analysisPropertiesEditor.getSelectedDirectory() == null) {
            model.getWizard().showWarning("Output write path is not specified",
                    "Directory should be populated before proceeding");
            return false;
        }

        if (!analysisPropertiesEditor.getSelectedDirectory().exists()) {
            model.getWizard().showWarning("Output write path does not exist",
                    "Directory should exist before proceeding");
            return false;
        }

        if (!analysisPropertiesEditor.getSelectedDirectory().canWrite()) {
            model.getWizard().showWarning("Output file path is not writable",
                    "Directory should be writable");
            return false;
        }

        // Only the first collected warning is shown. Annotation names are checked for key words
        // only when the warning list is empty.
        if (!model.getWarnings().isEmpty()) {
            model.getWizard().showWarning("Import Annotation Error",
                    model.getWarnings().get(0).toString());
            return false;
        } else {
            try {
                AnnotationUtil.checkAnnotationsByName(model.getSampleAnnotations());
            } catch (UseKeyWordException e) {
                model.getWizard().showWarning("Use Key Word Error",e.getMessage());
                logger.error("Use Key Word Error", e);
                return false;
            }
            try {
                AnnotationUtil.checkAnnotationsByName(model.getGeneAnnotations());
            } catch (UseKeyWordException e) {
                model.getWizard().showWarning("Use Key Word Error",e.getMessage());
                logger.error("Use Key Word Error",e);
                return false;
            }
        }

        PluginInfo pluginInfo = model.getPluginInfo();
        // The condition matches the one in pageClosed. Here it checks that the key name is one of
        // the annotations allowed as a unique id, so that pageClosed can use it as the column id.
        if (!pluginInfo.isShowSampleAnnotations() && pluginInfo.getSampleAnnotationFile()==null) {
            String keySampleAnnotationName = pluginInfo.getKeySampleAnnotationName();
            List<DataColumn> annotationToUseAsId = AnnotationUtil.getAnnotationToUseAsId(model.getSampleAnnotations());
            DataColumn sampleDataColumn=AnnotationUtil.getAnnotation(annotationToUseAsId,pluginInfo.getKeySampleAnnotationName());

            if ((sampleDataColumn==null)) {
                model.getWizard().showWarning("Wrong Key Sample Annotation Name " + keySampleAnnotationName, "Selected Sample Annotation can't be used as unique identifier");
                return false;
            }
        }

        // Gene counterpart of the sample check, run against the gene annotations; failing it shows
        // the unmatched key name in the title.
        if (!pluginInfo.isShowGeneAnnotations() && pluginInfo.getGeneAnnotationFile()==null) {
            String keyGeneAnnotationName = pluginInfo.getKeyGeneAnnotationName();
            List<DataColumn> annotationToUseAsId = AnnotationUtil.getAnnotationToUseAsId(model.getGeneAnnotations());
            DataColumn geneDataColumn=AnnotationUtil.getAnnotation(annotationToUseAsId,pluginInfo.getKeyGeneAnnotationName());
            if ((geneDataColumn==null)) {
                model.getWizard().showWarning("Wrong Key Gene Annotation Name " + keyGeneAnnotationName, "Selected Gene Annotation can't be used as unique identifier");
                return false;
            }
        }

        return true;
    }

    @Override
    public int getLeftPaneItems() {
        return 2;
    }

    @Override
    public void setupWizardButtons() {
        // NEXT and FINISH swap their enabled state depending on whether this is the final page; on
        // the very first call the final-page branch is never taken because firstTime is still true.
        if (getModel().getWizard().getFinalPage().equals(this) && !firstTime) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
        } else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
        }
        // BACK is disabled in both branches; the wizard always keeps this page first in its list.
        fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "BACK");
        firstTime=false;
    }
}
