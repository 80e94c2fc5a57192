/*
 * Imports RCC files into the database in two passes, each with its own Hibernate sessions and
 * transactions. The first pass creates a codeset from the code summary of one file per codeset
 * that is not yet loaded. The second pass stores QC parameters, then builds one lane per file with
 * its sample, adjusted counts, messages and set annotations. Per-run caches for codesets, samples
 * and QC helpers are shared by the second pass's helpers and exist only while it runs. A failure
 * in one file is recorded on that file's preview object, and the remaining files are still
 * processed.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSetAnnotation;
import com.lorrivik.model.entity.Message;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.importing.RccFormatException;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.qc.impl.CodesetRecordsQcHelper;
import com.lorrivik.services.qc.impl.QcHelper;
import com.lorrivik.services.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Service for import of RCC files.
 */
public class RccImportServiceImpl extends AbstractService implements RccImportService {

  /**
   * Code class names and prefixes, compared case-insensitively, that pick control rows and the
   * rows whose counts are adjusted.
   */
  private static final String POSITIVE = "positive";
  private static final String ENDOGENOUS = "endogenous";
  private static final String HOUSEKEEPING = "housekeeping";
  private static final String ENDOGENOUS2 = "endogenous2";
  private static final String HOUSEKEEPING2 = "housekeeping2";
  /**
   * Number of files after which the import pass closes its session and opens a new one.
   */
  private static final int REFRESH_SESSION_COUNT = 50;

  /**
   * QC helpers keyed by codeset name. They are built lazily by getCodesetInfoForQC and set to null
   * outside importRccInfo.
   */
  private Map<String, CodesetRecordsQcHelper> codesetControlPositions;
  /**
   * Codesets already loaded in this run, keyed by the upper-cased generlf value from the sample
   * attributes.
   */
  private Map<String, Codeset> codesetsCache;
  /**
   * Samples found or created in this run, keyed by sample id. The cache is cleared after a failed
   * file so that rolled-back inserts are not reused.
   */
  private Map<String, Sample> samplesCache;

