/*
 * Manages stored raw data, namely codesets and the lanes that reference them. It loads codesets
 * with their lanes already loaded, deletes lanes and codesets along with the rows and files that
 * depend on them, and writes entity updates. The load, reload and delete methods each open their
 * own Hibernate session and close it in a finally block, so the entities they return are detached.
 * deleteLanes shares one session across all lanes but gives each lane its own transaction, while
 * deleteCodeset uses a new session and transaction for each codeset. Files on disk are deleted
 * only after the database commit.
 */
package com.lorrivik.services.rawData.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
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
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.ProbeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Service implementation.
 */
public class RawDataServiceImpl extends AbstractService implements RawDataService {
	private static final Logger LOGGER = Logger.getLogger(RawDataServiceImpl.class);

	public RawDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }


    /**
     * Returns the uncompressed content of the named file through FileUtil; the caller owns the
     * stream and must close it.
     */
    @Override
	public InputStream getRawFileInputStream(String fileName) throws IOException {
		return FileUtil.getUncompressedFile(fileName);
	}


	@Override
	public List<Codeset> loadCodesetListWithLanes() {
		Session session = openSession();
		try {
			GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
			List<Codeset> codesetList = codesetDao.findAll();
			// Calling size() on each lanes collection loads it while the session is still open, so
			// callers can read the lanes after the session is closed.
			for (Codeset codeset : codesetList) {
				codeset.getLanes().size();
			}
			return codesetList;
		} finally {
			session.close();
		}
	}


	/**
	 * Runs the named query findConditionsByLane once per lane sample and collects every row it
	 * returns. The result is true as soon as any query returns a row. A lane with no samples gives
	 * false; a lane with three samples where only the second returns two rows gives true.
	 */
	@Override
	public boolean hasExperiment(final Lane lane) {
		List<Entity> entities = new LinkedList<Entity>();
		List<LaneSample> laneSamples = lane.getLaneSamples();

		for (final LaneSample laneSample : laneSamples) {
			List<Entity> samples =
					selectList("findConditionsByLane", new QueryCustomizer() {

						@Override
						public void setParameters(Query query) {
							query.setParameter("lane", laneSample);
						}
					});
			entities.addAll(samples);
		}
		return !entities.isEmpty();
	}


	/**
	 * All lanes share one session, but each lane is deleted in its own transaction. A failure
	 * rolls back only the current lane and is rethrown wrapped in a RuntimeException, which stops
	 * the loop; lanes deleted before it stay committed.
	 */
	@Override
	public void deleteLanes(Lane... lanes) {
		Session session = openSession();
		GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
		GenericDao<LaneSample> laneSampleDao = new GenericDao<LaneSample>(session, LaneSample.class);
		GenericDao<Message> messageDao = new GenericDao<Message>(session, Message.class);
		GenericDao<Sample> sampleDao = new GenericDao<Sample>(session, Sample.class);
		GenericDao<QCParameter> qcParameterDao = new GenericDao<QCParameter>(session, QCParameter.class);
		GenericDao<QCDetails> qcDetailsDao = new GenericDao<QCDetails>(session, QCDetails.class);
		// Reused on every pass and cleared before it is refilled, so it holds only the lanes that
		// merged the current lane.
		List<Lane> mergedLanes = new ArrayList<Lane>();

		try {
			for (Lane lane : lanes) {
				Transaction transaction = session.beginTransaction();
				LOGGER.info("Deleting lane: " + lane.getRccFileName());

				try {
					// Clearing removes every entity left over from the previous lane, and refresh
					// then rereads this lane's state and collections from the database.
					session.clear();
					session.refresh(lane);

					mergedLanes.clear();
					mergedLanes.addAll(LaneUtil.findLanesByMergedLane(lane, session));

					/*
					 *  Detach the lane from all lanes it is merged into.
					 */
					for (Lane laneFromDB : mergedLanes) {
						// The reference is removed first so that no lane still lists the lane
						// being deleted among its merged lanes.
						laneFromDB.getMergedLanes().remove(lane);
						laneDao.saveOrUpdate(laneFromDB);
					}
					Set<Message> messages = lane.getMessages();
					for (Message message : messages) {
						messageDao.remove(message);
					}
					Sample sample = lane.getSample();
					if (sample != null) {
						List<Lane> sampleLanes = sample.getLanes();
						// The sample is deleted only if this lane is its sole user: a sample
						// shared by two lanes is kept, one with a single lane is removed. The
						// lane's link is nulled first so it does not point to the removed sample.
						if (sampleLanes == null || sampleLanes.size() <= 1) {
							lane.setSample(null);
							sampleDao.remove(sample);
						}
					}

					List<QCDetails> qcDetailList = lane.getQcDetailsList();
					if (qcDetailList != null) {
						for (QCDetails qcDetails : qcDetailList) {
							QCParameter qcParameter = qcDetails.getQcParameter();

							// Each QC detail is unlinked from its lane and parameter, then
							// removed. A parameter is removed once its last detail is gone: a
							// parameter holding details A and B of this lane still has B after A
							// is removed, and is deleted after B.
							qcDetails.setLane(null);
							qcDetails.setQcParameter(null);
							qcDetailsDao.remove(qcDetails);

							if (qcParameter != null) {
								qcParameter.getQcDetails().remove(qcDetails);
								if (qcParameter.getQcDetails().isEmpty()) {
									qcParameterDao.remove(qcParameter);
								}
							}
						}
					}
					lane.getQcDetailsList().clear();

					/*
					 * Delete LaneSamples. Some of them can be merged - this fact complicates the deletion.
					 */
					List<LaneSample> laneSampleList = lane.getLaneSamples();

					for (LaneSample laneSample : laneSampleList) {
						// Lane samples that merged this sample drop it. Those left with no merged
						// samples are removed, and the rest are saved. The sample itself is
						// removed afterwards.
						for (LaneSample laneSampleFromDB : LaneSampleUtil.findLaneSamplesByMergedLaneSample(laneSample, session)) {
							laneSampleFromDB.getMergedLaneSamples().remove(laneSample);
							if (laneSampleFromDB.getMergedLaneSamples().isEmpty()) {
								laneSampleDao.remove(laneSampleFromDB);
							} else {
								laneSampleDao.saveOrUpdate(laneSampleFromDB);
							}
						}
						laneSampleDao.remove(laneSample);
					}
					lane.getLaneSamples().clear();

					/*
					 *  Delete lanes
					 */
					if (lane.isPersisted() && laneDao.findById(lane.getId()) != null) {
						laneDao.remove(lane);
					}
					for (Lane mergedLane : mergedLanes) {
						// A lane that merged only this lane now has an empty merged list and is
						// removed; a lane that merged two lanes keeps the other one and stays.
						if (mergedLane.getMergedLanes().isEmpty() && mergedLane.isPersisted() && laneDao.findById(mergedLane.getId()) != null) {
							laneDao.remove(mergedLane);
						}
					}

					transaction.commit();

					// Files are deleted after the commit. Any error here is printed and swallowed,
					// so the committed deletion stands. Only the low-counts path is checked for
					// null before use.
					try {
						String codeSummaryFilePath = lane.getCodeSummaryFilePath();
						FileUtil.deleteFile(FileUtil.getActualFile(codeSummaryFilePath));

						String lowCountsFilePath = lane.getLowCountsFilePath();
						if (lowCountsFilePath != null)
							FileUtil.deleteFile(FileUtil.getActualFile(lowCountsFilePath));

						String dataFilePath = lane.getDataFilePath();
						FileUtil.deleteFile(FileUtil.getActualFile(dataFilePath));
					} catch (Exception e) {
						// just log the error
						e.printStackTrace();
					}
				} catch (Exception e) {
					transaction.rollback();
					throw new RuntimeException(e);
				}
			}
		} finally {
			session.close();
		}
	}


	@Override
	public void deleteCodeset(Codeset... codesetList) {
		// Each codeset is deleted in its own session and transaction. An exception ends the loop,
		// and the codesets deleted before it stay deleted.
		for (Codeset codeset : codesetList) {
			doDeleteCodeset(codeset);
		}
	}


	private void doDeleteCodeset(Codeset codeset) {
		Session session = openSession();
		try {
			LOGGER.info("Deleting codeset: " + codeset);
			Transaction transaction = session.beginTransaction();
			GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);

			// The codeset is reloaded by id into this session. If any lane still references it,
			// the IllegalStateException leaves the transaction uncommitted, and the finally block
			// closes the session.
			codeset = codesetDao.findById(codeset.getId());
			if (!codeset.getLanes().isEmpty())
				throw new IllegalStateException("Codeset cannot be deleted because it referenced by lanes: " + codeset);

			GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao<CodesetSamplePattern>(session, CodesetSamplePattern.class);
			GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
			GenericDao<GeneLabel> geneLabelDao = new GenericDao<GeneLabel>(session, GeneLabel.class);
			GenericDao<Probe> probeDao = new GenericDao<Probe>(session, Probe.class);
			GenericDao<CodesetRecord> recordDao = new GenericDao<CodesetRecord>(session, CodesetRecord.class);
			GenericDao<AnalyteTypeDetails> analyteTypeDetailsDao = new GenericDao<AnalyteTypeDetails>(session, AnalyteTypeDetails.class);

			/*
			 * 1. delete codeset sets
			 */
			List<CodesetSamplePattern> sets = codeset.getSets();
			for (CodesetSamplePattern set : sets) {
				codesetSetDao.remove(set);
			}
			List<AnalyteTypeDetails> analyteTypeDetailsList = codeset.getAnalyteTypeDetailsList();
			// Record links and the codeset link are cleared before each analyte-detail row is
			// removed.
			for (AnalyteTypeDetails analyteTypeDetails : analyteTypeDetailsList) {
				analyteTypeDetails.getCodesetRecords().clear();
				analyteTypeDetails.setCodeset(null);
				analyteTypeDetailsDao.remove(analyteTypeDetails);
			}

			/*
			 * 2. for each record delete (if exists):
			 * - gene
			 * - probe
			 * - gene label
			 * - code class
			 */
			final Codeset currentCodeset = codeset;
			List<CodesetRecord> records = codeset.getRecords();
			for (CodesetRecord codesetRecord : records) {
				boolean removeGeneAndProbeFlag = true;
				Probe probe = codesetRecord.getProbe();
				Gene gene = probe.getGene();
				List<Probe> geneProbes = gene.getProbes();

				// keep gene and probe if any probe of the gene is used by another codeset
				for (Probe geneProbe : geneProbes) {
					for (CodesetRecord probeCodesetRecord : geneProbe.getRecords()) {
						if (probeCodesetRecord.getCodeset().getId() != codeset.getId())
							removeGeneAndProbeFlag = false;
					}
				}

				// delete gene labels for specific codeset
				List<GeneLabel> geneLabels = probe.getGeneLabels();
				List<GeneLabel> geneLabelsToRemove = new ArrayList<GeneLabel>();
				// Matching labels are collected first and removed in a second loop, because
				// removing them while iterating the probe's label list would throw
				// ConcurrentModificationException.
				for (GeneLabel geneLabel : geneLabels) {
					if (geneLabel.getCodeset().getId() == codeset.getId())
						geneLabelsToRemove.add(geneLabel);
				}
				for (GeneLabel geneLabel : geneLabelsToRemove) {
					probe.getGeneLabels().remove(geneLabel);
					geneLabelDao.saveOrUpdate(geneLabel);
					probeDao.saveOrUpdate(probe);
					List<GeneLabel> codesetGeneLabels = codeset.getGeneLabels();
					int index = codesetGeneLabels.indexOf(geneLabel);
					if (index != -1) {
						GeneLabel label = codesetGeneLabels.get(index);
						label.setCodeset(null);
						geneLabelDao.remove(label);
						codesetGeneLabels.remove(label);
					}
				}

				if (removeGeneAndProbeFlag) {
					gene = probe.getGene();

					// remove gene
					geneProbes = gene.getProbes();
					// The gene is removed only if it has at most one probe.
					if (geneProbes == null || geneProbes.size() <= 1) {
						geneDao.remove(gene);
					}

					// remove probe, which isn't related to any codeset
					List<CodesetRecord> probeRecords = probe.getRecords();

					// Iterables.all is true when every record of the probe belongs to this
					// codeset, and also when there are no records, so the probe is then removed.
					boolean all = Iterables.all(probeRecords, new Predicate<CodesetRecord>() {

						@Override
						public boolean apply(CodesetRecord codesetRecord) {
							return currentCodeset.getId() == codesetRecord.getCodeset().getId();
						}
					});

					if (probeRecords == null || all) {
						probe.getGeneLabels().clear();
						probeDao.remove(probe);
					}
				}

				// delete code class
				GenericDao<CodeClass> codeClassDao = new GenericDao<CodeClass>(session, CodeClass.class);
				CodeClass codeClass = codesetRecord.getCodeClass();
				if (codeClass != null) {
					codeClassDao.remove(codeClass);
				}

				recordDao.remove(codesetRecord);
			}

			// 3.0 detach gene labels from codeset
			List<GeneLabel> geneLabelsToRemove = new ArrayList<GeneLabel>(codeset.getGeneLabels());
			codeset.getGeneLabels().clear();
			codesetDao.saveOrUpdate(codeset);

			// 3.1 remove gene labels from probes
			for (GeneLabel geneLabel : geneLabelsToRemove) {
				// Every probe the query finds that still holds the label drops it before the label
				// itself is removed.
				List<Probe> probes = ProbeUtil.findProbesByGeneLabel(geneLabel, session);
				for (Probe probe : probes) {
					if (probe.getGeneLabels().contains(geneLabel)) {
						probe.getGeneLabels().remove(geneLabel);
						probeDao.saveOrUpdate(probe);
					}
				}
				geneLabel.setCodeset(null);
				geneLabelDao.remove(geneLabel);
			}

			// 4. delete codeset
			codesetDao.remove(codeset);
			transaction.commit();

			// 5. delete codeset file
			String dataFilePath = codeset.getDataFilePath();
			// The file is deleted only after the commit, so a failed delete keeps the file of the
			// codeset that stays stored.
			if (dataFilePath != null && dataFilePath.length() > 0) {
				FileUtil.deleteFile(FileUtil.getActualFile(dataFilePath));
			}
		} finally {
			session.close();
		}
	}

	/**
	 * Uses the caller's session and does not begin, flush or commit anything here; transaction
	 * handling and closing the session belong to the caller.
	 */
	@Override
	public void updateLane(Lane lane, Session session) {
		GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
		laneDao.update(lane);
	}

	@Override
	public void updateLane(Lane lane) {
		// The session comes from the ServiceFactory singleton. It is flushed before the commit and
		// cleared after it, and then closed in the finally block.
		Session session = ServiceFactory.getInstance().openSession();
		try {
			Transaction transaction = session.beginTransaction();
			GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
			laneDao.update(lane);
			// The update is written in its own transaction; a failure leaves it uncommitted.
			session.flush();
			transaction.commit();
			session.clear();
		} finally {
			session.close();
		}
	}

	@Override
	public void updateCodesetRecord(final CodesetRecord codesetRecord) {
		// The update runs inside the DatabaseOperation handed to wrapWithTransaction, which
		// supplies the session.
		wrapWithTransaction(new DatabaseOperation() {

			@Override
			public void run(Session session) {
				GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<CodesetRecord>(session, CodesetRecord.class);
				codesetRecordDao.update(codesetRecord);
			}
		});
	}


	@Override
	public void updateLaneSetAnnotation(final LaneSample laneSetAnnotation) {
		wrapWithTransaction(new DatabaseOperation() {
			@Override
			public void run(Session session) {
				final GenericDao<LaneSample> dao = new GenericDao<LaneSample>(session, LaneSample.class);
				dao.update(laneSetAnnotation);
			}
		});
	}


	@Override
	public Codeset reload(Codeset codeset) {
		Session session = openSession();
		try {
			final GenericDao<Codeset> dao = new GenericDao<Codeset>(session, Codeset.class);
			// Reads a fresh copy by id in a new session and loads its lanes, so the detached
			// result can be used after the session is closed.
			Codeset freshCodeset = dao.findById(codeset.getId());
			freshCodeset.getLanes().size(); // trigger lazy
			return freshCodeset;
		} finally {
			session.close();
		}
	}


	@Override
	public Lane reload(Lane lane) {
		Session session = openSession();
		try {
			final GenericDao<Lane> dao = new GenericDao<Lane>(session, Lane.class);
			// Returns the lane read by id; no collection is loaded before the session closes.
			return dao.findById(lane.getId());
		} finally {
			session.close();
		}
	}
}
