/*
 * Persists and removes codesets and lanes through Hibernate sessions obtained from the base class,
 * and opens the gzip raw files behind them. Each read method opens its own session, loads entities
 * by id, touches the lazy collections it must hand out, and closes the session, so callers receive
 * detached objects. Deletion walks the object graph by hand. Dependent rows are removed inside a
 * transaction, shared parents survive while other rows still reference them, and data files on
 * disk are deleted only after the commit succeeds. Updates go through the base class transaction
 * wrapper.
 */
package com.lorrivik.services.rawData.impl;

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
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Holds no fields of its own; all session handling comes from the provider passed to the base
 * class.
 */
public class RawDataServiceImpl extends AbstractService implements RawDataService {

    public RawDataServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    @Override
    public InputStream getRawFileInputStream(String fileName) throws IOException {
        // The name is resolved against the data files root and must point to a gzip file, such as
        // the names returned by FileUtil.copyAndCompressFile. A missing file raises a
        // RuntimeException rather than an IOException.
        return FileUtil.getUncompressedFile(fileName);
    }

    @Override
    public List<Codeset> loadCodesetListWithLanes() {
        final Session session = openSession();
        try {
            final GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);
            final List<Codeset> codesetList = codesetDao.findAll();
            for (Codeset s : codesetList) {
                // Have to load lanes as well or they won't be accessible after the
                // session is closed.
                s.getLanes().size();
            }
            return codesetList;
        } finally {
            session.close();
        }
    }

    @Override
    public boolean hasExperiment(final Lane lane) {
        // Runs the query selected by the name findConditionsByLane with the lane bound to its lane
        // parameter. Any returned row means the lane is used by a condition, so one row gives true
        // and an empty list gives false.
        return !selectList("findConditionsByLane", new QueryCustomizer() {
            @Override
            public void setParameters(Query query) {
                query.setParameter("lane", lane);
            }
        }).isEmpty();
    }

    @Override
    public void deleteLanes(Lane... lanes) {
        // One session serves all lanes, but each lane gets its own transaction. If the third of
        // five lanes fails, the first two stay deleted and committed, the third is rolled back and
        // the rest are not touched.
        final Session session = openSession();
        try {
            for (Lane lane : lanes) {
                final Transaction transaction = session.beginTransaction();
                try {
                    final GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
                    // Re-fetched by id so the lane and its lazy collections are attached to this
                    // session; the caller's instance may be detached.
                    lane = laneDao.findById(lane.getId());
                    final GenericDao<Message> messageDao = new GenericDao<>(session, Message.class);
                    final Set<Message> messages = lane.getMessages();
                    // Messages and annotations are removed explicitly before the lane row itself.
                    for (Message msg : messages) {
                        messageDao.remove(msg);
                    }
                    final GenericDao<LaneSetAnnotation> annotationDao = new GenericDao<>(session, LaneSetAnnotation.class);
                    for (LaneSetAnnotation anno : lane.getAnnotations()) {
                        annotationDao.remove(anno);
                    }
                    final Sample sample = lane.getSample();
                    final List<Lane> lanes2 = sample.getLanes();
                    // A size of one means this lane is the sample's only lane, so a sample that
                    // also has another lane keeps existing when this lane is deleted.
                    if (lanes2 == null || lanes2.size() <= 1) {
                        final GenericDao<Sample> sampleDao = new GenericDao<>(session, Sample.class);
                        sampleDao.remove(sample);
                    } // else don't remove sample since it refs other lanes
                    final QCParameter qcParameter = lane.getQcParameter();
                    // Lanes without a QC parameter skip this step; a shared parameter is kept the
                    // same way as the sample.
                    if (qcParameter != null) {
                        final List<Lane> lanes3 = qcParameter.getLanes();
                        if (lanes3 == null || lanes3.size() <= 1) {
                            final GenericDao<QCParameter> qcDao = new GenericDao<>(session, QCParameter.class);
                            qcDao.remove(qcParameter);
                        } // else don't remove qc parameter since it refs other lanes
                    }
                    laneDao.remove(lane);
                    transaction.commit();
                    // Files are deleted only after the commit, so a rolled-back lane keeps its
                    // files; FileUtil.deleteFile ignores failed deletions.
                    final String codeSummaryFilePath = lane.getCodeSummaryFilePath();
                    FileUtil.deleteFile(codeSummaryFilePath);
                    final String dataFilePath = lane.getDataFilePath();
                    FileUtil.deleteFile(dataFilePath);
                } catch (Exception x) {
                    // The cause is wrapped, so callers see an unchecked exception and the loop
                    // stops at the failing lane.
                    transaction.rollback();
                    throw new RuntimeException(x);
                }
            }
        } finally {
            session.close();
        }
    }

    @Override
    public void deleteCodeset(Codeset... codesets) {
        // Each codeset is deleted in its own session and transaction. An exception stops the loop
        // and leaves the earlier codesets deleted.
        for (Codeset codeset : codesets) {
            doDeleteCodeset(codeset);
        }
    }

    private void doDeleteCodeset(Codeset codeset) {
        final Session session = openSession();
        try {
            final Transaction transaction = session.beginTransaction();
            final GenericDao<Codeset> codesetDao = new GenericDao<>(session, Codeset.class);
            codeset = codesetDao.findById(codeset.getId());
            // A codeset still used by any lane is refused before anything is removed.
            if (!codeset.getLanes().isEmpty()) {
                throw new IllegalStateException("Codeset cannot be deleted because it referenced by lanes: " + codeset);
            }
            final GenericDao<Gene> geneDao = new GenericDao<>(session, Gene.class);
            final GenericDao<Probe> probeDao = new GenericDao<>(session, Probe.class);
            final GenericDao<CodesetRecord> recordDao = new GenericDao<>(session, CodesetRecord.class);
            for (CodesetRecord codesetRecord : codeset.getRecords()) {
                final Probe probe = codesetRecord.getProbe();
                final Gene gene = probe.getGene();
                final List<Probe> probes = gene.getProbes();
                final List<CodesetRecord> records = probe.getRecords();
                // The probe is removed only when this is its last record, and the gene only when
                // this is its last probe and that probe is removed too.
                if ((probes == null || probes.size() <= 1) && (records == null || records.size() <= 1)) {
                    geneDao.remove(gene);
                }
                if (records == null || records.size() <= 1) {
                    probeDao.remove(probe);
                }
                // Unlike probes and genes, the code class of every record is removed without
                // checking for other references.
                final GenericDao<CodeClass> codeClassDao = new GenericDao<>(session, CodeClass.class);
                final CodeClass codeClass = codesetRecord.getCodeClass();
                codeClassDao.remove(codeClass);
                recordDao.remove(codesetRecord);
            }
            // The codeset row goes last, after all of its records.
            codesetDao.remove(codeset);
            transaction.commit();
            // The file is deleted only after commit, so a failed delete keeps the row's file.
            final String dataFilePath = codeset.getDataFilePath();
            if (dataFilePath != null) {
                // Codeset may contain no data file
                FileUtil.deleteFile(dataFilePath);
            }
        } finally {
            session.close();
        }
    }

    @Override
    public void updateLane(final Lane lane) {
        // Updates the given, possibly detached, lane inside the base class transaction helper,
        // which passes in the session to use.
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                final GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
                laneDao.update(lane);
            }
        });
    }

    @Override
    public void updateLaneSetAnnotation(final LaneSetAnnotation laneSetAnnotation) {
        wrapWithTransaction(new DatabaseOperation() {
            @Override
            public void run(Session session) {
                final GenericDao<LaneSetAnnotation> dao = new GenericDao<>(session, LaneSetAnnotation.class);
                dao.update(laneSetAnnotation);
            }
        });
    }

    @Override
    public Codeset reload(Codeset codeset) {
        final Session session = openSession();
        try {
            final GenericDao<Codeset> dao = new GenericDao<>(session, Codeset.class);
            codeset = dao.findById(codeset.getId());
            // Touching the lanes initialises that collection before the session closes, as in
            // loadCodesetListWithLanes.
            codeset.getLanes().size(); // make sure lanes are loaded as well
        } finally {
            session.close();
        }
        return codeset;
    }

    @Override
    public Lane reload(Lane lane) {
        final Session session = openSession();
        try {
            final GenericDao<Lane> dao = new GenericDao<>(session, Lane.class);
            // No collections are touched here, so collections of the returned lane are not forced
            // to load before the session closes.
            lane = dao.findById(lane.getId());
        } finally {
            session.close();
        }
        return lane;
    }

}
