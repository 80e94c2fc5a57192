/*
 * A wizard page that shows a plugin's HTML form in an embedded browser and turns the user's
 * entries into plugin parameters. createWizardContent loads the page and registers a listener
 * that, after each frame finishes loading, injects the imported data plus all sample and gene
 * annotations and then processes the custom tags. On a data-injection call, the data is injected
 * fresh when there is no source browser, or copied from the browser that pageClosed stored in the
 * model. pageOpened loads the HTML only on the first open and reprocesses tags afterwards.
 * isPageValid checks collected tag errors, then the page's own validation, and only then populates
 * parameters.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.google.common.collect.Lists;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lorrivik.model.DataInjectionParameters;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.ParametersPage;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.CustomTag;
import com.lorrivik.services.analysis.NextPageInfo;
import com.lorrivik.services.analysis.PageValidationInfo;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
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
    public static final Logger                  LOGGER          = Logger.getLogger(AdvancedAnalysisParametersPage.class);
    public static final String                  HTML_ERROR_TITLE          = "HTML Error";
    public static final String                  FILE_NOT_FOUND_ERROR_TITLE = "File not Found Error";

    private Browser browser;
    /**
     * These ID sets live as long as the page, so every processCustomTags run passes the same set
     * for each tag kind.
     */
    private Set<String> sampleAnnotationIDs = new LinkedHashSet<String>();
    private Set<String> baselineSampleSelectionIDs = new LinkedHashSet<String>();
    private Set<String> geneAnnotationIDs = new LinkedHashSet<String>();
    private Set<String> baselineGeneSelectionIDs = new LinkedHashSet<String>();
    private ParametersPage pageInfo;
    private File fc;
    /**
     * Filled by processCustomTags, cleared at the start of each pageOpened, and only its first
     * message is shown to the user.
     */
    private List<String> errors = new LinkedList<String>();
    /**
     * Guards pageOpened so that the HTML file is loaded only on the first opening of the page.
     */
    private boolean firstOpen = true;

    public AdvancedAnalysisParametersPage(AnalysisWizardModel model, ParametersPage pageInfo) {
        super(model, pageInfo.getName(), pageInfo.getDescription());
        this.pageInfo = pageInfo;
    }

    public Browser getBrowser ( ) {
        return browser;
    }

    /**
     * If initializeBrowser fails, browser stays null: the empty panel is returned and the page cannot be passed.
     */
    public JComponent createWizardContent ( ) {
        initializeBrowser();

        JPanel result = new JPanel ( new BorderLayout(20,20) );
        result.setBorder(new EmptyBorder(40, 20, 40, 20));
        // The HTML file name from the page info is resolved against the R plugin directory; fc is
        // set even when there is no browser.
        fc = new File(ApplicationInfo.getRPluginDirectory(), pageInfo.getFile());
        final AnalysisWizardModel model = getModel();

        if (browser == null) {
            return result;
        }

        result.add(browser.getView().getComponent(), BorderLayout.CENTER);

        browser.addLoadListener(new LoadAdapter() {
            @Override
            public void onFinishLoadingFrame(FinishLoadingEvent event) {
                final Browser browser = event.getBrowser();
                final AdvancedAnalysisWizard wizard = (AdvancedAnalysisWizard)(model.getWizard());

                List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
                injectionParametersList.addAll(getAllAnnotations(model));
                Browser sourceBrowser = model.getSourceBrowser();

                // With no source browser, the data is injected directly; otherwise, it is copied
                // from the previous page's browser, which pageClosed stores through
                // setSourceBrowser.
                if (sourceBrowser == null) {
                    wizard.injectExternalData ( browser, injectionParametersList);
                } else {
                    wizard.copyExternalData(sourceBrowser, browser, injectionParametersList);
                }
                // Tags are processed after the data is in place, on every finished frame load.
                processCustomTags(browser);
            }
        });

        try {
            List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
            injectionParametersList.addAll(getAllAnnotations(model));

            // Loading starts here; the listener registered above runs the injection and tag
            // processing once loading finishes.
            model.getAdvancedAnalysisService().loadHtml(fc , injectionParametersList, browser);

        } catch (IOException e) {
            model.getWizard().showWarning(FILE_NOT_FOUND_ERROR_TITLE, e.getMessage());
        }

        return result;
    }

    private void initializeBrowser() {
        try {
            browser = getModel().getBrowser();
        } catch (InitializationException e) {
            getModel().getWizard().showWarning("Initialization Error", e.getMessage());
        }
    }

    @Override
    protected void pageOpened(AnalysisWizardModel model) {
        // Buttons are updated even when there is no browser, before the early return.
        setupWizardButtons();
        // Without a browser there is no page to load or fill.
        if (browser == null) {
            return;
        }

        errors.clear();

        // Later openings do not reload the page, so the tags are reprocessed directly instead of
        // through the load listener.
        if ( firstOpen ) {
            try {
                List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
                injectionParametersList.addAll(getAllAnnotations(model));
                model.getAdvancedAnalysisService().loadHtml(fc, injectionParametersList, browser);
            } catch (IOException e) {
                model.getWizard().showWarning(FILE_NOT_FOUND_ERROR_TITLE, e.getMessage());
            }

            firstOpen = false;
        } else {
            processCustomTags(browser);
        }

        // Data injection is repeated on every opening, whether or not the page was just loaded.
        AdvancedAnalysisWizard wizard = (AdvancedAnalysisWizard) model.getWizard();
        List<DataInjectionParameters> injectionParametersList = model.getPluginInfo().getImportedData();
        injectionParametersList.addAll(getAllAnnotations(model));
        Browser sourceBrowser = model.getSourceBrowser();

        if (sourceBrowser == null) {
            wizard.injectExternalData ( browser, injectionParametersList);
        } else {
            wizard.copyExternalData(sourceBrowser, browser, injectionParametersList);
        }

        // Only the first collected error is shown, as an HTML error warning.
        if ( !errors.isEmpty() ) {
            String error = errors.get(0);
            getModel().getWizard().showWarning(HTML_ERROR_TITLE, error);
        }

        model.getAdvancedAnalysisService().createDebuggingWindow(browser);
    }

    private List<DataInjectionParameters> getAllAnnotations(AnalysisWizardModel model) {
        return Lists.newArrayList(getDataInjectionParameters(model.getSampleAnnotations(), "allSampleAnnotations"),
                getDataInjectionParameters(model.getGeneAnnotations(), "allGeneAnnotations"));
    }

    private DataInjectionParameters getDataInjectionParameters(List<DataColumn> annotations, String variableName) {
        Map<Object, Object> data = new LinkedHashMap<Object, Object>();
        for (DataColumn dataColumn : annotations) {
            List<Object> dataColumnData = new ArrayList<Object>(dataColumn.getData());
            // Null and empty values become "NA" before trimming, which also keeps toString from
            // failing on null; a whitespace-only value such as "  " is not replaced and trims to
            // an empty string.
            Collections.replaceAll(dataColumnData, null, "NA");
            Collections.replaceAll(dataColumnData, "", "NA");
            List<String> dataWithTrimmedValues = new LinkedList<String>();
            for (Object value : dataColumnData) {
                dataWithTrimmedValues.add(value.toString().trim() );
            }
            // The map key is the column name, so a later column with a duplicate name overwrites
            // the earlier one while keeping its position.
            data.put(dataColumn.getName(), dataWithTrimmedValues);
        }
        return new DataInjectionParameters(data, variableName);
    }

    @Override
    protected void pageClosed(AnalysisWizardModel model) {
        // Makes this browser the source that the next page copies its data from.
        model.setSourceBrowser(browser);
    }

    @Override
    public NextPageInfo getNextPageInfo () {
        AdvancedAnalysisService advancedAnalysisService = getModel().getAdvancedAnalysisService();
        return advancedAnalysisService.getNextPageInfo(browser);
    }

    private void processCustomTags(final Browser browser) {
        AdvancedAnalysisService advancedAnalysisService = getModel().getAdvancedAnalysisService();
        // The calls run in order, and the first IllegalArgumentException skips the rest and
        // records one message; the sample baseline set is shared by the "baselineselect" and
        // "samplebaselineselect" tags.
        try {
            advancedAnalysisService.processAnnotation(browser, "sampleannotation", getModel().getSelectedSampleAnnotations(), sampleAnnotationIDs);
            advancedAnalysisService.processAnnotation(browser, "geneannotation", getModel().getSelectedGeneAnnotations(), geneAnnotationIDs);
            advancedAnalysisService.processBaselineSelect(browser, "baselineselect", getModel().getSelectedSampleCategoryAnnotations(), baselineSampleSelectionIDs);
            advancedAnalysisService.processBaselineSelect(browser, "samplebaselineselect", getModel().getSelectedSampleCategoryAnnotations(), baselineSampleSelectionIDs);
            advancedAnalysisService.processBaselineSelect(browser, "genebaselineselect", getModel().getSelectedGeneCategoryAnnotations(), baselineGeneSelectionIDs);
            advancedAnalysisService.processGeneNameSelect(browser, advancedAnalysisService.getGeneNames((getModel().getInitialData().getDataCube())));
        } catch (IllegalArgumentException e) {
            errors.add(e.getMessage());
        }
    }

    @Override
    protected boolean isPageValid(AnalysisWizardModel model) {
        AdvancedAnalysisService advancedAnalysisService = getModel().getAdvancedAnalysisService();

        // The checks run in order: no browser, collected tag errors, the page's own validation (a
        // null result counts as valid), and finally parameter population. Only a successful
        // population returns true.
        if (browser == null) {
            return false;
        }

        if ( !errors.isEmpty() ) {
            String error = errors.get(0);
            getModel().getWizard().showWarning(HTML_ERROR_TITLE, error);
            return false;
        }

        PageValidationInfo validationInfo = advancedAnalysisService.isPageValid(browser);

        if ( ( validationInfo != null ) && !validationInfo.isPageValid() ) {
            // Falls back to a generic title when the validation result carries none.
            String title = validationInfo.getErrorTitle() == null ? "Page is not valid" : validationInfo.getErrorTitle();
            getModel().getWizard().showWarning(title, validationInfo.getErrorMessage());

            return false;
        }

        try {
            advancedAnalysisService.populateParameters(browser, model.getUploadedFilesParameters(), model.getPluginParameters());
            return true;
        } catch (UseKeyWordException e) {
            model.getWizard().showWarning("Invalid component name error", e.getMessage());
            LOGGER.error("Invalid component name error", e);
            return false;
        }
    }

    @Override
    public boolean isHidden ( ) {
        return pageInfo.isHidden();
    }

    @Override
    public void setupWizardButtons() {
        // The final page and the other pages differ only in which of NEXT and FINISH is sent 3302
        // and which is sent 3301; BACK is sent 3301 in both cases.
        if ( getModel().getWizard().getFinalPage().equals(this) ) {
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
