/*
 * Deletes the selected experiments together with the merged experiments that the data service
 * finds for each of them. The action is enabled by an Experiment selected in the experiment tree
 * or by a non-empty experiment list selection. On execute, the list selection is preferred and the
 * tree's experiment is the fallback. The user first confirms the selected names and, when merged
 * experiments are found, confirms those as well. Only if both answers are yes is the combined
 * list, with no duplicates, passed to the data service in one call and the data model reloaded.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeleteExperimentAction extends AppAction {
  public static final String ACTION_ID = "actions.deleteExperiment";

  private static final String ACTION_NAME = "Delete Experiment";

  /**
   * Constructs delete experiment action
   *
   * @param application the application
   */
  public DeleteExperimentAction(final Application application) {
    super(ACTION_NAME);
    putValue(SHORT_DESCRIPTION, "Delete Experiment");
    putValue("ShortName", "Delete");
    application.getActionMap().put(ACTION_ID, this);
    setEnabled(false);

    final AppListSelectionModel<Experiment> experimentsListSelection = application.getSelection().getExperimentsListSelection();
    final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();

    experimentsListSelection.addSelectionListener(new AppListSelectionModel.Listener<Experiment>() {
      public void selectionChanged(List<Experiment> newSelection, int size) {
        // A tree-selected experiment keeps the action enabled even with an empty list; otherwise
        // any non-empty list selection enables it.
        boolean enabled = experimentTreeSelection.getSelected() instanceof Experiment;
        if (!enabled) {
          enabled = !newSelection.isEmpty();
        }
        setEnabled(enabled);
      }
    });

    experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
      public void selectionChanged(Entity newSelection) {
        // A tree change overrides the list-based state. Selecting a study, or nothing, disables
        // the action until the list selection changes again.
        setEnabled(newSelection instanceof Experiment);
      }
    });
  }

  @Override
  public String getActionId() {
    return ACTION_ID;
  }

  @Override
  public Icons getSmallIcon() {
    return Icons.ACTION_DELETE_EXPERIMENT_SMALL;
  }

  @Override
  public Icons getLargeIcon() {
    return Icons.ACTION_DELETE_EXPERIMENT_LARGE;
  }

  @Override
  protected void execute(final ActionEvent e) {
    final Application application = this.getMainApplication();
    final AppSelection selection = application.getSelection();
    final AppListSelectionModel<Experiment> experimentsListSelection = selection.getExperimentsListSelection();
    final AppSingleSelectionModel<Entity> experimentTreeSelection = selection.getExperimentTreeSelection();

    // An empty list selection means the action was enabled through the tree, so the tree selection
    // is cast to Experiment and unwrapped through ExperimentData.getRawExperiment.
    List<Experiment> experiments = experimentsListSelection.getSelected().isEmpty() ? Collections.singletonList(ExperimentData.getRawExperiment((Experiment)experimentTreeSelection
        .getSelected())) : experimentsListSelection.getSelected();

    String[] names = new String[experiments.size()];
    for (int i = 0; i < experiments.size(); i++) {
      names[i] = experiments.get(i).getName();
    }

    String text = "<html>Are you sure you want to delete Experiment? <br>Click \"Details\" button to see the list of experiments to be deleted ...";

    Window parentWindow = getParentWindow(e, application);
    boolean result = DialogUtil.showConfirmation(parentWindow, "Delete Experiment", text, names, AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));

    ExperimentDataService experimentDataService = ServiceFactory.getInstance().createExperimentDataService();

    // collect the merged experiments built from the selected experiments; they are deleted too
    List<Experiment> experimentsToDelete = new ArrayList<Experiment>();
    for (Experiment experiment : experiments) {
      List<Experiment> mergedExperiments = experimentDataService.findMergedExperiments(experiment);
      for (Experiment mergedExperiment : mergedExperiments) {
        if (!experimentsToDelete.contains(mergedExperiment)) {
          experimentsToDelete.add(mergedExperiment);
        }
      }
    }

    names = new String[experimentsToDelete.size()];
    for (int i = 0; i < experimentsToDelete.size(); i++) {
      names[i] = experimentsToDelete.get(i).getName();
    }

    if (names.length > 0) {
      text = "MultiRLF Merge experiments associated with this experiment\n" + "will also be deleted. Continue?";
      // The short-circuit keeps the second dialog from appearing when the first was declined.
      // Answering No to either dialog cancels the whole deletion.
      result = result && DialogUtil.showConfirmation(parentWindow, "Delete Experiment", text, names, AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));
    }

    // Selected experiments are appended after the merged ones, skipping any already listed, so
    // each experiment appears once. For example, selecting A together with its merge M gives [M,
    // A].
    for (Experiment experiment : experiments) {
      if (!experimentsToDelete.contains(experiment)) {
        experimentsToDelete.add(experiment);
      }
    }

    if (result) {
      experimentDataService.deleteExperiments(new ArrayList<>(), experimentsToDelete);
      application.getDataModel().scheduleReload(new Runnable() {
        public void run() {
          application.setStatusMessage("Experiment(s) deleted");
        }
      });
    }
  }
}
