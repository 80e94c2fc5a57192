/*
 * Imports RCC files in two passes. The first pass creates a Codeset, with its code classes,
 * records, probes, genes and sample patterns, for each distinct codeset name not yet loaded, using
 * one session and transaction per codeset. The second pass saves the QC parameters, then turns
 * each file into a Lane with its sample, lane samples, count summary, QC results and messages,
 * sharing one session across files. That pass keeps three caches (codesets, samples, QC helpers)
 * that live only for the duration of importRccInfo. A failure in one file or codeset is stored on
 * its preview object and the batch continues, while progress and cancellation go through the
 * ProgressMonitor.
 */
package com.lorrivik.services.importing.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.SystemType;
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
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.services.util.NumberUtil;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The three cache fields are replaced at the start of every importRccInfo run and set to null at
 * its end, so they are only usable from code called inside that run.
 */
public class RccImportServiceImpl extends AbstractService implements RccImportService {
	
	/**
	 * These prefixes are compared against lower-cased code class names: POSITIVE and ENDOGENOUS
	 * when counting multiplexed sets, HOUSEKEEPING and ENDOGENOUS when choosing miRNA rows for
	 * subtraction.
	 */
	private static final String POSITIVE = "positive";
	private static final String ENDOGENOUS = "endogenous";
	private static final String HOUSEKEEPING = "housekeeping";
	
	/**
	 * The counter is pre-incremented and compared with '>', so the session is replaced after every
	 * 51st file since the last reset.
	 */
	private static final int REFRESH_SESSION_COUNT = 50;

	/**
	 * QC helper per codeset name, built lazily by getCodesetInfoForQC and reused for every lane of
	 * that codeset in the run.
	 */
	private Map<String, CodesetRecordsQcHelper> codesetControlPositions;
	/**
	 * Keyed by the upper-cased generlf value of the file, not by the preview object's codeset
	 * name.
	 */
	private Map<String, Codeset> codesetsCache;
	/**
	 * Keyed by the sample id from the file's sample section; emptied after any failed file.
	 */
	private Map<String, Sample> samplesCache;

	public RccImportServiceImpl(SessionProvider sessionProvider) {
		super(sessionProvider);
	}

	@Override
    public void importFiles(ProgressMonitor progressMonitor, Map<CodesetType, QCParameter> qcParameterMap,
            RccFilePreviewObject... filePreviewObjects) throws RccFormatException {
		
		// A null or empty array returns before any progress update.
		if (filePreviewObjects == null || filePreviewObjects.length == 0) {
			return;
		}
		
		// Codesets must exist before lanes are imported, because importRccFileInternal fails for a
		// file whose codeset cannot be found by name.
		importCodesetInfo(progressMonitor, filePreviewObjects);
		importRccInfo(progressMonitor, qcParameterMap, filePreviewObjects);		
	}

