/*
 * Manages stored codesets and lanes through Hibernate sessions opened by the inherited
 * openSession. The read and reload methods open a session, load one entity by id or all entities,
 * touch the lazy collections callers need, and close the session, so callers receive detached
 * entities. The two delete paths walk the entity graph of a lane or codeset. They unlink it from
 * entities that other rows still use, remove the rows, commit, and only then remove files on disk.
 * Single-entity updates are passed as DatabaseOperation callbacks to the inherited
 * wrapWithTransaction.
 */
package com.lorrivik.services.rawData.impl;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.lorrivik.model.Entity;
import com.lorrivik.model.GenericDao;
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

public class RawDataServiceImpl extends AbstractService implements RawDataService {

	private static final Logger LOGGER = Logger.getLogger(RawDataServiceImpl.class);

	public RawDataServiceImpl(SessionProvider sessionProvider) {
		super(sessionProvider);
	}

	@Override
	public InputStream getRawFileInputStream(String fileName) throws IOException {
		// Only delegates to FileUtil.getUncompressedFile. The stream is returned open and never
		// closed here, so closing it falls to the caller.
		return FileUtil.getUncompressedFile(fileName);
	}

	@Override
	public List<Codeset> loadCodesetListWithLanes() {
		Session session = openSession();
		try {
			GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
			List<Codeset> codesetList = codesetDao.findAll();
			// Calling size() while the session is still open makes Hibernate load each lanes
			// collection, so callers can read lanes after the finally block closes the session; a
			// lazy collection left unloaded would fail on access then.
			for (Codeset codeset : codesetList) {
				codeset.getLanes().size(); // Force lanes initialization
			}
			return codesetList;
		} finally {
			session.close();
		}
	}

	@Override
	public boolean hasExperiment(final Lane lane) {
		// Runs the named query findConditionsByLane once per lane sample, binding the lane sample
		// itself to the lane parameter, and collects every row returned. The result is true if any
		// query returned a row, so a lane with an empty lane sample list yields false. All queries
		// run even after a row has been found.
		List<Entity> entities = new LinkedList<>();
		List<LaneSample> laneSamples = lane.getLaneSamples();
		for (final LaneSample laneSample : laneSamples) {
			List<Entity> samples = selectList("findConditionsByLane", new QueryCustomizer() {
				@Override
				public void setParameters(Query query) {
					query.setParameter("lane", laneSample);
				}

			});
			entities.addAll(samples);
		}
		return !entities.isEmpty();
	}

	@Override
	public void deleteLanes(Lane... lanes) {
		// One session serves all lanes, but each lane gets its own transaction, so lanes finished
		// before a failure stay deleted while the failing lane is rolled back and the loop stops.
		Session session = openSession();

		GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
		GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);
		GenericDao<Message> messageDao = new GenericDao<>(session, Message.class);
		GenericDao<Sample> sampleDao = new GenericDao<>(session, Sample.class);
		GenericDao<QCParameter> qcDao = new GenericDao<>(session, QCParameter.class);
		List<Lane> mergedLanes = new ArrayList<>();

