/*
 * Deletes the RCC files behind the lanes selected in the lanes list, and a listener enables the
 * action whenever that selection is non-empty. On execute, the user first confirms the file names.
 * Each lane is then sorted by whether the raw data service reports an experiment for it. Lanes
 * tied to an experiment are kept and listed in an informational message. Only the remaining lanes
 * are deleted, in one call, followed by a reload that sets a status message.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

public class DeleteRccFileAction extends AppAction {
  public static final String ACTION_ID = "actions.deleteRcc";

  /**
   * Constructs delete rcc file(s) action
   *
   * @param application the application
   */
  public DeleteRccFileAction(final Application application) {
    super("Delete RCC");
    putValue(SHORT_DESCRIPTION, "Delete RCC Files");
    putValue("ShortName", "Delete");
    application.getActionMap().put(ACTION_ID, this);

    setEnabled(false);
    final AppListSelectionModel<Lane> lanesDetailsSelection = application.
        getSelection().getLanesListSelection();
    lanesDetailsSelection.addSelectionListener(new AppListSelectionModel.Listener<Lane>() {
      public void selectionChanged(List<Lane> newSelection, int size) {
        setEnabled(!newSelection.isEmpty());
      }
    });
  }

  @Override
  protected void execute(ActionEvent e) {
    final Application application = this.getMainApplication();
    final AppSelection selection = application.getSelection();
    final List<Lane> lanes = selection.getLanesListSelection().getSelected();

    String[] names = new String[lanes.size()];
    int i = 0;
    for (Lane lane : lanes) {
      // The dialog's details list shows each lane's RCC file name.
      names[i++] = lane.getRccFileName();
    }

    String text =
        "<html>Are you sure you want to delete RCC files? " +
        "<br>Click \"Details" +
        "\" button to see the list of files to be deleted ...";

    Window parentWindow = getParentWindow(e, application);
    boolean result = DialogUtil.showConfirmation(parentWindow, "Delete RCC Files", text,
                                                 names,
                                                 AppIconTheme.loadIcon(Icons.ACTION_DELETE_RCC_LARGE));

    RawDataService rawDataService = application.getServiceFactory().createRawDataService();

    List<Lane> lanesToDelete = new ArrayList<Lane>();
    List<Lane> tiedLanes = new ArrayList<Lane>();

    // This split runs even when the user declined; both later steps check result before acting.
    for (Lane lane : lanes) {
      if (rawDataService.hasExperiment(lane)) {
        tiedLanes.add(lane);
      } else {
        lanesToDelete.add(lane);
      }
    }

    // Tied lanes are never deleted; the user is only told which files were skipped.
    if (result && tiedLanes.size() > 0) {
      text =
          "<html>Some files cannot be deleted since they attached to experiments." +
          "<br>Click \"Details" +
          "\" button to see the list of such files ...";

      String[] assignedLanes = new String[tiedLanes.size()];
      for (int j = 0; j < tiedLanes.size(); j++) {
        assignedLanes[j] = tiedLanes.get(j).getRccFileName();
      }
      DialogUtil.showMessage(parentWindow, "Delete RCC Files", text, assignedLanes,
                             AppIconTheme.loadIcon(Icons.ACTION_DELETE_RCC_LARGE), false);
    }
    // When every selected lane is tied to an experiment, nothing is deleted and no reload is
    // scheduled.
    if (result && lanesToDelete.size() > 0) {
      Lane[] lanesArray = new Lane[lanesToDelete.size()];
      // deleteLanes takes an array, so the pre-sized array is filled from the list in list order.
      lanesToDelete.toArray(lanesArray);
      rawDataService.deleteLanes(lanesArray);
      application.getDataModel().scheduleReload(new Runnable() {
        public void run() {
          application.setStatusMessage("RCC files deleted");
        }
      });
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
    return Icons.ACTION_DELETE_RCC_SMALL;
  }

  /**
   * Gets the large icon of this action.
   *
   * @return the large icon of this action
   */
  public Icons getLargeIcon() {
    return Icons.ACTION_DELETE_RCC_LARGE;
  }

}