	private void importCodesetInfo(ProgressMonitor progressMonitor, RccFilePreviewObject[] filePreviewObjects)
			throws RccFormatException {
		
		progressMonitor.setProgress(0f);
		// Only one preview object per codeset name is kept: the first not-yet-loaded file in array
		// order. Other files with that name are not parsed here and are not marked if the codeset
		// fails.
		Map<String, RccFilePreviewObject> newCodeset = new HashMap<String, RccFilePreviewObject>();
		for(RccFilePreviewObject filePreviewObject : filePreviewObjects) {
			if (!filePreviewObject.isCodesetLoaded() &&
					!newCodeset.containsKey(filePreviewObject.getCodesetName())) {
				newCodeset.put(filePreviewObject.getCodesetName(), filePreviewObject);
			}		
		}
		
		Collection<RccFilePreviewObject> values = newCodeset.values();
		// When every codeset is already loaded, this returns without setting progress to 1.
		if (values == null || values.size() == 0) {
			return;
		}
		
		float step = 0;
		for(RccFilePreviewObject filePreviewObject : values) {
			Session session = openSession();
			Transaction transaction = session.beginTransaction();
			try {
				step++;
				progressMonitor.setMessage("Prepare codeset " + filePreviewObject.getCodesetName());
				// With 3 new codesets the bar reads 0.25, 0.5 and 0.75, then 1 after the loop.
				progressMonitor.setProgress(step / (values.size() + 1));
				createCodesetForRcc(filePreviewObject, session);
				// Returning here skips the commit for this codeset; the finally block still closes
				// the session.
				if (progressMonitor.isCancelled()) return;
				transaction.commit();
			}
			catch (Exception e) {
				// Only this codeset's work is rolled back, and the error goes to the
				// representative preview object.
				transaction.rollback();
				filePreviewObject.setImportError(e);
			}
			finally {
				session.close();
			}
		}
		progressMonitor.setProgress(1);
		
	}
	
	
	/**
	 * One session serves all files, and each file runs in its own transaction, so committed files
	 * stay even if later ones fail or the run is cancelled.
	 */
	private void importRccInfo(ProgressMonitor progressMonitor, Map<CodesetType, QCParameter> qcParameterMap, RccFilePreviewObject[] filePreviewObjects) throws RccFormatException {
		
		Session session = openSession();
		
		progressMonitor.setProgress(0f);
		codesetControlPositions = new HashMap<String, CodesetRecordsQcHelper>();
		codesetsCache = new HashMap<String, Codeset>();
		samplesCache = new HashMap<String, Sample>();
		try {			
			float filesImported = 0;
			
			Collection<QCParameter> qcParameters = qcParameterMap.values();
			// Each QC parameter is saved in its own transaction before any lane. On a Hibernate
			// error it is printed, the session is replaced and the loop goes on with the next
			// parameter.
			for(QCParameter parameter : qcParameters) {
				Transaction qcParamTransaction = session.beginTransaction();
				try {
					GenericDao<QCParameter> qcParameterDao = new GenericDao<QCParameter>(session, QCParameter.class);
					qcParameterDao.saveOrUpdate(parameter);
					qcParamTransaction.commit();
				} catch (HibernateException e) {
					qcParamTransaction.rollback();
					//if error, reopen session :(
					session.close();
					session = openSession();
					e.printStackTrace();
				}
			}	
			
			int counter = 0;

			// files are imported in sorted order
			ArrayList<RccFilePreviewObject> values = new ArrayList<>(Arrays.asList(filePreviewObjects));
			// The ordering comes from RccFilePreviewObject's compareTo. It decides the order in
			// which lanes join a codeset and therefore each lane's codesetNumber.
			Collections.sort(values);
			
			for(RccFilePreviewObject filePreviewObject : values) {
				Transaction transaction = session.beginTransaction();
				// This is null when the map has no entry for the file's codeset type, and then QC
				// is skipped for that file.
				QCParameter qcParameter = qcParameterMap.get(filePreviewObject.getCodesetType());
				progressMonitor.setMessage("Loading " + filePreviewObject.getFileName());
				// With 4 files the bar shows 0, 0.2, 0.4 and 0.6 before each file, then 1 at the
				// end.
				progressMonitor.setProgress(filesImported / (filePreviewObjects.length + 1));
				
				try {
					importRccFileInternal(filePreviewObject, qcParameter, session);
					transaction.commit();
				}
				catch (Exception e) {
					// After a rollback the session may hold stale entities, so it is replaced. The
					// sample cache is emptied, as it may hold samples whose insert was rolled back;
					// the other caches still hold entities from the closed session.
					transaction.rollback();
					//if error, reopen session :(
					session.close();
					session = openSession();
					samplesCache.clear();
					filePreviewObject.setImportError(e);
				}

				
				filesImported++;
				// Cancelling returns only between files; the finally block closes the session and
				// drops the caches.
				if (progressMonitor.isCancelled()) return;
				
				//every REFRESH_SESSION_COUNT imported files the session is reopened
				if (++counter > REFRESH_SESSION_COUNT) {
					session.close();
					session = openSession();
					counter = 0;
				}
			}

			progressMonitor.setProgress(1);
		}
		finally {
			session.close();
			codesetControlPositions = null;
			codesetsCache = null;
			samplesCache = null;
		}
		
	}
	
