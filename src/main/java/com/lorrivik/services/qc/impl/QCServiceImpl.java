/*
 * Recomputes QC for a batch of lanes in a database session and stores the results. runQc checks
 * its arguments and evicts the lanes and their codesets from caches. For each lane it then deletes
 * the old QC details, saves new details for the lane's codeset with every result cleared, runs the
 * checks through QCHelper against the lane's code summary file, and saves the lane with an overall
 * flag. Each lane gets its own transaction, and the session is replaced after every 50 lanes.
 */
package com.lorrivik.services.qc.impl;

import com.lorrivik.model.GenericDao;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.helper.CodesetHelper;
import com.lorrivik.services.qc.QCService;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.services.util.QCDetailsUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class QCServiceImpl extends AbstractService implements QCService {


    public QCServiceImpl(SessionProvider sessionProvider) {
        super(sessionProvider);
    }

    /**
     * The null checks and the empty-array check all throw before a session is opened.
     */
    @Override
    public void runQc(ProgressMonitor progressMonitor, Map<String, List<QCDetails>> qcParameters, Lane... lanes) {
        if (progressMonitor == null) {
            throw new NullPointerException("Progress monitor is null");
        }
        if (qcParameters == null) {
            throw new NullPointerException("QC parameters map is null");
        }
        if (lanes == null) {
            throw new NullPointerException("Lanes list is null");
        }
        if (lanes.length == 0) {
            throw new IllegalArgumentException("Lanes list is empty");
        }

        Session session = openSession();

        // One CodesetHelper per codeset name, so lanes sharing a codeset reuse the first helper
        // stored for that name.
        Map<String, CodesetHelper> codesetControlPositions = new HashMap<>();

        List<Codeset> codesets = LaneUtil.getCodesets(Arrays.asList(lanes));
        CodesetUtil.removeFromCaches(codesets.toArray(new Codeset[codesets.size()]));
        LaneUtil.removeFromCaches(lanes);

        try {
            int oneSessionLanesCount = 0;
            float progressValue = 0;
            for (Lane lane : lanes) {
                // The DAOs are rebuilt for each lane because session may have been replaced after
                // the previous lane.
                GenericDao<QCDetails> qcDetailsDao = new GenericDao<>(session, QCDetails.class);
                GenericDao<QCParameter> qcParameterDao = new GenericDao<>(session, QCParameter.class);
                GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);

                Transaction transaction = session.beginTransaction();

                // Old QC details are unlinked from the lane and removed before the new ones are
                // saved, so a rerun replaces earlier results rather than adding to them.
                for (QCDetails qcDetails : LaneUtil.getQCDetailsList(lane, session)) {
                    qcDetails.setLane(null);
                    qcDetailsDao.remove(qcDetails);
                }
                lane.getQcDetailsList().clear();

                oneSessionLanesCount++;

                progressValue++;
                // Dividing by lanes.length + 1 keeps progress below 1 inside the loop: with 4
                // lanes it reads 0.2 to 0.8, and 1 is set only after every lane is done.
                progressMonitor.setProgress(progressValue / (lanes.length + 1));

                Codeset codeset = lane.getCodeset();
                codesetControlPositions.putIfAbsent(codeset.getCodesetName(), new CodesetHelper(session, codeset));
                CodesetHelper codesetHelper = codesetControlPositions.get(codeset.getCodesetName());

                List<QCDetails> qcDetailsList = QCDetailsUtil.makeCopy(qcParameters.get(codeset.getCodesetName()));

                progressMonitor.setMessage("Performing QC on " + lane.getRccFileName());

                for (QCDetails qcDetails : qcDetailsList) {
                    // The parameter is saved before the details that refer to it.
                    qcParameterDao.saveOrUpdate(qcDetails.getQcParameter());

                    // Every result is cleared and every flag set to NOT_PERFORMED, so a check
                    // whose performer does not run shows as not performed rather than holding a
                    // stale value.
                    qcDetails.setFmDetectionQC(null);
                    qcDetails.setFmDetectionFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setFovQC(null);
                    qcDetails.setFovQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setFragmentationQC(null);
                    qcDetails.setFragmentationQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setInvQC(null);
                    qcDetails.setInvQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setPositiveControlQC(null);
                    qcDetails.setPositiveControlQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setSpotDensityQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setLigationQC(null);
                    qcDetails.setLigationQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setCarryOverQC(null);
                    qcDetails.setCarryOverQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setAmpControlQC(null);
                    qcDetails.setAmpControlQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setSampleAmpQC(null);
                    qcDetails.setSampleAmpQCFlag(QCFlag.NOT_PERFORMED);
                    qcDetails.setLaneTemperaturePosDQC(null);
                    qcDetails.setLaneTemperaturePosAQC(null);
                    qcDetails.setLaneTemperatureQCFlag(QCFlag.NOT_PERFORMED);

                    qcDetails.setLane(lane);
                    qcDetailsDao.saveOrUpdate(qcDetails);
                }
                lane.setQcDetailsList(qcDetailsList);

                progressMonitor.setMessage("Performing QC on " + lane.getRccFileName());
                runQC(lane, qcDetailsList, codesetHelper);
                // The lane's overall flag is derived from its details after the checks have filled
                // them in.
                lane.setQcFlag(QCDetailsUtil.getQCFlag(qcDetailsList));
                laneDao.saveOrUpdate(lane);

                // Cancelling returns before commit: the current lane's changes are not committed
                // and earlier lanes stay committed. The closing cache clear and final progress are
                // skipped, and finally still closes the session.
                if (progressMonitor.isCancelled()) {
                    return;
                }
                transaction.commit();

                if (oneSessionLanesCount == 50) { // start a fresh session every 50 lanes
                    session = reopenSession(session);
                    oneSessionLanesCount = 0;
                }
            }

            CodesetUtil.removeFromCaches(codesets.toArray(new Codeset[codesets.size()]));
            LaneUtil.removeFromCaches(lanes);
            progressMonitor.setProgress(1);
            session.flush();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            session.close();
        }
    }

    private Session reopenSession(Session session) {
        session.flush();
        session.close();
        return openSession();
    }

    /**
     * Loads the lane's code summary counts from its file and runs the checks for all of the lane's
     * details against them.
     */
    private void runQC(Lane lane, List<QCDetails> qcDetailsList, CodesetHelper codesetHelper) throws IOException, ClassNotFoundException {
        int[] codeSummary = FileUtil.loadCodeSummary(lane.getCodeSummaryFilePath());

        QCHelper.runAllQC(lane, qcDetailsList, codesetHelper, codeSummary);
    }
}
