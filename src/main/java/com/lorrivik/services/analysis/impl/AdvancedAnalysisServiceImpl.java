/*
 * Discovers R analysis plugins, turns their pipeline.xml descriptors into PluginInfo objects, and
 * drives the embedded JxBrowser pages that collect each plugin's parameters. getPipelines scans
 * every subdirectory of the R plugins directory, parses its pipeline.xml, and filters plugins by
 * the loaded RLF names, analyte types and data kind. The page flow runs in a fixed order. loadHtml
 * injects script.js and the data accessors into a parameter page. The process* methods then
 * replace custom tags in the loaded DOM with select elements. populateParameters finally reads
 * every element of class r-parameter back as R literal text. The custom="true" attribute written
 * by populateAttributes is what populateParameters later uses to recognise those generated
 * controls.
 */
package com.lorrivik.services.analysis.impl;

import com.google.gson.Gson;
import com.lanteno.common.utils.columnset.DataColumn;
import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.DataInjectionParameters;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.InitializationException;
import com.lorrivik.model.ParametersPage;
import com.lorrivik.model.PluginInfo;
import com.lorrivik.model.SerializationType;
import com.lorrivik.model.Version;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ApplicationInfo;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.analysis.AdvancedAnalysisService;
import com.lorrivik.services.analysis.CustomTag;
import com.lorrivik.services.analysis.CustomTagAttribute;
import com.lorrivik.services.analysis.NextPageInfo;
import com.lorrivik.services.analysis.PageValidationInfo;
import com.lorrivik.services.analysis.UploadedFilesParameter;
import com.lorrivik.services.analysis.advanced.injection.AdvancedAnalysisDataInjectionService;
import com.lorrivik.services.util.AnnotationUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.StringUtil;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserFactory;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserView;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Acts as the service and also as the holder of the custom tag and attribute constants, keeping
 * one shared Browser that is created asynchronously at construction.
 */
public class AdvancedAnalysisServiceImpl extends AbstractService implements AdvancedAnalysisService, CustomTag, CustomTagAttribute {

    /**
     * Logs XML parsing failures from getDocument, which then returns null instead of rethrowing.
     */
    private static final Logger LOGGER = Logger.getLogger(AdvancedAnalysisServiceImpl.class);

    /**
     * Index of the single item read from DOM NodeLists that are expected to hold one element, such
     * as the pipeline, pages and annotation file elements.
     */
    private static final int FIRST_ELEMENT = 0;
    /**
     * Class that marks an element as a plugin parameter; populateParameters collects values only
     * from elements carrying it.
     */
    private static final String R_PARAMETER = "r-parameter";
    private static final String TRUE = "true";
    private static final String DIV = "div";
    private static final String SELECT = "select";
    private static final String OPTION = "option";
    private static final String LEVEL_SELECTOR = "_level_selector";
    /**
     * Suffixes appended to a baseline tag's id to name its factor and level selects;
     * populateParameters detects them in ids to choose how the first value is converted.
     */
    private static final String FACTOR_SELECTOR = "_factor_selector";

    /**
     * A subdirectory counts as a plugin only if it holds a file with exactly this name.
     */
    public static final String PIPELINE_XML = "pipeline.xml";
    private Browser browser;
    /**
     * Set by the background creation thread once browser is assigned; getBrowser refuses to hand
     * out the shared browser until then.
     */
    private boolean browserInitialized = false;
    /**
     * Lazily created DevTools viewer, reused by every later createDebuggingWindow call.
     */
    private Browser debuggingBrowser;