	/**
	 * Does nothing when a codeset with this name is already stored. Otherwise it parses the whole
	 * file and builds one CodesetRecord per code summary row, in file order.
	 */
	private void createCodesetForRcc(RccFilePreviewObject filePreviewObject, Session session) throws RccFormatException {
		try {
			RccFileParser parser = new RccFileParser();
			GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
			GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao<CodesetSamplePattern>(session, CodesetSamplePattern.class);
			
			Object c = codesetDao.findByProperty("codesetName", filePreviewObject.getCodesetName());
			
			if (c == null) {
				File rccFile = filePreviewObject.getFileObject();
	
				RccData rccData = parser.parse(rccFile, RccFilePart.ALL);
	
				Map<String, List<String>> codeSummaryMap = rccData.getCodeSummaryMap();			
				Map<String, String> headerMap = rccData.getHeaderMap();
				
				// These are parallel lists indexed by row; the loop runs over the name list, so
				// the accession and codeclass lists need at least as many entries.
				List<String> accessionParsedValues = codeSummaryMap.get("accession");
				List<String> codeclassParsedValues = codeSummaryMap.get("codeclass");
				List<String> nameParsedValues = codeSummaryMap.get("name");
				
				//lane type compliance
				if (!CodesetRecordImportHelper.checkLaneTypeCompliance(filePreviewObject.getCodesetType(), codeclassParsedValues, nameParsedValues)) {
					throw new RccFormatException("Wrong codeset type selected for Rcc file " + filePreviewObject.getFileName() + " does not comply with selected codeset type.");
				}
	
				// create codeset
				Codeset codeset = new Codeset();
				codeset.setCodesetName(filePreviewObject.getCodesetName());
				codeset.setCodesetType(filePreviewObject.getCodesetType());
				// The systemtype header is optional; without it no system type is set.
				String systemType = headerMap.get("systemtype");
				if (systemType != null) {
					codeset.setSystemType(SystemType.getSystemType(systemType));
				}
				codesetDao.saveOrUpdate(codeset);
	
				HashMap<String, CodeClass> codeClassMap = new HashMap<String, CodeClass>();
				HashMap<Integer, CodesetSamplePattern> codesetSetMap = new HashMap<Integer, CodesetSamplePattern>();
				
				// Set 0 always exists, so a codeset with no numbered classes still gets one
				// pattern holding every record.
				CodesetSamplePattern zeroSet = new CodesetSamplePattern();
				zeroSet.setSetIndex(0);
				zeroSet.setCodeset(codeset);
				codesetSetMap.put(0, zeroSet);
				
				//detect multiplexed codesets
				CodesetType codesetType = codeset.getCodesetType();
				boolean multiplexed32 = CodesetRecordImportHelper.testMultiplexed32(codeclassParsedValues, codesetType);
				boolean multiplexed = multiplexed32 || CodesetRecordImportHelper.testMultiplexed(codeclassParsedValues, codesetType);
				boolean proteinAssay = CodesetRecordImportHelper.testProteinAssay(codeclassParsedValues, codesetType);
				Set<CodesetRecord> commonRecords = new HashSet<CodesetRecord>();
				GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<CodesetRecord>(session, CodesetRecord.class);
				
				for (int i=0; i<nameParsedValues.size(); i++) {
					
					CodesetRecord codesetRecord = new CodesetRecord();
					
					String accessionValue = accessionParsedValues.get(i);
					String codeClassValue = codeclassParsedValues.get(i);
					
					//strip the trailing S, e.g. C_8S -> C_8
					if (multiplexed32 && NumberUtil.isStringEndsWithNumberS(codeClassValue)) {
						codeClassValue = codeClassValue.substring(0, codeClassValue.length() - 1);
					}
	
					// codeClassMap is local to this call, so each new codeset saves its own
					// CodeClass rows, even for names other codesets already use.
					CodeClass codeClass = codeClassMap.get(codeClassValue);
					
					if (codeClass == null) {
						GenericDao<CodeClass> codeClassDao = new GenericDao<CodeClass>(session, CodeClass.class);
						codeClass = new CodeClass();
						codeClass.setName(codeClassValue);
						codeClassDao.saveOrUpdate(codeClass);
						codeClassMap.put(codeClassValue, codeClass);
					}
	
					String nameValue = nameParsedValues.get(i);
					
					// Example: "Endogenous3" gives index 2. "Endogenous1" gives index 0 and so
					// joins the zero set created above.
					if ((codesetType == CodesetType.CNV || codesetType == CodesetType.GX) && NumberUtil.isStringEndsWithNumber(codeClassValue)) {
						//multiplexed CNV/GX codeset

						//class numbers start at 1 -> offset -1
						int index = NumberUtil.getNumberFromStringEnd(codeClassValue) - 1;
						
						CodesetSamplePattern set;
						if (codesetSetMap.containsKey(index)) {
							set = codesetSetMap.get(index);
						}
						else {
							set = new CodesetSamplePattern();
							set.setSetIndex(index);
							set.setCodeset(codeset);							
							codesetSetMap.put(index, set);
						}
						
						//add records to particular index
						set.getCodesetRecords().add(codesetRecord);
					}
					else {
						//add common records to all multiplexed sets
						commonRecords.add(codesetRecord);
					}
					
					//read additional record values from the name
					CodesetRecordImportHelper.setAdditionalRecordValues(nameValue, codeClass.getName(), codesetRecord);
					
					// Probes, gene labels and genes are only linked for CNV or multiplexed
					// codesets; other records keep no probe.
					if (codesetType == CodesetType.CNV || multiplexed) {
						GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
						GenericDao<GeneLabel> geneLabelDao = new GenericDao<GeneLabel>(session, GeneLabel.class);
						GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
		
						String probeName = CodesetRecordImportHelper.getPosName(nameValue, codeClass.getName());
						
						// The probe is looked up first by the position name derived from the row
						// name and class, then by the raw row name, taking the first match.
						Object probeObj = probeDao.findByProperty("probeName", probeName);
						if (probeObj == null) {
							//fall back to searching by the raw name
							List<Object> values = probeDao.findAllByProperty("probeName", nameValue);
							if (!values.isEmpty())
								probeObj = values.get(0);
						}
						
						Probe probe;
						if (probeObj == null) {
							// A probe found by neither name is built from the row name and stored
							// under the raw name.
							probe = CodesetRecordImportHelper.parseRecordString(nameValue, codeClass.getName());
							probe.setProbeName(nameValue);
						}
						else {
							probe = (Probe)probeObj;
						}
						
						String geneName = codesetRecord.getGeneName();
						// A new GeneLabel tied to this codeset is saved for every record, even
						// when the probe is reused, so a shared probe gathers one label per
						// codeset.
						GeneLabel geneLabel = new GeneLabel(geneName, codeset);
						geneLabelDao.save(geneLabel);
						probe.setGeneName(null);
						probe.getGeneLabels().add(geneLabel);
						
						// Genes are shared by accession number across probes and codesets.
						Object geneObj = geneDao.findByProperty("accessionNumber", accessionValue);
						Gene gene;
						if (geneObj == null) {
							gene = new Gene();
							gene.setAccessionNumber(accessionValue);
							geneDao.saveOrUpdate(gene);
						}
						else {
							gene = (Gene) geneObj;
						}
						probe.setGene(gene);
						
						probeDao.saveOrUpdate(probe);
						codesetRecord.setProbe(probe);
					}
	
					codesetRecord.setCodeClass(codeClass);
					codesetRecord.setCodeset(codeset);
					codesetRecord.setOrderNumber(i);
					// The sample order starts as the row index; for multiplexed codesets it is
					// passed to populateSampleOrderNumbers after all sets exist.
					codesetRecord.setSampleOrderNumber(i);
					codesetRecord.setAccession(accessionValue);
					codesetRecordDao.saveOrUpdate(codesetRecord);
	
					codeset.getRecords().add(codesetRecord);
				}
				
				Collection<CodesetSamplePattern> sets = codesetSetMap.values();
				ArrayList<CodesetSamplePattern> setList = new ArrayList<CodesetSamplePattern>(sets);
				
				// Sorting by set index gives the codeset's set list ascending order, e.g. indices
				// 0, 1, 2, 3.
				Collections.sort(setList, new Comparator<CodesetSamplePattern>() {
					@Override
					public int compare(CodesetSamplePattern o1, CodesetSamplePattern o2) {
						return o1.getSetIndex() - o2.getSetIndex();
					}
				});
				
				// Sets are saved only after the record loop, so each already holds its indexed
				// records, and every set, set 0 included, also gets all common records.
				for(CodesetSamplePattern set : setList) {
					set.getCodesetRecords().addAll(commonRecords);
					codesetSetDao.save(set);
				}
				
				codeset.setMultiplexed32Flag(multiplexed32);
				codeset.getSets().clear();
				codeset.getSets().addAll(setList);
				codesetDao.update(codeset);
			
				if (codesetType == CodesetType.Other || codesetType == CodesetType.miRGE ||
						codesetType == CodesetType.CNV || codesetType == CodesetType.GX || proteinAssay) {
					
					//count the numbered Positive/Endogenous classes
					int count = 0;
					// Class names here are the keys after the trailing S was stripped.
					Set<String> classNames = codeClassMap.keySet();
					String prefix = codesetType == CodesetType.miRGE ? POSITIVE : ENDOGENOUS;
					for(String name : classNames) {
						if (name.toLowerCase().startsWith(prefix)) {
							count++;
						}
					}
	
					//more than one such class means a multiplexed codeset
					if (count > 1) {
						codeset.setSetCount(count);
						codeset.setMultiplexedFlag(multiplexed);
						codesetDao.update(codeset);
					}
				}
				
				// This reads the flag as left by the branch above within this call.
				if (codeset.isMultiplexedFlag()) {
					//calculate sampleOrderNumber for records
					populateSampleOrderNumbers(codeset, session);
				}				
			}
		}
		catch (NumberFormatException e) {
			// Number errors from the row parsing helpers become a format error for this file.
			throw new RccFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
		}

	}

