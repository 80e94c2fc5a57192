/*
 * Holds one long-lived selection model per kind of entity the UI can select, so every view shares
 * the same current selection. Each model is built with this object as its WindowOwner and the same
 * change timeout, and reaches the main frame through getWindow. The getters always return the same
 * final instances, so listeners registered on them stay attached for the life of this object.
 * getExperiment reads the experiment-tree selection and narrows it to an Experiment.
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
import com.lorrivik.ui.component.WindowOwner;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Window;

/**
 * Provides access to current selections.
 */
public class AppSelection implements WindowOwner {

    /**
     * The same value is passed to every selection model built below.
     */
    public static final int SELECTION_CHANGE_TIMEOUT = 250;

    /**
     * Used only to reach the main frame for getWindow.
     */
    private final Application application;

    private final AppListSelectionModel<Lane> lanesListSelection = new AppListSelectionModel<Lane>(this, SELECTION_CHANGE_TIMEOUT);
    private final AppListSelectionModel<Codeset> codesetListSelection = new AppListSelectionModel<Codeset>(this, SELECTION_CHANGE_TIMEOUT);
    private final AppListSelectionModel<Study> studiesListSelection = new AppListSelectionModel<Study>(this, SELECTION_CHANGE_TIMEOUT);
    private final AppListSelectionModel<Experiment> experimentsListSelection = new AppListSelectionModel<Experiment>(this, SELECTION_CHANGE_TIMEOUT);

    /**
     * The two tree selections hold a single Entity of any type, unlike the typed list selections;
     * callers must check the type, as getExperiment does.
     */
    private final AppSingleSelectionModel<Entity> rawTreeSelection = new AppSingleSelectionModel<Entity>(this, SELECTION_CHANGE_TIMEOUT);
    private final AppSingleSelectionModel<Entity> experimentTreeSelection = new AppSingleSelectionModel<Entity>(this, SELECTION_CHANGE_TIMEOUT);

    private final AppListSelectionModel<RatioData> ratioDataListSelection = new AppListSelectionModel<RatioData>(this, SELECTION_CHANGE_TIMEOUT);
    private final AppListSelectionModel<NormalizedData> normalizedDataListSelection = new AppListSelectionModel<NormalizedData>(this, SELECTION_CHANGE_TIMEOUT);
    private final AppListSelectionModel<CombinedData> combinedDataListSelection = new AppListSelectionModel<CombinedData>(this, SELECTION_CHANGE_TIMEOUT);

    private final AppListSelectionModel<Analysis> analysisDataListSelection = new AppListSelectionModel<Analysis>(this, SELECTION_CHANGE_TIMEOUT);

    public AppSelection(Application application) {
        this.application = application;
    }

    public Window getWindow() {
        // Each selection model receives this object as its owner, so they all resolve to the
        // application's main frame.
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

    public Experiment getExperiment() {
        // Only an Experiment selection gives a result; any other entity or no selection gives
        // null.
        Entity e = experimentTreeSelection.getSelected();
        if (e instanceof Experiment) {
            // Takes the first element of the selected experiment's getExperiments list and casts
            // it to Experiment.
            Experiment exp = (Experiment) ((Experiment) e).getExperiments().get(0);
            // For an ExperimentData selection, that first experiment is stored back on the node
            // before it is returned.
            if (e instanceof ExperimentData)
                ((ExperimentData) e).setExperiment(exp);

            // The selected entity itself is returned, not the first list element read above.
            return (Experiment) e;
        }

        return null;
    }
}