    public AdvancedAnalysisServiceImpl(SessionProvider sessionProvider, boolean instantiateBrowser) {
        super(sessionProvider);
        // enabling DevTools for JxBrowser in debugging mode
        if (ApplicationInfo.DEBUGGING_MODE) {
            // The Chromium switch is set here so that it is in place before the browser below is
            // created, which lets DevTools attach to the pages.
            BrowserPreferences.setChromiumSwitches("--remote-debugging-port=9222");
        }
        if (instantiateBrowser) {
            // Browser creation runs on a separate single thread so the constructor returns at
            // once; until it finishes, getBrowser(false) throws InitializationException, so
            // callers must tolerate that and retry later.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    browser = BrowserFactory.create();
                    browserInitialized = true;
                }
            });
        }
    }

    @Override
    public Browser getBrowser(boolean newInstance) throws InitializationException {
        // A new instance is created on every call and is not stored, so the caller owns it; only
        // the shared instance is tracked by this service.
        if (newInstance) {
            return BrowserFactory.create();
        }
        if (browserInitialized) {
            return browser;
        }
        throw new InitializationException("Browser is not initialized yet.");
    }

    /**
     * Only acts in debugging mode: opens one DevTools window the first time and on each call
     * points it at the remote debugging URL of the given browser.
     */
    @Override
    public void createDebuggingWindow(Browser browser) {
        if (ApplicationInfo.DEBUGGING_MODE) {
            String remoteDebuggingURL = browser.getRemoteDebuggingURL();
            if (debuggingBrowser == null) {
                debuggingBrowser = BrowserFactory.create();
                BrowserView browserView = debuggingBrowser.getView();
                JFrame debuggingWindow = new JFrame("Developer tools");
                debuggingWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                debuggingWindow.add(browserView.getComponent(), BorderLayout.CENTER);
                debuggingWindow.setSize(700, 500);
                // Excluding the window from application modality keeps it usable while modal
                // plugin dialogs are open.
                debuggingWindow.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
                debuggingWindow.setVisible(true);
            }
            debuggingBrowser.loadURL(remoteDebuggingURL);
        }
    }

    /**
     * Builds one PluginInfo per plugin directory that contains pipeline.xml. When
     * checkAvailability is false the availability test is skipped by short-circuit, so the null
     * arguments passed by getAllPipelines are never dereferenced.
     */
    private List<PluginInfo> getPipelines(String rlfName, List<AnalyteType> analyteTypes, ExperimentDataKind experimentDataKind, boolean checkAvailability) {
        List<PluginInfo> result = new ArrayList<PluginInfo>();
        // this is for getting application's home directory
        File rPluginDirectory = ApplicationInfo.getRPluginsDirectory();
        // Validate if Plugin Home dir was created
        validateRPluginHomeDir(rPluginDirectory);

        File[] files = rPluginDirectory.listFiles();
        for (final File file : files) {
            if (isValidPluginDir(file)) {
                File pipelineInfo = new File(file, PIPELINE_XML);
                Document document = getDocument(pipelineInfo);
                Element pipeline = getPipelineDOMElement(document, file);
                String name = pipeline.getAttribute("name");
                String description = pipeline.getAttribute("description");
                String folder = pipeline.getAttribute("folder");
                // The R script path is resolved against the plugins root, not the plugin's own
                // folder, so the file attribute must include the folder, for example
                // "myPlugin/run.R".
                String pathToRFile = new File(rPluginDirectory, pipeline.getAttribute("file")).getAbsolutePath();
                String reportFileName = pipeline.getAttribute("reportFile");
                ArrayList<ParametersPage> parametersPages = getParametersPages(pipeline);

                // Both flags default to true when the attribute is absent or empty; any value
                // other than a case-insensitive "true" hides the page.
                boolean showSampleAnnotationPageFlag = showPredefinedPage(pipeline, "showSampleAnnotationPage");
                boolean showGeneAnnotationPageFlag = showPredefinedPage(pipeline, "showGeneAnnotationPage");
                // Unlike the page flags, this one defaults to false when the attribute is absent.
                boolean requireRLFToBeLoaded = pipeline.hasAttribute("requireRLFToBeLoaded") && Boolean.parseBoolean(pipeline.getAttribute("requireRLFToBeLoaded"));

                // With checkAvailability false every plugin is listed as available.
                boolean available = !checkAvailability || isPluginAvailableForCurrentDataSet(pipeline, rlfName, analyteTypes, experimentDataKind);

                PluginInfo info = new PluginInfo(name, description, folder, parametersPages, pathToRFile, reportFileName, showSampleAnnotationPageFlag, showGeneAnnotationPageFlag, requireRLFToBeLoaded, Version.parseVersion(pipeline.getAttribute("compatibleVersion")), available);

                // The key annotation name is only read when the predefined annotation page is
                // hidden, because then the pipeline itself must name the annotation to use.
                if (!showSampleAnnotationPageFlag) {
                    String keySampleAnnotationName = pipeline.getAttribute("keySampleAnnotationName");
                    info.setKeySampleAnnotationName(keySampleAnnotationName);
                }
                if (!showGeneAnnotationPageFlag) {
                    String keyGeneAnnotationName = pipeline.getAttribute("keyGeneAnnotationName");
                    info.setKeyGeneAnnotationName(keyGeneAnnotationName);
                }

                boolean showGeneAnnotationTypeColumn = showTableColumn(pipeline, "showGeneAnnotationTypeColumn");
                boolean showGeneCategoricalReferenceColumn = showTableColumn(pipeline, "showGeneCategoricalReferenceColumn");

                info.setShowGeneAnnotationTypeColumn(showGeneAnnotationTypeColumn);
                // Showing the annotation type column forces the categorical reference column on,
                // whatever its own attribute says.
                if (showGeneAnnotationTypeColumn) {
                    info.setShowGeneCategoricalReferenceColumn(true);
                } else {
                    info.setShowGeneCategoricalReferenceColumn(showGeneCategoricalReferenceColumn);
                }

                // Both minimums are clamped to zero or more; see getMinCovariate for the parsing
                // rules.
                int minSampleCovariate = getMinCovariate(pipeline, "min.sample.covariate");
                int minGeneCovariate = getMinCovariate(pipeline, "min.gene.covariate");
                info.setMinSampleCovariate(minSampleCovariate);
                info.setMinGeneCovariate(minGeneCovariate);
                // getElementsByTagName searches all descendants, so only the first
                // sampleAnnotationFile element anywhere under pipeline is used.
                NodeList sampleAnnotationFile = pipeline.getElementsByTagName("sampleAnnotationFile");
                if (sampleAnnotationFile != null && sampleAnnotationFile.getLength() > 0) {
                    Element item = (Element) sampleAnnotationFile.item(FIRST_ELEMENT);
                    info.setSampleAnnotationFile(item.getAttribute("file"));
                    info.setSampleAnnotationName(item.getAttribute("keyAnnotationName"));
                }
                NodeList geneAnnotationFile = pipeline.getElementsByTagName("geneAnnotationFile");
                if (geneAnnotationFile != null && geneAnnotationFile.getLength() > 0) {
                    Element item = (Element) geneAnnotationFile.item(FIRST_ELEMENT);
                    info.setGeneAnnotationFile(item.getAttribute("file"));
                    info.setGeneAnnotationName(item.getAttribute("keyAnnotationName"));
                }
                // Every importFile element adds one file, resolved against the plugins root like
                // the R script path.
                NodeList importFiles = pipeline.getElementsByTagName("importFile");
                if (importFiles != null && importFiles.getLength() > 0) {
                    for (int j = 0; j < importFiles.getLength(); j++) {
                        Element item = (Element) importFiles.item(j);
                        String fileName = item.getAttribute("file");
                        File importedFile = new File(rPluginDirectory, fileName);
                        info.getImportedFiles().add(importedFile);
                    }
                }
                NodeList importData = pipeline.getElementsByTagName("importData");
                if (importData != null && importData.getLength() > 0) {
                    for (int j = 0; j < importData.getLength(); j++) {
                        Element item = (Element) importData.item(j);
                        String fileName = item.getAttribute("file");
                        // valueOf throws IllegalArgumentException for a type that does not exactly
                        // match a SerializationType constant, which aborts the whole listing.
                        SerializationType type = SerializationType.valueOf(item.getAttribute("type"));
                        String variableName = item.getAttribute("variableName");
                        File importedFile = new File(rPluginDirectory, fileName);
                        info.getImportedData().add(new DataInjectionParameters(
                                Paths.get(importedFile.toURI()),
                                type,
                                variableName));
                    }
                }
                result.add(info);
            }
        }
        return result;
    }

    @Override
    public List<PluginInfo> getAvailablePipelines(String rlfName, List<AnalyteType> analyteTypes, ExperimentDataKind experimentDataKind) {
        return getPipelines(rlfName, analyteTypes, experimentDataKind, true);
    }

    @Override
    public List<PluginInfo> getAllPipelines() {
        return getPipelines(null, null, null, false);
    }

    private void validateRPluginHomeDir(File rPluginDirectory) {
        if (!rPluginDirectory.exists() || !rPluginDirectory.isDirectory()) {
            throw new RuntimeException("Can not find plugin configuration file " + rPluginDirectory.getAbsolutePath());
        }
    }

    /**
     * True only for a directory whose direct children include a file named pipeline.xml; plain
     * files and unreadable directories (listFiles null) are skipped.
     */
    private boolean isValidPluginDir(File file) {
        if (file != null && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File pluginFile : files) {
                    if (pluginFile.getName().equals(PIPELINE_XML)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses pipeline.xml with external entities and external DTD loading disabled. A missing file
     * raises a RuntimeException, but a parse or IO error is only logged and yields null.
     */
    private Document getDocument(File pluginInfo) {
        try {
            if (!pluginInfo.exists()) {
                throw new RuntimeException("pipeline.xml file was not found in: " + pluginInfo.getParent());
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // do not resolve external entities or DTDs
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(pluginInfo);
            // normalize merges adjacent text nodes so that later attribute and element reads see a
            // consistent tree.
            doc.getDocumentElement().normalize();
            return doc;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            LOGGER.error(ExceptionUtils.getFullStackTrace(e));
        }
        return null;
    }

    /**
     * Turns a null document from getDocument into a RuntimeException and allows at most one
     * pipeline element. With none, NodeList.item returns null.
     */
    private Element getPipelineDOMElement(Document document, File pipelineDir) {
        if (document == null) {
            throw new RuntimeException("pipeline.xml file was not found in: " + pipelineDir.getName());
        }
        NodeList nodeList = document.getElementsByTagName("pipeline");
        if (nodeList.getLength() > 1) {
            throw new UnsupportedDOMElementsCountException("Count of PIPELINE elements in file is more than one");
        }
        return (Element) nodeList.item(FIRST_ELEMENT);
    }

    /**
     * Each filter applies only when its attribute is non-empty; getAttribute returns "" for an
     * absent attribute, so a missing attribute imposes no restriction. A plugin is available only
     * if every present filter accepts.
     */
    private boolean isPluginAvailableForCurrentDataSet(Element plugin, String rlfName, List<AnalyteType> analyteTypes, ExperimentDataKind experimentDataKind) {
        boolean available = true;
        String rlf = plugin.getAttribute("rlf");
        if (!StringUtils.isEmpty(rlf)) {
            // Both lists are comma separated and matched by case-insensitive substring: rlf="abc"
            // accepts loaded names "xABCy,z" because "xabcy" contains "abc". Split parts are not
            // trimmed, so "abc, def" looks for " def".
            String[] rlfNames = rlfName.split(",");
            String[] split = rlf.split(",");
            boolean accept = false;
            for (String s : split) {
                for (String name : rlfNames) {
                    if (name.toLowerCase().contains(s.toLowerCase())) {
                        accept = true;
                    }
                }
            }
            if (!accept) {
                available = false;
            }
        }
        // Analyte types must match a listed value exactly, ignoring case:
        // codesetType="RNA,Protein" accepts a data set that has any analyte whose enum name equals
        // one of those parts.
        String type = plugin.getAttribute("codesetType");
        if (!StringUtils.isEmpty(type)) {
            String[] split = type.split(",");
            boolean accept = false;
            for (String s : split) {
                for (AnalyteType analyteType : analyteTypes) {
                    if (analyteType.name().equalsIgnoreCase(s)) {
                        accept = true;
                    }
                }
            }
            if (!accept) {
                available = false;
            }
        }
        // The single experiment data kind must equal one of the comma-separated values, ignoring
        // case.
        String dataKind = plugin.getAttribute("dataKind");
        if (!StringUtils.isEmpty(dataKind)) {
            String[] split = dataKind.split(",");
            boolean accept = false;
            for (String s : split) {
                if (experimentDataKind.name().equalsIgnoreCase(s)) {
                    accept = true;
                }
            }
            if (!accept) {
                available = false;
            }
        }
        return available;
    }

    /**
     * Reads the page elements under the first pages element, in document order, which becomes the
     * order of the parameter pages.
     */
    private ArrayList<ParametersPage> getParametersPages(Element plugin) {
        ArrayList<ParametersPage> parametersPages = new ArrayList<>();
        NodeList pages = plugin.getElementsByTagName("pages");
        if (pages != null && pages.getLength() > 0) {
            Element item = (Element) pages.item(FIRST_ELEMENT);
            NodeList page = item.getElementsByTagName("page");
            if (page != null) {
                for (int j = 0; j < page.getLength(); j++) {
                    Element pageItem = (Element) page.item(j);
                    // A page is hidden only when the attribute is present and parses as true;
                    // Boolean.parseBoolean treats any other text as false.
                    boolean hidden = pageItem.hasAttribute("hidden") &&
                            Boolean.parseBoolean(pageItem.getAttribute("hidden"));
                    parametersPages.add(new ParametersPage(pageItem.getAttribute("name"), pageItem.getAttribute("description"),
                            pageItem.getAttribute("file"), hidden));
                }
            }
        }
        return parametersPages;
    }

    /**
     * Returns true for an absent or empty attribute and otherwise compares with "true" ignoring
     * case, so "TRUE" gives true and "yes" or "1" give false.
     */
    private boolean checkIsPipelineAttributeTrue(Element pipeline, String attribute) {
        final String attributeValue = pipeline.getAttribute(attribute);
        boolean defaultValue = true;
        if (attributeValue != null && !attributeValue.isEmpty()) {
            defaultValue = attributeValue.equalsIgnoreCase(TRUE);
        }
        return defaultValue;
    }

    private boolean showPredefinedPage(Element pipeline, String attribute) {
        return checkIsPipelineAttributeTrue(pipeline, attribute);
    }

    private boolean showTableColumn(Element pipeline, String attribute) {
        return checkIsPipelineAttributeTrue(pipeline, attribute);
    }

    /**
     * Parses the attribute with NumberUtils, truncates it to int and clamps it at zero: "3" gives
     * 3, "2.7" gives 2, "-3" gives 0, and "abc" or absent gives 0.
     */
    private int getMinCovariate(Element pipeline, String attribute) {
        final String minCovariateAttr = pipeline.getAttribute(attribute);
        int minCovariate = 0;
        if (minCovariateAttr != null && !minCovariateAttr.isEmpty() && NumberUtils.isNumber(minCovariateAttr)) {
            int value = NumberUtils.createNumber(minCovariateAttr).intValue();
            minCovariate = value > 0 ? value : 0;
        }
        return minCovariate;
    }

    @Override
    public void loadHtml(File htmlPage, Browser browser) throws IOException {
        loadHtml(htmlPage, new ArrayList<>(), browser);
    }

    @Override
    public void loadHtml(File htmlPage, List<DataInjectionParameters> injectionParametersList, Browser browser) throws IOException {
        String html = FileUtil.readFile(htmlPage);
        StringBuilder htmlContent = new StringBuilder();
        // The last closing head tag is used so that the injected script follows any scripts
        // already in the head.
        int pos = html.lastIndexOf("</head>");

        File rPluginDirectory = ApplicationInfo.getRPluginsDirectory();
        File scriptFile = new File(rPluginDirectory + "/resources/js", "script.js");
        String scriptText = FileUtil.readFile(scriptFile);
        if (scriptFile.exists()) {
            AdvancedAnalysisDataInjectionService injectionService = new AdvancedAnalysisDataInjectionService();
            String jsCode = injectionService.initializeAllVariablesAndAccessionMethods(injectionParametersList);
            String includeScript = "<script> " + scriptText + jsCode + "</script>";
            // Without a head element, a new head is inserted right after the end of the opening
            // html tag: for "<html lang=\"en\"><body>…" the index points just past the first '>',
            // so the head lands before the body.
            if (pos == -1) {
                int startIndex = html.indexOf("<html");
                int index = html.indexOf('>', startIndex) + 1;
                htmlContent.append(html.substring(0, index))
                        .append("<head>")
                        .append(includeScript)
                        .append("</head>")
                        .append(html.substring(index));
            } else {
                htmlContent.append(html.substring(0, pos))
                        .append(includeScript)
                        .append(html.substring(pos));
            }
            browser.loadHTML(htmlContent.toString());
        } else {
            throw new FileNotFoundException("File script.js not found in resources/js directory");
        }
    }

    @Override
    public void processAnnotation(Browser browser, String tagName, List<AnnotationInfo> selectedAnnotations, Set<String> annotationIDs) {
        DOMDocument document = browser.getDocument();
        List<DOMNode> annotations = browser.getDocument().getElementsByTagName(tagName);
        for (DOMNode domNode : annotations) {
            annotationIDs.add((((com.teamdev.jxbrowser.chromium.dom.internal.Element) domNode).getAttribute("id")));
        }

        annotations.clear();
        // The live tags are re-found by id from the accumulated set; ids that no longer resolve in
        // the current document are skipped.
        for (String id : annotationIDs) {
            DOMElement elementById = document.getElementById(id);
            if (elementById != null) {
                annotations.add(elementById);
            }
        }

        for (DOMNode domNode : annotations) {
            DOMNode parent = domNode.getParent();
            DOMNode container = document.createElement(DIV);

            DOMNode selectNode = createSelectNode(document, container, domNode);

            for (AnnotationInfo annotationInfo : selectedAnnotations) {
                DOMElement option = document.createElement(OPTION);
                option.setAttribute("value", annotationInfo.getShortName());
                option.appendChild(document.createTextNode(annotationInfo.getFullName()));
                selectNode.appendChild(option);
            }
            container.appendChild(selectNode);

            // The tag is swapped for the container, so the custom tag itself leaves the DOM; the
            // container keeps its id and attributes, and the select gets the id plus "_selector".
            parent.replaceChild(container, domNode);
        }
    }

    @Override
    public void processBaselineSelect(Browser browser, String tagName, Map<String, Set<String>> selectedCategoryAnnotations, Set<String> baselineSelectionIDs) {
        DOMDocument document = browser.getDocument();
        List<DOMNode> baselineTags = browser.getDocument().getElementsByTagName(tagName);
        for (DOMNode domNode : baselineTags) {
            baselineSelectionIDs.add((((com.teamdev.jxbrowser.chromium.dom.internal.Element) domNode).getAttribute("id")));
        }

        baselineTags.clear();
        for (String id : baselineSelectionIDs) {
            DOMElement elementById = document.getElementById(id);
            if (elementById != null) {
                baselineTags.add(elementById);
            }
        }

        // The JS table is only written when at least one baseline tag exists, since
        // populateFactorLevel is only called for those tags.
        if (baselineTags.size() > 0) {
            for (String factor : selectedCategoryAnnotations.keySet()) {
                // Builds a JS array literal by string joining: a factor whose converted name is F
                // with levels L1 and L2 gives experimentFactorLevel["F"] = ["L1","L2"]. A null
                // level set gives an empty array.
                String initScript = "experimentFactorLevel[\"" + StringUtil.replaceSlashesAsDot(factor) + "\"] = [";
                Set levels = selectedCategoryAnnotations.get(factor);
                boolean first = true;
                if (levels != null) {
                    for (Object level : levels) {
                        if (!first) {
                            initScript += ",";
                        }
                        initScript += "\"" + StringUtil.replaceSlashesAsDot(level.toString()) + "\"";
                        first = false;
                    }
                }
                initScript += "]";
                browser.executeJavaScript(initScript);
            }
        }

        for (DOMNode domNode : baselineTags) {
            DOMNode parent = domNode.getParent();
            // Tags without a parent cannot be replaced and are left as they are.
            if (parent != null) {
                DOMNode container = document.createElement(DIV);

                String id = ((com.teamdev.jxbrowser.chromium.dom.internal.Element) domNode).getAttribute("id");
                ((com.teamdev.jxbrowser.chromium.dom.internal.Element) container).setAttribute("id", id);
                populateAttributes((com.teamdev.jxbrowser.chromium.dom.internal.Element) domNode,
                        (com.teamdev.jxbrowser.chromium.dom.internal.Element) container);
                // remove attribute r-parameter only from container, we need save this attribute for mutual selectors
                removeClassByName((com.teamdev.jxbrowser.chromium.dom.internal.Element) container, R_PARAMETER);

                com.teamdev.jxbrowser.chromium.dom.internal.Element castedNode = (com.teamdev.jxbrowser.chromium.dom.internal.Element) domNode;
                com.teamdev.jxbrowser.chromium.dom.internal.Element factorElement = (com.teamdev.jxbrowser.chromium.dom.internal.Element) document.createElement(SELECT);
                // Option values use the converted factor name so that they match the keys written
                // to experimentFactorLevel above, while the visible text keeps the original name.
                for (String s : selectedCategoryAnnotations.keySet()) {
                    DOMElement option = document.createElement(OPTION);
                    option.setAttribute("value", StringUtil.replaceSlashesAsDot(s));
                    option.appendChild(document.createTextNode(s));
                    factorElement.appendChild(option);
                }
                factorElement.setAttribute("id", id + FACTOR_SELECTOR);
                factorElement.setAttribute("class", R_PARAMETER);
                factorElement.setAttribute("size", "1");
                // Each select gets its R parameter name from its own attribute on the tag. A
                // missing or empty attribute throws before the tag is replaced, but tags handled
                // earlier in this loop stay replaced.
                String pipeline_name_factor = castedNode.getAttribute("pipeline_name_factor");
                if (pipeline_name_factor != null && !pipeline_name_factor.isEmpty()) {
                    factorElement.setAttribute("pipeline_name", pipeline_name_factor);
                } else {
                    throw new IllegalArgumentException("Attribute does not found or its value is empty: pipeline_name_factor");
                }

                com.teamdev.jxbrowser.chromium.dom.internal.Element levelElement = (com.teamdev.jxbrowser.chromium.dom.internal.Element) document.createElement(SELECT);
                levelElement.setAttribute("id", id + LEVEL_SELECTOR);
                levelElement.setAttribute("class", R_PARAMETER);
                levelElement.setAttribute("size", "1");
                String pipeline_name_level = castedNode.getAttribute("pipeline_name_level");
                if (pipeline_name_level != null && !pipeline_name_level.isEmpty()) {
                    levelElement.setAttribute("pipeline_name", pipeline_name_level);
                } else {
                    throw new IllegalArgumentException("Attribute does not found or its value is empty: pipeline_name_level");
                }

                // Changing the factor makes the page's populateFactorLevel refill the level select
                // from experimentFactorLevel.
                factorElement.setAttribute("onchange",
                        "populateFactorLevel(" +
                                "document.getElementById('" + factorElement.getAttribute("id") + "'), " +
                                "document.getElementById('" + levelElement.getAttribute("id") + "')" +
                                ");"
                );

                container.appendChild(factorElement);
                container.appendChild(document.createTextNode(" using "));
                container.appendChild(levelElement);

                parent.replaceChild(container, domNode);

                // Runs once after insertion so that the level select is filled for the factor that
                // starts out selected.
                String populateLevelScript =
                        "populateFactorLevel(" +
                                "document.getElementById('" + factorElement.getAttribute("id") + "'), " +
                                "document.getElementById('" + levelElement.getAttribute("id") + "')" +
                                ");";
                browser.executeJavaScript(populateLevelScript);
            }
        }
    }

    @Override
    public void processGeneNameSelect(Browser browser, Set<String> geneNames) {
        DOMDocument document = browser.getDocument();
        List<DOMNode> geneNameTags = document.getElementsByTagName("genenameselect");
        for (DOMNode geneNameTag : geneNameTags) {
            DOMNode parent = geneNameTag.getParent();
            DOMNode container = document.createElement(DIV);
            DOMNode selectNode = createSelectNode(document, container, geneNameTag);

            for (String geneName : geneNames) {
                DOMElement option = document.createElement(OPTION);
                option.setAttribute("value", geneName);
                option.appendChild(document.createTextNode(geneName));
                selectNode.appendChild(option);
            }
            container.appendChild(selectNode);
            parent.replaceChild(container, geneNameTag);
        }
    }

    /**
     * Copies the custom tag's attributes to both the container and the select, removes the
     * r-parameter class from the container only, and suffixes the select id with "_selector". The
     * class is kept on the select so that populateParameters reads the select and not its wrapper.
     */
    private DOMNode createSelectNode(DOMDocument document, DOMNode container, DOMNode customTag) {
        String id = ((com.teamdev.jxbrowser.chromium.dom.internal.Element) customTag).getAttribute("id");
        populateAttributes((com.teamdev.jxbrowser.chromium.dom.internal.Element) customTag,
                (com.teamdev.jxbrowser.chromium.dom.internal.Element) container);
        // remove attribute r-parameter only from container, we need save this attribute for mutual selectors
        removeClassByName((com.teamdev.jxbrowser.chromium.dom.internal.Element) container, R_PARAMETER);

        com.teamdev.jxbrowser.chromium.dom.internal.Element castedNode = (com.teamdev.jxbrowser.chromium.dom.internal.Element) customTag;
        DOMNode selectNode = document.createElement(SELECT);
        com.teamdev.jxbrowser.chromium.dom.internal.Element castedSelectNode = (com.teamdev.jxbrowser.chromium.dom.internal.Element) selectNode;
        populateAttributes(castedNode, castedSelectNode);

        // The multiple attribute is set only when the copied attributes include no size attribute
        // and the size value read back is not "1".
        if (!castedSelectNode.hasAttribute("size") && !castedSelectNode.getAttribute("size").equals("1")) {
            castedSelectNode.setAttribute("multiple", TRUE);
        }
        castedSelectNode.setAttribute("id", id + "_selector");
        return selectNode;
    }

    @Override
    public Set<String> getGeneNames(DataCube dataCube) {
        DataColumn geneNameDataColumn = dataCube.getRowsInfo().getColumn("geneName");
        if (geneNameDataColumn != null) {
            return new TreeSet<>(geneNameDataColumn.getData());
        }
        return new HashSet<>();
    }

    @Override
    public void populateParameters(Browser browser, List<UploadedFilesParameter> uploadedFilesParameters, Map<String, Object> pluginParameters) throws UseKeyWordException {
        DOMDocument document = browser.getDocument();

        List<DOMNode> elementsByClassName = document.getElementsByClassName(R_PARAMETER);
        for (DOMNode domNode : elementsByClassName) {
            com.teamdev.jxbrowser.chromium.dom.internal.Element node = (com.teamdev.jxbrowser.chromium.dom.internal.Element) domNode;
            String nodeName = node.getAttribute("pipeline_name");
            String nodeType = node.getAttribute("type");
            // True for the selects created by createSelectNode and processBaselineSelect, whose
            // wrapping div carries custom="true" from populateAttributes.
            boolean isCustomComponent = ((com.teamdev.jxbrowser.chromium.dom.internal.Element) node.getParent()).getAttribute("custom").equals(TRUE);
            String rawHtmlTypeValue = node.getAttribute("variabletype");

            HtmlParamType nodeHtmlParamType = HtmlParamType.other;
            if (!StringUtils.isEmpty(rawHtmlTypeValue)) {
                rawHtmlTypeValue = rawHtmlTypeValue.toLowerCase();
                // The value is lowercased to match the lowercase enum constants; anything other
                // than string, number or other throws IllegalArgumentException.
                nodeHtmlParamType = HtmlParamType.valueOf(rawHtmlTypeValue);
            }

            boolean isFile = nodeType.equalsIgnoreCase("file");

            if (nodeName != null && !nodeName.isEmpty()) {
                String nodeId = node.getAttribute("id");
                if (isFile) {
                    // File inputs keep their content in a companion element whose id is the
                    // input's id plus "_file_content"; if that element is absent the parameter is
                    // skipped entirely.
                    nodeId = nodeId + "_file_content";
                    DOMElement fileElement = browser.getDocument().getElementById(nodeId);
                    if (fileElement == null) {
                        continue;
                    }
                    String fileName = fileElement.getAttribute("file_name");
                    JSValue getResult = browser.executeJavaScriptAndReturnValue("getSelectedValues('" + nodeId + "')");
                    String nodeValue = getResult.getString();
                    UploadedFilesParameter uploadedFilesParameter = new UploadedFilesParameter(fileName, nodeName, nodeValue);
                    uploadedFilesParameters.add(uploadedFilesParameter);
                    // we need to insert empty value
                    pluginParameters.put(nodeName, "");
                } else {
                    JSValue getResult = browser.executeJavaScriptAndReturnValue("getSelectedValues('" + nodeId + "')");
                    String nodeValue = getResult.getString();

                    // getSelectedValues returns the chosen values joined by ';'. An empty string
                    // splits into one empty value, which getExpectedValue turns into NULL; only a
                    // null result gives no values at all.
                    final String[] values = nodeValue != null ? nodeValue.split(";") : new String[0];

                    // Only the first value of factor and level selectors is converted, with factor
                    // names getting the broader special-character conversion.
                    if (nodeId.contains(FACTOR_SELECTOR) && (nodeValue != null && !nodeValue.isEmpty())) {
                        values[0] = StringUtil.replaceAllSpecialCharactersAsDot(values[0]);
                    }

                    if (nodeId.contains(LEVEL_SELECTOR) && (nodeValue != null && !nodeValue.isEmpty())) {
                        values[0] = StringUtil.replaceSlashesAsDot(values[0]);
                    }

                    final StringBuilder result = new StringBuilder();
                    if (values.length == 0) {
                        result.append(getExpectedValue("NULL", nodeHtmlParamType, isCustomComponent));
                    } else if (values.length == 1) {
                        result.append(getExpectedValue(values[0], nodeHtmlParamType, isCustomComponent));
                    } else {
                        result.append("c(");
                        int index = 0;
                        for (String value : values) {
                            result.append(getExpectedValue(value, nodeHtmlParamType, isCustomComponent));
                            if (index++ != values.length - 1) {
                                result.append(", ");
                            }
                        }
                        result.append(")");
                    }
                    // The reserved-word check runs after the value is built; the exception stops
                    // the loop, leaving parameters already added in the map.
                    if (AnnotationUtil.RESERVED_WORDS.contains(nodeName)) {
                        throw new UseKeyWordException("Naming error. \"" + nodeName + "\"" + " is invalid component name.");
                    }
                    pluginParameters.put(nodeName, result.toString());
                }
            }
        }
    }

    @Override
    public PageValidationInfo isPageValid(Browser browser) {
        JSValue jsValue = browser.executeJavaScriptAndReturnValue("isPageValid()");
        return new Gson().fromJson(jsValue.getString(), PageValidationInfo.class);
    }

    @Override
    public NextPageInfo getNextPageInfo(Browser browser) {
        // Asks the page script which page comes next, again as a JSON string parsed with Gson.
        JSValue jsValue = browser.executeJavaScriptAndReturnValue("getNextPage()");
        return new Gson().fromJson(jsValue.getString(), NextPageInfo.class);
    }

    @Override
    public void injectData(Browser browser, List<DataInjectionParameters> injectionParametersList) {
        AdvancedAnalysisDataInjectionService injectionService = new AdvancedAnalysisDataInjectionService();
        for (DataInjectionParameters injectionParameters : injectionParametersList) {
            Map<Object, Object> data = injectionParameters.getData() != null ?
                    injectionParameters.getData() :
                    injectionService.parse(injectionParameters);
            String dataAsString = injectionService.transformDataToJSAssociatedArray(data);
            browser.executeJavaScript(injectionParameters.getSetterJSFunctionCall(dataAsString));
        }
    }

    @Override
    public void setSampleAnnotationId(Browser browser, String id) {
        // Gson serialises the id as a quoted JS string literal with escaping, so ids with quotes
        // or backslashes stay well formed in the script.
        browser.executeJavaScript("setSampleAnnotationId(" + new Gson().toJson(id) + ")");
    }

    @Override
    public void setSampleReferenceLevels(Browser browser, Map<String, String> classNameColumns) {
        // The map is passed as a JSON object literal built by Gson.
        browser.executeJavaScript("setSampleReferenceLevels(" + new Gson().toJson(classNameColumns) + ")");
    }

    @Override
    public void copyData(Browser source, Browser destination, List<DataInjectionParameters> injectionParametersList) {
        for (DataInjectionParameters injectionParameters : injectionParametersList) {
            JSValue answer = source.executeJavaScriptAndReturnValue(injectionParameters.getGetterJSFunctionCall());
            if (!answer.isNull()) {
                destination.executeJavaScript(injectionParameters.getSetterJSFunctionCall(answer.getString()));
            } else {
                throw new RuntimeException("Variable with name: " + injectionParameters.getVariableName() + " was not found");
            }
        }
    }

    /**
     * Constant names are lowercase because populateParameters looks them up with valueOf on the
     * lowercased variabletype attribute.
     */
    public enum HtmlParamType {
        string,
        number,
        other
    }

    /**
     * Converts one raw value into R literal text. Numbers stay bare only for non-custom elements
     * not typed string, "true" and "false" become TRUE and FALSE, empty becomes NULL, null becomes
     * NA, and anything else is quoted after slash conversion.
     */
    public String getExpectedValue(String value, HtmlParamType nodeHtmlParamType, boolean isCustomComponent) {
        final StringBuilder result = new StringBuilder();
        boolean isAlwaysString = nodeHtmlParamType == HtmlParamType.string;
        boolean alreadyString = false;
        if (value != null) {
            // Custom components never emit bare numbers: "5" from a generated select falls through
            // to the quoted branch and gives "5" in quotes.
            if (NumberUtils.isNumber(value) && !isCustomComponent && !isAlwaysString) {
                result.append(value);
            } else if (value.equalsIgnoreCase(TRUE)) {
                result.append("TRUE");
            } else if (value.equalsIgnoreCase("false")) {
                result.append("FALSE");
            } else if (value.isEmpty()) {
                result.append("NULL");
                alreadyString = true;
            } else {
                result.append("\"").append(StringUtil.replaceSlashesAsDot(value)).append("\"");
                alreadyString = true;
            }
        } else {
            result.append("NA");
            alreadyString = true;
        }
        String s = result.toString();
        // For string-typed elements, results that were not already quoted get wrapped: "3" gives
        // "3" in quotes and "true" gives "TRUE" in quotes, while NULL and NA stay bare.
        if (!alreadyString && isAlwaysString) {
            s = "\"" + s + "\"";
        }
        return s;
    }

    /**
     * Removes every occurrence of className as plain text from the class attribute: "r-parameter
     * wide" becomes " wide", and "r-parameter" alone drops the attribute.
     */
    private void removeClassByName(com.teamdev.jxbrowser.chromium.dom.internal.Element container, String className) {
        String classAttribute = container.getAttribute("class");
        if (!classAttribute.replace(className, "").isEmpty()) {
            container.setAttribute("class", classAttribute.replace(className, ""));
        } else {
            container.removeAttribute("class");
        }
    }

    /**
     * Copies every attribute of source onto target and marks target with custom="true". Any
     * attribute with an empty value, such as a bare boolean attribute, throws
     * IllegalArgumentException partway through the copy.
     */
    private void populateAttributes(com.teamdev.jxbrowser.chromium.dom.internal.Element source,
                                    com.teamdev.jxbrowser.chromium.dom.internal.Element target) {
        Map<String, String> attributesMap = source.getAttributes();
        Set<String> keys = attributesMap.keySet();
        for (String key : keys) {
            if (attributesMap.get(key) == null || attributesMap.get(key).isEmpty()) {
                throw new IllegalArgumentException("The value parameter cannot be null or empty in attribute: " + key);
            }
            target.setAttribute(key, attributesMap.get(key));
        }
        target.setAttribute("custom", TRUE);
    }


}