  public RccImportServiceImpl(SessionProvider sessionProvider) {
    super(sessionProvider);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void importFiles(ProgressMonitor progressMonitor,
      Map<CodesetType, QCParameter> qcParameterMap, RccFilePreviewObject... filePreviewObjects)
      throws RccFormatException {
    // With no files there is nothing to import, so neither pass runs.
    if (filePreviewObjects == null || filePreviewObjects.length == 0) {
      return;
    }

    // Codesets must exist before lanes are imported, because importRccInfo looks each lane's
    // codeset up by name and fails when it is missing.
    importCodesetInfo(progressMonitor, filePreviewObjects);
    importRccInfo(progressMonitor, qcParameterMap, filePreviewObjects);
  }

  /**
   * Creates the codesets the selected files need, each in its own session and transaction, so that
   * one bad codeset does not undo the others.
   */
  private void importCodesetInfo(final ProgressMonitor progressMonitor,
      RccFilePreviewObject[] filePreviewObjects) throws RccFormatException {
    progressMonitor.setProgress(0);
    // Keeps only the first not-yet-loaded file for each codeset name, so each new codeset is built
    // from a single file.
    Map<String, RccFilePreviewObject> newCodeset = new HashMap<String, RccFilePreviewObject>();
    for (RccFilePreviewObject filePreviewObject : filePreviewObjects) {
      boolean containsKey = newCodeset.containsKey(filePreviewObject.getCodesetName());
      if (!filePreviewObject.isCodesetLoaded() && !containsKey) {
        newCodeset.put(filePreviewObject.getCodesetName(), filePreviewObject);
      }
    }
    Collection<RccFilePreviewObject> values = newCodeset.values();
    if (values == null || values.size() == 0) {
      return;
    }
    // Counts the codesets processed so far. It is a float so that the progress division below is
    // not integer division.
    float step = 0;

    for (RccFilePreviewObject filePreviewObject : values) {
      Session session = openSession();
      Transaction transaction = session.beginTransaction();
      try {
        step++;
        progressMonitor.setMessage("Prepare codeset " + filePreviewObject.getCodesetName());
        // Dividing by size + 1 keeps progress below 1 until the loop ends. For 3 codesets it
        // reports 0.25, 0.5 and 0.75, and then 1 afterwards.
        progressMonitor.setProgress(step / (values.size() + 1));

        createCodesetForRcc(progressMonitor, filePreviewObject, session);

        // When cancelled, the method returns before commit; the finally block still closes the
        // session.
        if (progressMonitor.isCancelled()) {
          return;
        }
        transaction.commit();
      } catch (Exception e) {
        transaction.rollback();
        filePreviewObject.setImportError(e);
      } finally {
        session.close();
      }
    }
    progressMonitor.setProgress(1);
  }

  /**
   * Saves the QC parameters, then imports each file as a lane in a shared session that is reopened
   * after a failure and every few dozen files.
   */
  private void importRccInfo(final ProgressMonitor progressMonitor,
      Map<CodesetType, QCParameter> qcParameterMap, RccFilePreviewObject[] filePreviewObjects)
      throws RccFormatException {
    Session session = openSession();

    progressMonitor.setProgress(0);


    // Fresh caches for each run, so entities loaded by an earlier run's sessions are not reused.
    codesetControlPositions = new HashMap<String, CodesetRecordsQcHelper>();
    codesetsCache = new HashMap<String, Codeset>();
    samplesCache = new HashMap<String, Sample>();

    try {
      float filesImported = 0;

      Collection<QCParameter> qcParameters = qcParameterMap.values();
      // Each QC parameter is saved in its own transaction, so that the lanes imported afterwards
      // can refer to the saved parameters.
      for (QCParameter parameter : qcParameters) {
        Transaction qcParamTransaction = session.beginTransaction();
        try {
          GenericDao<QCParameter> qcParameterDao = new GenericDao<QCParameter>(session,
              QCParameter.class);
          qcParameterDao.saveOrUpdate(parameter);
          qcParamTransaction.commit();
        } catch (HibernateException e) {
          qcParamTransaction.rollback();
          session.close();
          session = openSession();
          e.printStackTrace();
        }
      }

      int counter = 0;
      for (RccFilePreviewObject filePreviewObject : filePreviewObjects) {
        Transaction transaction = session.beginTransaction();
        // When there is no parameter for this file's codeset type, the result is null and QC is
        // skipped for the file.
        QCParameter qcParameter = qcParameterMap.get(filePreviewObject.getCodesetType());
        progressMonitor.setMessage("Loading " + filePreviewObject.getFileName());
        progressMonitor.setProgress(filesImported / (filePreviewObjects.length + 1));
        try {
          importRccFileInternal(filePreviewObject, qcParameter, session);
          transaction.commit();
        } catch (Exception e) {
          transaction.rollback();
          session.close();
          session = openSession();
          // the sample cache may hold samples whose insert was rolled back
          samplesCache.clear();
          filePreviewObject.setImportError(e);
        }
        // Failed files count too, so progress advances once for every file.
        filesImported++;

        if (progressMonitor.isCancelled()) {
          return;
        }

        counter++;
        // Because counter must exceed the limit, the session is renewed after 51 files. This
        // limits how many entities a single session holds.
        if (counter > REFRESH_SESSION_COUNT) {
          session.close();
          session = openSession();
          counter = 0;
        }
      }

      progressMonitor.setProgress(1);
    } finally {
      session.close();
      codesetControlPositions = null;
      codesetsCache = null;
      samplesCache = null;
    }
  }

  /**
   * Builds a codeset, its code classes, probes, genes and ordered records from the file's code
   * summary, unless a codeset with that name already exists.
   */
  private void createCodesetForRcc(ProgressMonitor progressMonitor,
      RccFilePreviewObject filePreviewObject, Session session) throws RccFormatException {
    BufferedReader br = null;
    HashMap<String, List<String>> codeSummaryMap = new HashMap<String, List<String>>();
    try {
      // creating codeset code summary data

      GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
      Object existingCodeset =
          codesetDao.findByProperty("codesetName", filePreviewObject.getCodesetName());

      // An existing codeset with the same name is reused as it is, and the file is not read.
      if (existingCodeset == null) {
        File rccFile = filePreviewObject.getFileObject();
        String currentRecord;
        FileReader fr = new FileReader(rccFile);
        br = new BufferedReader(fr);

        // Only the code_summary section is needed here, and every such section in the file is
        // merged into the same map.
        while ((currentRecord = br.readLine()) != null) {
          currentRecord = currentRecord.trim();
          if ("<code_summary>".equalsIgnoreCase(currentRecord)) {
            readCodeSummarySection(codeSummaryMap, br);
          }
        }
        br.close();

        // These columns are parallel lists. Index i in each refers to the same code summary row.
        List<String> accessionParsedValues = codeSummaryMap.get("accession");
        List<String> codeclassParsedValues = codeSummaryMap.get("codeclass");
        List<String> nameParsedValues = codeSummaryMap.get("name");

        // A file whose classes and names do not match the selected codeset type is rejected before
        // anything is saved.
        if (!CodesetRecordImportHelper.checkLaneTypeCompliance(filePreviewObject.getCodesetType(),
            codeclassParsedValues, nameParsedValues)) {
          throw new RccFormatException("Wrong codeset type selected for Rcc file "
              + filePreviewObject.getFileName() + " does not comply with selected codeset type.");
        }

        // creating codeset record
        Codeset codeset = new Codeset();
        codeset.setCodesetName(filePreviewObject.getCodesetName());
        codeset.setCodesetType(filePreviewObject.getCodesetType());
        // The codeset is saved first, so the records created below can reference it.
        codesetDao.saveOrUpdate(codeset);

        // Code classes are created once per distinct class value in this file. Later rows with the
        // same class reuse that entity.
        HashMap<String, CodeClass> codeClassMap = new HashMap<String, CodeClass>();
        // create codeset record
        GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<CodesetRecord>(session,
            CodesetRecord.class);

        // The row index becomes the record's order number, matching the index of the count array
        // built for each lane.
        for (int i = 0; i < nameParsedValues.size(); i++) {

          CodesetRecord codesetRecord = new CodesetRecord();
          String accessionValue = accessionParsedValues.get(i);
          String codeClassValue = codeclassParsedValues.get(i);
          CodeClass codeClass = codeClassMap.get(codeClassValue);
          if (codeClass == null) {
            GenericDao<CodeClass> codeClassDao = new GenericDao<CodeClass>(session, CodeClass.class);
            codeClass = new CodeClass();
            codeClass.setName(codeClassValue);
            codeClassDao.saveOrUpdate(codeClass);
            codeClassMap.put(codeClassValue, codeClass);
          }

          String nameValue = nameParsedValues.get(i);

          GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
          Probe probe =
              CodesetRecordImportHelper.parseRecordString(nameValue, codeClassValue, codesetRecord);

          GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
          // Genes are shared across codesets by accession number, so an existing gene is linked
          // instead of duplicated.
          Object geneObj = geneDao.findByProperty("accessionNumber", accessionValue);
          Gene gene;
          if (geneObj == null) {
            gene = new Gene();
            gene.setAccessionNumber(accessionValue);
            geneDao.saveOrUpdate(gene);
          } else {
            gene = (Gene) geneObj;
          }
          probe.setGene(gene);

          probeDao.saveOrUpdate(probe);

          codesetRecord.setCodeClass(codeClass);
          codesetRecord.setCodeset(codeset);
          codesetRecord.setProbe(probe);
          codesetRecord.setOrderNumber(i);

          codesetRecordDao.saveOrUpdate(codesetRecord);
          codeset.getRecords().add(codesetRecord);
        }

        // For these types, the number of code classes starting with the prefix gives the number of
        // sets in the codeset.
        CodesetType codesetType = codeset.getCodesetType();
        if (codesetType == CodesetType.Other || codesetType == CodesetType.miRGE
            || codesetType == CodesetType.CNV || codesetType == CodesetType.GX) {
          int count = 0;
          Set<String> classNames = codeClassMap.keySet();
          // miRGE codesets count classes starting with positive, and the other types count classes
          // starting with endogenous. Endogenous1 and Endogenous2, for example, give a count of 2.
          String prefix = (codesetType == CodesetType.miRGE) ? POSITIVE : ENDOGENOUS;
          for (String name : classNames) {
            if (name.toLowerCase().startsWith(prefix)) {
              count++;
            }
          }
          // The set count and multiplexed flag are written only when there is more than one set.
          if (count > 1) {
            codeset.setSetCount(count);
            codeset
                .setMultiplexedFlag(CodesetRecordImportHelper.checkForMultiplexedData(codesetType,
                    count));
            codesetDao.update(codeset);
          }
        }
      }

    } catch (FileNotFoundException e) {
      throw new RuntimeException(e);
    } catch (IOException e) {
      throw new RuntimeException(e);
    } catch (NumberFormatException e) {
      throw new RccFormatException("File format error, expected number in "
          + filePreviewObject.getFileName(), e);
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads every section of one RCC file and builds its lane: lane and sample attributes, codeset
   * and sample links, adjusted counts, QC results, messages and one annotation per set.
   */
  private void importRccFileInternal(final RccFilePreviewObject filePreviewObject,
      QCParameter qcParameter, Session session) throws RccFormatException {
    BufferedReader br = null;
    HashMap<String, String> headerMap = new HashMap<String, String>();
    HashMap<String, String> sampleMap = new HashMap<String, String>();
    HashMap<String, String> laneMap = new HashMap<String, String>();
    HashMap<String, List<String>> codeSummaryMap = new HashMap<String, List<String>>();
    ArrayList<String> messages = new ArrayList<String>();
    try {
      File rccFile = filePreviewObject.getFileObject();
      String currentRecord;
      FileReader fr = new FileReader(rccFile);
      br = new BufferedReader(fr);

      // Each recognised opening tag hands the reader to a section parser, which consumes lines up
      // to that section's closing tag.
      while ((currentRecord = br.readLine()) != null) {
        currentRecord = currentRecord.trim();
        if ("<header>".equalsIgnoreCase(currentRecord)) {
          readPairs(headerMap, br);
        } else if ("<sample_attributes>".equalsIgnoreCase(currentRecord)) {
          readPairs(sampleMap, br);
        } else if ("<lane_attributes>".equalsIgnoreCase(currentRecord)) {
          readPairs(laneMap, br);
        } else if ("<code_summary>".equalsIgnoreCase(currentRecord)) {
          readCodeSummarySection(codeSummaryMap, br);
        } else if ("<messages>".equalsIgnoreCase(currentRecord)) {
          readMessages(messages, br);
        }
      }
      br.close();

      // creating lane record
      Lane lane = new Lane();
      lane.setRccFileName(filePreviewObject.getFileName());
      lane.setRccFileVersion(headerMap.get("fileversion"));
      lane.setSoftwareVersion(headerMap.get("softwareversion"));
      lane.setImportDate(new Date());

      lane.setScannerId(laneMap.get("scannerid"));
      // Missing numeric attributes become null rather than failing. Values that are present but
      // not numeric throw RccFormatException.
      lane.setStagePosition(getInteger(laneMap.get("stageposition")));
      String bindingdensity = laneMap.get("bindingdensity");
      lane.setBindingDensity(getDouble(bindingdensity));
      lane.setFovCount(getInteger(laneMap.get("fovcount")));
      lane.setFovCounted(getInteger(laneMap.get("fovcounted")));
      lane.setCartridgeId(laneMap.get("cartridgeid"));
      lane.setLaneNumber(getInteger(laneMap.get("id")));

      lane.setGeneRLF(sampleMap.get("generlf"));
      // The sample date is optional. When it is present it must be yyyyMMdd, or the file is
      // rejected.
      String dateString = sampleMap.get("date");
      if (dateString != null) {
        try {
          final String DATE_FORMAT = "yyyyMMdd";
          SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
          lane.setScannedDate(sdf.parse(dateString));
        } catch (ParseException e) {
          throw new RccFormatException("File: " + rccFile.getName()
              + "; Wrong date value format for 'date': " + dateString, e);
        }
      }
      lane.setComments(sampleMap.get("comments"));
      lane.setOwner(sampleMap.get("owner"));
      lane.setSystemAPF(sampleMap.get("systemapf"));

      List<String> codeclassParsedValues = codeSummaryMap.get("codeclass");
      List<String> nameParsedValues = codeSummaryMap.get("name");

      // Same type check as codeset creation, applied to every file, because an existing codeset
      // may be reused.
      if (!CodesetRecordImportHelper.checkLaneTypeCompliance(filePreviewObject.getCodesetType(),
          codeclassParsedValues, nameParsedValues)) {
        throw new RccFormatException("Rcc file " + filePreviewObject.getFileName()
            + " does not comply with selected codeset type.");
      }

      // copy rcc file and set data file path in lane
      Date scannedDate = (lane.getScannedDate() != null) ? lane.getScannedDate() : new Date();
      String yyyyMM = new SimpleDateFormat("yyyy/MM").format(scannedDate);
      String repositoryFolderName = "data/raw/" + yyyyMM;
      lane.setDataFilePath(FileUtil.copyAndCompressFile(filePreviewObject.getFileObject(),
          repositoryFolderName));

      // search codeset
      String codesetName = lane.getGeneRLF().toUpperCase();
      if (!codesetsCache.containsKey(codesetName)) {
        GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
        Object existingCodeset = codesetDao.findByProperty("codesetName", codesetName);
        if (existingCodeset == null) {
          throw new RuntimeException("Codeset " + filePreviewObject.getCodesetName()
              + " does not exist.");
        } else {
          codesetsCache.put(codesetName, (Codeset) existingCodeset);
        }
      }

      Codeset codeset = codesetsCache.get(codesetName);
      // The stored codeset's type must equal the type chosen for the file, unless no type was
      // chosen.
      if ((filePreviewObject.getCodesetType() != null)
          && (codeset.getCodesetType() != filePreviewObject.getCodesetType())) {
        throw new RuntimeException("Codeset " + filePreviewObject.getCodesetType()
            + " does not correspond to selected " + codeset.getCodesetType() + " type for "
            + filePreviewObject.getCodesetName() + ".");
      }

      // Samples are found by name once per run. Later files with the same sample id share the
      // cached entity instead of querying or creating it again.
      String sampleName = sampleMap.get("id");
      Sample sample;
      if (!samplesCache.containsKey(sampleName)) {
        // search sample
        GenericDao<Sample> sampleDao = new GenericDao<Sample>(session, Sample.class);
        Object existingSample = sampleDao.findByProperty("sampleName", sampleName);
        if (existingSample == null) {
          sample = new Sample();
          sample.setSampleName(sampleName);
          sampleDao.saveOrUpdate(sample);
        } else {
          sample = (Sample) existingSample;
        }
        samplesCache.put(sampleName, sample);
      } else {
        sample = samplesCache.get(sampleName);
      }

      lane.setCodeset(codeset);
      lane.setSample(sample);

      // creating codeset code summary data
      List<String> countParsedValues = codeSummaryMap.get("count");
      // One count per code summary row, in file order, so index i matches the codeset record with
      // order number i.
      int[] codeSummary = new int[countParsedValues.size()];
      for (int i = 0; i < countParsedValues.size(); i++) {
        String countValue = countParsedValues.get(i);
        Integer count = getInteger(countValue);

        // For miRNA, housekeeping and endogenous rows are adjusted. For miRGE, the adjustment
        // applies to the housekeeping2 and endogenous2 rows.
        boolean miRNASubtract =
            (filePreviewObject.getCodesetType() == CodesetType.miRNA)
                && (codeclassParsedValues.get(i).equalsIgnoreCase(HOUSEKEEPING) || codeclassParsedValues
                    .get(i).toLowerCase().startsWith(ENDOGENOUS));
        boolean miRGESubtract =
            (filePreviewObject.getCodesetType() == CodesetType.miRGE)
                && (codeclassParsedValues.get(i).equalsIgnoreCase(HOUSEKEEPING2) || codeclassParsedValues
                    .get(i).toLowerCase().startsWith(ENDOGENOUS2));

        if (miRNASubtract || miRGESubtract) {
          // Only names with exactly one pipe are adjusted. The part after the pipe is the fraction
          // of the PosA count to subtract.
          String[] split = nameParsedValues.get(i).split("\\|");
          if (split.length == 2) {
            CodesetRecordsQcHelper codesetRecordsQcHelper = getCodesetInfoForQC(codeset);
            // subtract fraction of PosA
            int posAIndex = codesetRecordsQcHelper.getPosA();
            double posAValue = getDouble(countParsedValues.get(posAIndex));
            // With a count of 500, a PosA count of 1000 and a fraction of 0.02, round(20.0) is
            // subtracted and 480 is kept.
            count -= (int) Math.round(posAValue * getDouble(split[1]));
          }
        }

        // Counts of zero or below, including those made negative by the subtraction, are stored as
        // 1.
        if (count <= 0) {
          count = 1;
        }
        codeSummary[i] = count;
      }
      lane.setCodeSummaryFilePath(FileUtil.saveCodeSummary(codeSummary,
          lane.getRccFileName() + ".ser"));

      // QC runs only when a parameter was given for this codeset type. It uses the same adjusted
      // counts that were saved.
      if (qcParameter != null) {
        lane.setQcParameter(qcParameter);
        CodesetRecordsQcHelper codesetRecordsQcHelper = getCodesetInfoForQC(codeset);
        QcHelper.runAllQC(lane, qcParameter, codesetRecordsQcHelper, codeSummary);
      }

      // The lane is saved before messages and annotations, which reference it.
      GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
      laneDao.saveOrUpdate(lane);

      GenericDao<Message> messagesDao = new GenericDao<Message>(session, Message.class);
      for (String msg : messages) {
        Message message = new Message();
        message.setMessageText(msg);
        message.setLane(lane);
        messagesDao.saveOrUpdate(message);
      }

      // create lane set annotations
      GenericDao<LaneSetAnnotation> annotationDao =
          new GenericDao<LaneSetAnnotation>(session, LaneSetAnnotation.class);
      // One annotation per set, numbered from 0, so a codeset with a set count of 2 gives set
      // numbers 0 and 1.
      for (int i = 0; i < codeset.getSetCount(); i++) {
        LaneSetAnnotation annotation = new LaneSetAnnotation();
        annotation.setLane(lane);
        annotation.setSetNumber(i);
        annotationDao.saveOrUpdate(annotation);
      }

    } catch (FileNotFoundException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    } catch (NumberFormatException e) {
      e.printStackTrace();
      throw new RccFormatException("File format error, expected number in "
          + filePreviewObject.getFileName(), e);
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns null for null input and wraps parse errors in RccFormatException quoting the bad
   * value.
   */
  private Double getDouble(String value) throws RccFormatException {
    try {
      return value == null ? null : Double.parseDouble(value);
    } catch (final NumberFormatException e) {
      throw new RccFormatException("Expected numeric value, but was '" + value + "'", e);
    }
  }

  /**
   * Same as getDouble for integers. A decimal such as 3.5 is rejected.
   */
  private Integer getInteger(String value) throws RccFormatException {
    try {
      return value == null ? null : Integer.parseInt(value);
    } catch (final NumberFormatException e) {
      throw new RccFormatException("Expected numeric value, but was '" + value + "'", e);
    }
  }

  /**
   * Builds the QC helper for a codeset once per run and caches it by codeset name. It only works
   * inside importRccInfo, while the cache map exists.
   */
  private CodesetRecordsQcHelper getCodesetInfoForQC(Codeset codeset) {
    CodesetRecordsQcHelper codesetRecordsQcHelper =
        codesetControlPositions.get(codeset.getCodesetName());
    if (codesetRecordsQcHelper == null) {
      codesetRecordsQcHelper = new CodesetRecordsQcHelper(codeset);
      codesetControlPositions.put(codeset.getCodesetName(), codesetRecordsQcHelper);
    }
    return codesetRecordsQcHelper;
  }

  /**
   * Collects the non-empty, untagged lines of a messages section until any closing tag or the end
   * of the file.
   */
  private void readMessages(ArrayList<String> messages, BufferedReader br) throws IOException {
    String currentRecord;
    while ((currentRecord = br.readLine()) != null) {
      currentRecord = currentRecord.trim();
      if (currentRecord.startsWith("</")) {
        return;
      }
      if (currentRecord.length() > 0 && (!currentRecord.startsWith("<"))) {
        messages.add(currentRecord);
      }
    }
  }

  /**
   * Reads a comma-separated table. The first line holds the column names, and each later row adds
   * to the matching column lists until a closing tag.
   */
  private void readCodeSummarySection(HashMap<String, List<String>> codeSummaryMap, BufferedReader br)
      throws IOException {
    String currentRecord;
    currentRecord = br.readLine();
    // The line right after the opening tag is taken as the column header. No other header
    // detection is done.
    String[] codeSummaryHeaders = currentRecord.trim().split(",");

    @SuppressWarnings("unchecked")
    ArrayList<String>[] codeSummaryValues = new ArrayList[codeSummaryHeaders.length];
    for (int i = 0; i < codeSummaryValues.length; i++) {
      codeSummaryValues[i] = new ArrayList<String>();
    }
    while ((currentRecord = br.readLine()) != null) {
      currentRecord = currentRecord.trim();
      if (currentRecord.startsWith("</")) {
        break;
      } else if (!currentRecord.startsWith("<")) {
        String[] split = currentRecord.split(",");
        // Rows whose field count differs from the header are skipped whole, so the column lists
        // stay the same length.
        if (split.length == codeSummaryValues.length) {
          for (int i = 0; i < codeSummaryValues.length; i++) {
            codeSummaryValues[i].add(split[i]);
          }
        }
      }
    }
    // Keys are stored lower-cased, so lookups use names such as codeclass, name, accession and
    // count.
    for (int i = 0; i < codeSummaryValues.length; i++) {
      codeSummaryMap.put(codeSummaryHeaders[i].toLowerCase(), codeSummaryValues[i]);
    }
  }

  /**
   * Reads name,value lines into the map with lower-cased names until a closing tag. Later
   * duplicates overwrite earlier ones.
   */
  private void readPairs(HashMap<String, String> headerMap, BufferedReader br) throws IOException {
    String currentRecord;
    while ((currentRecord = br.readLine()) != null) {
      currentRecord = currentRecord.trim();
      if (currentRecord.startsWith("</")) {
        return;
      }
      String[] split = currentRecord.split(",");
      // Lines that do not split into exactly two fields, such as values containing a comma or
      // empty lines, are ignored.
      if (split.length == 2) {
        headerMap.put(split[0].toLowerCase(), split[1]);
      }
    }
  }

}
