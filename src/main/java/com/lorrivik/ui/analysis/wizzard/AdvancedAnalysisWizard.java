/*
 * Builds and runs the advanced analysis wizard: a fixed properties page, optional sample and gene
 * annotation pages, then one parameters page per ParametersPage in the chosen PluginInfo. Pages
 * live in two lists, pages and pluginPages. Their concatenation is the index space used by
 * getNextIndex, indexOf, areAllNextPagesHidden and getNextVisiblePage, and resetPages appends them
 * to the dialog's PageList in that same order. updatePluginPages rebuilds both lists, reimports
 * annotations and swaps the dialog's page list. Finishing saves the analysis, copies the plugin's
 * R script into the analysis output path, runs it, then disposes embedded browsers and selects the
 * analysis node.
 */
package com.lorrivik.ui.analysis.wizzard;

import com.jidesoft.dialog.PageList;
import com.lorrivik.model.AnalysisType;
import com.lorrivik.model.DataInjectionParameters;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.ParametersPage;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.NextPageInfo;
import com.lorrivik.services.analysis.impl.AdvancedAnalysisIntegrationService;
import com.lorrivik.services.analysis.impl.PathGenerator;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.analysis.AnnotationsImportHelper;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;
import com.teamdev.jxbrowser.chromium.Browser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.joda.primitives.list.impl.ArrayLongList;

public class AdvancedAnalysisWizard extends AnalysisWizard implements Texts {
    private static final Logger LOGGER = Logger.getLogger(AdvancedAnalysisWizard.class);

    /**
     * The properties page stores the chosen output directory in application preferences under this
     * key.
     */
    public static final String ADVANCED_ANALYSIS_PROPERTIES_KEY = "advancedAnalysisPropertiesKey";

    private final AdvancedAnalysisService analysisService;

    /**
     * Holds the properties page at index 0, then any annotation pages. Both lists stay null until
     * populatePagesList runs.
     */
    private List<AnalysisWizardPage> pages;
    private List<AnalysisWizardPage> pluginPages;

    public AdvancedAnalysisWizard(JFrame frame, Application application,
                                  Experiment experiment, ExperimentDataKind dataKind,
                                  ArrayLongList selectedIDs) {
        super(frame, application, experiment, dataKind, selectedIDs, "Advanced Analysis");

        analysisService = application.getServiceFactory().createAdvancedAnalysisService(false);
    }

    public void updatePluginPages(PluginInfo info) {

        List<ParametersPage> pages = info.getPages();
        // Rebuilt in the order the PluginInfo lists its pages, one AdvancedAnalysisParametersPage
        // for each.
        pluginPages.clear();
        for (ParametersPage parametersPage : pages) {
            AdvancedAnalysisParametersPage page = new AdvancedAnalysisParametersPage(model, parametersPage);
            pluginPages.add(page);
        }

        // Annotations, selections, ids, the imported flag and the source browser are reset so
        // nothing from the previously chosen plugin carries into the reimport.
        model.getSampleAnnotations().clear();
        model.getGeneAnnotations().clear();

        model.getSelectedSampleCategoryAnnotations().clear();
        model.getSelectedSampleAnnotations().clear();
        model.getSelectedGeneCategoryAnnotations().clear();
        model.getSelectedGeneAnnotations().clear();
        model.setFilesImported(false);
        model.setColumnId(null);
        model.setRowId(null);
        model.setSourceBrowser(null);

        // Import failures are only logged, and the wizard continues with whatever was imported.
        try {
            new AnnotationsImportHelper().importAnnotations(model);
        } catch (Exception e) {
            LOGGER.error("Unexpected error",e);
        }

        // Only the properties page survives. The annotation pages are re-added according to the
        // flags in the model's plugin info.
        AnalysisWizardPage firstPage = this.pages.get(0);
        this.pages.clear();
        this.pages.add(firstPage);
        PluginInfo pluginInfo = model.getPluginInfo();
        if (pluginInfo.isShowSampleAnnotations()) {
            this.pages.add(new SampleAnnotationsPage(model));
        }
        if (pluginInfo.isShowGeneAnnotations()) {
            this.pages.add(new GeneAnnotationsPage(model));
        }
        // The page list is emptied before resetPages appends to it, so pages are not duplicated.
        // Handing it back to the dialog shows the new order.
        pageList.clear();
        resetPages(pageList);
        this.wizard.setPageList(pageList);
    }

