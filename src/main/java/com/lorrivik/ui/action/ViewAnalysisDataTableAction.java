/*
 * Opens a table dialog for the one selected analysis, showing a raw, combined, normalized or ratio
 * table according to the analysis experiment type. It reads the analysis data cube and takes the
 * feature ids from its rows and the sample ids from its columns. Inside one Hibernate session and
 * transaction it then refreshes the experiment, loads codeset records and probes, and runs named
 * queries keyed by those ids. The constructor registers the action and enables it only for a
 * single selected analysis when the properties do not disable it. The transaction is committed and
 * the session closed in a finally block once the chosen dialog's setVisible call returns.
 */
package com.lorrivik.ui.action;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.Probe;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.expressionData.dialog.Codeset2CombinedDataDialog;
import com.lorrivik.ui.expressionData.dialog.Codeset2LanesDataDialog;
import com.lorrivik.ui.expressionData.dialog.Codeset2NormalizedDataDialog;
import com.lorrivik.ui.expressionData.dialog.Codeset2RatioDataDialog;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.primitives.list.impl.ArrayLongList;

/**
 * Action that displays table view for analysis data.
 * 
 */
@SuppressWarnings("serial")
public class ViewAnalysisDataTableAction extends AppAction {

	public static final String ACTION_ID = "actions.viewAnalysisDataTable";
	public static final String ACTION_NAME = "View Table";

	public ViewAnalysisDataTableAction(Application application) {
		super(ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);

		AppListSelectionModel<Analysis> analysisListSelection = application.getSelection()
				.getAnalysisDataListSelection();
		analysisListSelection.addSelectionListener((newSelection, totalCount) -> setEnabled(PropertiesUtil
				.isActionDisabled(getName()) ? false : newSelection.size() == 1));
		// Starts disabled until a selection event arrives.
		setEnabled(false);
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();

		// The enabling rule ensures exactly one analysis is selected.
		Analysis analysis = analysisListSelection.getSelected().get(0);

		Experiment experiment = analysis.getExperiment();
		final String pathToDataCube = analysis.getPathToDataCube();
		final File target = FileUtil.getActualFile(pathToDataCube);
		DataCube dataCube = DataCubeService.readDataCube(target, experiment, analysis.getExperimentType());

		Session session = application.getServiceFactory().openSession();
		Transaction transaction = session.beginTransaction();
		try {
			// Hibernate session has to get in sync with current transaction
			session.refresh(experiment);

			// The cube's id columns must be ArrayLongList instances, or these casts throw.
			ArrayLongList featureIDs = (ArrayLongList)dataCube.getRowsInfo().getIdColumn();
			ArrayLongList sampleIDs = (ArrayLongList)dataCube.getColumnsInfo().getIdColumn();

			ExperimentDataContainer experimentDataContainer = new ExperimentDataContainer(dataCube,
					analysis.getExperimentType(), experiment);
			List<Codeset> codesets = experimentDataContainer.getCodesets();
			// trigger fetching:
			for (Codeset codeset : codesets) {
				// Reading an id on each codeset record, and on each pattern record's probe, loads
				// them now, before the session.clear() calls below detach everything the session
				// holds.
				for (CodesetRecord codesetRecord : CodesetUtil.getCodesetRecords(codeset, session)) {
					codesetRecord.getId();
				}
				for (CodesetSamplePattern pattern : codeset.getSets()) {
					for (CodesetRecord record : pattern.getCodesetRecords()) {
						record.getProbe().getId();
					}
				}
			}
			switch (analysis.getExperimentType()) {
				case RAW:
					List<CodesetRecord> codesetRecords = new ArrayList<>();
					Query query;
					// For cross-RLF or multiplexed experiments the row ids are probe ids, and each
					// probe supplies its first record. Otherwise the row ids are codeset record
					// ids queried directly.
					if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
						session.clear();
						query = session.getNamedQuery("findProbesByIds");
						query.setParameterList("ids", featureIDs);
						List<Probe> probes = query.list();
						for (Probe probe : probes) {
							// Assumes every probe returned has at least one record.
							codesetRecords.add(probe.getRecords().get(0));
						}
					} else {
						query = session.getNamedQuery("findCodesetRecordsByIds");
						query.setParameterList("ids", featureIDs);
						codesetRecords = query.list();
					}
					// Detaches the loaded records before the lane-sample query.
					session.clear();
					// Orders records by ascending id, e.g. ids 7, 3, 5 become 3, 5, 7.
					Collections.sort(codesetRecords, (o1, o2) -> (int)(o1.getId() - o2.getId()));
					query = session.getNamedQuery("findLaneSamplesByIds");
					query.setParameterList("ids", sampleIDs);
					List<LaneSample> laneSamples = query.list();
					// Collects distinct lanes in order of first appearance: samples in lanes L1,
					// L1, L2 give [L1, L2].
					List<Lane> lanes = new ArrayList<Lane>();
					for (LaneSample laneSample : laneSamples) {
						if (!lanes.contains(laneSample.getLane())) {
							lanes.add(laneSample.getLane());
						}
					}
					Lane[] lanesArray = new Lane[lanes.size()];
					lanesArray = lanes.toArray(lanesArray);
					Codeset2LanesDataDialog dialogRaw = new Codeset2LanesDataDialog(application,
							experimentDataContainer, codesetRecords, lanesArray);
					dialogRaw.setVisible(true);
					break;
				case COMBINED:
					// Combined, normalized and ratio tables query only by sample ids and pass the
					// container so the dialog has the codesets.
					session.clear();
					query = session.getNamedQuery("findCombinedDataByIds");
					query.setParameterList("ids", sampleIDs);
					List<CombinedData> combinedData = query.list();
					CombinedData[] combineArray = new CombinedData[combinedData.size()];
					combineArray = combinedData.toArray(combineArray);
					Codeset2CombinedDataDialog dialogCombine = new Codeset2CombinedDataDialog(application,
							experimentDataContainer, combineArray);
					dialogCombine.setVisible(true);
					break;
				case NORMALIZED:
					session.clear();
					query = session.getNamedQuery("findNormalizedDataByIds");
					query.setParameterList("ids", sampleIDs);
					List<NormalizedData> normalizedData = query.list();
					NormalizedData[] normalizeArray = new NormalizedData[normalizedData.size()];
					normalizeArray = normalizedData.toArray(normalizeArray);
					Codeset2NormalizedDataDialog dialogNormalize = new Codeset2NormalizedDataDialog(application,
							experimentDataContainer, normalizeArray);
					dialogNormalize.setVisible(true);
					break;
				case RATIO:
					session.clear();
					query = session.getNamedQuery("findRatioDataByIds");
					query.setParameterList("ids", sampleIDs);
					List<RatioData> ratioData = query.list();
					RatioData[] ratioArray = new RatioData[ratioData.size()];
					ratioArray = ratioData.toArray(ratioArray);
					Codeset2RatioDataDialog dialogRatio = new Codeset2RatioDataDialog(application,
							experimentDataContainer, ratioArray);
					dialogRatio.setVisible(true);
					break;
				// Any other experiment type opens nothing, but the transaction is still committed.
				default:
					break;
			}

		} finally {
			transaction.commit();
			session.close();
		}

	}

	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_VIEW_EXPRESSION_DATA_SMALL;
	}

	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_VIEW_EXPRESSION_DATA_LARGE;
	}
}
