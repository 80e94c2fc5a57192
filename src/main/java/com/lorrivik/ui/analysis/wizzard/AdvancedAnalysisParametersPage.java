/*
 * Shows one plugin-defined parameters page of the analysis wizard inside an embedded Chromium
 * browser, loads its HTML file from the R plugins directory, and feeds that page annotation data.
 * createWizardContent builds the panel, registers a load listener and loads the HTML. pageOpened
 * loads the HTML on the first opening and reruns processCustomTags on later ones; on each opening
 * it then injects or copies data and pushes the sample annotation id and reference levels.
 * processCustomTags stores error messages in errors, and pageOpened and isPageValid show them.
 * pageClosed stores this page's browser in the model, so a later page's data can be copied from it
 * rather than injected afresh.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.google.common.collect.Lists;
import com.jidesoft.dialog.ButtonEvent;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.DataInjectionParameters;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.JSFunction;
import com.lorrivik.model.ParametersPage;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.CustomTag;
import com.lorrivik.services.analysis.NextPageInfo;
import com.lorrivik.services.analysis.PageValidationInfo;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.action.ActionUtil;
import com.lorrivik.ui.analysis.AnalysisUtil;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class AdvancedAnalysisParametersPage extends AnalysisWizardPage implements CustomTag {

    public static final Logger LOGGER = Logger.getLogger(AdvancedAnalysisParametersPage.class);
    /**
     * Used as warning titles: the first for messages gathered by processCustomTags, the second
     * when loadHtml throws an IOException.
     */
    public static final String HTML_ERROR_TITLE = "HTML Error";
    public static final String FILE_NOT_FOUND_ERROR_TITLE = "File not Found Error";

    /**
     * Taken from the model by initializeBrowser; it stays null when creation fails, and
     * createWizardContent, pageOpened and isPageValid all check for that.
     */
    private Browser browser;

    /**
     * Insertion-ordered ID sets that this page keeps across openings and passes to the service on
     * every processCustomTags run; baselineSampleSelectionIDs is shared by both the
     * "baselineselect" and "samplebaselineselect" tags.
     */
    private Set<String> sampleAnnotationIDs = new LinkedHashSet<>();
    private Set<String> baselineSampleSelectionIDs = new LinkedHashSet<>();
    private Set<String> geneAnnotationIDs = new LinkedHashSet<>();
    private Set<String> baselineGeneSelectionIDs = new LinkedHashSet<>();
    private ParametersPage pageInfo;
    private File pageFile;
    /**
     * Messages from IllegalArgumentExceptions caught in processCustomTags; cleared on each
     * opening, and only the first is ever shown.
     */
    private List<String> errors = new LinkedList<String>();


    /**
     * True until the first pageOpened with a browser loads the HTML; later openings keep the
     * loaded page and only reprocess its tags.
     */
    private boolean firstOpen = true;

    public AdvancedAnalysisParametersPage(AnalysisWizardModel model, ParametersPage pageInfo) {
        super(model, pageInfo.getName(), pageInfo.getDescription());
        this.pageInfo = pageInfo;
    }

    public Browser getBrowser() {
        return browser;
    }


    public JComponent createWizardContent() {
        // Must run first: every later step depends on whether the browser could be created.
        initializeBrowser();

        JPanel result = new JPanel(new BorderLayout(20, 20));

        final int topOffset = 40;
        final int bottomOffset = 40;
        final int offset = 20;
        // Gives 40-pixel margins at top and bottom and 20-pixel margins at the sides.
        result.setBorder(new EmptyBorder(topOffset, offset, bottomOffset, offset));


        // Resolved against the plugins directory, and kept so that pageOpened can load the same
        // file again.
        pageFile = new File(ApplicationInfo.getRPluginsDirectory(), pageInfo.getFile());
        final AnalysisWizardModel model = getModel();
        if (browser == null) {
            return result;
        }
        result.add(browser.getView().getComponent(), BorderLayout.CENTER);
        // Runs after a frame finishes loading, so data is injected and tags are processed only
        // once the page's DOM exists. It rebuilds the annotation list from the current model on
        // every load.
        browser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                Browser browser = event.getBrowser();
                AdvancedAnalysisWizard wizard = (AdvancedAnalysisWizard) model.getWizard();

                List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
                List<DataInjectionParameters> allAnnotations = getAllAnnotations(model);
                for (DataInjectionParameters annotation : allAnnotations) {
                    // Entries are compared with contains, so running this again adds no
                    // duplicates.
                    if (!injectionParametersList.contains(annotation)) {
                        injectionParametersList.add(annotation);
                    }
                }

                Browser sourceBrowser = model.getSourceBrowser();
                // With no earlier page browser the data comes from the model; otherwise it is
                // copied from the browser that pageClosed stored.
                if (sourceBrowser == null) {
                    wizard.injectExternalData(browser, injectionParametersList);
                } else {
                    wizard.copyExternalData(sourceBrowser, browser, injectionParametersList);
                }

                processCustomTags(browser);

                AdvancedAnalysisService advancedAnalysisService = model.getAdvancedAnalysisService();
                advancedAnalysisService.setSampleAnnotationId(browser, model.getJsData().getSampleAnnotationId());
                advancedAnalysisService.setSampleReferenceLevels(browser, model.getJsData().getSampleReferenceLevels());
            }
        });
        try {
            List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
            List<DataInjectionParameters> allAnnotations = getAllAnnotations(model);
            for (DataInjectionParameters annotation : allAnnotations) {
                if (!injectionParametersList.contains(annotation)) {
                    injectionParametersList.add(annotation);
                }
            }
            // A missing or unreadable file produces a warning; the panel is still returned, but
            // with no page loaded.
            model.getAdvancedAnalysisService().loadHtml(pageFile, injectionParametersList, browser);
        } catch (IOException e) {
            model.getWizard().showWarning(FILE_NOT_FOUND_ERROR_TITLE, e.getMessage());
        }
        return result;
    }

    /**
     * If the browser cannot be created, a warning is shown and browser stays null; the page then
     * stays empty and cannot be passed.
     */
    private void initializeBrowser() {
        try {
            this.browser = getModel().getBrowser();
        } catch (InitializationException e) {
            getModel().getWizard().showWarning("Initialization Error", e.getMessage());
        }
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        // Buttons are set before the null check, so they are configured even when the page has no
        // browser.
        setupWizardButtons();
        // Without a browser there is no page to load or fill.
        if (browser == null) {
            return;
        }
        // Cleared here so that messages from an earlier opening do not block this one.
        errors.clear();
        // On the first opening the HTML is loaded and the load listener processes the tags. Later
        // openings rerun processCustomTags on the already loaded page, so that selections changed
        // elsewhere in the wizard are reapplied.
        if (firstOpen) {
            try {
                List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
                List<DataInjectionParameters> allAnnotations = getAllAnnotations(model);
                for (DataInjectionParameters annotation : allAnnotations) {
                    if (!injectionParametersList.contains(annotation)) {
                        injectionParametersList.add(annotation);
                    }
                }
                model.getAdvancedAnalysisService().loadHtml(pageFile, injectionParametersList, browser);
            } catch (IOException e) {
                model.getWizard().showWarning(FILE_NOT_FOUND_ERROR_TITLE, e.getMessage());
            }
            firstOpen = false;
        } else {
            processCustomTags(browser);
        }
        // Data injection and the sample settings are repeated on every opening, not only on the
        // first.
        AdvancedAnalysisWizard wizard = (AdvancedAnalysisWizard) model.getWizard();
        List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
        List<DataInjectionParameters> allAnnotations = getAllAnnotations(model);
        for (DataInjectionParameters annotation : allAnnotations) {
            if (!injectionParametersList.contains(annotation)) {
                injectionParametersList.add(annotation);
            }
        }
        Browser sourceBrowser = model.getSourceBrowser();
        if (sourceBrowser == null) {
            wizard.injectExternalData(browser, injectionParametersList);
        } else {
            wizard.copyExternalData(sourceBrowser, browser, injectionParametersList);
        }

        AdvancedAnalysisService advancedAnalysisService = model.getAdvancedAnalysisService();
        advancedAnalysisService.setSampleAnnotationId(browser, model.getJsData().getSampleAnnotationId());
        advancedAnalysisService.setSampleReferenceLevels(browser, model.getJsData().getSampleReferenceLevels());
        // Only the first collected message is shown; isPageValid shows it again and refuses to
        // advance.
        if (!errors.isEmpty()) {
            String error = errors.get(0);
            getModel().getWizard().showWarning(HTML_ERROR_TITLE, error);
        }
        model.getAdvancedAnalysisService().createDebuggingWindow(browser);
    }


    /**
     * Returns exactly three parameter sets, in order: sample annotations as
     * "allSampleAnnotations", gene annotations as "allGeneAnnotations" and codeset comments as
     * "rlfComments". extendAnnotations receives clones of the sample columns, not the model's own
     * column objects, and extends them using the data cube's column info.
     */
    private List<DataInjectionParameters> getAllAnnotations(AnalysisWizardModel model) {
        final DataCube dataCube = AnalysisUtil.getDataCube(model, true);
        final List<DataColumn> sampleAnnotations = new ArrayList<>();
        for (DataColumn dataColumn : model.getSampleAnnotations()) {
            sampleAnnotations.add(dataColumn.clone());
        }
        AnnotationUtil.extendAnnotations(dataCube.getColumnsInfo(), sampleAnnotations);

        return Lists.newArrayList(getDataInjectionParameters(sampleAnnotations, "allSampleAnnotations"),
                getDataInjectionParameters(model.getGeneAnnotations(), "allGeneAnnotations"),
                getCommentsDataInjectionParameters(model.getExperiment())
        );
    }

    /**
     * Merged experiments use their merged codesets. Codesets with null comments are skipped, and
     * the map keeps codeset order; if two codesets share a name, the later one's comments replace
     * the earlier.
     */
    private DataInjectionParameters getCommentsDataInjectionParameters(Experiment experiment) {
        List<Codeset> codesets = ExperimentUtil.isMerged(experiment) ?
                ExperimentUtil.getMergedCodesets(experiment) : experiment.getCodesets();
        Map<Object, Object> data = new LinkedHashMap<>();
        for (Codeset codeset : codesets) {
            if (codeset.getComments() != null) {
                data.put(codeset.getCodesetName(), codeset.getComments());
            }
        }
        return new DataInjectionParameters(data, "rlfComments");
    }

    /**
     * Maps each column name to its values as trimmed strings. Null and "" become "NA" before
     * trimming, so a value of only spaces ends up as "" and not "NA". For example, [null, "", " a
     * "] becomes ["NA", "NA", "a"]. A repeated column name replaces the earlier column's values.
     */
    private DataInjectionParameters getDataInjectionParameters(List<DataColumn> annotations, String variableName) {
        Map<Object, Object> data = new LinkedHashMap<>();
        for (DataColumn dataColumn : annotations) {
            // Replace nulls and empty values with "NA" which means "Not Available"
            List<Object> dataColumnData = new ArrayList<>(dataColumn.getData());
            Collections.replaceAll(dataColumnData, null, "NA");
            Collections.replaceAll(dataColumnData, "", "NA");

            List<String> dataWithTrimmedValues = new LinkedList<>();
            for (Object value : dataColumnData) {
                // No nulls remain after the replacement, so toString can be called on every value.
                dataWithTrimmedValues.add(value.toString().trim());
            }

            data.put(dataColumn.getName(), dataWithTrimmedValues);
        }

        return new DataInjectionParameters(data, variableName);
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Stored so that the next page's load or opening copies data from this browser instead of
        // injecting it.
        model.setSourceBrowser(browser);
    }

    @Override
    public NextPageInfo getNextPageInfo() {
        AdvancedAnalysisService advancedAnalysisService = getModel().getAdvancedAnalysisService();
        return advancedAnalysisService.getNextPageInfo(browser);
    }

    /**
     * The six calls run in order, and the first IllegalArgumentException skips the rest; its
     * message is recorded for later display. Both sample baseline tags use the sample category
     * annotations.
     */
    private void processCustomTags(Browser browser) {
        AdvancedAnalysisService advancedAnalysisService = getModel().getAdvancedAnalysisService();
        try {
            advancedAnalysisService.processAnnotation(browser, "sampleannotation", getModel().getSelectedSampleAnnotations(), sampleAnnotationIDs);
            advancedAnalysisService.processAnnotation(browser, "geneannotation", getModel().getSelectedGeneAnnotations(), geneAnnotationIDs);
            advancedAnalysisService.processBaselineSelect(browser, "baselineselect", getModel().getSelectedSampleCategoryAnnotations(), baselineSampleSelectionIDs);
            advancedAnalysisService.processBaselineSelect(browser, "samplebaselineselect", getModel().getSelectedSampleCategoryAnnotations(), baselineSampleSelectionIDs);
            advancedAnalysisService.processBaselineSelect(browser, "genebaselineselect", getModel().getSelectedGeneCategoryAnnotations(), baselineGeneSelectionIDs);
            advancedAnalysisService.processGeneNameSelect(browser, advancedAnalysisService.getGeneNames(getModel().getInitialData().getDataCube()));
        } catch (IllegalArgumentException e) {
            errors.add(e.getMessage());
        }
    }

    @Override
    protected boolean isPageValid(final AnalysisWizardModel model) {
        AdvancedAnalysisService advancedAnalysisService = getModel().getAdvancedAnalysisService();
        if (browser == null) {
            return false;
        }
        if (!errors.isEmpty()) {
            String error = errors.get(0);
            getModel().getWizard().showWarning(HTML_ERROR_TITLE, error);
            return false;
        }
        PageValidationInfo validationInfo = advancedAnalysisService.isPageValid(browser);
        if (validationInfo != null && !validationInfo.isPageValid()) {
            String title = validationInfo.getErrorTitle() == null ? "Page is not valid" : validationInfo.getErrorTitle();
            getModel().getWizard().showWarning(title, validationInfo.getErrorMessage());
            return false;
        }
        try {
            advancedAnalysisService.populateParameters(browser,
                    model.getUploadedFilesParameters(),
                    model.getPluginParameters());
        } catch (UseKeyWordException e) {
            model.getWizard().showWarning("Invalid component name error", e.getMessage());
            LOGGER.error("Invalid component name error", e);
            return false;
        }
        return true;
    }

    @Override
    public boolean isHidden() {
        // Comes from the plugin's page definition.
        return pageInfo.isHidden();
    }

    /**
     * Called at the start of each pageOpened; whether the page is the final one is decided by
     * equals against the wizard's final page.
     */
    @Override
    public void setupWizardButtons() {

        // On the final page, NEXT is disabled and FINISH is enabled only when the page script
        // allows it.
        if (getModel().getWizard().getFinalPage().equals(this)) {
            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "NEXT");

            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");

            // FINISH is enabled only when the page script allows it
            ActionUtil.executeTaskAccordingToFunctionsResult(this.browser, () -> {
                fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "FINISH");
            }, JSFunction.IS_FINISH_BUTTON_ENABLED);
        } else {
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");

            fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
            fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
        }
    }
}
