/*
 * Imports previewed RLF files into the database as codesets. Each file is read as key=value lines
 * into a map. Header keys fill a Codeset, numbered class keys become CodeClass objects, and
 * numbered record lines become RlfRecord objects sorted by class and barcode. All files share one
 * Hibernate session, but each file gets its own transaction, so a failure rolls back only the
 * current file; files already committed stay stored and later files are not attempted. A codeset
 * whose name already exists is updated in place by matching stored order numbers to positions in
 * the sorted, filtered records; otherwise new classes, genes, probes and records are created and
 * numbered in that same order.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.importing.RlfFormatException;
import com.lorrivik.services.importing.RlfImportService;
import com.lorrivik.services.preview.RlfFilePreviewObject;
import com.lorrivik.services.util.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Service that turns RLF key=value files into persisted codeset data through sessions obtained
 * from the inherited session provider.
 */
public class RlfImportServiceImpl extends AbstractService implements RlfImportService {

    public RlfImportServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public void importFiles(RlfFilePreviewObject... filePreviewObjects) throws RlfFormatException {
        // A null or empty argument returns before a session is opened, so nothing is created or
        // left open.
        if(filePreviewObjects == null || filePreviewObjects.length == 0){
            return;
        }

        // One session serves every file in the call and is closed in the finally block even when a
        // file throws, which stops the loop at that file.
        Session session = openSession();
        try{
            for (RlfFilePreviewObject filePreviewObject : filePreviewObjects) {
                importRlfFileInternal(filePreviewObject, session);
            }
        }
        finally{
            session.close();
        }
    }