    @Override
    protected void populatePagesList(PageList pageList) {
        // The initial list holds only the properties page; pluginPages starts empty until
        // updatePluginPages fills it.
        pages = new ArrayList<AnalysisWizardPage>();
        pages.add(new AdvancedAnalysisPropertiesPage(model));
        pluginPages = new ArrayList<>();
        resetPages(pageList);
    }

    private void resetPages(PageList pageList) {
        for (AnalysisWizardPage page : pages) {
            pageList.append(page);
        }

        for (AnalysisWizardPage page : pluginPages) {
            pageList.append(page);
        }

        // The last appended page becomes final, and the old final page re-runs its button setup.
        // Example: with only the properties page, that page was final; after two plugin pages are
        // added, the second becomes final and the properties page enables NEXT again. The page
        // count is at least one because pages always keeps its first entry.
        AnalysisWizardPage previousFinalPage = (AnalysisWizardPage) getFinalPage();
        setFinalPage(pageList.getPage(pageList.getPageCount() - 1));
        if (previousFinalPage != null) {
            previousFinalPage.setupWizardButtons();
        }
    }

    @Override
    protected int getNextIndex(int index) {
        List<AnalysisWizardPage> allPages = new ArrayList<AnalysisWizardPage>();
        allPages.addAll(pages);
        allPages.addAll(pluginPages);

        // A NextPageInfo from the current page jumps to the page with that title. Otherwise the
        // next non-hidden page is taken. Example: for [properties, sample, plugin1 hidden,
        // plugin2] at index 1, the result is 3, and since nothing follows index 3 that page is
        // marked final.
        NextPageInfo nextPageInfo = getCurrentPage().getNextPageInfo();
        int nextVisiblePage = nextPageInfo != null ? indexOf(nextPageInfo.getIdentifier())
                : getNextVisiblePage(index);

        if (nextVisiblePage != -1) {
            if (nextPageInfo != null) {
                if (nextPageInfo.isFinalPage()) {
                    setFinalPage(allPages.get(nextVisiblePage));
                }
            } else {
                if (areAllNextPagesHidden(nextVisiblePage)) {
                    setFinalPage(allPages.get(nextVisiblePage));
                }
            }

            return nextVisiblePage;
        }

        // Reached when the identifier matches no title, or when every later page is hidden.
        throw new RuntimeException("There is no visible pages");
    }

    private int indexOf(String pageIdentifier) {
        List<AnalysisWizardPage> allPages = new ArrayList<AnalysisWizardPage>();
        allPages.addAll(pages);
        allPages.addAll(pluginPages);

        // Matching is by title, the first match wins, and -1 means no match.
        for (int i = 0; i < allPages.size(); i++) {
            AnalysisWizardPage page = allPages.get(i);
            if (page.getTitle().equals(pageIdentifier)) {
                return i;
            }
        }
        return -1;
    }

    private boolean areAllNextPagesHidden(int pageIndex) {
        List<AnalysisWizardPage> allPages = new ArrayList<AnalysisWizardPage>();
        allPages.addAll(pages);
        allPages.addAll(pluginPages);

        // When pageIndex is the last index, the range is empty and the method returns true.
        if (pageIndex + 1 <= allPages.size() - 1) {
            for (int i = pageIndex + 1; i < allPages.size(); i++) {
                AnalysisWizardPage page = allPages.get(i);
                if (!page.isHidden()) {
                    return false;
                }
            }
        }
        return true;
    }

    private int getNextVisiblePage(int pageIndex) {
        List<AnalysisWizardPage> allPages = new ArrayList<AnalysisWizardPage>();
        allPages.addAll(pages);
        allPages.addAll(pluginPages);
        // Returns -1 when pageIndex is the last index or every later page is hidden.
        if (pageIndex + 1 <= allPages.size() - 1) {
            for (int i = pageIndex + 1; i < allPages.size(); i++) {
                AnalysisWizardPage page = allPages.get(i);
                if (!page.isHidden()) {
                    return i;
                }
            }
        }

        return -1;
    }

