/*
 * Declares, without implementing, the operations built around a JxBrowser Browser. They cover
 * getting a Browser, loading an HTML file into it with or without a list of
 * DataInjectionParameters, and handing it selections, gene names, uploaded files and a parameter
 * map. Others read back page validity and next-page information, and inject or copy parameter
 * lists between two browsers. Separate methods list PluginInfo pipelines, either all of them or
 * those matching an organism, codeset type and data kind.
 */
package com.lorrivik.services.analysis;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.CodesetType;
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
    List<PluginInfo> getAvailablePipelines(String organismType, CodesetType codesetType, ExperimentDataKind dataKind);

    List<PluginInfo> getAllPipelines();

    /**
     * Creation can fail with the checked InitializationException, which every caller must catch or
     * declare.
     */
    Browser getBrowser(boolean showConsole) throws InitializationException;

    void loadHtml(File htmlFile, Browser browser) throws IOException;

    void loadHtml(File htmlFile, List<DataInjectionParameters> classNameInfo, Browser browser) throws IOException;

    void processAnnotation(Browser browser, String annotationName, List<AnnotationInfo> annotationInfo, Set<String> selectedSampleNames);

    void processBaselineSelect(Browser browser, String labelName, Map<String, Set<String>> classNameValues,
                               Set<String> selectedClassifiers);

    void processGeneNameSelect(Browser browser, Set<String> geneNames);

    Set<String> getGeneNames(DataCube dataCube);

    void populateParameters(Browser browser, List<UploadedFilesParameter> files, Map<String, Object> params)
            throws UseKeyWordException;

    PageValidationInfo isPageValid(Browser browser);

    NextPageInfo getNextPageInfo(Browser browser);

    void injectData(Browser newBrowser, List<DataInjectionParameters> parametersList);

    void copyData(Browser from, Browser to, List<DataInjectionParameters> parametersList);

    void createDebuggingWindow(Browser browser);
}
