/*
 * Asks through a dialog whether to create a regular or a MultiRLF merged experiment, then runs the
 * matching wizard on a new experiment. Like the plain create action, it is enabled at construction
 * only when at least one study exists. The study comes from the tree selection, and the name is
 * generated from the loaded experiments with a base that depends on the choice. After the wizard,
 * the data model is reloaded, and the new experiment is expanded and selected when the wizard
 * reports success.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.experiment.ExperimentDataService;
import com.lorrivik.services.util.ExperimentUtil;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.SelectExperimentToCreateDialog;
import com.lorrivik.ui.experimentDesign.ExperimentWizard;
import com.lorrivik.ui.experimentDesign.merged.MergedExperimentWizard;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class CreateMergedExperimentAction extends AppAction {
  public static final String ACTION_ID = "actions.createNewMergedExperiment";

  private static final String ACTION_NAME = "New MultiRLF Experiment";

  /**
   * Constructs create MultiRLF experiment action
   *
   * @param application the application
   */
  public CreateMergedExperimentAction(final Application application) {
    super(ACTION_NAME);
    putValue(SHORT_DESCRIPTION, "New MultiRLF Experiment");
    putValue("ShortName", "New MultiRLF");
    application.getActionMap().put(ACTION_ID, this);

    ServiceFactory serviceFactory = application.getServiceFactory();
    final List<Study> studies = serviceFactory.createExperimentDataService().loadStudies();
    // The enabled state is checked only once, here. CreateStudyAction looks this action up by its
    // id and re-enables it after a study is created.
    boolean enabled = !studies.isEmpty();
    setEnabled(enabled);
  }

  @Override
  protected void execute(final ActionEvent e) {
    final SelectExperimentToCreateDialog dialog = new SelectExperimentToCreateDialog(this.getMainApplication().getFrame(), getMainApplication());
    dialog.setVisible(true);

    // Closing the dialog with any result other than OK does nothing at all, not even a reload.
    if (dialog.getDialogResult() == JOptionPane.OK_OPTION) {
      // 1 means the regular (non-merged) experiment was chosen
      boolean regularExperiment = (dialog.getSelectedExperiment() == 1) ? true : false;

      final Application application = this.getMainApplication();

      final AppSingleSelectionModel<Entity> treeSelection = application.getSelection().getExperimentTreeSelection();
      Entity selected = treeSelection.getSelected();
      // The study is resolved as in CreateExperimentAction: the selected Study, else the selected
      // Experiment's study, else null.
      final Study study = (selected instanceof Study ? (Study)selected : (selected instanceof Experiment ? ((Experiment)selected).getStudy() : null))
          ;

      final ExperimentDataService experimentDataService = application.getServiceFactory().createExperimentDataService();
      final List<Experiment> experiments = experimentDataService.loadExperiments();

      // The base name follows the choice: for example, a merged experiment is named from "New
      // MultiRLF Experiment" and a regular one from "New Experiment".
      String experimentName = ExperimentUtil.generateNewName(experiments, regularExperiment ? "New Experiment" : ACTION_NAME);

      final Experiment experiment = new Experiment(experimentName, study);
      // Both wizard kinds are held as an ExperimentWizard, so the execute and reload steps below
      // are shared by both choices.
      final ExperimentWizard wizard = regularExperiment ? new ExperimentWizard(application, experiment, false) : new MergedExperimentWizard(application, experiment, false);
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
    return Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_SMALL;
  }

  /**
   * Gets the large icon of this action.
   *
   * @return the large icon of this action
   */
  public Icons getLargeIcon() {
    return Icons.ACTION_CREATE_CROSS_ASSAY_EXPERIMENT_LARGE;
  }
}
