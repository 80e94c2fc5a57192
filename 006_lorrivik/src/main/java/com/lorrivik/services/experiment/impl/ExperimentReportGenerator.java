/*
 * Builds an XHTML report for one experiment as an in-memory DOM and writes it to a file.
 * doGenerate creates an empty document and an html root, adds a head with the title and an inline
 * stylesheet read from the classpath, then a body whose sections are appended in a fixed order,
 * and only then serializes the tree. Tabular sections are assembled with the HtmlTable builders,
 * while headings go in directly as h3 to h5 elements. One lane list is fetched per body and shared
 * by the raw data, normalization and control sections; the QC section fetches its lanes itself.
 */
package com.lorrivik.services.experiment.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.NormalizationType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizationParameter;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.RatioParameter;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.experiment.ExperimentReportService;
import com.lorrivik.services.util.CodesetRecordByGeneNameComparator;
import com.lorrivik.services.util.CodesetRecordComparator;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NumberUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Report data is read through fetch and lookup methods inherited from AbstractExperimentService,
 * such as fetchExperimentRawData, fetchNormParameters and getNumberOfSets.
 */
public class ExperimentReportGenerator extends AbstractExperimentService implements ExperimentReportService {

  public ExperimentReportGenerator(SessionProvider sessionProvider) {
    super(sessionProvider);
  }

  /**
   * Any failure, including the checked parser, I/O and transformer exceptions from doGenerate, is
   * printed and then rethrown wrapped in a RuntimeException, so callers of this method see only
   * unchecked exceptions.
   */
  @Override
  public void generateReport(final Experiment experiment, File outputFile) {
    try {
      doGenerate(experiment, outputFile);
    } catch (Exception e) { // this catch is needed to rethrow runtime ex
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }


  /**
   * The whole tree is built before writeToFile opens the output, so an exception while fetching
   * data or building sections leaves the output file untouched. The html root is attached to the
   * document last, after its head and body are filled.
   */
  private void doGenerate(final Experiment experiment, File outputFile) throws Exception {
    Document document = createDocument();

    Element html = createHtmlElement(document);
    html.appendChild(createHeaderElement(document, experiment));
    html.appendChild(createBodyElement(document, experiment));
    document.appendChild(html);
    writeToFile(document, outputFile);
  }


  private Element createHtmlElement(Document document) {
    Element html = document.createElement("html");
    // Set as an ordinary attribute because createElement makes an element with no namespace.
    html.setAttribute("xmlns", "http://www.w3.org/1999/xhtml");
    return html;
  }

  private Document createDocument() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    DocumentBuilder documentBuilder = factory.newDocumentBuilder();
    return documentBuilder.newDocument(); // creating an empty XML Document
  }

  private Element createHeaderElement(Document document, Experiment experiment) throws IOException {
    Element head = document.createElement("head");

    Element title = document.createElement("title");
    title.setTextContent("Experiment Report - " + experiment.getExperimentName());
    head.appendChild(title);

    Element style = document.createElement("style");
    style.setAttribute("type", "text/css");

    // The stylesheet text is embedded in the report rather than linked; an IOException from
    // loading it propagates up to generateReport.
    String styles = FileUtil.loadTextResourceFile("/com/lorrivik/services/experiment/impl/html/styles.css");
    style.setTextContent(styles);
    head.appendChild(style);
    return head;
  }

  private Node createBodyElement(Document document, Experiment experiment) {
    // Lanes and ratio data are fetched once up front; the ratio data is fetched even when the
    // ratio table ends up not being rendered.
    List<Lane> lanes = fetchExperimentRawData(experiment);
    List<RatioData> ratioData = fetchBuiltRatioData(experiment);
    Element body = document.createElement("body");
    // Section order here is the order in the report: properties, raw data, QC, normalization,
    // ratio parameters and data, then positive and negative controls.
    addBlock(document, body, "Experiment Properties", createExperimentPropertiesSection(document, experiment));
    addBlock(document, body, "Raw Data", createRawDataSection(document, experiment, lanes));
    addBlock(document, body, "QC Tests Performed", createQcInfo(document, experiment));
    fillNormalizationOptions(document, body, experiment, lanes);
    // fillRatioDataParameters always writes its own heading and returns true only when the first
    // ratio parameter is enabled, which gates the Ratio Data table.
    if (fillRatioDataParameters(document, body, experiment)) {
      addBlock(document, body, "Ratio Data", createBuildRatioData(document, ratioData));
    }
    fillPositiveControls(document, body, experiment, lanes);
    fillNegativeControls(document, body, experiment, lanes);
    return body;
  }

