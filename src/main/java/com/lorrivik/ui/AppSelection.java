/*
 * Gathers the selection models for the application's list and tree views. Each model is created
 * with this object as its window owner, so their delayed notifications use the application frame,
 * and all of them share one delay. Two helpers read the experiment tree's current selection. They
 * return it as a raw Experiment or as ExperimentData when it is of that type, and empty otherwise.
 */
package com.lorrivik.ui;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Analysis;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.component.WindowOwner;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Window;
import java.util.Optional;

import org.apache.log4j.Logger;

public class AppSelection implements WindowOwner {
	
	private static final Logger LOGGER = Logger.getLogger(AppSelection.class);
	/**
	 * Delay in milliseconds for every model here: listeners hear of a change once no further
	 * change has come for 250 ms.
	 */
	public static final int SELECTION_CHANGE_TIMEOUT = 250;

	/**
	 * Used only to supply the frame for the selection models.
	 */
	private final Application application;
	/**
	 * Passing this before the constructor has run is harmless, because getWindow is called only
	 * when a timer fires, after application has been set.
	 */
	private final AppListSelectionModel<Lane> lanesListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<Codeset> codesetListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<Study> studiesListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<Experiment> experimentsListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	/**
	 * Single selections for the tree views, which can hold any Entity.
	 */
	private final AppSingleSelectionModel<Entity> rawTreeSelection = new AppSingleSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppSingleSelectionModel<Entity> experimentTreeSelection = new AppSingleSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<RatioData> ratioDataListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<NormalizedData> normalizedDataListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<CombinedData> combinedDataListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);
	private final AppListSelectionModel<Analysis> analysisDataListSelection = new AppListSelectionModel<>(AppSelection.this, SELECTION_CHANGE_TIMEOUT);

	public AppSelection(Application application) {
		this.application = application;
	}

	@Override
	public Window getWindow() {
		return application.getFrame();
	}

	public AppListSelectionModel<Lane> getLanesListSelection() {
		return lanesListSelection;
	}

	public AppListSelectionModel<Codeset> getCodesetListSelection() {
		return codesetListSelection;
	}

	public AppListSelectionModel<Study> getStudiesListSelection() {
		return studiesListSelection;
	}

	public AppSingleSelectionModel<Entity> getRawTreeSelection() {
		return rawTreeSelection;
	}

	public AppSingleSelectionModel<Entity> getExperimentTreeSelection() {
		return experimentTreeSelection;
	}

	public AppListSelectionModel<Experiment> getExperimentsListSelection() {
		return experimentsListSelection;
	}

	public AppListSelectionModel<RatioData> getRatioDataListSelection() {
		return ratioDataListSelection;
	}

	public AppListSelectionModel<Analysis> getAnalysisDataListSelection() {
		return analysisDataListSelection;
	}

	public AppListSelectionModel<NormalizedData> getNormalizedDataListSelection() {
		return normalizedDataListSelection;
	}
	
	public AppListSelectionModel<CombinedData> getCombinedDataListSelection() {
		return combinedDataListSelection;
	}
	

	/**
	 * Present only when the experiment tree's selection is an Experiment, and it is then converted
	 * by ExperimentData.getRawExperiment.
	 */
	public Optional<Experiment> getExperiment() {
		long start = System.currentTimeMillis();
		Entity entity = experimentTreeSelection.getSelected();

		if (entity instanceof Experiment) {

			// Returns before the timing log, so the time is logged only when nothing matched.
			return Optional.of(ExperimentData.getRawExperiment((Experiment) entity));  
		}

		LOGGER.info(TimeMeasuringUtil.measureAndGet("getExperiment()", start));

		return Optional.empty();
	}

	public Optional<ExperimentData> getExperimentData() {
		long start = System.currentTimeMillis();
		Entity entity = experimentTreeSelection.getSelected();

		// A plain Experiment selection does not match here, so this returns empty for it.
		if (entity instanceof ExperimentData) {
			return Optional.of((ExperimentData) entity);
		}

		LOGGER.info(TimeMeasuringUtil.measureAndGet("getExperimentData()", start));

		return Optional.empty();
	}
}
