/*
 * Imports a parsed RLF file into the database through one Hibernate session. The file is parsed,
 * its codeset is found or created, the file is copied into a dated repository folder, and the
 * header values are copied onto the codeset. Parsed records are sorted, tagged with analyte types
 * from the preview, and then either matched against an existing codeset's records or turned into
 * new records and sample patterns. Any mismatch rolls back and returns the failing pairs.
 * Otherwise the first transaction commits, and a second one removes replaced probes that no longer
 * have records.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.Pair;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.GeneLabel;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.importing.ImportStatus;
import com.lorrivik.services.importing.RlfFormatException;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.services.util.comparator.FileRecordRLFComparator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class RlfImportServiceImpl extends AbstractService implements RlfImportService {

    public RlfImportServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * Whatever the outcome, the preview's file record list is cleared and the session is cleared
     * and closed, so the preview cannot be imported again with its records.
     */
    @Override
    public ImportStatus importFiles(ProgressMonitor progressMonitor, RlfFilePreviewObject filePreviewObject) throws RlfFormatException {
        Session session = openSession();
        try {
            return importRlfFileInternal(progressMonitor, filePreviewObject, session);
        } finally {
            filePreviewObject.getFileRecords().clear();
            session.clear();
            session.close();
        }
    }

    private ImportStatus importRlfFileInternal(ProgressMonitor progressMonitor,
                                               RlfFilePreviewObject filePreviewObject,
                                               Session session) throws RlfFormatException {
        if (filePreviewObject == null) {
            return new ImportStatus(false);
        }
        GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);
        GenericDao<CodeClass> codeClassDao = new GenericDao<>(session, CodeClass.class);
        GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<>(session, CodesetRecord.class);
        GenericDao<Probe> probeDao = new GenericDao<>(session, Probe.class);
        GenericDao<Gene> geneDao = new GenericDao<>(session, Gene.class);
        GenericDao<GeneLabel> geneLabelDao = new GenericDao<>(session, GeneLabel.class);
        GenericDao<AnalyteTypeDetails> analyteTypeDetailsDao = new GenericDao<>(session, AnalyteTypeDetails.class);
        GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao<>(session, CodesetSamplePattern.class);
        // The transaction starts before parsing, so parse errors also reach the rollback in the
        // catch blocks below.
        Transaction rlfImportTransaction = session.beginTransaction();
        RlfFileParser parser = new RlfFileParser();
        List<Probe> probesToDelete = new ArrayList<>();
        try {
            progressMonitor.setProgress(0.0f);
            progressMonitor.setMessage("Parse RLF File");
            File rlfFile = filePreviewObject.getFileObject();
            String codesetName = filePreviewObject.getCodesetName();
            RlfData rlfData = parser.parse(rlfFile);
            progressMonitor.setProgress(0.1f);
            progressMonitor.setMessage("Prepare codeset " + codesetName);
            Codeset codeset = CodesetUtil.findOrCreate(codesetDao, codesetName);
            // Taken before the codeset is saved further down; it later chooses between re-matching
            // existing records and creating new ones.
            boolean newCodeset = !codeset.isPersisted();
            if (rlfData.getDate() != null) {
                codeset.setDate(rlfData.getDate());
            }
            // The folder is "data/raw/" plus the year and month of the codeset date, and the
            // file's own date replaces the codeset date when present.
            String yyyyMM = new SimpleDateFormat("yyyy/MM").format(codeset.getDate());
            String repositoryFolderName = "data/raw/" + yyyyMM;
            String dataFilePath = FileUtil.copyAndCompressFile(filePreviewObject.getFileObject(), repositoryFolderName);

            codeset.setRlfLoaded(true);
            codeset.setCodesetName(codesetName);
            codeset.setDataFilePath(dataFilePath);
            codeset.setImportDate(new Date());
            codeset.setVersion(rlfData.getVersion());
            codeset.setNSpot(rlfData.getNSpot());
            codeset.setBackbone(rlfData.getBackbone());
            codeset.setBasepair(rlfData.getNBasePair());
            codeset.setClassCount(rlfData.getClassCount());
            codeset.setRecordCount(rlfData.getRecordCount());
            codeset.setColumnCount(rlfData.getColumnCount());
            codeset.setMultiplexed32Flag(rlfData.isPlex32());
            if (rlfData.getComments() != null) {
                // Comment lines are concatenated with no separator, each still starting with ";".
                codeset.setComments(String.join("", rlfData.getComments()));
            }
            progressMonitor.setProgress(0.2f);
            List<CodeClass> codeClasses = rlfData.getCodeClasses();
            progressMonitor.setProgress(0.3f);
            codeset.setPreparer(rlfData.getPreparer());
            codesetDao.saveOrUpdate(codeset);
            List<FileRecord> fileRecords = rlfData.getFileRecords();
            FileRecordRLFComparator fileRecordComparator = new FileRecordRLFComparator();
            // Sorting with the same comparator is required, because the binary search below only
            // finds entries in a list ordered by that comparator.
            Collections.sort(fileRecords, fileRecordComparator);
            progressMonitor.setProgress(0.5f);
            progressMonitor.setMessage("Match codeset records with probes");
            List<AnalyteTypeDetails> analyteTypeDetailsList = filePreviewObject.getAnalyteTypeDetailsList();
            for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
                for (FileRecord fileRecord : analyteTypeDetails.getFileRecords()) {
                    // Preview records that the comparator does not match in the parsed list are
                    // skipped silently.
                    int index = Collections.binarySearch(fileRecords, fileRecord, fileRecordComparator);
                    if (index >= 0) {
                        fileRecords.get(index).setAnalyteType(analyteTypeDetails.getAnalyteType());
                    }
                }
            }
            if (!newCodeset) {
                // existing codeset: match its records against the file
                HashMap<String, CodeClass> classesMap = new HashMap<>();
                for (CodeClass codeClass : codeClasses) {
                    classesMap.put(codeClass.getName(), codeClass);
                }
                List<Pair<FileRecord, CodesetRecord>> wrongFileRecords = new ArrayList<>();
                for (CodesetRecord codesetRecord : codeset.getRecords()) {
                    CodeClass codeClass = codesetRecord.getCodeClass();
                    CodeClass fileCodeClass = classesMap.get(codeClass.getName());
                    // Stored class fields are refreshed from the file only when the file still has
                    // a class of that name.
                    if (fileCodeClass != null) {
                        codeClass.setDate(fileCodeClass.getDate());
                        codeClass.setActive(fileCodeClass.getActive());
                        codeClass.setPreparer(fileCodeClass.getPreparer());
                        codeClass.setSource(fileCodeClass.getSource());
                        codeClassDao.saveOrUpdate(codeClass);
                    }

                    FileRecord fileRecord;
                    // The lookup depends on the flags. For 32-plex, a record that is not found
                    // throws. For n-plex, it yields null. In the plain case, a failed match falls
                    // back to the record at the stored order number in the sorted list, and an
                    // order number of 5 picks the sixth record.
                    if(codeset.isMultiplexed32Flag()){
                        fileRecord = getRlf32Record(codeClasses, fileRecords, codesetRecord);
                    }else if(codeset.isMultiplexedFlag()){
                        fileRecord = getRlfRecordForNPlex(codeClasses, fileRecords, codesetRecord);
                    }else{
                        fileRecord = getRlfRecord(codeClasses, fileRecords, codesetRecord);
                        if(fileRecord == null){
                            int orderNumber = codesetRecord.getOrderNumber();
                            fileRecord = fileRecords.get(orderNumber);
                        }
                    }
                    // Mismatches are collected rather than thrown, so every bad pair is reported
                    // in one pass.
                    if (!isValidFileRecord(fileRecord, codesetRecord)) {
                        wrongFileRecords.add(new Pair<>(fileRecord, codesetRecord));
                        continue;
                    }
                    Probe probe = ProbeUtil.findOrCreateAndAssociateWithGene(probeDao, geneDao, geneLabelDao, codesetRecord, fileRecord);
                    // The replaced probe is only queued here; after commit it is removed if it has
                    // no records left.
                    if (codesetRecord.hasProbe()) {
                        probesToDelete.add(codesetRecord.getProbe());
                    }
                    codesetRecord.setProbe(probe);
                    codesetRecord.setBarcode(fileRecord.getBarcode());
                    codesetRecord.setComments(fileRecord.getComments());
                    codesetRecordDao.saveOrUpdate(codesetRecord);
                }
                if (!wrongFileRecords.isEmpty()) {
                    // Nothing from this import is committed on mismatch, and the codeset is
                    // dropped from the caches before the failure status is returned.
                    rlfImportTransaction.rollback();
                    CodesetUtil.removeFromCaches(codeset);
                    return new ImportStatus(false, wrongFileRecords);
                }
            } else {
                // new codeset: create records and sample patterns from the file
                for (CodeClass codeClass : codeClasses) {
                    int active = codeClass.getActive();
                    if (active == 2 || active == 3) {
                        codeClassDao.saveOrUpdate(codeClass);
                    }
                }
                HashMap<Integer, CodesetSamplePattern> codesetSetMap = new HashMap<>();
                // Set 0 always exists, so a file without numbered classes still yields one set
                // holding every common record.
                CodesetSamplePattern zeroSet = new CodesetSamplePattern();
                zeroSet.setSetIndex(0);
                zeroSet.setCodeset(codeset);
                codesetSetMap.put(0, zeroSet);
                Set<CodesetRecord> commonRecords = new HashSet<>();
                int orderNumber = 0;
                List<CodesetRecord> allRecords = new ArrayList<>();
                for (FileRecord fileRecord : fileRecords) {
                    AnalyteType analyteType = fileRecord.getAnalyteType();
                    CodesetRecord codesetRecord = new CodesetRecord();
                    // classification is an index into the parser's class list, in file order.
                    CodeClass codeClass = codeClasses.get(fileRecord.getClassification());
                    codesetRecord.setCodeClass(codeClass);
                    codesetRecord.setCodeset(codeset);
                    int active = codeClass.getActive();
                    // orderNumber counts only saved records, and sampleOrderNumber starts equal to
                    // it.
                    if (active == 2 || active == 3) {
                        Probe probe = ProbeUtil.findOrCreateAndAssociateWithGene(probeDao, geneDao, geneLabelDao, codesetRecord, fileRecord);
                        codesetRecord.setProbe(probe);
                        codesetRecord.setGeneName(probe.getGeneNameByCodesets(codeset));
                        codesetRecord.setAccession(probe.getGene().getAccessionNumber());
                        codesetRecord.setOrderNumber(orderNumber);
                        codesetRecord.setSampleOrderNumber(orderNumber);
                        orderNumber++;
                        codesetRecord.setComments(fileRecord.getComments());
                        codesetRecord.setBarcode(fileRecord.getBarcode());
                        codesetRecord.setAnalyteType(analyteType);
                    } else {
                        continue;
                    }
                    codesetRecordDao.saveOrUpdate(codesetRecord);
                    allRecords.add(codesetRecord);
                    // Records of analyte types other than CNV and mRNA are common and are later
                    // added to every set. CNV and mRNA records go to a set chosen from the class
                    // name's trailing number minus one: if getNumberFromStringEnd returns 3, the
                    // set index is 2. With no trailing number, the record is common.
                    if (analyteType != AnalyteType.CNV && analyteType != AnalyteType.mRNA) {
                        commonRecords.add(codesetRecord);
                    } else {
                        int index = -1;
                        if (NumberUtil.isStringEndsWithNumber(codeClass.getName())) {
                            index = NumberUtil.getNumberFromStringEnd(codeClass.getName()) - 1;
                        }
                        if (index != -1) {
                            CodesetSamplePattern set;
                            if (codesetSetMap.containsKey(index)) {
                                set = codesetSetMap.get(index);
                            } else {
                                set = new CodesetSamplePattern();
                                set.setSetIndex(index);
                                set.setCodeset(codeset);
                                codesetSetMap.put(index, set);
                            }
                            set.getCodesetRecords().add(codesetRecord);
                        } else {
                            commonRecords.add(codesetRecord);
                        }
                    }
                }
                Collection<CodesetSamplePattern> sets = codesetSetMap.values();
                ArrayList<CodesetSamplePattern> setList = new ArrayList<>(sets);
                // Sets are saved in their natural order, each after receiving all common records.
                Collections.sort(setList);
                for (CodesetSamplePattern set : setList) {
                    set.getCodesetRecords().addAll(commonRecords);
                    codesetSetDao.save(set);
                }
                // Each preview analyte entry gets every new record of its type. Any multiplexed
                // entry marks the codeset multiplexed and records the number of sets.
                for (AnalyteTypeDetails analyteTypeDetails : filePreviewObject.getAnalyteTypeDetailsList()) {
                    for (CodesetRecord codesetRecord: allRecords) {
                        if(codesetRecord.getAnalyteType() == analyteTypeDetails.getAnalyteType()) {
                            analyteTypeDetails.getCodesetRecords().add(codesetRecord);
                        }
                    }
                    analyteTypeDetails.setCodeset(codeset);
                    analyteTypeDetailsDao.saveOrUpdate(analyteTypeDetails);
                    codeset.getAnalyteTypeDetailsList().add(analyteTypeDetails);
                    if(analyteTypeDetails.isMultiplexedFlag()){
                        codeset.setMultiplexedFlag(true);
                        codeset.setSetCount(setList.size());
                    }
                }
                // The codeset's set and record collections are replaced by the ones just built.
                codeset.getSets().clear();
                codeset.getSets().addAll(setList);
                codeset.setRecords(allRecords);
                codesetDao.update(codeset);
                if(codeset.isMultiplexedFlag()){
                    // Sample order numbers are recomputed only for multiplexed codesets; otherwise
                    // they keep the values set above.
                    CodesetUtil.populateSampleOrderNumbers(codeset, codesetRecordDao);
                }
            }
            progressMonitor.setProgress(0.8f);
            progressMonitor.setMessage("Save codeset");
            // Record changes are committed first, and a fresh transaction then deletes only queued
            // probes whose record list is empty.
            rlfImportTransaction.commit();
            rlfImportTransaction = session.beginTransaction();
            for (Probe probe : probesToDelete) {
                if (probe.getRecords().isEmpty()) {
                    probeDao.remove(probe);
                }
            }
            rlfImportTransaction.commit();
            progressMonitor.setProgress(1.0f);
            CodesetUtil.removeFromCaches(codeset);
        } catch (IOException e) {
            rlfImportTransaction.rollback();
            throw new RuntimeException(e);
        } catch (NumberFormatException e) {
            rlfImportTransaction.rollback();
            // Number errors are reported with the preview's file name; other runtime errors are
            // rethrown wrapped.
            throw new RlfFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
        } catch (RuntimeException e) {
            rlfImportTransaction.rollback();
            throw new RuntimeException(e);
        }
        return new ImportStatus(true);
    }

    /**
     * Both arguments must be non-null, the accessions must be equal, and the file record's class
     * name must equal the stored class name exactly.
     */
    public boolean isValidFileRecord(FileRecord fileRecord, CodesetRecord codesetRecord) {
        return fileRecord != null && codesetRecord != null &&
                (fileRecord.getAccession().equals(codesetRecord.getAccession()) &&
                        (fileRecord.getCodeClass().equals(codesetRecord.getCodeClass().getName())));
    }

    /**
     * Returns the first record, in sorted order, whose class name is equal, whose gene name
     * contains the stored gene name and whose probe name contains the stored accession; it returns
     * null if none matches.
     */
    private FileRecord getRlfRecordForNPlex(List<CodeClass> codeClasses,
                                    List<FileRecord> fileRecords,
                                    CodesetRecord codesetRecord) {
        for (FileRecord fileRecord : fileRecords) {
            if(codeClasses.get(fileRecord.getClassification()).getName().equals(codesetRecord.getCodeClass().getName())
                    && fileRecord.getGeneName().contains(codesetRecord.getGeneName())
                    && fileRecord.getProbeName().contains(codesetRecord.getAccession())){
                return fileRecord;
            }
        }
        return null;
    }

    /**
     * Keeps records with the same class name and accession. One match is returned directly; with
     * several, the first with an equal gene name is returned. If there are no matches, or none
     * with an equal gene name, it returns null.
     */
    private FileRecord getRlfRecord(List<CodeClass> codeClasses,
                                     List<FileRecord> fileRecords,
                                     CodesetRecord codesetRecord) {
        List<FileRecord> filteredByCodeClassAndAccession = new ArrayList<>();
        for (FileRecord fileRecord : fileRecords) {
            int index = fileRecord.getClassification();
            String classNameCurrent = codeClasses.get(index).getName();
            String classNameOriginal = codesetRecord.getCodeClass().getName();
            String accessionCurrent = fileRecord.getAccession();
            String accessionOriginal = codesetRecord.getAccession();
            if (classNameCurrent.equals(classNameOriginal) &&
                    accessionCurrent.equals(accessionOriginal)) {
                filteredByCodeClassAndAccession.add(fileRecord);
            }
        }
        if (filteredByCodeClassAndAccession.size() == 1) {
            return filteredByCodeClassAndAccession.get(0);
        } else if (filteredByCodeClassAndAccession.size() > 1) {
            for (FileRecord fileRecord: filteredByCodeClassAndAccession){
                String geneNameCurrent = fileRecord.getGeneName();
                String geneNameOriginal = codesetRecord.getGeneName();
                if (geneNameCurrent.equals(geneNameOriginal)){
                    return fileRecord;
                }
            }
        }
        return null;
    }

    /**
     * Matches like the n-plex lookup but compares class names ignoring case. When nothing matches
     * it throws, and the import then rolls back.
     */
    private FileRecord getRlf32Record(List<CodeClass> codeClasses,
                                      List<FileRecord> fileRecords,
                                      CodesetRecord codesetRecord) {
        for (FileRecord fileRecord : fileRecords) {
            String className = codesetRecord.getCodeClass().getName();
            String geneName = codesetRecord.getGeneName();
            String accession = codesetRecord.getAccession();
            if(codeClasses.get(fileRecord.getClassification()).getName().equalsIgnoreCase(className)
                    && fileRecord.getGeneName().contains(geneName)
                    && fileRecord.getProbeName().contains(accession)){
                return fileRecord;
            }
        }
        throw new RuntimeException("Record [geneName : " + codesetRecord.getGeneName()
                + "; accession : " + codesetRecord.getAccession() + "] was not found in DB");
    }
}