  private void addBlock(Document document, Element target, String title, HtmlTable table) {
    // A null title appends the table with no h3 heading above it.
    if (title != null) {
      addHeader(document, target, title, 3);
    }
    target.appendChild(table.asElement());
  }

  /**
   * Produces a borderless, unnumbered two-column table in which labelCell appends a colon to each
   * label. The codeset and its type are dereferenced without a null check, so the experiment must
   * have a codeset.
   */
  private HtmlTable createExperimentPropertiesSection(Document document, Experiment experiment) {
    Codeset codeset = experiment.getCodeset();
    CodesetType assayType = codeset.getCodesetType();
    String rlfName = codeset.getCodesetName();

    return HtmlTable.buildSimpleProperties(document)
        .row()
        .labelCell("Assay Type").cell(assayType.toString()).build()
        .row()
        .labelCell("RLF Name").cell(rlfName).build()
        .row()
        .labelCell("Experiment Name").cell(experiment.getExperimentName()).build()
        .row()
        .labelCell("Experiment Owner").cell(experiment.getOwner()).build()
        .row()
        .labelCell("Experiment Protocol").cell(experiment.getProtocol()).build()
        .row()
        .labelCell("Experiment Description").cell(experiment.getDescription()).build()
        .build();
  }

  private HtmlTable createRawDataSection(Document document, Experiment experiment, List<Lane> lanes) {
    HtmlTable.TableBuilder rccInfoBuilder = HtmlTable.buildTableWithSugar(document);
    rccInfoBuilder.cssClass("common");
    HtmlTable.Row head = rccInfoBuilder
        .head()
        .cell().content("File Name").cssClass("grey").build()
        .cell().content("Treatment Group").cssClass("grey").build()
        .cell().content("Description").cssClass("grey").build();
    // CNV codesets get an extra Gender column; the same check in the row loop keeps the head and
    // body column counts equal.
    if (experiment.getCodeset().getCodesetType() == CodesetType.CNV) {
      head.cell().content("Gender").cssClass("grey").build();
    }
    // The first build() appends the Sample Name cell; the second closes the head row and wraps it
    // in a thead.
    head.cell().content("Sample Name").cssClass("grey").build().build();

    // Runs before the loop because each row reads lane.getTreatmentGroup().
    LaneUtil.populateLanesWithTreatmentGroups(experiment, lanes);
    for (Lane lane : lanes) {
      HtmlTable.Row row1 = rccInfoBuilder
          .row()
          .cell(lane.getRccFileName())
          .cell(lane.getTreatmentGroup().getConditionName())
          .cell(lane.getDescription());
      if (experiment.getCodeset().getCodesetType() == CodesetType.CNV) {
        row1.cell(lane.getGender().name());
      }
      row1
          .cell(lane.getSample().getSampleName())
          .build();
    }
    return rccInfoBuilder.build();
  }

  private HtmlTable createQcInfo(Document document, Experiment experiment) {
    HtmlTable.TableBuilder qcInfoBuilder = HtmlTable.buildTableWithSugar(document);
    qcInfoBuilder.cssClass("common");
    // Head layout: two identity columns, then three columns (flag, value, threshold) for each of
    // four QC checks, plus two more checks for CNV. Every row must match, which fillQcColumns
    // keeps by always adding three cells. Example: a non-CNV row has 2 + 4 × 3 = 14 data cells,
    // plus the row number cell the builder adds.
    HtmlTable.Row head = qcInfoBuilder
        .head()
        .cell("File Name")
        .cell("Sample Name")
        .cell("Imaging QC Flag")
        .cell("Imaging QC")
        .cell("Imaging QC Threshold")
        .cell("Binding Density QC Flag")
        .cell("Binding Density QC")
        .cell("Binding Density QC Threshold")
        .cell("Positive Control QC Flag")
        .cell("Positive Control QC")
        .cell("Positive Control QC Threshold")
        .cell("fM Detection QC Flag")
        .cell("fM Detection QC")
        .cell("fM Detection QC Threshold");

    if ((experiment.getCodeset().getCodesetType() == CodesetType.CNV)) {
      head
          .cell("Fragmentation QC Flag")
          .cell("Fragmentation QC")
          .cell("Fragmentation QC Threshold")
          .cell("Invariant QC Flag")
          .cell("Invariant QC")
          .cell("Invariant QC Threshold");
    }
    head.build();

    // todo check that __all__ lanes are fetched
    for (Lane lane : fetchExperimentRawData(experiment)) {
      HtmlTable.Row row = qcInfoBuilder.row();
      row.cell(lane.getRccFileName()).cell(lane.getSample().getSampleName());
      QCParameter qcParameter = lane.getQcParameter();
      // Single thresholds reach fillQcColumns as a one-element varargs array.
      fillQcColumns(row, lane.getFovQCFlag(), lane.getFovQC(), qcParameter != null ? qcParameter.getFovThreshold() : null);
      // The density threshold is passed as a min/max pair, rendered as min-max; when qcParameter
      // is null the array itself is null and the threshold cell is empty.
      fillQcColumns(row, lane.getSpotDensityQCFlag(), lane.getSpotDensityQC(), qcParameter != null ? new Number[]{qcParameter.getMinDensityRange(), qcParameter.getMaxDensityRange()} : null);
      fillQcColumns(row, lane.getPositiveControlQCFlag(), lane.getPositiveControlQC(), qcParameter != null ? qcParameter.getPosControlThreshold() : null);
      fillQcColumns(row, lane.getFmDetectionFlag(), lane.getFmDetectionQC(), qcParameter != null ? qcParameter.getDetectFmThreshold() : null);
      if ((experiment.getCodeset().getCodesetType() == CodesetType.CNV)) {
        fillQcColumns(row, lane.getFragmentationQCFlag(), lane.getFragmentationQC(), qcParameter != null ? qcParameter.getFragmentationThreshold() : null);
        fillQcColumns(row, lane.getInvQCFlag(), lane.getInvQC(), qcParameter != null ? qcParameter.getInvThreshold() : null);
      }
      row.build();
    }
    return qcInfoBuilder.build();
  }