	/**
	 * Runs inside the caller's transaction. Any exception leaves the caller to roll back, replace
	 * the session and record the error on the preview object.
	 */
	private void importRccFileInternal(RccFilePreviewObject filePreviewObject,
			QCParameter qcParameter, Session session) throws RccFormatException {
		RccFileParser parser = new RccFileParser();
		
		try {
			File rccFile = filePreviewObject.getFileObject();

			RccData rccData = parser.parse(rccFile, RccFilePart.ALL);

			Map<String, String> headerMap = rccData.getHeaderMap();
			Map<String, String> sampleMap = rccData.getSampleMap();
			Map<String, String> laneMap = rccData.getLaneMap();
			Map<String, List<String>> codeSummaryMap = rccData.getCodeSummaryMap();
			List<String> messages = rccData.getMessages();

			Lane lane = new Lane();
			lane.setRccFileName(filePreviewObject.getFileName());
			lane.setRccFileVersion(headerMap.get("fileversion"));
			lane.setSoftwareVersion(headerMap.get("softwareversion"));

			lane.setImportDate(new Date());
			lane.setScannerId(laneMap.get("scannerid"));
			
			// A missing key gives null through getInteger; a non-numeric value raises
			// RccFormatException.
			lane.setStagePosition(getInteger(laneMap.get("stageposition")));
			String bindingdensity = laneMap.get("bindingdensity");
			
			lane.setBindingDensity(getDouble(bindingdensity));
			
			lane.setFovCount(getInteger(laneMap.get("fovcount")));
			lane.setFovCounted(getInteger(laneMap.get("fovcounted")));
			
			lane.setCartridgeId(laneMap.get("cartridgeid"));
			lane.setLaneNumber(getInteger(laneMap.get("id")));

			lane.setGeneRLF(sampleMap.get("generlf"));
			
			//proceed with date value
			String dateString = sampleMap.get("date");
			// The date is optional; without it the scanned date stays unset, and the current date
			// is used for the repository folder below.
			if (dateString != null) {
				try {
					lane.setScannedDate(LaneUtil.parseDate(dateString));
				}
				catch (ParseException e) {
					throw new RccFormatException("File: " + rccFile.getName() + "; Wrong date value format for 'date': " + dateString, e);
				}
			}
			
			lane.setComments(sampleMap.get("comments"));
			lane.setOwner(sampleMap.get("owner"));
			lane.setSystemAPF(sampleMap.get("systemapf"));

			List<String> codeclassParsedValues = codeSummaryMap.get("codeclass");
			List<String> nameParsedValues = codeSummaryMap.get("name");
			
			//lane type compliance
			if (!CodesetRecordImportHelper.checkLaneTypeCompliance(filePreviewObject.getCodesetType(), codeclassParsedValues, nameParsedValues)) {
				throw new RccFormatException("Rcc file " + filePreviewObject.getFileName() + " does not comply with selected codeset type.");
			}
			Date scannedDate = lane.getScannedDate() != null ? lane.getScannedDate() : new Date();
			String yyyyMM = new SimpleDateFormat("yyyy/MM").format(scannedDate);
			// The folder is "raw/" followed by the four-digit year and two-digit month of the
			// scan, or of now when the scan date is missing.
			String repositoryFolderName = "raw/" + yyyyMM;
			lane.setDataFilePath(FileUtil.copyAndCompressFile(filePreviewObject.getFileObject(), repositoryFolderName));
			
			
			// The codeset is resolved from the file's own generlf value, upper-cased, and a
			// missing one aborts this file.
			String codesetName = lane.getGeneRLF().toUpperCase();
			if (!codesetsCache.containsKey(codesetName)) {
				GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
				Object c = codesetDao.findByProperty("codesetName", codesetName);
				if (c == null) {
					throw new RuntimeException("Codeset " + filePreviewObject.getCodesetName() + " does not exist.");
				}
				codesetsCache.put(codesetName, (Codeset)c);
			}
			Codeset codeset = codesetsCache.get(codesetName);
			
			// The type check applies only when the preview object carries a codeset type.
			if((filePreviewObject.getCodesetType() != null) && (codeset.getCodesetType() != filePreviewObject.getCodesetType())) {
				throw new RuntimeException("Codeset " + filePreviewObject.getCodesetType() 
				 + " does not correspond to selected " + codeset.getCodesetType() + " type for " 
				 + filePreviewObject.getCodesetName() + ".");
			}
			
			String sampleName = sampleMap.get("id");
			Sample sample;
			if (!samplesCache.containsKey(sampleName)) {
				GenericDao<Sample> sampleDao = new GenericDao<Sample>(session, Sample.class);
				// When several samples share the name, the first one returned is used. A new
				// sample is saved immediately so later files in the run reuse it through the
				// cache.
				List<Object> sampleNames = sampleDao.findAllByProperty("sampleName", sampleName);
				Object s = null;
				if(!sampleNames.isEmpty()) {
					s = sampleNames.get(0);
				}
				
				if (s == null) {
					sample = new Sample();
					sample.setSampleName(sampleName);
					sampleDao.saveOrUpdate(sample);
				}
				else {
					sample = (Sample)s;
				}
				samplesCache.put(sampleName, sample);
			}
			else {
				sample = samplesCache.get(sampleName);
			}
			
			
			lane.setCodeset(codeset);
			lane.setSample(sample);
			GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
			// The lane is saved before the codeset refresh, and codesetNumber is taken from the
			// reloaded lane collection's size.
			laneDao.saveOrUpdate(lane);
			
			session.refresh(codeset);
			lane.setCodesetNumber(codeset.getLanes().size());
			
			GenericDao<LaneSample> laneSetDao = new GenericDao<LaneSample>(session, LaneSample.class);
			lane.getLaneSamples().clear();
			
			List<CodesetSamplePattern> sets = codeset.getSets();
			// One LaneSample is made per sample pattern. A 32-plex codeset gets generated names
			// from set count, set index and codesetNumber. A non-multiplexed one uses the sample
			// name. Other multiplexed codesets leave the name unset.
			for (CodesetSamplePattern codesetSet : sets) {
				LaneSample laneSample = new LaneSample();
				laneSample.setCodesetSample(codesetSet);
				laneSample.setLane(lane);
				//generate name for sample into which we have put this laneSample
				if (codeset.isMultiplexed32Flag()) {
					int setIndex = codesetSet.getSetIndex();
					// A missing codesetNumber counts as 0 for the generated name.
					int codesetNumber = lane.getCodesetNumber() == null ? 0 : lane.getCodesetNumber();
					String sampleNameForGinsu = NameUtil.getSampleNameForGinsu(sets.size(), setIndex, codesetNumber);
					laneSample.setName(sampleNameForGinsu);
				}
				else if (!codeset.isMultiplexedFlag()) {
					if (sample != null) {
						laneSample.setName(sample.getSampleName());
					}
				}
				laneSetDao.saveOrUpdate(laneSample);
				lane.getLaneSamples().add(laneSample);
			}
			

			List<String> countParsedValues = codeSummaryMap.get("count");
			
			// codeSummary holds the stored counts and lowCounts their flags, both indexed like the
			// code summary rows.
			int[] codeSummary = new int[countParsedValues.size()]; 
			int[] lowCounts = new int[countParsedValues.size()]; 

			for(int i = 0; i < countParsedValues.size(); i++) {
				String str = countParsedValues.get(i);
				Integer count = getInteger(str);
				
				//check that we looking only on housekeeping and endogenous
				boolean miRNASubtract = filePreviewObject.getCodesetType() ==  CodesetType.miRNA
						&& (codeclassParsedValues.get(i).equalsIgnoreCase(HOUSEKEEPING)
						|| codeclassParsedValues.get(i).toLowerCase().startsWith(ENDOGENOUS));
				
				//check also if miRNA is not multiplexed
				boolean miRGESubtract = miRNASubtract && !codeset.isMultiplexed32Flag();
				
				if (miRNASubtract || miRGESubtract) {
					//if we have miRNA to read 2 numbers -> positiveControl|normFactor
					String[] split = nameParsedValues.get(i).split("\\|");
					if (split.length == 2) {
						//subtract the scaled positive control count
						
						CodesetRecordsQcHelper codesetRecordsQcHelper = getCodesetInfoForQC(codeset);
						int posA = codesetRecordsQcHelper.getPosA();
						String st = countParsedValues.get(posA);
						double positiveCount = getDouble(st);
						
						double normFactor = getDouble(split[1]);
						
						// Example: count 500, positive control 1200, factor 0.05 gives 500 -
						// round(60.0) = 440.
						count = (count - (int) Math.round(positiveCount * normFactor));
					}
				}
				
				//counts are stored as at least 1
				if (count <= 0) {
					count = 1;
				}
				codeSummary[i] = count;
				lowCounts[i] = getLowCountsFlag(count);
			}				
						
			// QC runs on the final adjusted counts and is skipped when no parameter exists for the
			// codeset type.
			if (qcParameter != null) {
				
				lane.setQcParameter(qcParameter);
								
				CodesetRecordsQcHelper codesetRecordsQcHelper = getCodesetInfoForQC(codeset);
				
				QcHelper.runAllQC(lane, qcParameter, codesetRecordsQcHelper, codeSummary);				
			}
									
			// The first save assigns the id used in the file names, e.g. "a.RCC" with id 17 gives
			// "a.RCC_17_summary.ser". The second save stores the resulting paths.
			laneDao.saveOrUpdate(lane);
			
			//saving files and update lane object path fields
			lane.setCodeSummaryFilePath(FileUtil.saveCodeSummary(codeSummary, lane.getRccFileName() + "_" + lane.getId() + "_summary.ser"));
			lane.setLowCountsFilePath(FileUtil.saveLowCounts(lowCounts, lane.getRccFileName() + "_" + lane.getId() + "_lowcnt.ser"));
			
			laneDao.saveOrUpdate(lane);
			
			GenericDao<Message> messagesDao = new GenericDao<Message>(session, Message.class);
			// One Message row is saved per parser message, each linked to this lane.
			for(String msg : messages) {
				Message message = new Message();
				message.setMessageText(msg);
				message.setLane(lane);
				
				messagesDao.saveOrUpdate(message);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			// Wrapping in RuntimeException still reaches the caller's catch of Exception, so the
			// file is marked failed.
			throw new RuntimeException(e);
		}
		catch (NumberFormatException e) {
			e.printStackTrace();
			throw new RccFormatException("File format error, expected number in " + filePreviewObject.getFileName(), e);
		}
	}

	/**
	 * A null input gives null instead of an exception; any other non-numeric text becomes an
	 * RccFormatException that quotes the value.
	 */
	private Double getDouble(String stringValue) throws RccFormatException {
		try {
			return stringValue == null ? null : (Double.parseDouble(stringValue));
		} 
		catch (NumberFormatException e) {
			throw new RccFormatException("Expected numeric value, but was '" + stringValue + "'", e);
		}
	}	
	
	/**
	 * Same contract as getDouble: null passes through as null, and bad text raises
	 * RccFormatException.
	 */
	private Integer getInteger(String stringValue) throws RccFormatException {
		try {
			return stringValue == null ? null : (Integer.parseInt(stringValue));
		} 
		catch (NumberFormatException e) {
			throw new RccFormatException("Expected numeric value, but was '" + stringValue + "'", e);
		}
	}	
	
	/**
	 * The helper is built once per codeset name per run. It relies on codesetControlPositions,
	 * which is non-null only inside importRccInfo.
	 */
	private CodesetRecordsQcHelper getCodesetInfoForQC(Codeset codeset) {
		CodesetRecordsQcHelper codesetRecordsQcHelper = codesetControlPositions.get(codeset.getCodesetName());
		if (codesetRecordsQcHelper == null) {
			codesetRecordsQcHelper = new CodesetRecordsQcHelper(codeset);
			codesetControlPositions.put(codeset.getCodesetName(), codesetRecordsQcHelper);
		}
		return codesetRecordsQcHelper;
	}
	
	
	/**
	 * Counts below 10 give -1, counts above 100 give 1, and 10 through 100 give 0; e.g. 1 gives
	 * -1, 50 gives 0 and 101 gives 1.
	 */
	protected int getLowCountsFlag(int value) {
		if (value < 10) {
			return -1;
		}
		else if (value > 100) {
			return 1;
		}
		else {
			return 0;
		}
	}	
	
}