    /**
     * Parses and persists one file inside its own transaction. Every failure path rolls that
     * transaction back before throwing, so a half-imported codeset is never committed.
     */
    private void importRlfFileInternal(RlfFilePreviewObject filePreviewObject, Session session) throws RlfFormatException {
        Transaction transaction = session.beginTransaction();
        BufferedReader br = null;
        // Keys are stored lower-cased and values as written, so header lookups below use
        // lower-case names; a repeated key keeps its last value.
        HashMap<String, String> rlfMap = new HashMap< String, String>();
        try {
            File rlfFile = filePreviewObject.getFileObject();
            FileReader fr = new FileReader(rlfFile);
            br = new BufferedReader(fr);
            String currentRecord;
            while ((currentRecord = br.readLine()) != null){
                currentRecord = currentRecord.trim();

                // Only lines that split into exactly two parts are kept. A line with no '=' or
                // with a second '=' in its value is silently skipped, for example "columns=a=b" is
                // dropped.
                String[] split = currentRecord.split("=");
                if(split.length == 2){
                    rlfMap.put(split[0].toLowerCase(), split[1]);
                }
            }
            br.close();

            GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
            // The codeset name from the preview, not from the file, decides whether this import
            // creates a new codeset or updates an existing one.
            Object codesetTemp = codesetDao.findByProperty("codesetName", filePreviewObject.getCodesetName());

            boolean newCodeset = codesetTemp == null;
            Codeset codeset;
            if(newCodeset){
                codeset = new Codeset();
            }
            else{
                codeset = (Codeset)codesetTemp;
            }

            // A date key in the file replaces the codeset's date; without one an existing codeset
            // keeps its stored date.
            String date = rlfMap.get("date");
            if(date != null){
                try {
                    codeset.setDate(parseDate(date));
                } catch (ParseException e) {
                    transaction.rollback();
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong date value format for 'date': " + date, e);
                }
            }

            // The raw file is archived under a year/month folder taken from the codeset date, for
            // example data/raw/2020/03, and the path the copy returns is stored on the codeset.
            String yyyyMM = new SimpleDateFormat("yyyy/MM").format(codeset.getDate());
            String repositoryFolderName = "data/raw/" + yyyyMM;
            String dataFilePath = FileUtil.copyAndCompressFile(filePreviewObject.getFileObject(), repositoryFolderName);

            codeset.setCodesetName(filePreviewObject.getCodesetName());
            codeset.setCodesetType(filePreviewObject.getCodesetType());
            codeset.setDataFilePath(dataFilePath);
            codeset.setImportDate(new Date());
            codeset.setVersion(rlfMap.get("version"));
            // getInteger returns null for absent keys, so missing numeric headers are stored as
            // null rather than zero.
            codeset.setnSpot(getInteger(rlfMap.get("nspot")));
            codeset.setBackbone(rlfMap.get("backbone"));
            codeset.setBasepair(getInteger(rlfMap.get("nbasepair")));
            Integer classcount = getInteger(rlfMap.get("classcount"));
            codeset.setClassCount(classcount);
            Integer recordCount = getInteger(rlfMap.get("recordcount"));
            codeset.setRecordCount(recordCount);
            codeset.setColumnCount(getInteger(rlfMap.get("columncount")));

            GenericDao<CodeClass> codeClassDao = new GenericDao<CodeClass>(session, CodeClass.class);
            // Classes are counted by probing classname0, classname1, … until the first gap; the
            // classcount header is stored but not used for this, and any class after a missing
            // index is ignored.
            int actualClassCount = 0;
            while(rlfMap.get("classname" + actualClassCount) != null){
                actualClassCount++;
            }
            CodeClass[] codeClasses = new CodeClass[actualClassCount];
            // Insertion order is kept and duplicates dropped, so preparers "A", "B", "A" on three
            // classes become "A, B" on the codeset.
            Set<String> preparerSet = new LinkedHashSet<String>(1);
            for (int i = 0; i < actualClassCount; i++) {
                CodeClass codeClass = new CodeClass();
                codeClass.setActive(getInteger(rlfMap.get("classactive" + i)));
                String classDate = rlfMap.get("classdate" + i);
                if(classDate != null){
                    try {
                        codeClass.setDate(parseDate(classDate));
                    } catch (ParseException e) {
                        transaction.rollback();
                        throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong date value format for 'date': " + classDate, e);
                    }
                }
                codeClass.setSource(rlfMap.get("classsource" + i));
                codeClass.setName(rlfMap.get("classname" + i));
                String preparer = rlfMap.get("classpreparer" + i);
                preparerSet.add(preparer);
                codeClass.setPreparer(preparer);
                codeClasses[i] = codeClass;
            }

            CodesetType codesetType = codeset.getCodesetType();
            // Only these four codeset types check for multiplexing: classes whose names start with
            // "endogenous" in any case are counted, and a count above one sets the set count and
            // the flag the helper derives from the type and that count.
            if(codesetType == CodesetType.Other || codesetType == CodesetType.miRGE || codesetType == CodesetType.CNV || codesetType == CodesetType.GX){
                int count = 0;
                for (CodeClass codeClass : codeClasses) {
                    if(codeClass.getName().toLowerCase().startsWith("endogenous")){
                        count++;
                    }
                }
                if(count > 1){
                    codeset.setMultiplexedFlag(CodesetRecordImportHelper.checkForMultiplexedData(codesetType, count));
                    codeset.setSetCount(count);
                }
            }

            // Joins the distinct preparers with ", ", adding the separator before every entry
            // except the first.
            boolean comma = false;
            StringBuffer preparerSb = new StringBuffer();
            for (String next : preparerSet) {
                if(comma){
                    preparerSb.append(", ");
                }
                else{
                    comma = true;
                }
                preparerSb.append(next);
            }
            codeset.setPreparer(preparerSb.toString());

            String columnNamesStr = rlfMap.get("columns");
            String[] columnNames = columnNamesStr.split(",");
            HashMap<String, Integer> columnName2Index = new HashMap<String, Integer>();
            // Each record needs its own recordN key in the map, so a count larger than the number
            // of map entries cannot be met and is rejected before the array is sized; for example
            // 50 records against 40 keys fails here.
            if(recordCount == null || recordCount < 0 || recordCount > rlfMap.size()){
                transaction.rollback();
                throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong value for 'recordcount': " + recordCount);
            }
            RlfRecord[] records = new RlfRecord[recordCount];
            // Header names are trimmed and lower-cased, so "Accession, Barcode" maps accession to
            // 0 and barcode to 1, and record fields are read by these positions.
            for (int i = 0; i < columnNames.length; i++) {
                columnName2Index.put(columnNames[i].trim().toLowerCase(), i);
            }

            // Records are read by index from record0 up to recordcount minus one; a missing index
            // aborts the whole file.
            for (int i = 0; i < recordCount; i++) {
                String recordLine = rlfMap.get("record" + i);
                if(recordLine == null){
                    transaction.rollback();
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Missing 'record" + i + "'");
                }
                // The -1 limit keeps trailing empty fields, so "x,y,," yields four fields rather
                // than two and empty last columns still index correctly.
                String[] split = recordLine.split(",", -1);
                RlfRecord record = new RlfRecord();
                record
                        .withAccession(split[columnName2Index.get("accession")])
                        .withBarcode(split[columnName2Index.get("barcode")])
                        .withClassification(getInteger(split[columnName2Index.get("classification")]))
                        .withComments(split[columnName2Index.get("comments")])
                        .withProbeName(split[columnName2Index.get("probeid")])
                        .withGeneName(split[columnName2Index.get("genename")])
                        .withSequence(split[columnName2Index.get("targetseq")])
                        .withSpecies(split[columnName2Index.get("species")]);
                Integer classification = record.getClassification();
                // The classification is an index into codeClasses, so it must lie between zero and
                // the number of classes found minus one; later steps index the array with it
                // directly.
                if(classification == null || classification < 0 || classification >= codeClasses.length){
                    transaction.rollback();
                    throw new RlfFormatException("File: " + rlfFile.getName() + "; Wrong classification value in 'record" + i + "': " + classification);
                }
                records[i] = record;
            }
            // The sort order (classification ascending, then barcode ignoring case) is the same
            // one that assigns order numbers to a new codeset. The update branch depends on it,
            // since it maps each stored orderNumber back to the orderNumber-th imported record. Changing this
            // comparator breaks that mapping for codesets already imported.
            Arrays.sort(records, new Comparator<RlfRecord>(){
                @Override
                public int compare(RlfRecord o1, RlfRecord o2) {
                    int classification1 = o1.getClassification();
                    int classification2 = o2.getClassification();
                    String barcode1 = o1.getBarcode();
                    String barcode2 = o2.getBarcode();

                    // Example: records (1,"B"), (0,"z"), (1,"a") sort to (0,"z"), (1,"a"), (1,"B")
                    // because class wins first and barcodes compare ignoring case.
                    return classification1 != classification2 ? classification1 - classification2 : barcode1.compareToIgnoreCase(barcode2);
                }
            });
            // The codeset is saved before any records refer to it, both for a new codeset and for
            // an update.
            codesetDao.saveOrUpdate(codeset);

            GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<CodesetRecord>(session, CodesetRecord.class);
            // Update path: stored records keep their probes and classes, and only their mutable
            // fields are overwritten from the file.
            if(!newCodeset) {
                // Classes from the file are matched to stored classes by name; with duplicate
                // names the last class in the file wins.
                HashMap<String, CodeClass> classesMap = new HashMap<String, CodeClass>();
                for (CodeClass codeClass : codeClasses) {
                    classesMap.put(codeClass.getName(), codeClass);
                }
                List<CodesetRecord> codesetDBRecords = codeset.getRecords();
                List<RlfRecord> importedRecords = new ArrayList<RlfRecord>();
                // Filtering to classes flagged 2 or 3 on the sorted array reproduces the list that
                // order numbers were assigned against when the codeset was created.
                for (RlfRecord record : records) {
                    Integer active = codeClasses[record.getClassification()].getActive();
                    if(active != null && (active == 2 || active == 3)){
                        importedRecords.add(record);
                    }
                }
                for (CodesetRecord codesetRecord : codesetDBRecords) {
                    CodeClass codeClass = codesetRecord.getCodeClass();
                    CodeClass fileCodeClass = classesMap.get(codeClass.getName());
                    // A stored class whose name no longer appears in the file keeps its previous
                    // attributes, while the record itself is still updated below.
                    if (fileCodeClass != null) {
                        codeClass.setDate(fileCodeClass.getDate());
                        codeClass.setActive(fileCodeClass.getActive());
                        codeClass.setPreparer(fileCodeClass.getPreparer());
                        codeClass.setSource(fileCodeClass.getSource());
                        codeClassDao.saveOrUpdate(codeClass);
                    }
                    int orderNumber = codesetRecord.getOrderNumber();
                    // An existing codeset is matched purely by position, so the new file must have
                    // at least as many imported records as the highest stored order number. An out-of-range
                    // number aborts the whole file.
                    if(orderNumber < 0 || orderNumber >= importedRecords.size()){
                        transaction.rollback();
                        throw new RlfFormatException("File: " + rlfFile.getName() + "; Record count does not match existing codeset " + codeset.getCodesetName());
                    }
                    // Example: a stored record with order number 3 takes the fourth active record
                    // after sorting, whatever its gene or barcode.
                    RlfRecord rlfRecord = importedRecords.get(orderNumber);
                    Probe probe = codesetRecord.getProbe();
                    probe.setSequence(rlfRecord.getSequence());
                    probe.setSpeciesName(rlfRecord.getSpecies());
                    probe.setProbeName(rlfRecord.getProbeName());
                    GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
                    probeDao.saveOrUpdate(probe);

                    codesetRecord.setBarcode(rlfRecord.getBarcode());
                    codesetRecord.setComments(rlfRecord.getComments());
                    codesetRecordDao.saveOrUpdate(codesetRecord);
                }
            }
            else{
                // Creation path: the gene and class names of every record in an imported class are
                // collected first so the type check covers the whole file before anything else is
                // saved.
                List<String> geneNames = new ArrayList<String>();
                List<String> classNames = new ArrayList<String>();
                for (RlfRecord record : records) {
                    CodeClass codeClass = codeClasses[record.getClassification()];
                    int active = codeClass.getActive();
                    // only classes flagged 2 or 3 are imported
                    if(active == 2 || active == 3)
                    {
                        classNames.add(codeClass.getName());
                        geneNames.add(record.getGeneName());
                    }
                }

                // The helper decides from those names whether the file fits the codeset type
                // chosen in the preview; a mismatch rolls back, including the codeset save above.
                if (!CodesetRecordImportHelper.checkRlfTypeCompliance(filePreviewObject.getCodesetType(), classNames, geneNames)) {
                    transaction.rollback();
                    throw new RlfFormatException("Wrong codeset type selected. Rlf file " + filePreviewObject.getFileName() + " does not comply with selected codeset type.");
                }

                // Only classes flagged 2 or 3 are persisted; records of other classes are skipped
                // below as well.
                for (CodeClass codeClass : codeClasses){
                    int active = codeClass.getActive();
                    if(active == 2 || active == 3)
                    {
                        codeClassDao.saveOrUpdate(codeClass);
                    }
                }
                // The counter advances only for imported records, so order numbers run 0, 1, 2, …
                // without gaps over the filtered, sorted records, which is the numbering the
                // update path indexes by.
                int orderNumber = 0;
                for (RlfRecord record : records) {
                    CodesetRecord codesetRecord = new CodesetRecord();
                    CodeClass codeClass = codeClasses[record.getClassification()];
                    int active = codeClass.getActive();
                    if(active == 2 || active == 3)
                    {
                        String geneName = record.getGeneName();
                        GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
                        // The helper builds the Probe from the record's gene name and class name
                        // and is also given the new CodesetRecord; sequence, species and probe
                        // name are then set from the file.
                        Probe probe = CodesetRecordImportHelper.parseRecordString(geneName, codeClass.getName(), codesetRecord);
                        probe.setSequence(record.getSequence());
                        probe.setSpeciesName(record.getSpecies());
                        probe.setProbeName(record.getProbeName());
                        GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
                        String accession = record.getAccession();
                        // Genes are shared by accession number: an existing gene is reused, and an
                        // unknown one is created and saved before the probe links to it.
                        Object geneObj = geneDao.findByProperty("accessionNumber", accession);
                        Gene gene;
                        if(geneObj == null){
                            gene = new Gene();
                            gene.setAccessionNumber(accession);
                            geneDao.saveOrUpdate(gene);
                        }
                        else{
                            gene = (Gene)geneObj;
                        }
                        probe.setGene(gene);
                        probeDao.saveOrUpdate(probe);
                        codesetRecord.setCodeClass(codeClass);
                        codesetRecord.setCodeset(codeset);
                        codesetRecord.setProbe(probe);
                        codesetRecord.setOrderNumber(orderNumber);
                        orderNumber++;
                        codesetRecord.setComments(record.getComments());
                        codesetRecord.setBarcode(record.getBarcode());
                        codesetRecordDao.saveOrUpdate(codesetRecord);
                    }
                }
            }
            // Commit happens only after every record of this file has been processed, so any
            // exception above leaves the file's changes uncommitted.
            transaction.commit();
        } catch (FileNotFoundException e) {
            transaction.rollback();
            throw new RuntimeException(e);
        } catch (IOException e) {
            transaction.rollback();
            throw new RuntimeException(e);
        }catch (NumberFormatException e){
            transaction.rollback();
            throw new RlfFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
        } finally {
            // The reader is closed again here for paths that threw before the explicit close; a
            // failure in this close is only printed so it cannot hide the original exception.
            if(br != null){
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null passes through as null so optional headers stay absent; non-numeric text becomes an
     * RlfFormatException carrying the offending value.
     */
    private Integer getInteger(String value) throws RlfFormatException {
        try {
            return value == null ? null : Integer.parseInt(value);
        }
        catch (NumberFormatException e){
            throw new RlfFormatException("Expected numeric value, but was '" + value + "'", e);
        }
    }

    /**
     * Dates in the file are expected as yyyyMMdd; a new formatter is built per call, so no
     * formatter state is shared between calls.
     */
    private Date parseDate(String dateString) throws ParseException {
        String DATE_FORMAT = "yyyyMMdd";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        return sdf.parse(dateString);
    }

    /**
     * Holds one parsed record line; the with-methods return this so all fields can be set in one
     * chained expression while the line is parsed.
     */
    private class RlfRecord{
        private Integer classification;
        private String sequence;
        private String barcode;
        private String geneName;
        private String probeName;
        private String species;
        private String accession;
        private String comments;

        public Integer getClassification() {
            return classification;
        }

        public RlfRecord withClassification(Integer classification) {
            this.classification = classification;
            return this;
        }

        public String getSequence() {
            return sequence;
        }

        public RlfRecord withSequence(String sequence) {
            this.sequence = sequence;
            return this;
        }

        public String getBarcode() {
            return barcode;
        }

        public RlfRecord withBarcode(String barcode) {
            this.barcode = barcode;
            return this;
        }

        public String getGeneName() {
            return geneName;
        }

        public RlfRecord withGeneName(String geneName) {
            this.geneName = geneName;
            return this;
        }

        public String getProbeName() {
            return probeName;
        }

        public RlfRecord withProbeName(String probeName) {
            this.probeName = probeName;
            return this;
        }

        public String getSpecies() {
            return species;
        }

        public RlfRecord withSpecies(String species) {
            this.species = species;
            return this;
        }

        public String getAccession() {
            return accession;
        }

        public RlfRecord withAccession(String accession) {
            this.accession = accession;
            return this;
        }

        public String getComments() {
            return comments;
        }

        public RlfRecord withComments(String comments) {
            this.comments = comments;
            return this;
        }
    }
}
