/*
 * Runs quality control over a batch of lanes. Each lane first has every QC result cleared and
 * every QC flag set to NOT_PERFORMED. If the map holds a QCParameter for the lane's codeset type,
 * the parameter is saved if new and attached to the lane, and runQC computes the checks from the
 * lane's code summary file. Each lane is saved and committed in its own transaction. For the whole
 * call, one CodesetRecordsQcHelper per codeset name is built once and reused.
 */
package com.lorrivik.services.qc.impl;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.AbstractService;
import com.lorrivik.services.ProgressMonitor;
import com.lorrivik.services.SessionProvider;
import com.lorrivik.services.qc.QualityControlService;
import com.lorrivik.services.util.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class QualityControlServiceImpl extends AbstractService implements QualityControlService {

	public QualityControlServiceImpl(SessionProvider sessionProvider) {
		super(sessionProvider);
	}

	@Override
	public void runQc(ProgressMonitor progressMonitor, Map<CodesetType, QCParameter> qcParameters, Lane... lanes) {
		// All three arguments are required and at least one lane must be given; these checks fail
		// before any session is opened.
		if (progressMonitor == null)
			throw new NullPointerException("Progress monitor is null");
		if (qcParameters == null)
			throw new NullPointerException("QC parameters map is null");
		if (lanes == null)
			throw new NullPointerException("Lanes list is null");
		if (lanes.length == 0)
			throw new IllegalArgumentException("Lanes list is empty");

		Map<String, CodesetRecordsQcHelper> codesetControlPositions = new HashMap<String, CodesetRecordsQcHelper>();

		Session session = openSession();
		try {
			// Counts the lanes handled in the current session; after 50 the session is flushed,
			// closed and replaced, so one session does not accumulate every lane of a large batch.
			int oneSessionLanesCount = 0;
			float progressValue = 0;

			for (Lane lane : lanes) {
				Transaction transaction = session.beginTransaction();

				lane.setQcParameter(null);
				lane.setFmDetectionQC(null);
				lane.setFmDetectionFlag(QCFlag.NOT_PERFORMED);
				lane.setFovQC(null);
				lane.setFovQCFlag(QCFlag.NOT_PERFORMED);
				lane.setFragmentationQC(null);
				lane.setFragmentationQCFlag(QCFlag.NOT_PERFORMED);
				lane.setInvQC(null);
				lane.setInvQCFlag(QCFlag.NOT_PERFORMED);
				lane.setPositiveControlQC(null);
				lane.setPositiveControlQCFlag(QCFlag.NOT_PERFORMED);
				lane.setSpotDensityQCFlag(QCFlag.NOT_PERFORMED);


				oneSessionLanesCount++;
				progressValue++;
				// Dividing by the lane count plus one keeps per-lane progress below 1; with 3
				// lanes it reports 0.25, 0.5 and 0.75, and 1 is set only after the loop.
				progressMonitor.setProgress(progressValue / (lanes.length + 1));

				QCParameter qcParameter = qcParameters.get(lane.getCodesetType());
				if (qcParameter != null) {

					progressMonitor.setMessage("Performing QC on " + lane.getRccFileName());
					GenericDao<QCParameter> qcParameterDao = new GenericDao<QCParameter>(session, QCParameter.class);
					qcParameterDao.saveIfNew(qcParameter);
					lane.setQcParameter(qcParameter);

					GenericDao<Codeset> codesetDao = new GenericDao<Codeset>(session, Codeset.class);
					Codeset codeset = codesetDao.findById(lane.getCodeset().getId());
					CodesetRecordsQcHelper codesetRecordsQcHelper = codesetControlPositions.get(codeset.getCodesetName());
					if (codesetRecordsQcHelper == null) {
						codesetRecordsQcHelper = new CodesetRecordsQcHelper(codeset);
						codesetControlPositions.put(codeset.getCodesetName(), codesetRecordsQcHelper);
					}

					runQC(lane, qcParameter, codesetRecordsQcHelper);
				} else {
					// A lane whose codeset type has no parameter keeps the cleared results and
					// NOT_PERFORMED flags, and is still saved below.
					progressMonitor.setMessage("Clearing QC flag on " + lane.getRccFileName());
				}

				GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
				laneDao.saveOrUpdate(lane);

				// On cancellation the method returns before this lane's transaction commits, so
				// lanes already committed keep their new QC state while this lane's changes are
				// not committed.
				if (progressMonitor.isCancelled())
					return;

				transaction.commit();

				if (oneSessionLanesCount == 50) {
					session.flush();
					session.close();
					session = openSession();
					oneSessionLanesCount = 0;
				}
			}

			progressMonitor.setProgress(1);

			session.flush();
		} catch (Exception e) {
			// Checked exceptions from runQC, such as IOException or ClassNotFoundException, leave
			// as an unchecked RuntimeException.
			throw new RuntimeException(e);
		} finally {
			session.close();
		}
	}

	/**
	 * Reads the code summary from the file named by the lane and passes it, together with the
	 * parameters and the cached codeset helper, to QcHelper.runAllQC.
	 */
	private void runQC(Lane lane, QCParameter qcParameter, CodesetRecordsQcHelper codesetRecordsQcHelper) throws IOException, ClassNotFoundException {

		int[] codeSummary = FileUtil.loadCodeSummary(lane.getCodeSummaryFilePath());

		QcHelper.runAllQC(lane, qcParameter, codesetRecordsQcHelper, codeSummary);
	}
}