  /**
   * Appends exactly three cells for one QC check. The first holds the flag. For YES or NO the next
   * two hold the value and threshold; when the check was not performed they are empty. Any other
   * flag constant fails with an AssertionError rather than leaving the row short.
   */
  private void fillQcColumns(HtmlTable.Row row, QCFlag qcFlag, Number qc, Number... threshold) {
    qcFlag = qcFlag == null ? QCFlag.NOT_PERFORMED : qcFlag; // a missing flag is shown as not performed
    String flagValue;
    boolean renderValue = false;
    switch (qcFlag) {
      case YES:
        flagValue = "Yes";
        renderValue = true;
        break;
      case NO:
        flagValue = "No";
        renderValue = true;
        break;
      case NOT_PERFORMED:
        flagValue = "Not Performed";
        break;
      default:
        throw new AssertionError("Unexpected flag value: " + qcFlag);
    }

    row.cell().content(flagValue).align("center").build();
    if (renderValue) {
      row.cell().content(renderNumber(qc)).align("right").build();
      row.cell().content(renderNumber(threshold)).align("right").build();
    } else {
      row.cell("").build();
      row.cell("").build();
    }
  }

  /**
   * Joins the formatted values with '-': one value a gives format(a), and two values a and b give
   * format(a) + "-" + format(b). A null or empty array gives an empty string.
   */
  private static String renderNumber(Number... number) {
    StringBuilder value = new StringBuilder();
    if ((number != null) && (number.length > 0)) {
      value.append(NumberUtil.format(number[0]));
      for (int i = 1; i < number.length; i++) {
        value.append('-').append(NumberUtil.format(number[i]));
      }
    }
    return value.toString();
  }

  @SuppressWarnings({"unchecked", "ConstantConditions"})
  private void fillNormalizationOptions(Document document, Element target, Experiment experiment, List<Lane> lanes) {
    List<NormalizationParameter> parameters = fetchNormParameters(experiment);
    Map<Integer, List<NormalizationParameter>> parametersPerSet = new HashMap<Integer, List<NormalizationParameter>>();
    for (NormalizationParameter each : parameters) {
      Integer setNumber = each.getSetNumber();
      if (!parametersPerSet.containsKey(setNumber)) {
        parametersPerSet.put(setNumber, new ArrayList<NormalizationParameter>());
      }
      parametersPerSet.get(setNumber).add(each);
    }

    addHeader(document, target, "Normalization Types Performed", 3);

    boolean performed = false;
    if (parametersPerSet.size() == 1) { // if one set
      List<NormalizationParameter> usedParameters = parametersPerSet.values().iterator().next();
      if (fillOptionsTable(document, target, usedParameters, lanes)) {
        performed = true;
      }
    } else { // several sets
      for (Integer setNumber : parametersPerSet.keySet()) {
        addHeader(document, target, "Set" + (setNumber + 1), 4);
        if (fillOptionsTable(document, target, parametersPerSet.get(setNumber), lanes)) {
          performed = true;
        }
      }
    }
    if (!performed) {
      addHeader(document, target, "No normalization performed", 5);
    }
  }

