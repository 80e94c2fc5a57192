/*
 * Deletes the RCC files of the selected lanes once the user confirms. It is enabled only while the
 * lanes list has a selection and the action is not disabled in properties. On execution the lanes
 * are split into two groups. Lanes attached to an experiment are only listed in a message. The
 * rest are deleted, and then a data model reload is scheduled.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.PropertiesUtil;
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

import javax.swing.ActionMap;

public class DeleteRccFileAction extends AppAction {
	
	public static final String ACTION_ID = "actions.deleteRcc";
	
	public DeleteRccFileAction(Application application) {
		super("Delete RCC");
		putValue(SHORT_DESCRIPTION, "Delete RCC Files");
		putValue("ShortName", "Delete");
		ActionMap actionMap = application.getActionMap();
		actionMap.put(ACTION_ID, this);
		
		final AppListSelectionModel<Lane> lanesDetailsSelection = application.getSelection().getLanesListSelection();
		// Enabled exactly when at least one lane is selected and the action name is not marked
		// disabled.
		lanesDetailsSelection.addSelectionListener((List<Lane> newSelection, int totalCount) -> setEnabled(!PropertiesUtil.isActionDisabled(getName()) && !newSelection.isEmpty()));

		setEnabled(false);
	}
	
	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		List<Lane> lanes = selection.getLanesListSelection().getSelected();
		String[] names = new String[lanes.size()];
		int i = 0;
		for (Lane lane : lanes) {
            // Each entry is the lane's RCC file name, in the selection's iteration order.
            names[i++] = lane.getRccFileName();
        }
		
		String text = "<html>Are you sure you want to delete RCC files? <br>Click \"Details\" button to see the list of files to be deleted ...";
		Window parentWindow = getParentWindow(e, application);
		boolean result = DialogUtil.showConfirmation(
				parentWindow,
				"Delete RCC Files", 
				text, 
				names, 
				AppIconTheme.loadIcon(Icons.ACTION_DELETE_RCC_LARGE));
		
		RawDataService rawDataService = application.getServiceFactory().createRawDataService();
		
		// Lanes attached to an experiment are kept and only reported
		List<Lane> lanesToDelete = new ArrayList<>();
		List<Lane> tiedLanes = new ArrayList<>();
		// The split is computed whether or not the user confirmed; nothing is shown or deleted
		// unless result is true.
		for (Lane lane : lanes) {
			if (rawDataService.hasExperiment(lane)) {
				tiedLanes.add(lane);
			} else {
				lanesToDelete.add(lane);
			}
		}
		
		// Example: of three confirmed lanes with one tied to an experiment, the message names that
		// one file and the other two are deleted.
		if (result && tiedLanes.size() > 0) {
			text = "<html>Some files cannot be deleted since they attached to experiments.<br>Click \"Details\" button to see the list of such files ...";
			String[] assignedLanes = new String[tiedLanes.size()];
			for (int j = 0; j < tiedLanes.size(); ++j) {
			    assignedLanes[j] = tiedLanes.get(j).getRccFileName();
			}
			DialogUtil.showMessage(
					parentWindow,
					"Delete RCC Files", 
					text, 
					assignedLanes,
					AppIconTheme.loadIcon(Icons.ACTION_DELETE_RCC_LARGE), false);
		}
		
		// When every selected lane is tied, nothing is deleted and no reload is scheduled.
		if (result && lanesToDelete.size() > 0) {
			Lane[] lanesArray = new Lane[lanesToDelete.size()];
			lanesToDelete.toArray(lanesArray);
			rawDataService.deleteLanes(lanesArray);
			application.getDataModel().scheduleReload(() -> application.setStatusMessage("RCC files deleted"));
		}
	}
	
	@Override
	public String getActionId() {
		return ACTION_ID;
	}
	
	@Override
	public Icons getSmallIcon() {
		return Icons.ACTION_DELETE_RCC_SMALL;
	}
	
	@Override
	public Icons getLargeIcon() {
		return Icons.ACTION_DELETE_RCC_LARGE;
	}
	
}
