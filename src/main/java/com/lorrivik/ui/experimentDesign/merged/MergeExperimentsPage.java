/*
 * Runs the wizard step where the user gives each selected normalized data row a Sample ID, so that
 * rows sharing an ID across experiments are merged into one result row. When the page opens it
 * restores IDs from the model's already merged data and loads the table. isPageValid rejects a
 * Sample ID repeated within one experiment and any row left without an ID. When the page closes it
 * saves new lane samples, lanes and normalized data in two separate transactions, then writes
 * them, the source experiments and the scaling flag into the model and the result experiment. The
 * table model is created in createWizardContent, so that must run before the other page methods.
 */
package com.lorrivik.ui.experimentDesign.merged;

import com.jidesoft.dialog.ButtonEvent;
import com.google.common.collect.Lists;
import com.lorrivik.model.GenericDao;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignPage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class MergeExperimentsPage extends ExperimentDesignPage {
	/**
	 * Set only in createWizardContent; pageOpened, pageClosed and isPageValid dereference it.
	 */
	private MergeExperimentsTableModel tableModel;
	/**
	 * Read only in pageClosed, which copies its state to the model and to the result experiment.
	 */
	private JCheckBox doScalingCheckBox;

	/**
	 * The superclass receives the page title and the numbered instructions shown to the user.
	 */
	public MergeExperimentsPage(MergedExperimentDesignModel model) {
		super(model, "Merge Normalized Data", 
				"1. Assign Sample ID to each normalized sample.\n" + 
				"2. Data rows with identical Sample ID will be merged. Data will be centered to probes that are common between two CodeSets\n" +
				"    if a minimum of 5 common probes exists and counts for these probes will be averaged. Scaling shall not be performed when\n" +
				"    CodeSets do not have at least 5 overlapping probes and caution should be used in interpreting merged data.\n" +
				"3. Click \"View Result\" to inspect Normalized Data associated with each Sample ID.\n"+
				"4. Click \"Next\" to continue.");
	}

	public JComponent createWizardContent() {
		// Assumes the page is always built with a MergedExperimentDesignModel; another model type
		// fails this cast.
		final MergedExperimentDesignModel model = (MergedExperimentDesignModel)getModel();
		JPanel mainPanel = new JPanel(new BorderLayout());

		Application application = getModel().getApplication();

		//scaling checkbox
		JPanel scalingParametersPanel = new JPanel();
		scalingParametersPanel.setBorder(ROUND_BORDER);
		scalingParametersPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		scalingParametersPanel.setOpaque(true);
		scalingParametersPanel.setLayout(new BorderLayout());

		// The initial tick comes from the model, which copies it from a merged experiment being
		// copied; otherwise it starts false.
		doScalingCheckBox = new JCheckBox("<html><b>Use scaling</b></html>", model.isDoScaling());
		doScalingCheckBox.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);

		//auto filling
		JPanel autoFillPanel = new JPanel();
		autoFillPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		JButton autoFillButton = new JButton("Fill Sample ID");
		autoFillButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Overwrites every row's Sample ID, including ones already typed, then fires a
				// data change so the table repaints.
				tableModel.fillSampleIDWithSampleName();
				tableModel.fireTableDataChanged();
			}
		});
		autoFillPanel.add(new JLabel("Fill in Sample ID with Sample Name"));
		autoFillPanel.add(autoFillButton);

		scalingParametersPanel.add(doScalingCheckBox, BorderLayout.WEST);
		scalingParametersPanel.add(autoFillPanel, BorderLayout.EAST);
		mainPanel.add(scalingParametersPanel, BorderLayout.NORTH);

		//table
		tableModel = new MergeExperimentsTableModel(application);
		WithRowNumberTable table = new WithRowNumberTable(application, tableModel);
		// Bolds the Sample ID header; it finds the column by its header text.
		tableModel.customizeTable(table.getTable());
		table.setBorder(new EmptyBorder(10, 0, 10, 0));
		mainPanel.add(table, BorderLayout.CENTER);

		//view result panel
		JPanel viewResultPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		viewResultPanel.setBorder(ROUND_BORDER);
		viewResultPanel.setBackground(PANEL_LIGHT_BACKGROUND_COLOR);
		viewResultPanel.setOpaque(true);
		
		viewResultPanel.add(new JLabel("View result of merging "));
		JButton viewResultButton = new JButton("View Result");
		viewResultButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The lists are read when the button is clicked, not when the panel is built, so
				// the dialog gets the model's current lists.
				List<Experiment> experiments = model.getExperiments();
				List<NormalizedData> normalizedDataList = model.getNormalizedDataList();
				
				SampleNameToExperimentDialog dialog = 
						new SampleNameToExperimentDialog(
								model.getApplication(), 
								model.getWizard().getDialog(),
								normalizedDataList,
								experiments);
				dialog.showDialog();
			}
		});
		viewResultPanel.add(viewResultButton);

		mainPanel.add(viewResultPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	public void setupWizardButtons() {
		// Finish stays off because this step is followed by others; Back and Next stay on.
		fireButtonEvent(ButtonEvent.DISABLE_BUTTON, "FINISH");
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "BACK");
		fireButtonEvent(ButtonEvent.ENABLE_BUTTON, "NEXT");
	}

	/**
	 * For each selected row, every result row's source rows are scanned, and a source matching by
	 * getId() gives the selected row the result's Sample ID. Example: result "A" built from
	 * sources 7 and 9 gives rows 7 and 9 the ID "A" again.
	 */
	protected void pageOpened(ExperimentDesignModel model) {
		MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel)model;
		List<NormalizedData> normalizedDataList = mergedModel.getNormalizedDataList();
		
		//restore Sample IDs from the already merged normalized data
		List<NormalizedData> experimentNormalizedDataList = model.getMergedNormalizedDataList();
		for (NormalizedData selectedNormalizedData : normalizedDataList) {
			for (NormalizedData experimentNormalizedData : experimentNormalizedDataList) {
				for (NormalizedData mergedNormalizedData : experimentNormalizedData.getMergedNormalizedData()) {
					if (selectedNormalizedData.getId() == mergedNormalizedData.getId()) {
						selectedNormalizedData.setSampleName(experimentNormalizedData.getSampleName());
					}
				}
			}
		}

		// Experiments are set before the rows the table will show.
		tableModel.setExperiments(mergedModel.getExperiments());
		tableModel.setData(normalizedDataList);
	}

	protected void pageClosed(ExperimentDesignModel model) {
		MergedExperimentDesignModel mergedModel = (MergedExperimentDesignModel)model;

		//check if there is a need to create new LaneSample, NormalizedData and Lane entities
		//also fill them with data
		List<String> uniqueSampleNames = tableModel.getUniqueSampleNames();
		mergedModel.setNeedToCreateNewEntities(!ObjectUtil.isSame(uniqueSampleNames, mergedModel.getSampleNames()));
		// Must be stored before the next two calls, which read the names from the model.
		mergedModel.setSampleNames(uniqueSampleNames);

		//Create Lane-Samples & Lanes for result experiment 
		//(There will be one Lane-Sample and one Lane entity for each MERGED Lane-Sample and Lane)
		List<LaneSample> laneSamples = createFakeLaneSampleEntities(mergedModel);
		mergedModel.setLaneSamples(laneSamples);

		//create new Normalized Data entities that are under Experiment 
		//(Not under one of the selected experiments)
		List<NormalizedData> mergedNormalizedDataList = createFakeNormalizedDataEntities((MergedExperimentDesignModel) model);
		mergedModel.setMergedNormalizedDataList(mergedNormalizedDataList);

		//put lane-samples that are under Normalized Data To mergedModel
		laneSamples.clear();
		for (NormalizedData normalizedData : mergedNormalizedDataList)
			laneSamples.add(normalizedData.getLane());
		mergedModel.setLaneSamples(laneSamples);

		// The checkbox is read only here, so a tick changed without leaving the page does not
		// reach the model.
		boolean doScalingEnabled = doScalingCheckBox.isSelected();
		mergedModel.setDoScaling(doScalingEnabled);

		//Set normalizedDataList to resulted experiment
		Experiment experiment = mergedModel.getExperiment();
		experiment.setNormalizedDataList(mergedNormalizedDataList);
		experiment.setMergedExperiments(mergedModel.getExperiments());
		experiment.setDoScalingEnabled(doScalingEnabled);
	}

	/**
	 * Create fake Lane Samples so that laneSamples.size() equals to sampleNames.size().
	 * Save them to the DB.
	 */
	private List<LaneSample> createFakeLaneSampleEntities(MergedExperimentDesignModel model) {
		// Each call opens its own session, which the finally block closes on both success and
		// failure.
		Session session = ServiceFactory.getInstance().openSession();
		Transaction transaction = session.beginTransaction();

		GenericDao<Lane> laneDao = new GenericDao<>(session, Lane.class);
		GenericDao<LaneSample> laneSampleDao = new GenericDao<>(session, LaneSample.class);

		try{
			List<LaneSample> laneSamples = new ArrayList<>();
			List<String> sampleNames = model.getSampleNames();
			for (String sampleName : sampleNames) {
				List<LaneSample> mergedLaneSamples = new ArrayList<LaneSample>();
				List<Lane> mergedLanes = new ArrayList<Lane>();
				for (NormalizedData normalizedData : model.getNormalizedDataList()) {
					if (normalizedData.getSampleName() != null && 
							normalizedData.getSampleName().equals(sampleName)) {
						LaneSample laneSample = normalizedData.getLane();
						// Each source lane sample is tagged with the experiment its normalized
						// data row belongs to.
						laneSample.setExperiment(normalizedData.getExperiment());
						mergedLaneSamples.add(laneSample);
						mergedLanes.add(laneSample.getLane());
					}
				}
	
				//create fake lane sample and lane
				LaneSample laneSample = new LaneSample();
				laneSample.setName(sampleName);
				laneSample.setSampleName(sampleName);
				laneSample.setFullName(sampleName);
				laneSample.setMergedLaneSamples(mergedLaneSamples);
				laneSamples.add(laneSample);
				
				// The new lane uses the Sample ID as RCC file name and sample name, and holds the
				// new lane sample as its only lane sample.
				Lane lane = Lane.builder().rccFileName(sampleName)
										     .laneSamples(Lists.newArrayList(laneSample))
										     .sampleName(sampleName)
										     .mergedLanes(mergedLanes).build();

				// Completes the two-way link; the lane sample is saved before its lane.
				laneSample.setLane(lane);
	
				laneSampleDao.save(laneSample);
				laneDao.save(lane);
			}
	
			transaction.commit();
			return laneSamples;	
		}
		catch(Exception e){
			e.printStackTrace();
			transaction.rollback();
			model.getWizard().showWarning(
					"Merge failed",
					"Lane samples for the merged experiment could not be saved.");
		}finally{
			session.close();
		}
		// Reached only after an exception; pageClosed then works with no lane samples.
		return new ArrayList<>();
	}

	/**
	 * Makes one result row per lane sample, holding every source row with the matching Sample ID.
	 * Then it adds one copy per source row that has no Sample ID, each copy detached from its
	 * experiment. If saving fails, the transaction is rolled back, a warning is shown and an empty
	 * list is returned.
	 */
	private List<NormalizedData> createFakeNormalizedDataEntities(MergedExperimentDesignModel model) {
		Session session = ServiceFactory.getInstance().openSession();
		Transaction transaction = session.beginTransaction();

		GenericDao<NormalizedData> normalizedDataDao = new GenericDao<>(session, NormalizedData.class);

		List<NormalizedData> normalizedDataList = model.getNormalizedDataList();
		List<NormalizedData> result = new ArrayList<>();

		List<LaneSample> laneSamples = model.getLaneSamples();
		List<String> sampleNames = model.getSampleNames();
		
		try{
			//create NormalizedData entities which will be under experiment
			for(int i=0; i<laneSamples.size(); i++) {
				String sampleName = sampleNames.get(i);
				List<NormalizedData> merged = new ArrayList<NormalizedData>();

				for (NormalizedData normalizedData : normalizedDataList) {
					String normalizedDataSampleID = normalizedData.getSampleName();
					if (normalizedDataSampleID != null && normalizedDataSampleID.equals(sampleName)) {
						merged.add(normalizedData);
					}
				}

				NormalizedData normalizedData = new NormalizedData(sampleName, false);
				normalizedData.setMergedNormalizedData(merged);
				normalizedData.setLane(laneSamples.get(i));
				normalizedData.setSampleName(sampleName);

				normalizedDataDao.save(normalizedData);
				result.add(normalizedData);
			}
			
			//create NormalizedData entities which won't be under experiment (not under any of parents)
			for (NormalizedData normalizedData : normalizedDataList) {
				// A row without a Sample ID is copied with its experiment cleared, and the copy
				// records the original as its only merged source.
				if (normalizedData.getSampleName() == null) {
					NormalizedData copy = new NormalizedData(normalizedData);
					copy.setExperiment(null);
					copy.setMergedNormalizedData(Lists.newArrayList(normalizedData));
					normalizedDataDao.save(copy);
					result.add(copy);
				}
			}
			
			transaction.commit();
		}catch(Exception e){
			e.printStackTrace();
			transaction.rollback();
			// Cleared so rows saved before the failure are not returned after the rollback.
			result.clear();
			model.getWizard().showWarning(
					"Merge failed",
					"Normalized data for the merged experiment could not be saved.");
		}finally{
			session.close();
		}

		return result;
	}

	/**
	 * Rows from different experiments may share an ID, since that is the merge. A second row with
	 * the same ID in the same experiment counts as a repeat. Example: E1 "A" and E2 "A" pass,
	 * while two E1 rows both "A" add "A" to repeats. The duplicate check runs before the
	 * missing-ID check.
	 */
	public boolean isPageValid(ExperimentDesignModel model) {
		//checking for repetition in sample names and that each sample has name
		List<NormalizedData> data = tableModel.getData();
		Map<String, List<Experiment>> sampleNameToExperimentsMap = new HashMap<>();
		List<String> repeats = new ArrayList<>();
		List<String> sampleNames = new ArrayList<>();
		
		for (NormalizedData normalizedData : data) {
			String sampleName = normalizedData.getSampleName();
			if (sampleName != null) {
				if (sampleNameToExperimentsMap.get(sampleName) == null) {
					sampleNameToExperimentsMap.put(sampleName, new ArrayList<>());
				}
				List<Experiment> experiments = sampleNameToExperimentsMap.get(sampleName);
				Experiment experiment = normalizedData.getExperiment();
				if (experiments.contains(experiment)) {
					repeats.add(sampleName);
				}
				else {
					experiments.add(experiment);
				}
				sampleNames.add(sampleName);
			}
		}
		if (!repeats.isEmpty()) {
			model.getWizard().showWarning(
					"Sample ID duplicates", 
					"More than one Normalized Data have identical\n" +
					"Sample ID in single experiment.",
					repeats.toArray(new String[repeats.size()]));
			return false;
		}
		
		// sampleNames counts only rows with a non-null ID, including repeats, so it is smaller
		// than data exactly when some row has no ID. A cleared cell counts as missing because the
		// table model stores an empty edit as null.
		if (sampleNames.size() != data.size()) {
			model.getWizard().showWarning(
					"No Sample ID", 
					"Sample ID was not entered for Normalized Data\n" +
					"selected in the MultiRLF Merge experiment");
			return false;
		}

		return true;
	}

	public int getLeftPaneItems() {
		return 2;
	}
}