  /**
   * Renders each enabled parameter as an h5 with its normalization type, a property table and a
   * table of its codeset records; disabled parameters add nothing. Returns true if at least one
   * parameter was enabled.
   */
  private boolean fillOptionsTable(Document document, Element target, List<NormalizationParameter> parameters, List<Lane> lanes) {
    boolean result = false;
    for (NormalizationParameter each : parameters) {

      if (!each.isEnabled()) {
        continue;
      }
      result = true;
      HtmlTable.TableBuilder builder = HtmlTable.builder(document);

      addHeader(document, target, each.getNormalizationType().toString(), 5);

      // Scaling shows the target brightness, otherwise the mean type; only one of the two rows is
      // written.
      if (each.getUseScaling()) {
        builder.row().labelCell("Scale to").cell(renderNumber(each.getScalingAvgBrightness())).build();
      } else {
        builder.row().labelCell("Mean Type").cell(each.getMeanType().toString()).build();
      }

      NormalizationParameter.HousekeepingGenesOption housekeepingGenesOption = each.getHousekeepingGenesOption();
      if (housekeepingGenesOption != NormalizationParameter.HousekeepingGenesOption.NA) {
        builder.row().labelCell("Genes for normalization").cell(housekeepingGenesOption.toString()).build();
      }
      builder.row().labelCell("Threshold Min").cell(renderNumber(each.getNormRangeMin())).build();
      builder.row().labelCell("Threshold Max").cell(renderNumber(each.getNormRangeMax())).build();

      target.appendChild(builder.build().asElement());
      // Positive normalization records are listed by gene name; others use the comparator for
      // their codeset type.
      boolean useGeneNameComparator = (each.getNormalizationType() == NormalizationType.POSITIVE);
      fillCodesetRecordsTable(document, target, each.getCodesetRecords(), lanes, useGeneNameComparator);
    }
    return result;
  }

  private void fillCodesetRecordsTable(Document document, Element target, List<CodesetRecord> codesetList, List<Lane> lanes, boolean useGeneNameComparator) {
    // Sorting works on a copy, so the caller's list keeps its order.
    List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>(codesetList);
    if (useGeneNameComparator) {
      Collections.sort(codesetRecords, new CodesetRecordByGeneNameComparator());
    } else {
      // The comparator is chosen from the first record's codeset type, so this branch needs a
      // non-empty list, since get(0) throws on an empty one. The control tables all pass true and
      // skip this branch.
      CodesetType codesetType = codesetRecords.get(0).getCodeset().getCodesetType();
      Collections.sort(codesetRecords, CodesetRecordComparator.create(codesetType));
    }
    // Runs over the sorted records and lanes before the rows below read each record's average
    // count, median and standard deviation.
    calculateStatistic(codesetRecords, lanes);

    HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
    builder.cssClass("common");
    builder.head()
        .cell("Class Name")
        .cell("Gene Name")
        .cell("Accession #")
        .cell("Average Count")
        .cell("Median")
        .cell("Standard Deviation")
        .build();

    for (CodesetRecord each : codesetRecords)
    {
      builder.row().
          cell(each.getCodeClass().getName()).
          cell(each.getProbe().getGeneName()).
          cell(each.getProbe().getGene().getAccessionNumber()).
          cell().content(renderNumber(each.getAverageCount())).align("right").build().
          cell().content(renderNumber(each.getMedian())).align("right").build().
          cell().content(renderNumber(each.getStandardDeviation())).align("right").build().
          build();
    }
    target.appendChild(builder.build().asElement());
  }

  /**
   * Lists lanes by file, sample and description; used for the reference lanes of the ratio method.
   */
  private void fillLanesTable(Document document, Element target, Collection<Lane> lanes) {
    HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
    builder.cssClass("common");
    builder.head()
        .cell("File Name")
        .cell("Sample Name")
        .cell("Description")
        .build();
    for (Lane each : lanes)
    {
      builder.row().
          cell(each.getRccFileName()).
          cell(each.getSample().getSampleName()).
          cell(each.getDescription()).
          build();
    }
    target.appendChild(builder.build().asElement());

  }

