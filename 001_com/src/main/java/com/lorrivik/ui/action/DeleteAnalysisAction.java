/*
 * Deletes the analyses selected in the analysis list after a confirmation dialog. A listener on
 * that list enables the action whenever at least one analysis is selected. On execute, the names
 * of the selected analyses fill the dialog's details list. On confirmation, the analysis data
 * service deletes them and a reload is scheduled that sets a status message.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Analysis;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;

public class DeleteAnalysisAction extends AppAction {
  public static final String ACTION_ID = "actions.deleteAnalysis";

  private static final String ACTION_NAME = "Delete Analysis";

  public DeleteAnalysisAction(final Application application) {
    super(ACTION_NAME);
    application.getActionMap().put(ACTION_ID, this);
    setEnabled(false);

    AppListSelectionModel<Analysis> ratioDataListSelection = application.getSelection().getAnalysisDataListSelection();
    ratioDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<Analysis>() {
      public void selectionChanged(List<Analysis> newSelection, int selectedCount) {
        setEnabled(newSelection.size() > 0);
      }
    });
  }

  @Override
  public String getActionId() {
    return ACTION_ID;
  }

  public Icons getSmallIcon() {
    return Icons.ACTION_DELETE_ANALYSIS_SMALL;
  }

  @Override
  public Icons getLargeIcon() {
    return Icons.ACTION_DELETE_ANALYSIS_LARGE;
  }

  @Override
  protected void execute(ActionEvent e) {
    final Application application = getMainApplication();
    AppSelection selection = application.getSelection();
    AppListSelectionModel<Analysis> analysisListSelection = selection.getAnalysisDataListSelection();
    // The same list is shown in the dialog and passed to the delete call, so what the user
    // confirms is what gets deleted.
    final List<Analysis> analyzes = analysisListSelection.getSelected();

    String[] names = new String[analyzes.size()];
    int i = 0;
    for (Analysis analysis : analyzes) {
      names[i++] = analysis.getName();
    }

    String text = "<html>Are you sure you want to delete these analyses?" + "<br>Click \"Details\" button to see the list of analyses to be deleted ...";

    Window parentWindow = getParentWindow(e, application);
    boolean result = DialogUtil.showConfirmation(parentWindow, "Delete Analysis", text, names, AppIconTheme.loadIcon(Icons.ACTION_DELETE_EXPERIMENT_LARGE));
    if (result) {
      // The status message is set inside the reload callback rather than immediately after the
      // delete call.
      ServiceFactory.getInstance().createAnalysisDataService().deleteAnalyzes(analyzes);
      application.getDataModel().scheduleReload(new Runnable() {
        @Override
        public void run() {
          application.setStatusMessage("Analyses deleted");
        }
      });
    }

  }
}
