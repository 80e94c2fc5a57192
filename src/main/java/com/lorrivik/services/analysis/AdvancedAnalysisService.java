/*
 * Declares operations that drive a Browser through analysis pipeline pages: listing pipelines,
 * loading HTML with or without injected data, filling tags such as annotation and baseline
 * selects, checking a page and finding the next one, and moving data between browsers. Most
 * methods take the Browser to act on as an argument, so one service object can work with several
 * browsers, as copyData does with two.
 */
package com.lorrivik.services.analysis;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.DataInjectionParameters;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.services.analysis.impl.UseKeyWordException;
import com.teamdev.jxbrowser.chromium.Browser;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AdvancedAnalysisService {

    List<PluginInfo> getAvailablePipelines(String variableName, List<AnalyteType> analyteTypes, ExperimentDataKind dataKind);

    List<PluginInfo> getAllPipelines();

    /**
     * Supplies the Browser the other methods take, and throws InitializationException when it
     * cannot.
     */
    Browser getBrowser(boolean showBrowser) throws InitializationException;

    void loadHtml(File file, Browser browser) throws IOException;

    /**
     * Takes the same DataInjectionParameters list that injectData and copyData use.
     */
    void loadHtml(File file, List<DataInjectionParameters> dataDetails, Browser browser) throws IOException;

    void processAnnotation(Browser browser, String tagName, List<AnnotationInfo> annotationInfos, Set<String> attributes);

    void processBaselineSelect(Browser browser, String tagName, Map<String, Set<String>> baselines,
                               Set<String> attributes);

    void processGeneNameSelect(Browser browser, Set<String> attributes);

    Set<String> getGeneNames(DataCube dataCube);

    /**
     * Takes the uploaded files as UploadedFilesParameter values and a String-keyed parameter map,
     * and may throw UseKeyWordException.
     */
    void populateParameters(Browser browser, List<UploadedFilesParameter> uploadedFiles,
                            Map<String, Object> parameters) throws UseKeyWordException;

    /**
     * Returns an object rather than a boolean: read isPageValid() on it, and the error title and
     * message when showing a failure.
     */
    PageValidationInfo isPageValid(Browser browser);

    NextPageInfo getNextPageInfo(Browser browser);

    void injectData(Browser browser, List<DataInjectionParameters> dataDetails);

    void copyData(Browser fromBrowser, Browser toBrowser, List<DataInjectionParameters> dataDetails);

    void createDebuggingWindow(Browser browser);

    void setSampleAnnotationId(Browser browser, String id);

    void setSampleReferenceLevels(Browser browser, Map<String, String> classNameColumns);
}