    @Override
    protected FinishAction getFinishAction() {
        return new RFinishAction();
    }

    @Override
    protected void confirmWizardClosing() {
        boolean result = DialogUtil.showConfirmation(wizard, "Close Advanced Analysis Wizard",
                "Are you sure you want to cancel this Advanced Analysis?", getWarningIcon());
        // Declining the confirmation leaves the wizard and its browsers open.
        if (result) {
            disposeJxBrowser();
            wizard.dispose();
        }
    }

    public void injectExternalData(Browser browser, List<DataInjectionParameters> injectionParametersList) {
        // A null browser is ignored; otherwise the service injects the listed data.
        if (browser != null) {
            analysisService.injectData(browser, injectionParametersList);
        }
    }

    public void copyExternalData(Browser source, Browser destination, List<DataInjectionParameters> injectionParametersList) {
        if (source != null && destination != null) {
            analysisService.copyData(source, destination, injectionParametersList);
        }
    }

    protected class RFinishAction extends FinishAction {
        @Override
        public void actionPerformed(ActionEvent event) {
            AnalysisWizardPage currentPage = getCurrentPage();
            File appRootDirectory = ApplicationInfo.getAppRootDirectory();
            // closeCurrentPage runs the page's close step, so the plugin parameters are rebuilt
            // before saving. Any exception below shows an error and leaves the wizard open.
            if (currentPage.isPageValid(model)) {
                Component finishButton = wizard.getButtonPanel().getButtonByName("FINISH");
                if (wizard.closeCurrentPage(finishButton)) {
                    if (model.getAnalysis().getAnalysisType() == AnalysisType.ADVANCED_ANALYSIS) {
                        try {
                            model.saveAdvancedAnalysis();
                            // outDir is joined onto the data directory under the application root.
                            // The copied script's returned name is resolved there, and the same
                            // joined directory is passed to the R run.
                            String outDir = PathGenerator.getPathToRFiles(model.getAnalysis());

                            AdvancedAnalysisIntegrationService advancedAnalysisIntegrationService = ServiceFactory.
                                    getInstance().createRIntegrationService();

                            String pathToRFile = model.getPluginInfo().getPathToRFile();
                            File sourceFile = new File(pathToRFile);
                            String copyFile = FileUtil.copyFile(sourceFile, outDir);
                            File scriptFile = new File(appRootDirectory + "/data/", copyFile);

                            advancedAnalysisIntegrationService.runRScriptFromCMD(scriptFile.getAbsolutePath(), new File(appRootDirectory + "/data" + outDir).getAbsolutePath());

                            // Browsers are disposed and the dialog closed only after the script
                            // call returns without throwing.
                            disposeJxBrowser();
                            wizard.dispose();
                            model.getApplication().
                                    getSelection().
                                    getExperimentTreeSelection().
                                    forceSelection(new ExperimentData(model.getExperiment(), ExperimentDataKind.ANALYSIS));

                        } catch (Exception e) {
                            DialogUtil.showError(wizard, "Processing Error", e.getMessage(), e);
                            LOGGER.error("Processing Error", e);
                        }
                    }
                }
            }
        }
    }

    private void disposeJxBrowser() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    for (AnalysisWizardPage pluginPage : pluginPages) {
                        // The cast relies on updatePluginPages filling pluginPages only with
                        // AdvancedAnalysisParametersPage instances.
                        AdvancedAnalysisParametersPage advancedAnalysisParametersPage = (AdvancedAnalysisParametersPage) pluginPage;
                        Browser browser = advancedAnalysisParametersPage.getBrowser();
                        if (browser != null) {
                            browser.dispose();
                        }
                    }

                    // getBrowser(false) may throw InitializationException, which is logged and
                    // rethrown unchecked on the event thread.
                    model.getAdvancedAnalysisService().getBrowser(false).dispose();
                } catch (InitializationException e) {
                    LOGGER.error("Processing Error", e);
                    throw new RuntimeException("Processing Error", e);
                }
            }
        });
    }
}