  /**
   * Always adds the Ratio Data Parameters heading, then looks only at the first ratio parameter.
   * If it exists and is enabled, a one-row Method table for its ratio type is added, plus a lane
   * table for reference lanes, and true is returned. Otherwise a "Ratio data were not built"
   * heading is added and false is returned.
   */
  private boolean fillRatioDataParameters(Document document, Element target, Experiment experiment) {
    List<RatioParameter> ratioParameters = fetchRatioParameters(experiment);
    addHeader(document, target, "Ratio Data Parameters", 3);
    if (!ratioParameters.isEmpty() && ratioParameters.iterator().next().isEnabled()) {
      RatioParameter parameter = ratioParameters.iterator().next();
      HtmlTable.TableBuilder builder = HtmlTable.builder(document);
      switch (parameter.getRatioType()) {
        case ALL:
          builder.row().labelCell("Method").cell("All pairwise ratios").build();
          target.appendChild(builder.build().asElement());
          break;
        case PARTITIONING:
          // Names the partitioning factor and the level's string form.
          builder.row().labelCell("Method").cell(
              String.format("Partitioning by %s using %s", parameter.getLevel().getFactor().getFactorName(), parameter.getLevel().toString())
          ).build();
          target.appendChild(builder.build().asElement());
          break;
        case REFERENCE_LANES:
          builder.row().labelCell("Method").cell("Using user selected reference lanes").build();
          target.appendChild(builder.build().asElement());
          fillLanesTable(document, target, parameter.getLanes());
          break;
        default:
          // Any ratio type other than the three handled fails here.
          throw new AssertionError("Unexpected enum value: " + parameter.getRatioType());
      }
      return true;
    }
    addHeader(document, target, "Ratio data were not built", 5);
    return false;
  }

  /**
   * One numbered row per RatioData; an empty list yields a table with only the head.
   */
  private HtmlTable createBuildRatioData(Document document, List<RatioData> all) {
    HtmlTable.TableBuilder builder = HtmlTable.buildTableWithSugar(document);
    builder.cssClass("common");
    builder.head()
        .cell("Ratio Data Name")
        .cell("Ratio Data Description")
        .build();
    for (RatioData ratioData : all)
    {
      builder.row().
          cell(ratioData.getRatioName()).
          cell(ratioData.getDescription()).
          build();
    }
    return builder.build();
  }

  /**
   * Adds one gene-name-sorted table of negative controls per set, with Set headings only when
   * there is more than one set. For miRGE codesets only set 0 is shown. With three sets, Set1 is
   * headed and rendered and the loop stops at i = 1.
   */
  private void fillNegativeControls(Document document, Element target, Experiment experiment, List<Lane> lanes) {
    addHeader(document, target, "Negative Controls", 3);
    int numberOfSets = getNumberOfSets(experiment);
    for (int i = 0; i < numberOfSets; i++) {
      if ((experiment.getCodeset().getCodesetType() == CodesetType.miRGE) && i > 0) {
        break;
      }
      if (numberOfSets > 1) {
        addHeader(document, target, "Set" + (i + 1), 4);
      }

      List<CodesetRecord> negControls = getNegControls(experiment, i);
      fillCodesetRecordsTable(document, target, negControls, lanes, true);

    }
  }

  /**
   * Unlike the negative controls, every set is rendered regardless of codeset type.
   */
  private void fillPositiveControls(Document document, Element target, Experiment experiment, List<Lane> lanes) {
    addHeader(document, target, "Positive Controls", 3);
    int numberOfSets = getNumberOfSets(experiment);
    for (int i = 0; i < numberOfSets; i++) {
      if (numberOfSets > 1) {
        addHeader(document, target, "Set" + (i + 1), 4);
      }

      List<CodesetRecord> posControls = getPositiveControls(experiment, i);
      fillCodesetRecordsTable(document, target, posControls, lanes, true);
    }
  }

  private void writeToFile(Document document, File outputFile)
      throws IOException, TransformerException
  {
    // The stream is opened only after the whole tree is built, and it is closed in the finally
    // block even if the transform throws.
    FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
    try {
      // Use a Transformer for output
      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      // A transformer created without a stylesheet copies the DOM as is; the properties below add
      // the XHTML 1.0 Transitional doctype, drop the XML declaration and indent the output.
      Transformer transformer = transformerFactory.newTransformer();
      transformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, "-//W3C//DTD XHTML 1.0 Transitional//EN");
      transformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd");
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // This statement writes the XML document to the file
      StreamResult streamResult = new StreamResult(fileOutputStream);
      DOMSource domSource = new DOMSource(document);
      transformer.transform(domSource, streamResult);
    } finally {
      fileOutputStream.close();
    }
  }

  /**
   * Levels used in this report: h3 for sections, h4 for sets, h5 for normalization types and the
   * not-performed or not-built notes.
   */
  private void addHeader(Document document, Element target, String title, int headerSize) {
    Element header = document.createElement("h" + headerSize);
    header.setTextContent(title);
    target.appendChild(header);
  }

}
