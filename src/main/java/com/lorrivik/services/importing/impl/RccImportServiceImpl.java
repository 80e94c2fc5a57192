/*
 * Imports parsed RCC files into the database through Hibernate sessions, in three stages run by
 * importFiles. First, each codeset name not yet loaded gets a codeset with its records, code
 * classes, probes, gene labels and sample patterns. Next, codesets flagged empty have analyte
 * types reassigned from the preview data. Finally each file becomes a lane with lane samples, a
 * code summary, QC results and messages. Errors for one file are stored on its preview object
 * instead of thrown, and the codeset and lane stages skip files that already carry one. The four
 * cache maps exist only while importRccInfo runs.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ClassCode;
import com.lorrivik.model.FileRecord;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.SystemType;
import com.lorrivik.model.entity.AnalyteTypeDetails;
import com.lorrivik.model.entity.CodeClass;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.GeneLabel;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.Message;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.model.entity.Sample;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.helper.CodesetHelper;
import com.lorrivik.services.importing.RccFormatException;
import com.lorrivik.services.importing.RccImportService;
import com.lorrivik.services.preview.RccFilePreviewObject;
import com.lorrivik.services.qc.impl.QCHelper;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.GeneUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.services.util.ProbeUtil;
import com.lorrivik.services.util.QCDetailsUtil;
import com.lorrivik.services.util.comparator.FileRecordRCCComparator;

import java.io.File;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds per-run caches as instance fields, so two overlapping importFiles calls on one instance
 * would share these maps and null them for each other.
 */
public class RccImportServiceImpl extends AbstractService implements RccImportService  , RCCConstants
{
    //================================================================================
    // Fields
    //================================================================================
    private static final Logger LOGGER = Logger.getLogger(RccImportServiceImpl.class);

    /**
     * Checked with a pre-increment and a strict greater-than, so the session is replaced after
     * every 51 files: counter reaches 51 on the 51st file and then resets to 0.
     */
    private static final int REFRESH_SESSION_COUNT = 50;
    
    /**
     * Keyed by codeset name and filled lazily by getCodesetHelperForQC, so each codeset's helper
     * is built once per importRccInfo run.
     */
    private Map<String, CodesetHelper> codesetHelperCache;

    /**
     * Keyed by the upper-cased generlf value of a file's sample attributes, so each codeset is
     * queried once per run.
     */
    private Map<String, Codeset> codesetsCache;

    /**
     * Keyed by the sample id attribute. importRccInfo clears it after a failed file, because
     * entries saved in that file's transaction were rolled back.
     */
    private Map<String, Sample> samplesCache;

    /**
     * Holds the next lane number within each codeset for this run. It is seeded from the refreshed
     * lane count of the first file and then increased by one per imported file.
     */
    private Map<String, Integer> codesetSizeCache;


    //================================================================================
    // Constructors
    //================================================================================
    public RccImportServiceImpl(SessionProvider sessionProvider)
    {
        super(sessionProvider);
    }


    //================================================================================
    // Public Methods
    //================================================================================
    @Override
    public void importFiles(ProgressMonitor progressMonitor, Map<String, List<QCDetails>> codesetNameToQCDetailsMap, RccFilePreviewObject... filePreviewObjects) throws RccFormatException
    {
    	
        // Null or empty input returns before the progress monitor is touched.
        if (filePreviewObjects == null || filePreviewObjects.length == 0)
            return;

        // Codesets must exist before lanes are imported, because importRccFileInternal throws when
        // it cannot find the codeset by name.
        importCodesetInfo(progressMonitor, filePreviewObjects);
        
        // Collects the files whose codeset is flagged empty. updateCodeset further limits these to
        // files whose codeset is already loaded.
        List<RccFilePreviewObject> filesToUpdate = new ArrayList<RccFilePreviewObject>();
        for (RccFilePreviewObject filePreviewObject: filePreviewObjects)
        {
        	if(filePreviewObject.isCodesetEmpty()){
        		filesToUpdate.add(filePreviewObject);
        	}
        }
        if (!filesToUpdate.isEmpty()){
        	updateCodeset(filesToUpdate.toArray(new RccFilePreviewObject[filesToUpdate.size()]));
        }
        // Does nothing when the QC map is null, so a caller that passes null only gets the codeset
        // stages.
        importRccInfo(progressMonitor, codesetNameToQCDetailsMap, filePreviewObjects);
    }

   
    
   
    /**
     * Repairs stored codesets from preview data, one transaction per codeset name. Stored records
     * get their analyte type from the preview file record with the same line number. Then the mRNA
     * and FUSION detail rows are rebuilt from those records. A failure rolls back only that
     * codeset and stores the error on the file chosen for that name.
     */
    private void updateCodeset(RccFilePreviewObject[] filePreviewObjects) {
    	Session session = openSession();
        GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);
        GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<>(session, CodesetRecord.class);
        GenericDao<AnalyteTypeDetails> analyteTypeDetailsDao = new GenericDao<>(session, AnalyteTypeDetails.class);
        /**
         * Set(Codeset Name) -> File  
         * */
        Map<String, RccFilePreviewObject> newCodeset = new HashMap<String, RccFilePreviewObject>();
        for (RccFilePreviewObject filePreviewObject: filePreviewObjects)
        {
            // The first loaded file per codeset name is the only one used. Its analyte type
            // details drive the update for every file that shares the name.
            if (filePreviewObject.isCodesetLoaded() && !newCodeset.containsKey(filePreviewObject.getCodesetName()))
            {
                newCodeset.put(filePreviewObject.getCodesetName(), filePreviewObject);
            }
        }
        
