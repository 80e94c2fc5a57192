/*
 * Registers an action under its id that runs the experiment wizard on a brand-new experiment. The
 * constructor enables it once, and only when the data service already returns at least one study;
 * CreateStudyAction re-enables it later, after a study is added. On execute, the target study
 * comes from the experiment tree selection, and a unique name is generated from all loaded
 * experiments. The wizard then runs. The data model is reloaded whether the wizard is accepted or
 * not; on acceptance, the new experiment's node is also expanded and selected.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;

import java.awt.event.ActionEvent;
import java.util.List;

public class CreateExperimentAction extends AppAction {
  public static final String ACTION_ID = "actions.createNewExperiment";

  private static final String ACTION_NAME = "New Experiment";

  /**
   * Constructs create experiment action
   *
   * @param application the application
   */
  public CreateExperimentAction(final Application application) {
    super(ACTION_NAME);
    putValue(SHORT_DESCRIPTION, "New Experiment");
    putValue("ShortName", "New");
    application.getActionMap().put(ACTION_ID, this);

    // The enabled state is computed only here, and no selection listener updates it, so later
    // changes must come from outside this class.
    boolean enabled = !application.getServiceFactory().createExperimentDataService().loadStudies().isEmpty();
    setEnabled(enabled);
  }

  @Override
  protected void execute(final ActionEvent e) {
    final Application application = this.getMainApplication();

    final AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
    Entity selected = treeSelection.getSelected();
    // A selected Study is used directly and a selected Experiment contributes its own study.
    // Anything else, or no selection, gives a null study.
    final Study study = (selected instanceof Study ? (Study)selected : (selected instanceof Experiment ? ((Experiment)selected).getStudy() : null))
        ;

    final ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
    final List<Experiment> experiments = experimentDataService.loadExperiments();

    String experimentName = ExperimentUtil.generateNewName(experiments, "New Experiment");

    final Experiment experiment = new Experiment(experimentName, study);
    final ExperimentWizard wizard = new ExperimentWizard(application, experiment, false);
    // Expanding and selecting are deferred to the reload callback so that they act on the reloaded
    // tree. A cancelled wizard still triggers a plain reload.
    if (wizard.execute()) {
      application.getDataModel().scheduleReload(new Runnable() {
        public void run() {
          application.getMainView().expandExperimentNode(experiment);
          application.getSelection().getExperimentTreeSelection().forceSelection(experiment);
        }
      });
    } else {
      application.getDataModel().scheduleReload();
    }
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
    return Icons.ACTION_CREATE_EXPERIMENT_SMALL;
  }

  /**
   * Gets the large icon of this action.
   *
   * @return the large icon of this action
   */
  public Icons getLargeIcon() {
    return Icons.ACTION_CREATE_EXPERIMENT_LARGE;
  }
}
