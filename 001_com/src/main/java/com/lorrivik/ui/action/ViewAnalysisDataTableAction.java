/*
 * Shows the data of the single selected analysis as a table whose kind matches the analysis
 * experiment type. Inside one Hibernate session it refreshes the experiment and reads the data
 * cube. Feature IDs come from the cube's row ID column and sample IDs from its column ID column.
 * It then forces loading of each codeset's records and probes and runs a named query by those IDs.
 * The result is shown in the raw, normalized, combined or ratio dialog. The transaction is
 * committed and the session closed in every case, including when an exception is thrown.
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
import com.lorrivik.services.util.DataCubeService;
import com.lorrivik.services.util.FileUtil;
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
import java.util.Comparator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.joda.primitives.list.impl.ArrayLongList;

public class ViewAnalysisDataTableAction extends AppAction {

	public static final String ACTION_ID = "actions.viewAnalysisDataTable";	
	public static final String ACTION_NAME = "View Table";

	public ViewAnalysisDataTableAction(final Application application) {
		super(ACTION_NAME);
		application.getActionMap().put(ACTION_ID, this);
		setEnabled(false);

		AppListSelectionModel<Analysis> ratioDataListSelection = application.getSelection().getAnalysisDataListSelection();
		ratioDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<Analysis>() {
			
			public void selectionChanged(List<Analysis> newSelection, int totalCount) {
				// The action is enabled for exactly one selected analysis; zero or several
				// selections disable it.
				setEnabled(newSelection.size() == 1);				
			}
		});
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
		Analysis analysis = analysisListSelection.getSelected().get(0);

		Session session = application.getServiceFactory().openSession();
		Transaction transaction = session.beginTransaction();

		try {
			Experiment experiment = analysis.getExperiment();
			session.refresh(experiment);

			String pathToDataCube = analysis.getPathToDataCube();
			File target = FileUtil.getActualFile(pathToDataCube);

			DataCube dataCube = DataCubeService.readDataCube(target, experiment, analysis.getExperimentType());
			// Both casts assume the cube's ID columns are ArrayLongList instances, which are
			// passed straight to setParameterList below.
			ArrayLongList featureIDs = (ArrayLongList) dataCube.getRowsInfo().getIdColumn();
			ArrayLongList sampleIDs = (ArrayLongList) dataCube.getColumnsInfo().getIdColumn();
			ExperimentDataContainer experimentDataContainer = new ExperimentDataContainer(dataCube, analysis.getExperimentType(), experiment);

			List<Codeset> codesets = experimentDataContainer.getCodesets();
			for (Codeset codeset : codesets) {
				// Each codeset is refreshed, and its collections are walked so that records, sets
				// and probes are loaded. This happens before the session.clear calls below detach
				// everything.
				session.refresh(codeset);
				//Load details
				for(CodesetRecord codesetRecord : codeset.getRecords()) {
					// The getId call exists only for the side effect of loading the record.
					codesetRecord.getId();
				}
				//Load codesetRecords in sets and probes in codesetRecords
				for(CodesetSamplePattern pattern : codeset.getSets()) {
					for(CodesetRecord record : pattern.getCodesetRecords()) {
						record.getProbe().getId();
					}
				}
			}

			Query query;
			switch (analysis.getExperimentType()) {
			case RAW:
				List<CodesetRecord> codesetRecords = new ArrayList<CodesetRecord>();
				// For cross-RLF or multiplexed experiments the feature IDs are looked up as probe
				// IDs, and each probe contributes its first codeset record. Otherwise they are
				// looked up directly as codeset record IDs.
				if (experiment.isCrossRLF() || experiment.isMultiplexed()){
					session.clear();
					Query query1 = session.getNamedQuery("findProbesByIds");
					query1.setParameterList("ids", featureIDs);

					List<Probe> probes = query1.list();
					for (Probe probe : probes) {
						// This assumes each returned probe has at least one record.
						codesetRecords.add(probe.getRecords().get(0));
					}
				} else {
					query = session.getNamedQuery("findCodesetRecordsByIds");
					query.setParameterList("ids", featureIDs);
					codesetRecords = query.list();
				}
				session.clear();

				// The records are sorted by ascending ID; for example, records with IDs 7 and 3
				// end up in the order 3, 7.
				Collections.sort(codesetRecords, new Comparator<CodesetRecord>() {
					@Override
					public int compare(CodesetRecord o1, CodesetRecord o2) {
						return (int) (o1.getId() - o2.getId());
					}
				});
				// Lanes are found through the lane samples whose IDs are the cube's sample IDs.
				query = session.getNamedQuery("findLaneSamplesByIds");
				query.setParameterList("ids", sampleIDs);

				List<LaneSample> laneSamples = (List<LaneSample>) query.list();
				List<Lane> lanes = new ArrayList<Lane>();
				// Several samples can share a lane, so the lanes are de-duplicated with contains,
				// keeping the order in which each was first seen.
				for (LaneSample laneSample : laneSamples) {
					if (!lanes.contains(laneSample.getLane())) {
						lanes.add(laneSample.getLane());
					}
				}

				Lane[] lanesArray = new Lane[lanes.size()];
				lanesArray = lanes.toArray(lanesArray);

				Codeset2LanesDataDialog dialogRaw = new Codeset2LanesDataDialog(application, experimentDataContainer, codesetRecords, lanesArray);
				dialogRaw.setVisible(true);
				break;
			case NORMALIZED:
				// The normalized, combined and ratio branches each query by sample IDs only; the
				// feature IDs are not used for them.
				session.clear();
				query = session.getNamedQuery("findNormalizedDataByIds");
				query.setParameterList("ids", sampleIDs);

				List<NormalizedData> normalizedData = query.list();
				NormalizedData[] normalizeArray = new NormalizedData[normalizedData.size()];
				normalizeArray = normalizedData.toArray(normalizeArray);

				Codeset2NormalizedDataDialog dialogNormalize = new Codeset2NormalizedDataDialog(application, experimentDataContainer, normalizeArray);
				dialogNormalize.setVisible(true);
				break;
			case COMBINED:
				session.clear();
				query = session.getNamedQuery("findCombinedDataByIds");
				query.setParameterList("ids", sampleIDs);

				List<CombinedData> combinedData = query.list();
				CombinedData[] combineArray = new CombinedData[combinedData.size()];
				combineArray = combinedData.toArray(combineArray);

				Codeset2CombinedDataDialog dialogCombine = new Codeset2CombinedDataDialog(application, experimentDataContainer, combineArray);
				dialogCombine.setVisible(true);
				break;
			case RATIO:
				session.clear();
				query = session.getNamedQuery("findRatioDataByIds");
				query.setParameterList("ids", sampleIDs);

				List<RatioData> ratioData = query.list();
				RatioData[] ratioArray = new RatioData[ratioData.size()];
				ratioArray = ratioData.toArray(ratioArray);

				Codeset2RatioDataDialog dialogRatio = new Codeset2RatioDataDialog(application, experimentDataContainer, ratioArray);
				dialogRatio.setVisible(true);
				break;
			// Any other experiment type opens no dialog; the session is still committed and
			// closed.
			default:
				break;
			}
		} finally {
			// The commit runs after the chosen dialog's setVisible call has returned.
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