        try
        {
            for (RccFilePreviewObject filePreviewObject: newCodeset.values())
            {
                Transaction transaction = session.beginTransaction();
                try
                {
                    Codeset codeset = (Codeset) codesetDao.findByProperty("codesetName", filePreviewObject.getCodesetName());
                    List<AnalyteTypeDetails> analyteTypeDetailsList = filePreviewObject.getAnalyteTypeDetailsList();
                    // Records are indexed by line number. If two details hold a record with the
                    // same line number, the later one overwrites the earlier.
                    Map<Integer, FileRecord> lineNumberToFileRecordMap = new HashMap<Integer, FileRecord>();
                    for (AnalyteTypeDetails analyteTypeDetails: analyteTypeDetailsList)
                    {
                        for (FileRecord fileRecord: analyteTypeDetails.getFileRecords())
                            lineNumberToFileRecordMap.put(fileRecord.getLineNumber(), fileRecord);
                    }

                    Map<AnalyteType, List<CodesetRecord>> analyteTypeToCodesetRecordsMap = new  HashMap<AnalyteType, List<CodesetRecord>>();
                    for (CodesetRecord codesetRecord: codeset.getRecords())
                    {
                        // The join depends on a record's order number equalling the file record's
                        // line number. Records with no match keep their analyte type and join no
                        // group.
                        FileRecord fileRecord = lineNumberToFileRecordMap.get(codesetRecord.getOrderNumber());
                        if(fileRecord != null){
                        	AnalyteType analyteType = fileRecord.getAnalyteType();
                        	codesetRecord.setAnalyteType(analyteType);
                        	codesetRecordDao.saveOrUpdate(codesetRecord);
                        	
                        	// Groups the matched records by their new analyte type, so each detail
                        	// row below can take the whole group at once.
                        	analyteTypeToCodesetRecordsMap.putIfAbsent(analyteType, new ArrayList<>());
                        	analyteTypeToCodesetRecordsMap.get(analyteType).add(codesetRecord);
                        }
                    }
                    
                    
                    //saving new records to existing AnalyteTypeDetails
                    for (AnalyteTypeDetails analyteTypeDetails: analyteTypeDetailsList)
                    {
                    	AnalyteType analyteType = analyteTypeDetails.getAnalyteType();
                    	// Only mRNA and FUSION details are rewritten. Details of other analyte
                    	// types stay as stored.
                    	if(analyteType == AnalyteType.mRNA || analyteType ==  AnalyteType.FUSION){
                    		// Details not yet persisted are linked to the codeset from both sides,
                    		// so saving either entity sees the relation.
                    		if(!analyteTypeDetails.isPersisted()){
                    			codeset.getAnalyteTypeDetailsList().add(analyteTypeDetails);
                    			analyteTypeDetails.setCodeset(codeset);
                    		}
                    		
                        	// The list is replaced, not merged. If no record matched this analyte
                        	// type, the map lookup is null and addAll throws, which the catch
                        	// below turns into a rollback and an import error.
                        	analyteTypeDetails.getCodesetRecords().clear();
                        	analyteTypeDetails.getCodesetRecords().addAll(analyteTypeToCodesetRecordsMap.get(analyteType));
                        	analyteTypeDetailsDao.saveOrUpdate(analyteTypeDetails);
                    	}
                    }
                
                    codesetDao.saveOrUpdate(codeset);
                    transaction.commit();
                }
                catch (Exception e)
                {
                    // Only this codeset's changes are undone. Codesets committed earlier in the
                    // loop stay committed.
                    transaction.rollback();
                    filePreviewObject.setImportError(e);
                }
            }
        }
        finally
        {
            // One session serves every codeset in the loop and is closed even when an exception
            // escapes.
            session.close();
        }
    }
    
    
    /**
     * Marks files whose probe count does not fit their codeset, so later stages skip them. Files
     * without a codeset name are marked at once. For a stored codeset, each file's record count
     * must equal the stored record count. For a new codeset, each file must match the first file
     * in its group. Only counts are compared, not probe names. Example: new-codeset files with 10,
     * 10 and 12 records leave the third file with an error.
     */
    private void checkIfRCCFilesInCodesetHasIdenticalProbesStructure(RccFilePreviewObject[] filePreviewObjects){
    	Map<String, List<RccFilePreviewObject>> codesetNameToFilesMap = new HashMap<>();
        for (RccFilePreviewObject filePreviewObject: filePreviewObjects)
        {
        	if(filePreviewObject.getCodesetName() != null){
        		codesetNameToFilesMap.putIfAbsent(filePreviewObject.getCodesetName(), new ArrayList<>());
        		codesetNameToFilesMap.get(filePreviewObject.getCodesetName()).add(filePreviewObject);
        	}else{
        		filePreviewObject.setImportError(new RuntimeException("Codeset Name is empty."));
        	}

        }
        
        // All codeset lookups for the check run inside one transaction, which the lambda's session
        // serves.
        new DBService().wrapWithTransaction(session ->{
	        GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);
	        for (String codesetName : codesetNameToFilesMap.keySet()){
	        	List<RccFilePreviewObject> rccFilePreviewObjects = codesetNameToFilesMap.get(codesetName);
	            Codeset codeset = (Codeset) codesetDao.findByProperty("codesetName", codesetName);
	            //if codeset exist - compare with codesetRecords size
	            if(codeset != null){
	            	// The stored records come through CodesetUtil with this session instead of
	            	// from the entity's collection.
	            	List<CodesetRecord> codesetRecords = CodesetUtil.getCodesetRecords(codeset, session);
	            	for (RccFilePreviewObject rccFilePreviewObject : rccFilePreviewObjects){
	            		if(codesetRecords.size() != rccFilePreviewObject.getFileRecords().size()){
	            			rccFilePreviewObject.setImportError(new RuntimeException("Number of probes is not the same as in original Codeset"));
	            		}
	            	}
	            	
	            }else{
	            	List<FileRecord> fileRecords = new ArrayList<>();
	            	for (RccFilePreviewObject rccFilePreviewObject : rccFilePreviewObjects){
	            		// The reference list is seeded whenever it is still empty, so an empty
	            		// first file hands the reference to the next file. Example: counts 0 then
	            		// 5 both pass, because the second file seeds the list with its own 5
	            		// records.
	            		if(fileRecords.isEmpty()){
	            			fileRecords.addAll(rccFilePreviewObject.getFileRecords());
	            		}
	            		if(fileRecords.size() != rccFilePreviewObject.getFileRecords().size()){
	            			rccFilePreviewObject.setImportError(new RuntimeException("Number of probes is not the same as in original Codeset"));
	            		}
	            	}
	            }
	          
	        }
        });
    }


    //================================================================================
    // Implementation
    //================================================================================
    private void importCodesetInfo(ProgressMonitor progressMonitor, RccFilePreviewObject[] filePreviewObjects) throws RccFormatException
    {
        progressMonitor.setProgress(0);
        
        // Validation runs first, so files with mismatched probe counts already carry an error when
        // the loop below checks hasImportError.
        checkIfRCCFilesInCodesetHasIdenticalProbesStructure(filePreviewObjects);

        // Keeps one representative file per codeset name that is not loaded. Whether that codeset
        // is created depends only on this first file's error state.
        Map<String, RccFilePreviewObject> newCodeset = new HashMap<>();
        for (RccFilePreviewObject filePreviewObject: filePreviewObjects)
        {
            if (!filePreviewObject.isCodesetLoaded() && !newCodeset.containsKey(filePreviewObject.getCodesetName()))
            {
                newCodeset.put(filePreviewObject.getCodesetName(), filePreviewObject);
            }
        }

        Collection<RccFilePreviewObject> values = newCodeset.values();
        // With nothing to create, the method returns here and the progress is left at 0, not
        // raised to 1.
        if (values.size() == 0)
            return;
        
        float step = 0;
        Session session = openSession();
        try
        {
            for (RccFilePreviewObject filePreviewObject: values)
            {
                Transaction transaction = session.beginTransaction();
                try
                {
                    step++;
                    progressMonitor.setMessage("Prepare codeset " + filePreviewObject.getCodesetName());
                    // Progress is step divided by count plus one, so it never reaches 1 inside the
                    // loop. Three codesets give 0.25, 0.5 and 0.75.
                    progressMonitor.setProgress(step / (values.size() + 1));

                    if (!filePreviewObject.hasImportError())
                        createCodesetForRcc(filePreviewObject, session);

                    // Returning here skips the commit, so the codeset in progress is not
                    // committed. The finally block still closes the session, and earlier codesets
                    // stay committed.
                    if (progressMonitor.isCancelled())
                        return;
                    
                    transaction.commit();
                }
                catch (Exception e)
                {
                    // The error is recorded on the representative file only, not on other files
                    // with the same codeset name.
                    transaction.rollback();
                    filePreviewObject.setImportError(e);
                    e.printStackTrace();
                }
            }
        }
        finally 
        {
            session.close();
        }

        progressMonitor.setProgress(1);
    }

    /**
     * Imports each file in its own transaction, using one shared session and the instance caches.
     * A failed file gets its error stored and a fresh session. Progress reports the files done
     * divided by the file count plus one.
     */
    private void importRccInfo(ProgressMonitor progressMonitor, Map<String, List<QCDetails>> codesetNameToQCDetailsMap, RccFilePreviewObject[] filePreviewObjects) throws RccFormatException
    {
        if (codesetNameToQCDetailsMap == null)
            return;

        Session session = openSession();
        progressMonitor.setProgress(0);
        // The caches are rebuilt for every call, so entities cached by one import are not reused
        // by the next.
        codesetHelperCache = new HashMap<>();
        codesetsCache = new HashMap<>();
        samplesCache = new HashMap<>();
        codesetSizeCache = new HashMap<>();

        try 
        {
            float filesImported = 0;
            int counter = 0;

            ArrayList<RccFilePreviewObject> rccFiles = new ArrayList<RccFilePreviewObject>(Arrays.asList(filePreviewObjects));
            // Files are processed in RccFilePreviewObject's own ordering. That ordering decides
            // which file first seeds codesetSizeCache and therefore the lane numbers.
            Collections.sort(rccFiles);
            for (RccFilePreviewObject rccFile: rccFiles)
            {
                Transaction transaction = session.beginTransaction();
                // Each file gets its own copy of its codeset's QC details, because
                // importRccFileInternal binds each QCDetails to one lane and saves it.
                List<QCDetails> qcDetailsList = QCDetailsUtil.makeCopy(codesetNameToQCDetailsMap.get(rccFile.getCodesetName()));

                progressMonitor.setMessage("Loading " + rccFile.getFileName());
                progressMonitor.setProgress(filesImported / (filePreviewObjects.length + 1));
                try
                {
                    // Files that already carry an error are skipped, but their empty transaction
                    // is still committed.
                    if (!rccFile.hasImportError())
                        importRccFileInternal(rccFile, qcDetailsList, session);

                    transaction.commit();
                }
                catch (Exception e)
                {
                    transaction.rollback();
                    // After a failure the session is replaced, so that a broken session does not
                    // affect later files. The sample cache is emptied, as it may hold samples
                    // whose insert was rolled back.
                    session.close();
                    session = openSession();
                    samplesCache.clear();
                    LOGGER.error(ExceptionUtils.getStackTrace(e));
                    rccFile.setImportError(e);
                }
                finally 
                {
                    // Parsed records are dropped after every file, successful or not, to release
                    // memory. The preview object holds no file records after this stage.
                    rccFile.getFileRecords().clear();
                    // Flushing and then clearing detaches everything the file loaded, so the
                    // session's first-level cache does not grow across files.
                    session.flush();
                    session.clear();
                }
                filesImported++;

                // Cancelling stops after the current file. Files already committed stay in the
                // database.
                if (progressMonitor.isCancelled())
                    return;

                if (++counter > REFRESH_SESSION_COUNT)
                {
                    // periodically replace the session to keep it small
                    session.clear();
                    session.close();
                    session = openSession();
                    counter = 0;
                }
            }

            progressMonitor.setProgress(1);
        }
        finally 
        {
            // Runs on normal end, cancel and exception, and nulls the caches so they are released
            // and not reused by the next call.
            session.clear();
            session.close();

            // delete cached data
            codesetHelperCache = null;
            codesetsCache = null;
            samplesCache = null;
            codesetSizeCache = null;
        }
    }

    /**
     * Builds and saves a full codeset from one file's parsed contents inside the caller's
     * transaction. Nothing happens if a codeset with this name already exists.
     * NumberFormatException from the steps is rethrown as RccFormatException naming the file.
     */
    private void createCodesetForRcc(RccFilePreviewObject filePreviewObject, Session session) throws RccFormatException
    {
        RccFileParser parser = new RccFileParser();
        GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
        GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao<CodesetSamplePattern>(session, CodesetSamplePattern.class);
        GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<CodesetRecord>(session, CodesetRecord.class);
        GenericDao<AnalyteTypeDetails> analyteTypeDetailsDao = new GenericDao<AnalyteTypeDetails>(session, AnalyteTypeDetails.class);
        GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
        GenericDao<GeneLabel> geneLabelDao = new GenericDao<GeneLabel>(session, GeneLabel.class);
        GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
        GenericDao<CodeClass> codeClassDao = new GenericDao<CodeClass>(session, CodeClass.class);

        try 
        {
            // An existing codeset is left untouched, without setting an error.
            if (codesetDao.containsEntityByProperty("codesetName", filePreviewObject.getCodesetName()))
                return;

            File rccFile = filePreviewObject.getFileObject();
            RccData rccData = parser.parse(rccFile, RccContentType.ALL);
            Map<String, String> headerMap = rccData.getHeaderMap();// get the header records

            // Codeset
            Codeset codeset = new Codeset();
            codeset.setCodesetName(filePreviewObject.getCodesetName());
            String systemType = headerMap.get("systemtype");
            if (systemType != null)
                codeset.setSystemType(SystemType.getSystemType(systemType));
            // The codeset is saved before its records, code classes and sets, which all reference
            // it.
            codesetDao.saveOrUpdate(codeset);

            // Code classes are deduplicated by name only within this codeset. A name already used
            // by another codeset still gets a new CodeClass row here.
            HashMap<String, CodeClass> codeClassMap = new HashMap<String, CodeClass>();

            // Sample patterns are keyed by zero-based set index. Set 0 is created up front, so
            // every codeset ends with at least one set.
            HashMap<Integer, CodesetSamplePattern> codesetSetMap = new HashMap<Integer, CodesetSamplePattern>(); // save created sets
            CodesetSamplePattern zeroSet = new CodesetSamplePattern();
            zeroSet.setSetIndex(0);
            zeroSet.setCodeset(codeset);
            codesetSetMap.put(0, zeroSet);

            List<FileRecord> fileRecords = rccData.getFileRecords();
            Comparator<FileRecord> fileRecordComparator = new FileRecordRCCComparator();
            // Sorted with the same comparator that the binary search below needs. The loop index
            // after this sort becomes each record's order number.
            Collections.sort(fileRecords, fileRecordComparator);
            
            List<AnalyteTypeDetails> analyteTypeDetailsList = filePreviewObject.getAnalyteTypeDetailsList();
            for (AnalyteTypeDetails analyteTypeDetails: analyteTypeDetailsList)
            {
                for (FileRecord fileRecord: analyteTypeDetails.getFileRecords())
                {
                    // Finds the parsed record equal to the preview record under the comparator. A
                    // preview record with no match is skipped, and the parsed record keeps the
                    // analyte type the parser gave it.
                    int index = Collections.binarySearch(fileRecords, fileRecord, fileRecordComparator);
                    if (index < 0)
                        continue;

                    fileRecords.get(index).setAnalyteType(analyteTypeDetails.getAnalyteType());
                }
            }

            boolean multiplexed32 = AnalyteTypeDetailsUtil.containsMultiplexed32AnalyteTypeDetails(analyteTypeDetailsList);
            // A 32-plex codeset always counts as multiplexed as well.
            boolean multiplexed = AnalyteTypeDetailsUtil.containsMultiplexedAnalyteTypeDetails(analyteTypeDetailsList) || multiplexed32;
            List<CodesetRecord> allCodesetRecords = new ArrayList<CodesetRecord>();
            List<CodesetRecord> commonCodesetRecords = new ArrayList<CodesetRecord>();
            for (int i = 0; i < fileRecords.size(); i++)
            {
                CodesetRecord codesetRecord = new CodesetRecord();
                FileRecord fileRecord = fileRecords.get(i);
                AnalyteType analyteType = fileRecord.getAnalyteType();

                String accessionValue = fileRecord.getProbeName();
                String nameValue = fileRecord.getGeneName(); // gene name
                // For 32-plex codesets, the code class name goes through
                // NumberUtil.removeSFromStringEnd before it is used as a key.
                String codeClassValue = multiplexed32 ? NumberUtil.removeSFromStringEnd(fileRecord.getCodeClass()) : fileRecord.getCodeClass();

                CodeClass codeClass = codeClassMap.get(codeClassValue);
                if (codeClass == null)
                {
                    codeClass = new CodeClass();
                    codeClass.setName(codeClassValue);
                    codeClassDao.saveOrUpdate(codeClass);
                    codeClassMap.put(codeClassValue, codeClass);
                }

                // For CNV, mRNA and FUSION records whose class name ends in a number, that number
                // minus one is the set index. A returned 3 puts the record in set 2, and a
                // returned 1 reuses the preset set 0.
                if ((analyteType == AnalyteType.CNV || analyteType == AnalyteType.mRNA || analyteType == AnalyteType.FUSION) && NumberUtil.isStringEndsWithNumber(codeClassValue))
                {
                    int index = NumberUtil.getNumberFromStringEnd(codeClassValue) - 1;
                    CodesetSamplePattern set;
                    if (codesetSetMap.containsKey(index))
                    {
                        set = codesetSetMap.get(index);
                    }
                    else
                    {
                        set = new CodesetSamplePattern();
                        set.setSetIndex(index);
                        set.setCodeset(codeset);
                        codesetSetMap.put(index, set);
                    }
                    set.getCodesetRecords().add(codesetRecord);
                }
                else
                {
                    // Records without a numbered class go to every set later, not to one set.
                    commonCodesetRecords.add(codesetRecord);
                }


                // Runs before the probe step, which reads the gene name from the record after this
                // call.
                CodesetRecordImportHelper.setAdditionalRecordValues(nameValue, analyteType, codeClass.getName(), codesetRecord);
                
                // The test checks the file's whole detail list, not this record's type. Once any
                // CNV, SNV or FUSION detail exists, every record, including mRNA, is linked to a
                // probe.
                if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, AnalyteType.CNV, AnalyteType.SNV, AnalyteType.FUSION) || multiplexed)
                {
                    // Call Probe model importing code
                    Probe probe = ProbeUtil.findOrCreate(probeDao, analyteType, nameValue, codeClass);
                    
                    String geneName = codesetRecord.getGeneName();
                    // check whether a gene label for this codeset already exists
                    boolean requiredNewGeneLabel = true;
                    // A gene label is reused only when both the name and the codeset match.
                    // Otherwise a new label is created for this codeset on the shared probe.
                    for (GeneLabel geneLabel: probe.getGeneLabels())
                    {
                        if (geneLabel.getName().equals(geneName) && geneLabel.getCodeset().getId() == codeset.getId()){
                        	requiredNewGeneLabel = false;
                        }
                    }
                    if (requiredNewGeneLabel)
                    {
                       
                        GeneLabel geneLabel = new GeneLabel(geneName, codeset);
                        geneLabelDao.save(geneLabel);
                        // Once a label is added, the probe's own gene name is cleared, so the name
                        // comes from its labels instead.
                        probe.setGeneName(null);
                        probe.getGeneLabels().add(geneLabel);
                    }
                    probe.getRecords().add(codesetRecord);
                    // The gene is found or created from the accession, which is the file record's
                    // probe name and not its gene name.
                    Gene gene = GeneUtil.findOrCreate(geneDao, accessionValue);
                    probe.setGene(gene);
                    probeDao.saveOrUpdate(probe);
                    codesetRecord.setProbe(probe);
                }
                codesetRecord.setCodeClass(codeClass);
                codesetRecord.setCodeset(codeset);
                // Both numbers start as the sorted index. updateCodeset matches this order number
                // against file line numbers, and multiplexed codesets get their sample order
                // numbers replaced near the end.
                codesetRecord.setOrderNumber(i);
                codesetRecord.setSampleOrderNumber(i);
                codesetRecord.setAccession(accessionValue);
                codesetRecord.setAnalyteType(analyteType);
                codesetRecordDao.saveOrUpdate(codesetRecord);
                allCodesetRecords.add(codesetRecord);
            }
            codeset.setRecords(allCodesetRecords); 
            codesetDao.update(codeset);

            // Counts the code class names that begin with the endogenous label and stores the
            // count only when it is above one. Example: Endogenous1, Endogenous2 and Housekeeping
            // give a set count of 2.
            if (AnalyteTypeDetailsUtil.containsAnyAnalyteType(analyteTypeDetailsList, AnalyteType.CNV, AnalyteType.mRNA, AnalyteType.FUSION))
            {
                int count = 0;
                Set<String> classNames = codeClassMap.keySet();
                for (String name: classNames)
                {
                    if (name.toLowerCase().startsWith(ClassCode.ENDOGENOUS.getLabelInLowerCase()))
                        count++;
                }

                if (count > 1)
                {
                    codeset.setSetCount(count);
                    codesetDao.update(codeset);
                }
            }

            Collection<CodesetSamplePattern> sets = codesetSetMap.values();
            ArrayList<CodesetSamplePattern> setList = new ArrayList<CodesetSamplePattern>(sets);
            // Sorted by set index so codeset.getSets() is in ascending index order. Lane samples
            // are created in that order later.
            Collections.sort(setList, (first, second) -> first.getSetIndex() - second.getSetIndex());

            for (CodesetSamplePattern set: setList)
            {
                // Shared records are added to every set, including set 0. A record in set 2 is
                // therefore also joined by all unnumbered records.
                set.getCodesetRecords().addAll(commonCodesetRecords);
                codesetSetDao.save(set);
            }

            // Each analyte type detail gets every record of its own analyte type and is attached
            // to the codeset from both sides.
            for (AnalyteTypeDetails analyteTypeDetails: filePreviewObject.getAnalyteTypeDetailsList())
            {
                for (CodesetRecord codesetRecord: allCodesetRecords)
                {
                    if (codesetRecord.getAnalyteType() == analyteTypeDetails.getAnalyteType())
                    {
                        analyteTypeDetails.getCodesetRecords().add(codesetRecord);
                    }
                }
                analyteTypeDetails.setCodeset(codeset);
                analyteTypeDetailsDao.saveOrUpdate(analyteTypeDetails);
                codeset.getAnalyteTypeDetailsList().add(analyteTypeDetails);
            }

            codeset.setMultiplexedFlag(multiplexed);
            codeset.setMultiplexed32Flag(multiplexed32);
            // The sets are replaced with the sorted list, so the codeset's set order follows the
            // index.
            codeset.getSets().clear();
            codeset.getSets().addAll(setList);
            codesetDao.update(codeset);

            if (codeset.isMultiplexedFlag())
            {
                // Multiplexed codesets recompute sample order numbers from the set layout,
                // replacing the plain index set in the loop.
                CodesetUtil.populateSampleOrderNumbers(codeset, codesetRecordDao);
            }

            // Runs after all updates so CodesetUtil does not keep a stale copy of this codeset.
            CodesetUtil.removeFromCaches(codeset);
        }
        catch (NumberFormatException e)
        {
            throw new RccFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
        }
    }

    /**
     * Turns one RCC file into a Lane with its lane samples, code summary, QC details and messages.
     * Every save uses the caller's session and transaction. It needs the caches that importRccInfo
     * creates, so it may only be called from there.
     */
    private void importRccFileInternal(RccFilePreviewObject filePreviewObject, List<QCDetails> qcDetailsList, Session session) throws RccFormatException
    {
        RccFileParser parser = new RccFileParser();
        GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
        GenericDao<LaneSample> laneSetDao = new GenericDao<LaneSample>(session, LaneSample.class);
        GenericDao<Sample> sampleDao = new GenericDao<Sample>(session, Sample.class);
        GenericDao<Message> messagesDao = new GenericDao<Message>(session, Message.class);
        GenericDao<QCParameter> qcParameterDao = new GenericDao<QCParameter>(session, QCParameter.class);
        GenericDao<QCDetails> qcDetailsDao = new GenericDao<QCDetails>(session, QCDetails.class);
        try
        {
            File rccFile = filePreviewObject.getFileObject();
            RccData rccData = parser.parse(rccFile, RccContentType.ALL); // RccData - container for the file's entire contents input file.
            Map<String, String> headerMap = rccData.getHeaderMap();// get the header records
            Map<String, String> sampleMap = rccData.getSampleMap();// get the sample attributes records
            Map<String, String> laneMap = rccData.getLaneMap();// get the lane attribute records
            Map<String, List<String>> codeSummaryMap = rccData.getCodeSummaryMap();
            List<String> messages = rccData.getMessages();
            
            Lane lane = new Lane();
            lane.setRccFileName(filePreviewObject.getFileName());
            lane.setRccFileVersion(headerMap.get("fileversion"));
            lane.setSoftwareVersion(headerMap.get("softwareversion"));
            lane.setImportDate(new Date());
            lane.setScannerId(laneMap.get("scannerid"));
            // Missing numeric attributes become 0 through getInteger, and text that is not a
            // number raises RccFormatException.
            lane.setStagePosition(getInteger(laneMap.get("stageposition")));
            lane.setBindingDensity(getDouble(laneMap.get("bindingdensity")));
            lane.setFovCount(getInteger(laneMap.get("fovcount")));
            lane.setFovCounted(getInteger(laneMap.get("fovcounted")));
            lane.setCartridgeId(laneMap.get("cartridgeid"));
            lane.setLaneNumber(getInteger(laneMap.get("id")));
            lane.setGeneRLF(sampleMap.get("generlf")); // codeset name
            lane.setComments(sampleMap.get("comments"));
            lane.setOwner(sampleMap.get("owner"));
            lane.setSystemAPF(sampleMap.get("systemapf"));
            
            String dateString = sampleMap.get("date");
            if (dateString != null)
            {
                try 
                {
                    // A date that does not parse aborts this file with an RccFormatException that
                    // names the file and the value.
                    lane.setScannedDate(LaneUtil.parseDate(dateString));
                }
                catch (ParseException e)
                {
                    throw new RccFormatException("File: " + rccFile.getName() + "; Wrong date value format for 'date': " + dateString, e);
                }
            }
            
            List<String> codeclassParsedValues = codeSummaryMap.get("codeclass"); // there are a lot of codeclass, FLAG, Count, etc.
            List<String> nameParsedValues = codeSummaryMap.get("name");

            // The repository folder is chosen from the scanned date, or today when there is none.
            // The path is "raw/", a four-digit year, "/" and a two-digit month.
            Date scannedDate = lane.getScannedDate() != null ? lane.getScannedDate() : new Date();
            String yyyyMM = new SimpleDateFormat("yyyy/MM").format(scannedDate);
            String repositoryFolderName = "raw/" + yyyyMM;
            lane.setDataFilePath(FileUtil.copyAndCompressFile(filePreviewObject.getFileObject(), repositoryFolderName));
            

            // Lookups use the upper-cased generlf value, so stored codeset names must match that
            // form. The error message shows the preview's own codeset name.
            String codesetName = lane.getGeneRLF().toUpperCase();
            if (!codesetsCache.containsKey(codesetName))
            {
            	GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
        		Object existingCodeset = codesetDao.findByProperty("codesetName", codesetName);
                if (existingCodeset == null)
                    throw new RuntimeException("Codeset " + filePreviewObject.getCodesetName() + " does not exist.");

                codesetsCache.put(codesetName, (Codeset) existingCodeset);
            }
            
            Codeset codeset = codesetsCache.get(codesetName);

            // Sample
            String sampleName = sampleMap.get("id");
            Sample sample;
            // The first sample stored under this name is reused. Only an unknown name creates a
            // new Sample, and the cache saves the query for later files.
            if (!samplesCache.containsKey(sampleName))
            {                
                List<Object> samplesWithName = sampleDao.findAllByProperty("sampleName", sampleName);
                Object existingSample = null;
                if (!samplesWithName.isEmpty())
	                existingSample =  samplesWithName.get(0);
                
                if (existingSample == null)
                {
                    sample = new Sample();
                    sample.setSampleName(sampleName);
                    sampleDao.saveOrUpdate(sample);
                }
                else
                {
                    sample = (Sample) existingSample;
                }
                samplesCache.put(sampleName, sample);
            }
            else
            {
                sample = samplesCache.get(sampleName);
            }

            // Lane
            lane.setCodeset(codeset);
            lane.setSample(sample);
            laneDao.saveOrUpdate(lane);

            // The refresh loads the lanes collection from the database, so the count below
            // includes the lane just saved.
            session.refresh(codeset); // refresh must be performed after the lane for this codeset has been persisted
            // Example: a codeset with 4 stored lanes gets a size of 5 after this file's lane. This
            // lane is number 5 and the cache moves to 6, so the next file in the run gets 6
            // whatever its refresh returns.
            int codesetSize = codeset.getLanes().size();
            codesetSizeCache.putIfAbsent(codesetName, codesetSize);
            lane.setCodesetNumber(codesetSizeCache.get(codesetName));
            codesetSizeCache.put(codesetName, codesetSizeCache.get(codesetName) + 1); // codesetSize + 1 by the first import

            lane.getLaneSamples().clear();

            List<CodesetSamplePattern> sets = codeset.getSets();
            // One lane sample is made per sample pattern, in the codeset's set order.
            for (CodesetSamplePattern codesetSet: sets)
            {
                LaneSample laneSample = new LaneSample();
                laneSample.setCodesetSample(codesetSet);
                laneSample.setLane(lane);

                // A 32-plex sample name comes from NameUtil using the set count, set index and
                // lane number. A plain codeset uses the sample name. Other multiplexed codesets
                // leave the name unset before their full name is built.
                if (codeset.isMultiplexed32Flag())
                {
                    int setIndex = codesetSet.getSetIndex();
                    int laneNumber = lane.getLaneNumber();
                    String sampleNameForGinsu = NameUtil.getSampleNameForGinsu(sets.size(), setIndex, laneNumber);
                    laneSample.setName(sampleNameForGinsu);
                }
                else if (!codeset.isMultiplexedFlag())  // sample is imported as RCC
                {
                    if (sample != null)
                        laneSample.setName(sample.getSampleName()); // laneSample has name as original sample
                }

                if (codeset.isMultiplexedFlag())
                    laneSample.setFullName(NameUtil.getSampleNameForNPlex(sets.size(), codesetSet.getSetIndex(), laneSample.getName(), lane.getRccFileName()));
                else
                    laneSample.setFullName(lane.getRccFileName());

                laneSetDao.saveOrUpdate(laneSample);

                lane.getLaneSamples().add(laneSample); // add lane samples
            }

            // Code Summary
            List<String> countParsedValues = codeSummaryMap.get("count");
            // The count, codeclass and name lists are read by the same index, so they must be
            // aligned.
            int[] codeSummary = new int[countParsedValues.size()];
            for (int i = 0; i < countParsedValues.size(); i++)
            {
                String countText = countParsedValues.get(i);
                Integer count = getInteger(countText); // get value of count by i
                // A miRNA file subtracts background from Housekeeping counts and from code classes
                // starting with Endogenous.
                boolean miRNASubtract = filePreviewObject.containsAnalyteType(AnalyteType.miRNA) && 
	                			       (codeclassParsedValues.get(i).equalsIgnoreCase(ClassCode.HOUSEKEEPING.getLabelInLowerCase()) || 
	                					codeclassParsedValues.get(i).toLowerCase().startsWith(ClassCode.ENDOGENOUS.getLabelInLowerCase())); // the code class is Housekeeping or Endogenous
	            
                boolean miRGESubtract = miRNASubtract && !codeset.isMultiplexed32Flag();
	            
                if (miRNASubtract || miRGESubtract)
                {
                    // The subtraction needs a name of exactly two parts around "|". The second
                    // part is the factor that scales the POS_A count.
                    String[] split = nameParsedValues.get(i).split("\\|"); // name parsed values are split by "|"
                    if (split.length == 2)
                    {
                        // A POS_A index of -1 means no POS_A probe, and the count is kept as it
                        // is.
                        int posAIndex = getCodesetHelperForQC(session, codeset).getPosA(AnalyteType.SYSTEM);
                        if (posAIndex != -1)
                        {
                            double posAValue = getDouble(countParsedValues.get(posAIndex));
                            double fmolMed = getDouble(split[1]);
                            // Example: count 500, POS_A count 2000 and factor 0.05 give 500 minus
                            // 100, which is 400.
                            count = count - (int) Math.round(posAValue * fmolMed);
                        }
                    }
                }
                // Counts are floored at 1. A raw 0, or 50 minus 100, is stored as 1.
                if (count <= 0)
                    count = 1;
                
	            codeSummary[i] = count;
            }

            // QC details are bound to this lane and saved with their parameters before QC runs on
            // them.
            for (QCDetails qcDetails: qcDetailsList)
            {
                qcDetails.setLane(lane);
                qcParameterDao.saveOrUpdate(qcDetails.getQcParameter());
                qcDetailsDao.saveOrUpdate(qcDetails);
            }
            lane.setQcDetailsList(qcDetailsList);

            // QC Calculation
            CodesetHelper codesetHelper = getCodesetHelperForQC(session, codeset);
            QCHelper.runAllQC(lane, qcDetailsList, codesetHelper, codeSummary);
            // The lane's flag is derived from the QC details after runAllQC has worked on them.
            lane.setQcFlag(QCDetailsUtil.getQCFlag(qcDetailsList));
	            
            // The lane is saved first so getId is set. The id goes into the summary file name, and
            // a second save stores the path.
            laneDao.saveOrUpdate(lane);
            lane.setCodeSummaryFilePath(FileUtil.saveCodeSummary(codeSummary, lane.getRccFileName() + "_" + lane.getId() + "_summary.ser"));
            laneDao.saveOrUpdate(lane);
            
            // Messages
            for (String msg: messages)
            {
                Message message = new Message();
                message.setMessageText(msg);
                message.setLane(lane);
                messagesDao.saveOrUpdate(message);
            }

        }
        catch (IOException e)
        {
            LOGGER.error("Exception on creating Lanes and LaneSamples", e);
            // Wrapping IOException as unchecked lets importRccInfo catch it like other failures,
            // roll back and record it on the file.
            throw new RuntimeException(e);
        }
        catch (NumberFormatException e)
        {
        	e.printStackTrace();
            throw new RccFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
        }
    }

    /**
     * A null value becomes 0. Text that is not a number becomes an RccFormatException that quotes
     * the value.
     */
    private double getDouble(String value) throws RccFormatException
    {
        try 
        {        
            return value == null ? 0 : Double.parseDouble(value);
        }
        catch (NumberFormatException e)
        {
            throw new RccFormatException("Expected numeric value, but was '" + value + "'", e);
        }
    }

    /**
     * Accepts only whole numbers, so "12.5" throws RccFormatException, while a null value becomes
     * 0.
     */
    private int getInteger(String value) throws RccFormatException
    {
        try 
        {        
            return value == null ? 0 : Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            throw new RccFormatException("Expected numeric value, but was '" + value + "'", e);
        }
    }

    /**
     * Keeps one helper per codeset name for the whole import. It is built with the session in use
     * at first call and is reused after importRccInfo replaces that session.
     */
    private CodesetHelper getCodesetHelperForQC(Session session, Codeset codeset)
    {
        String codesetName = codeset.getCodesetName();
        if (!codesetHelperCache.containsKey(codesetName))
        {
            codesetHelperCache.put(codesetName, new CodesetHelper(session, codeset));
        }

        return codesetHelperCache.get(codesetName);
    }

    /**
     * Returns -1 below 10, 1 above 100 and 0 from 10 to 100 inclusive. For example, 9 gives -1, 10
     * gives 0 and 101 gives 1.
     */
    private int getLowCountsFlag(int value)
    {
        if (value < 10)
            return -1;
        else if (value > 100)
            return 1;
        
        return 0;
    }

}
