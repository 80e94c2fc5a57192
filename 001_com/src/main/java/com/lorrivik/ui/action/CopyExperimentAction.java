package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentWizard;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * Opens the experiment wizard on a copy of the one experiment picked in the list or the tree, then
 * selects the result after reload.
 */
public class CopyExperimentAction extends AppAction {
  public static final String ACTION_ID = "actions.copyExperiment";

  private static final String ACTION_NAME = "Copy Experiment";

  /**
   * Constructs copy experiment action
   *
   * @param application the application
   */
  public CopyExperimentAction(final Application application) {
    super(ACTION_NAME);
    putValue(SHORT_DESCRIPTION, "Copy Experiment");
    putValue("ShortName", "Copy");
    application.getActionMap().put(ACTION_ID, this);

    final AppListSelectionModel<Experiment> experimentsListSelection = application.getSelection().getExperimentsListSelection();
    final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();

    // The tree selection wins: if an experiment is selected there the action stays on; otherwise
    // exactly one list row must be selected, since only one experiment is copied.
    experimentsListSelection.addSelectionListener(new AppListSelectionModel.Listener<Experiment>() {
    public void selectionChanged(List<Experiment> newSelection, int size) {
    boolean enabled = experimentTreeSelection.getSelected() instanceof Experiment;
    if (!enabled) {
      enabled = newSelection.size() == 1;
    }
    setEnabled(enabled);
  }
});

    // A tree change alone decides the state, so selecting a study or nothing in the tree turns the
    // action off even if list rows are still selected.
    experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
      public void selectionChanged(Entity newSelection) {
        setEnabled(newSelection instanceof Experiment);
      }
    });

    // Starts off until one of the listeners fires.
    setEnabled(false);
  }

  @Override
  protected void execute(final ActionEvent e) {
    final Application application = this.getMainApplication();
    final AppListSelectionModel<Experiment> listSelection = application.getSelection().getExperimentsListSelection();
    final AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();

    final Experiment experiment;
    // A single selected list row is copied; otherwise (no row or several) the experiment
    // selected in the tree wins, as when enabling.
    if (listSelection.getSelected().size() != 1) {
      experiment = ExperimentData.getRawExperiment((Experiment)treeSelection.getSelected());
    } else {
      experiment = listSelection.getSelected().get(0);
    }

    final ExperimentWizard wizard;
    // Merged experiments need their own wizard; the true flag is passed to both wizards alike.
    if (experiment.isMerged()) {
      wizard = new MergedExperimentWizard(application, experiment, true);
    } else {
      wizard = new ExperimentWizard(application, experiment, true);
    }
    wizard.execute();

    // Selection runs after the reload so the tree already holds the wizard's experiment; it runs
    // whatever the wizard returned.
    application.getDataModel().scheduleReload(new Runnable() {
      public void run() {
        application.getSelection().getExperimentTreeSelection().forceSelection(wizard.getExperiment());
      }
    });
  }

  /**
   * Gets the unique id of this action.
   *
   * @return the unique id of this action
   */
  public String getActionId() {
    return ACTION_ID;
  }

  /**
   * Gets the small icon of this action.
   *
   * @return the small icon of this action
   */
  public Icons getSmallIcon() {
    return Icons.ACTION_COPY_EXPERIMENT_SMALL;
  }

  /**
   * Gets the large icon of this action.
   *
   * @return the large icon of this action
   */
  public Icons getLargeIcon() {
    return Icons.ACTION_COPY_EXPERIMENT_LARGE;
  }
}
