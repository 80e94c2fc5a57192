/*
 * Imports RLF probe-layout files into the database, one file per transaction on a shared Hibernate
 * session. Each file's key=value lines are read into a map, a Codeset is found by name or created,
 * CodeClass objects are built from numbered classnameN keys, and recordN lines become RlfRecord
 * objects, kept only for classes whose active value is 2 or 3 and then sorted. For an existing
 * codeset, the stored records are matched back to those file records; for a new one,
 * CodesetRecord, Probe, Gene, GeneLabel and CodesetSamplePattern rows are created. Most format
 * problems roll back the file's transaction and surface as RlfFormatException.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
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
import com.lorrivik.services.importing.RlfFormatException;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.RlfRecordUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class RlfImportServiceImpl extends AbstractService implements RlfImportService {
    public RlfImportServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * Returns without opening a session when given nothing. Files are imported in argument order
     * on one session and each commits on its own, so when a later file throws, the earlier ones
     * stay committed and the finally block still closes the session.
     */
    @Override
    public void importFiles(final ProgressMonitor progressMonitor, final RlfFilePreviewObject... filePreviewObjects) throws RlfFormatException {
        if (filePreviewObjects == null || filePreviewObjects.length == 0) {
            return;
        }
        Session session = openSession();
        try {
            for (RlfFilePreviewObject filePreviewObject : filePreviewObjects) {
                importRlfFileInternal(progressMonitor, filePreviewObject, session);
            }
        } finally {
            session.close();
        }
    }

    /**
     * Runs the whole import of one file inside a fresh transaction. The map is built first because
     * every later step reads header keys from it. Progress advances from 0 to 1 in fixed steps.
     */
    private void importRlfFileInternal(ProgressMonitor progressMonitor, RlfFilePreviewObject filePreviewObject, Session session) throws RlfFormatException {
        progressMonitor.setProgress(0f);
        Transaction transaction = session.beginTransaction();
        File rlfFile = filePreviewObject.getFileObject();
        HashMap<String, String> rlfMap = new HashMap<String, String>();
        try (FileReader fr = new FileReader(rlfFile); BufferedReader br = new BufferedReader(fr)) {
            progressMonitor.setMessage("Parse RLF File");
            String currentRecord;
            while ((currentRecord = br.readLine()) != null) {
                currentRecord = currentRecord.trim();
                // Keys are lowercased and values kept as written. Only lines that split into
                // exactly two parts survive: 'ClassCount=3' gives classcount -> 3, while a line
                // with no '=', a value holding another '=', or 'key=' (split drops the trailing
                // empty part) is ignored. A repeated key keeps its last value.
                String[] split = currentRecord.split("=");
                if (split.length == 2) {
                    rlfMap.put(split[0].toLowerCase(), split[1]);
                }
            }

            progressMonitor.setProgress(0.1f);
            progressMonitor.setMessage("Prepare codeset " + filePreviewObject.getCodesetName());
            GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
            // An existing codeset with the same name is updated in place rather than duplicated;
            // newCodeset later chooses between matching stored records and creating new ones.
            Object existing = codesetDao.findByProperty("codesetName", filePreviewObject.getCodesetName());
            boolean newCodeset = (existing == null);
            Codeset codeset;
            if (newCodeset) {
                codeset = new Codeset();
            } else {
                codeset = (Codeset) existing;
            }
            codeset.setRlfLoaded(true);
            String date = rlfMap.get("date");
            if (date != null) {
                try {
                    codeset.setDate(LaneUtil.parseDate(date));
                } catch (ParseException parseError) {
                    // Rolling back here discards the session work begun for this file before the
                    // format error is reported.
                    transaction.rollback();
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong date value format for 'date': " + date, parseError);
                }
            }
            // The codeset date picks the year/month subfolder under data/raw that receives a
            // compressed copy of the file; the stored path is whatever the helper returns.
            String yyyyMM = new SimpleDateFormat("yyyy/MM").format(codeset.getDate());
            String repositoryFolderName = "data/raw/" + yyyyMM;
            String dataFilePath = FileUtil.copyAndCompressFile(filePreviewObject.getFileObject(), repositoryFolderName);
            codeset.setCodesetName(filePreviewObject.getCodesetName());
            codeset.setCodesetType(filePreviewObject.getCodesetType());
            codeset.setDataFilePath(dataFilePath);
            codeset.setImportDate(new Date());
            codeset.setVersion(rlfMap.get("version"));
            // getInteger maps an absent key to null and a non-numeric value to RlfFormatException,
            // so header numbers are optional but must parse when present.
            codeset.setnSpot(getInteger(rlfMap.get("nspot")));
            codeset.setBackbone(rlfMap.get("backbone"));
            codeset.setBasepair(getInteger(rlfMap.get("nbasepair")));
            Integer classcount = getInteger(rlfMap.get("classcount"));
            codeset.setClassCount(classcount);
            Integer recordCount = getInteger(rlfMap.get("recordcount"));
            codeset.setRecordCount(recordCount);
            codeset.setColumnCount(getInteger(rlfMap.get("columncount")));

            progressMonitor.setProgress(0.2f);
            GenericDao<CodeClass> codeClassDao = new GenericDao<CodeClass>(session, CodeClass.class);
            // Count the consecutive class entries present in the file
            int actualClassCount = 0;
            // Counts classname0, classname1, ... up to the first missing index. For example, keys
            // classname0 to classname2 with no classname3 give 3, and a gap stops the count even
            // if higher indices exist. The header classcount plays no part here.
            for (; rlfMap.get("classname" + actualClassCount) != null; ++actualClassCount) ;
            CodeClass[] codeClasses = new CodeClass[actualClassCount];

            // Insertion order keeps preparers in class order with duplicates dropped. A class with
            // no preparer key adds null, which the joiner below appends as the text "null".
            Set<String> preparerSet = new LinkedHashSet<String>(1);
            // Prepare classes array
            for (int i = 0; i < actualClassCount; ++i) {
                CodeClass codeClass = new CodeClass();
                codeClass.setActive(getInteger(rlfMap.get("classactive" + i)));
                String classDate = rlfMap.get("classdate" + i);
                if (classDate != null) {
                    try {
                        codeClass.setDate(LaneUtil.parseDate(classDate));
                    } catch (ParseException parseError) {
                        transaction.rollback();
                        throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong date value format for 'date': " + classDate, parseError);
                    }
                }
                codeClass.setSource(rlfMap.get("classsource" + i));
                String className = rlfMap.get("classname" + i);
                // Names that start with endogenous or housekeeping, in any case, and that the
                // helper reports as number-ended lose only their last character. Any such class
                // marks the codeset as 32-plex, and later name lookups compare these trimmed
                // names.
                if ((className.toLowerCase().startsWith("endogenous") || (className.toLowerCase().startsWith("housekeeping"))) && NumberUtil.isStringEndsWithNumberS(className)) {
                    className = className.substring(0, className.length() - 1);
                    codeset.setMultiplexed32Flag(true);
                }
                codeClass.setName(className);
                String preparer = rlfMap.get("classpreparer" + i);
                preparerSet.add(preparer);
                codeClass.setPreparer(preparer);
                codeClasses[i] = codeClass;
            }

            progressMonitor.setProgress(0.3f);

            CodesetType codesetType = codeset.getCodesetType();

            // For these types, more than one class starting with endogenous sets the codeset's set
            // count to that number, and CNV and GX also take their multiplexed flag from the
            // helper. With zero or one such class, neither value is touched.
            if (codesetType == CodesetType.Other || codesetType == CodesetType.miRGE || codesetType == CodesetType.CNV ||
                    codesetType == CodesetType.GX || codesetType == CodesetType.GeneProtein) {
                int count = 0;
                for (CodeClass codeClass : codeClasses) {
                    if (codeClass.getName().toLowerCase().startsWith("endogenous")) {
                        count++;
                    }
                }
                if (count > 1) {
                    if (codesetType == CodesetType.CNV || codesetType == CodesetType.GX) {
                        codeset.setMultiplexedFlag(CodesetRecordImportHelper.checkForMultiplexedData(codesetType, count));
                    }
                    codeset.setSetCount(count);
                }
            }

            // Joins preparers with ', ': {A, B} gives 'A, B', and no classes give an empty string.
            boolean comma = false;
            StringBuilder preparerSb = new StringBuilder();
            for (String next : preparerSet) {
                if (comma) {
                    preparerSb.append(", ");
                } else {
                    comma = true;
                }
                preparerSb.append(next);
            }
            codeset.setPreparer(preparerSb.toString());
            String columnNamesStr = rlfMap.get("columns");
            // Column positions come from the header 'columns' list, trimmed and lowercased, so
            // record fields are looked up by name and columns may appear in any order. Each name
            // used below must be in that list.
            String[] columnNames = columnNamesStr.split(",");
            HashMap<String, Integer> columnName2Index = new HashMap<String, Integer>();
            List<RlfRecord> tempRecordsList = new ArrayList<RlfRecord>();

            for (int i = 0; i < columnNames.length; ++i) {
                columnName2Index.put(columnNames[i].trim().toLowerCase(), i);
            }
            // Exactly recordCount records are read, record0 up to recordCount-1. A missing one
            // rolls back and fails the file, while extra higher-numbered records are ignored.
            for (int i = 0; i < recordCount; ++i) {
                String s = rlfMap.get("record" + i);
                if (s == null) {
                    transaction.rollback();
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Missing 'record" + i + "'");
                }
                // The -1 limit keeps trailing empty fields, so 'a,b,,' yields four values and the
                // indices stay aligned with the column list.
                String[] split = s.split(",", -1);
                RlfRecord record = new RlfRecord()
                        .withAccession(split[columnName2Index.get("accession")])
                        .withBarcode(split[columnName2Index.get("barcode")])
                        .withClassification(getInteger(split[columnName2Index.get("classification")]))
                        .withComments(split[columnName2Index.get("comments")])
                        .withProbeName(split[columnName2Index.get("probeid")])
                        .withGeneName(split[columnName2Index.get("genename")])
                        .withSequence(split[columnName2Index.get("targetseq")])
                        .withSpecies(split[columnName2Index.get("species")]);
                // Classification is a zero-based index into the class array, so it must be below
                // the counted class total. Records of classes with an active value other than 2 or
                // 3 are dropped here and never reach the database.
                CodeClass codeClass = codeClasses[record.getClassification()];
                int active = codeClass.getActive();
                if (active == 2 || active == 3) {
                    RlfRecordUtil.addRlfRecordWithUniqueProbeName(record, tempRecordsList);
                }
            }

            RlfRecord[] records = new RlfRecord[tempRecordsList.size()];
            records = tempRecordsList.toArray(records);
            // Saving the codeset before any CodesetRecord or GeneLabel gives those rows a
            // persisted codeset to reference.
            codesetDao.saveOrUpdate(codeset);
            GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<CodesetRecord>(session, CodesetRecord.class);

            // Sorts by classification, then by barcode ignoring case: (1, 'b'), (0, 'z'), (1, 'A')
            // becomes (0, 'z'), (1, 'A'), (1, 'b'). This order fixes orderNumber for new codesets
            // and is the index the order-number fallback below relies on.
            Arrays.sort(records, new Comparator<RlfRecord>() {
                @Override
                public int compare(RlfRecord o1, RlfRecord o2) {
                    int classification1 = o1.getClassification();
                    int classification2 = o2.getClassification();
                    String barcode1 = o1.getBarcode();
                    String barcode2 = o2.getBarcode();
                    return classification1 != classification2 ? classification1 - classification2 : barcode1.compareToIgnoreCase(barcode2);
                }
            });

            progressMonitor.setProgress(0.5f);
            progressMonitor.setMessage("Match codeset records with probes");
            if (!newCodeset) {
                // File class names, after 32-plex trimming, are matched to stored classes so that
                // date, active flag, preparer and source are refreshed. Stored classes with no
                // match in the file keep their old values.
                HashMap<String, CodeClass> classesMap = new HashMap<String, CodeClass>();
                for (CodeClass codeClass : codeClasses) {
                    classesMap.put(codeClass.getName(), codeClass);
                }
                List<CodesetRecord> codesetDBRecords = codeset.getRecords();
                for (CodesetRecord codesetRecord : codesetDBRecords) {
                    CodeClass codeClass = codesetRecord.getCodeClass();
                    CodeClass fileCodeClass = classesMap.get(codeClass.getName());
                    if (fileCodeClass != null) {
                        codeClass.setDate(fileCodeClass.getDate());
                        codeClass.setActive(fileCodeClass.getActive());
                        codeClass.setPreparer(fileCodeClass.getPreparer());
                        codeClass.setSource(fileCodeClass.getSource());
                        codeClassDao.saveOrUpdate(codeClass);
                    }
                    RlfRecord rlfRecord;
                    // The 32-plex lookup throws when nothing matches. The other two lookups may
                    // return null; a stored N-plex record missing from the file fails the file.
                    if (codeset.isMultiplexed32Flag()) {
                        rlfRecord = getRlf32Record(codeClasses, records, codesetRecord);
                    } else if (codeset.isMultiplexedFlag()) {
                        rlfRecord = getRlfRecordForNPlex(codeClasses, records, codesetRecord);
                        if (rlfRecord == null) {
                            transaction.rollback();
                            throw new RlfFormatException("File: " + rlfFile.getName() + "; No record for gene " + codesetRecord.getGeneName() + " of existing codeset " + codeset.getCodesetName());
                        }
                    } else {
                        rlfRecord = getRlfRecord(codeClasses, records, codesetRecord);
                        if (rlfRecord == null) {
                            int orderNumber = codesetRecord.getOrderNumber();
                            // Without a class-and-accession match, the stored order number is used
                            // as an index into the sorted array, which relies on the file sorting
                            // into the same positions. An index past the end throws
                            // ArrayIndexOutOfBoundsException.
                            rlfRecord = records[orderNumber];
                        }
                    }
                    // Probe, barcode and comments are refreshed from the file record; the helper
                    // called inside getOrCreateProbeAndGene may also set other values on the
                    // stored record.
                    Probe probe = getOrCreateProbeAndGene(session, rlfRecord, codesetRecord);
                    codesetRecord.setProbe(probe);
                    codesetRecord.setBarcode(rlfRecord.getBarcode());
                    codesetRecord.setComments(rlfRecord.getComments());
                    codesetRecordDao.saveOrUpdate(codesetRecord);
                }
            } else {
                // classNames and geneNames are filled in parallel, one entry per kept record in
                // sorted order, for the type-compliance check. A mismatch rolls back before any
                // class or record row is written in this branch.
                List<String> geneNames = new ArrayList<String>();
                List<String> classNames = new ArrayList<String>();
                for (RlfRecord record : records) {
                    CodeClass codeClass = codeClasses[record.getClassification()];
                    int active = codeClass.getActive();
                    if (active == 2 || active == 3) {
                        classNames.add(codeClass.getName());
                        geneNames.add(record.getGeneName());
                    }
                }
                if (!CodesetRecordImportHelper.checkRlfTypeCompliance(filePreviewObject.getCodesetType(), classNames, geneNames)) {
                    transaction.rollback();
                    throw new RlfFormatException("Wrong codeset type selected. Rlf file " + filePreviewObject.getFileName() + " does not comply with selected codeset type.");
                }
                // Only classes with active 2 or 3 are persisted; records of other classes were
                // already filtered out, so no saved record points at an unsaved class.
                for (CodeClass codeClass : codeClasses) {
                    int active = codeClass.getActive();
                    if (active == 2 || active == 3) {
                        codeClassDao.saveOrUpdate(codeClass);
                    }
                }

                // Sample patterns are keyed by set index. Set 0 always exists, so a codeset with
                // no numbered classes still gets one pattern holding all records.
                HashMap<Integer, CodesetSamplePattern> codesetSetMap = new HashMap<Integer, CodesetSamplePattern>();
                CodesetSamplePattern zeroSet = new CodesetSamplePattern();
                zeroSet.setSetIndex(0);
                zeroSet.setCodeset(codeset);
                codesetSetMap.put(0, zeroSet);
                Set<CodesetRecord> commonRecords = new HashSet<CodesetRecord>();
                // orderNumber counts only saved records, so order and sample order numbers run 0,
                // 1, 2, ... without gaps, in sorted order.
                int orderNumber = 0;
                List<CodesetRecord> allRecords = new ArrayList<CodesetRecord>();
                for (RlfRecord record : records) {

                    CodesetRecord codesetRecord = new CodesetRecord();
                    CodeClass codeClass = codeClasses[record.getClassification()];
                    codesetRecord.setCodeClass(codeClass);
                    codesetRecord.setCodeset(codeset);
                    int active = codeClass.getActive();
                    if (active == 2 || active == 3) {
                        Probe probe = getOrCreateProbeAndGene(session, record, codesetRecord);
                        codesetRecord.setProbe(probe);
                        // Gene name and accession are read back from the probe after
                        // getOrCreateProbeAndGene has linked its label and gene.
                        codesetRecord.setGeneName(probe.getGeneNameByCodesets(codeset));
                        codesetRecord.setAccession(probe.getGene().getAccessionNumber());
                        codesetRecord.setOrderNumber(orderNumber);
                        codesetRecord.setSampleOrderNumber(orderNumber);
                        orderNumber++;
                        codesetRecord.setComments(record.getComments());
                        codesetRecord.setBarcode(record.getBarcode());
                        codesetRecordDao.saveOrUpdate(codesetRecord);
                        allRecords.add(codesetRecord);
                        if (codesetType == CodesetType.CNV || codesetType == CodesetType.GX) {

                            // For CNV and GX, a class name ending in a number goes to the set one
                            // below that number: a name ending in 2 gives index 1, and one ending
                            // in 1 gives index 0, the zero set. Names without a trailing number,
                            // and every record of other types, become common records.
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
                        } else {
                            commonRecords.add(codesetRecord);
                        }
                    }
                }

                GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao<CodesetSamplePattern>(session, CodesetSamplePattern.class);
                Collection<CodesetSamplePattern> sets = codesetSetMap.values();
                ArrayList<CodesetSamplePattern> setList = new ArrayList<CodesetSamplePattern>(sets);
                Collections.sort(setList, new Comparator<CodesetSamplePattern>() {
                    @Override
                    public int compare(CodesetSamplePattern o1, CodesetSamplePattern o2) {
                        return o1.getSetIndex() - o2.getSetIndex();
                    }
                });
                // Sets are saved in ascending index order, each first receiving every common
                // record, so common records belong to all sets, including set 0.
                for (CodesetSamplePattern set : setList) {
                    set.getCodesetRecords().addAll(commonRecords);
                    codesetSetDao.save(set);
                }
                // The codeset's set and record collections are replaced by those just built before
                // the update; populateSampleOrderNumbers runs only for multiplexed codesets, after
                // that update.
                codeset.getSets().clear();
                codeset.getSets().addAll(setList);
                codeset.setRecords(allRecords);
                codesetDao.update(codeset);
                if (codeset.isMultiplexedFlag()) {
                    populateSampleOrderNumbers(codeset, session);
                }
            }


            progressMonitor.setProgress(0.8f);
            progressMonitor.setMessage("Save codeset");
            // The commit happens only after every step above has succeeded; an RlfFormatException
            // thrown earlier has already rolled back.
            transaction.commit();
            progressMonitor.setProgress(1f);
        } catch (IOException e) {
            transaction.rollback();
            throw new RuntimeException(e);
        } catch (NumberFormatException e) {
            transaction.rollback();
            throw new RlfFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
        }


    }


    /**
     * Returns the first sorted record whose class name equals the stored class name exactly and
     * whose gene and probe names contain the stored gene name and accession as substrings; stored
     * gene 'ABC', for example, matches a file gene 'ABC_2'. Returns null when none match.
     */
    private RlfRecord getRlfRecordForNPlex(CodeClass[] codeClasses, RlfRecord[] records, CodesetRecord codesetRecord) {
        for (RlfRecord rec : records) {
            if (codeClasses[rec.getClassification()].getName().equals(codesetRecord.getCodeClass().getName()) &&
                    rec.getGeneName().contains(codesetRecord.getGeneName()) &&
                    rec.getProbeName().contains(codesetRecord.getAccession())) {
                return rec;
            }
        }
        return null;
    }

    /**
     * Keeps the records whose class name and accession both equal the stored ones. A single
     * candidate is returned as is; with several, the first whose gene name equals the stored gene
     * name wins. No candidates, or several with no gene match, give null, which the caller turns
     * into the order-number fallback.
     */
    private RlfRecord getRlfRecord(CodeClass[] codeClasses, RlfRecord[] records, CodesetRecord codesetRecord) {
        List<RlfRecord> filteredByCodeClassAndAccession = new ArrayList<RlfRecord>();
        for (RlfRecord rec : records) {
            int index = rec.getClassification();
            String classNameCurrent = codeClasses[index].getName();
            String classNameOriginal = codesetRecord.getCodeClass().getName();
            String accessionCurrent = rec.getAccession();
            String accessionOriginal = codesetRecord.getAccession();
            if (classNameCurrent.equals(classNameOriginal) && accessionCurrent.equals(accessionOriginal)) {
                filteredByCodeClassAndAccession.add(rec);
            }
        }
        if (filteredByCodeClassAndAccession.size() == 1) {
            return filteredByCodeClassAndAccession.get(0);
        } else if (filteredByCodeClassAndAccession.size() > 1) {
            for (RlfRecord rlfRecord : filteredByCodeClassAndAccession) {
                String geneNameCurrent = rlfRecord.getGeneName();
                String geneNameOriginal = codesetRecord.getGeneName();
                if (geneNameCurrent.equals(geneNameOriginal)) {
                    return rlfRecord;
                }
            }
        }
        return null;
    }

    /**
     * Works like the N-plex lookup, but compares the class name ignoring case. When nothing
     * matches, it throws a RuntimeException instead of returning null, so one missing 32-plex
     * record aborts the import.
     */
    private RlfRecord getRlf32Record(CodeClass[] codeClasses, RlfRecord[] records, CodesetRecord codesetRecord) {
        for (RlfRecord rec : records) {
            String className = codesetRecord.getCodeClass().getName();
            String geneName = codesetRecord.getGeneName();
            String accession = codesetRecord.getAccession();
            if (codeClasses[rec.getClassification()].getName().equalsIgnoreCase(className) &&
                    rec.getGeneName().contains(geneName) &&
                    rec.getProbeName().contains(accession)) {
                return rec;
            }
        }
        throw new RuntimeException("Record [geneName : " + codesetRecord.getGeneName() + "; accession : " + codesetRecord.getAccession() + "] was not found in DB");
    }

    /**
     * Finds the probe by the helper's position name for the file's probe name and class, or has
     * the helper build one from the gene name, then overwrites its sequence, species and probe
     * name from the file. It also lets the helper set extra values on codesetRecord, adds a newly
     * saved GeneLabel, and links a Gene found or created by accession. The probe is saved before
     * it is returned.
     */
    private Probe getOrCreateProbeAndGene(Session session, RlfRecord record, CodesetRecord codesetRecord) {
        GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
        GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
        GenericDao<GeneLabel> geneLabelDao = new GenericDao<GeneLabel>(session, GeneLabel.class);

        String className = codesetRecord.getCodeClass().getName();
        String probeName = CodesetRecordImportHelper.getPosName(record.getProbeName(), className);
        Object probeObj = probeDao.findByProperty("probeName", probeName);
        Probe probe;
        if (probeObj == null) {
            probe = CodesetRecordImportHelper.parseRecordString(record.getGeneName(), className);
        } else {
            probe = (Probe) probeObj;
        }
        CodesetRecordImportHelper.setAdditionalRecordValues(record.getGeneName(), className, codesetRecord);
        probe.setSequence(record.getSequence());
        probe.setSpeciesName(record.getSpecies());
        probe.setProbeName(record.getProbeName());

        // Register a new gene label for the record's gene name on the probe
        String geneName = codesetRecord.getGeneName();
        Codeset codeset = codesetRecord.getCodeset();
        GeneLabel geneLabel = new GeneLabel(geneName, codeset);
        // A new label is saved on every call, even when the probe already has one for the same
        // name and codeset. Its name is the one on codesetRecord after the helper call above.
        geneLabelDao.save(geneLabel);
        // Clears the probe's single gene name field on every call, whether the probe was found or
        // newly built.
        probe.setGeneName(null);
        probe.getGeneLabels().add(geneLabel);

        String accession = record.getAccession();
        // Genes are shared across probes by accession number: an existing Gene is reused,
        // otherwise a new one is saved before it is linked.
        Object geneObj = geneDao.findByProperty("accessionNumber", accession);
        Gene gene;
        if (geneObj == null) {
            gene = new Gene();
            gene.setAccessionNumber(accession);
            geneDao.saveOrUpdate(gene);
        } else {
            gene = (Gene) geneObj;
        }
        probe.setGene(gene);
        probeDao.saveOrUpdate(probe);
        return probe;
    }

    /**
     * null gives null, '12' gives 12, and '1.5' or ' 12' throw RlfFormatException naming the
     * value. Record classification also goes through here, so a bad number in a record raises this
     * exception rather than reaching the NumberFormatException handler.
     */
    private Integer getInteger(String value) throws RlfFormatException {
        try {
            return value == null ? null : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new RlfFormatException("Expected numeric value, but was '" + value + "'", e);
        }
    }
}