		try {
			for (Lane lane : lanes) {
				Transaction transaction = session.beginTransaction();
				LOGGER.info("Deleting lane: " + lane.getRccFileName());

				try {
					// Clearing drops entities loaded for the previous lane from the session.
					// Refresh then rereads this lane's state from the database, so the checks
					// below see current links rather than the caller's copy.
					session.clear();
					session.refresh(lane);

					// Find if this lane is a merged lane. If it is, remove from other lanes
					mergedLanes.clear();
					mergedLanes.addAll(LaneUtil.findLanesByMergedLane(lane, session));
					for (Lane laneFromDB : mergedLanes) {
						laneFromDB.getMergedLanes().remove(lane);
						laneDao.saveOrUpdate(laneFromDB);
					}

					// If any message is associated with this lane then delete it
					Set<Message> messages = lane.getMessages();
					for (Message message : messages) {
						messageDao.remove(message);
					}

					//check if linked sample is used by other lanes
					Sample sample = lane.getSample();
					if (sample != null) {
						List<Lane> sampleLanes = sample.getLanes();
						// The sample is removed only when its lane list is null or holds at most
						// one lane; the lane's link is cleared first so it does not point at a
						// removed row. A sample listed by two or more lanes is kept.
						if (sampleLanes == null || sampleLanes.size() <= 1) {
							lane.setSample(null);
							sampleDao.remove(sample);
						}
					}

					//check if QC Parameter is used by other lanes
					QCParameter qcParameter = lane.getQcParameter();
					if (qcParameter != null) {
						List<Lane> qcParameterLanes = qcParameter.getLanes();
						// With no referencing lanes the parameter row is simply removed; with
						// exactly one, that lane's link is cleared before removal; with two or
						// more the parameter is kept.
						if (qcParameterLanes == null || qcParameterLanes.isEmpty()) {
							qcDao.remove(qcParameter);
						} else if (qcParameterLanes.size() == 1) {
							qcParameterLanes.get(0).setQcParameter(null);
							qcDao.remove(qcParameter);
						}
					}

					List<LaneSample> laneSampleList = lane.getLaneSamples();
					for (LaneSample laneSample : laneSampleList) {
						// Lane samples that merge this lane sample lose the reference. A merged
						// lane sample left with no sources is removed, otherwise it is saved. For
						// example, one built from X and Y survives deleting X, since its list
						// still holds Y, and is removed once Y is deleted too.
						List<LaneSample> laneSamplesFromDb = LaneSampleUtil.findLaneSamplesByMergedLaneSample(laneSample, session);
						for (LaneSample laneSampleFromDB : laneSamplesFromDb) {
							laneSampleFromDB.getMergedLaneSamples().remove(laneSample);
							if (laneSampleFromDB.getMergedLaneSamples().isEmpty()) {
								laneSampleDao.remove(laneSampleFromDB);
							} else {
								laneSampleDao.saveOrUpdate(laneSampleFromDB);
							}
						}

						laneSampleDao.remove(laneSample);
					}

					// Emptying the collection leaves the lane with no links to the lane samples
					// removed above before the lane itself is removed.
					lane.getLaneSamples().clear();
					laneDao.remove(lane);

					// Merged lanes left with no source lanes are removed as well. For example,
					// merged lane M built from A and B survives deleting A because its list still
					// holds B, but deleting B leaves the list empty and M is removed.
					for (Lane mergedLane : mergedLanes) {
						if (mergedLane.getMergedLanes().isEmpty())
							laneDao.remove(mergedLane);
					}

					transaction.commit();

					// Delete external files
					try {
						// This runs only after the commit, so the database changes never depend on
						// it. The first failing delete skips the remaining ones for this lane; the
						// exception is printed and swallowed so the loop goes on. A null low
						// counts path is skipped.
						String codeSummaryFilePath = lane.getCodeSummaryFilePath();
						FileUtil.deleteFile(FileUtil.getActualFile(codeSummaryFilePath));

						String lowCountsFilePath = lane.getLowCountsFilePath();
						if (lowCountsFilePath != null)
							FileUtil.deleteFile(FileUtil.getActualFile(lowCountsFilePath));

						String dataFilePath = lane.getDataFilePath();
						FileUtil.deleteFile(FileUtil.getActualFile(dataFilePath));
					} catch (Exception e) { // Ignore exception
						e.printStackTrace();
					}
				} catch (Exception e) {
					// A failure before or during commit rolls back this lane's changes and is
					// rethrown unchecked, which ends the loop for the remaining lanes.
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
		// Each codeset is deleted in its own session and transaction; an exception from one stops
		// the loop, and codesets already handled stay deleted.
		for (Codeset codeset : codesetList) {
			doDeleteCodeset(codeset);
		}
	}

	private void doDeleteCodeset(Codeset codeset) {
		Session session = openSession();

		try {
			LOGGER.info("Deleting codeset: " + codeset);
			Transaction transaction = session.beginTransaction();
			GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);
			// The codeset is reloaded by id into this session, and the lanes check runs before any
			// change, so a codeset still used by lanes fails with IllegalStateException and
			// nothing is removed.
			codeset = codesetDao.findById(codeset.getId());
			if (!codeset.getLanes().isEmpty())
				throw new IllegalStateException("Codeset cannot be deleted because it referenced by lanes: " + codeset);

			GenericDao<CodesetSamplePattern> codesetSetDao = new GenericDao<>(session, CodesetSamplePattern.class);
			GenericDao<Gene> geneDao = new GenericDao<Gene>(session, Gene.class);
			GenericDao<GeneLabel> geneLabelDao = new GenericDao<>(session, GeneLabel.class);
			GenericDao<Probe> probeDao = new GenericDao<>(session, Probe.class);
			GenericDao<CodesetRecord> recordDao = new GenericDao<>(session, CodesetRecord.class);

			List<CodesetSamplePattern> sets = codeset.getSets();
			for (CodesetSamplePattern set : sets) {
				codesetSetDao.remove(set);
			}

			// A final copy is needed because the anonymous Predicate below cannot capture codeset,
			// which is reassigned above.
			final Codeset currentCodeset = codeset;

			List<CodesetRecord> records = codeset.getRecords();
			for (CodesetRecord codesetRecord : records) {
				// The flag stays true only if every record of every probe of this record's gene
				// belongs to this codeset. For example, if the gene has probes P1 and P2 and P2
				// has a record in another codeset, the flag turns false and neither gene nor probe
				// is removed.
				boolean removeGeneAndProbeFlag = true;
				Probe probe = codesetRecord.getProbe();
				Gene gene = probe.getGene();
				List<Probe> geneProbes = gene.getProbes();
				// Gene and probe may only be removed if no other codeset references them
				for (Probe geneProbe : geneProbes) {
					for (CodesetRecord probeCodesetRecord : geneProbe.getRecords()) {
						if (probeCodesetRecord.getCodeset().getId() != codeset.getId()) {
							removeGeneAndProbeFlag = false;
						}
					}
				}

				List<GeneLabel> geneLabels = probe.getGeneLabels();
				// Matching labels are gathered into a separate list first, because removing them
				// from probe.getGeneLabels() while iterating over it would break the iteration.
				List<GeneLabel> geneLabelsToRemove = new ArrayList<>();
				for (GeneLabel geneLabel : geneLabels) {
					if (geneLabel.getCodeset().getId() == codeset.getId())
						geneLabelsToRemove.add(geneLabel);
				}

				for (GeneLabel geneLabel : geneLabelsToRemove) {
					probe.getGeneLabels().remove(geneLabel);
					geneLabelDao.saveOrUpdate(geneLabel);
					probeDao.saveOrUpdate(probe);

					// If the codeset's own label list holds an equal label, that element is
					// unlinked from the codeset, removed, and dropped from the list, so the
					// cleanup after this loop does not handle it again.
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
					geneProbes = gene.getProbes();
					// The gene is removed only if its probe list is null or holds at most one
					// probe.
					if (geneProbes == null || geneProbes.size() <= 1)
						geneDao.remove(gene);

					List<CodesetRecord> probeRecords = probe.getRecords();
					// Iterables.all is true when every record of the probe belongs to this
					// codeset, and also for an empty list. The probe's labels are cleared before
					// the probe is removed.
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

				GenericDao<CodeClass> codeClassDao = new GenericDao<>(session, CodeClass.class);
				CodeClass codeClass = codesetRecord.getCodeClass();
				// The record's code class, if any, is removed together with the record.
				if (codeClass != null)
					codeClassDao.remove(codeClass);

				recordDao.remove(codesetRecord);
			}

			// Labels still linked to the codeset are copied, and the codeset's list is cleared and
			// saved so it no longer refers to them. Each label is then unlinked from every probe
			// that holds it and removed, and finally the codeset itself is removed.
			List<GeneLabel> geneLabelsToRemove = new ArrayList<>(codeset.getGeneLabels());
			codeset.getGeneLabels().clear();
			codesetDao.saveOrUpdate(codeset);
			for (GeneLabel geneLabel : geneLabelsToRemove) {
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

			codesetDao.remove(codeset);

			transaction.commit();

			// The data file is deleted only after the commit, so it is kept if the commit fails.
			String dataFilePath = codeset.getDataFilePath();
			if (dataFilePath != null && dataFilePath.length() > 0) {
				FileUtil.deleteFile(FileUtil.getActualFile(dataFilePath));
			}
		} finally {
			session.close();
		}
	}

	@Override
	public void updateLane(final Lane lane) {
		// The given lane is passed to GenericDao.update inside the transaction run by
		// wrapWithTransaction; the two update methods below work the same way for codeset records
		// and lane samples.
		wrapWithTransaction(new DatabaseOperation() {
			@Override
			public void run(Session session) {
				GenericDao<Lane> laneDao = new GenericDao<Lane>(session, Lane.class);
				laneDao.update(lane);
			}
		});
	}

	@Override
	public void updateCodesetRecord(final CodesetRecord codesetRecord) {
		wrapWithTransaction(new DatabaseOperation() {
			@Override
			public void run(Session session) {
				GenericDao<CodesetRecord> codesetRecordDao = new GenericDao<>(session, CodesetRecord.class);
				codesetRecordDao.update(codesetRecord);
			}
		});
	}

	@Override
	public void updateLaneSetAnnotation(final LaneSample laneSetAnnotation) {
		wrapWithTransaction(new DatabaseOperation() {
			@Override
			public void run(Session session) {
				GenericDao<LaneSample> dao = new GenericDao<>(session, LaneSample.class);
				dao.update(laneSetAnnotation);
			}
		});
	}

	@Override
	public Codeset reload(Codeset codeset) {
		Session session = openSession();
		try {
			GenericDao<Codeset> dao = new GenericDao<>(session, Codeset.class);
			Codeset freshCodeset = dao.findById(codeset.getId());
			// The lanes collection is loaded before the session closes, so callers can read it on
			// the returned codeset.
			freshCodeset.getLanes().size();
			return freshCodeset;
		} finally {
			session.close();
		}
	}

	@Override
	public Lane reload(Lane lane) {
		Session session = openSession();
		try {
			GenericDao<Lane> dao = new GenericDao<>(session, Lane.class);
			// Unlike the codeset overload, no collection is touched before the session closes, so
			// lazy collections of the returned lane are not loaded here.
			return dao.findById(lane.getId());
		} finally {
			session.close();
		}
	}
}
