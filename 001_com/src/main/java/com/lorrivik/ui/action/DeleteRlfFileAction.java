/*
 * Deletes one or more codesets after a confirmation dialog. The action is enabled only while the
 * codeset list selection is non-empty and none of its codesets has lanes. execute reads both the
 * raw tree selection and the codeset list selection to choose the codesets, hands them to the
 * RawDataService for deletion, and schedules a data-model reload whose callback posts a status
 * message.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSelection;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.dialog.DialogUtil;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

/**
 * Delete Rlf File Action
 */
public class DeleteRlfFileAction extends AppAction {
    /**
     * Public unique identifier of the action
     */
    public static final String ACTION_ID = "actions.deleteRLF";

    /**
     * Creates a new DeleteRlfFileAction
     * @param application the main application object
     */
    public DeleteRlfFileAction(final Application application) {
	super("Delete CodeSet");
	putValue(SHORT_DESCRIPTION, "Delete CodeSet");
	putValue("ShortName", "Delete");
	// Registering under ACTION_ID lets other code fetch this action from the shared action map.
	application.getActionMap().put(ACTION_ID, this);
	// Stays disabled until the list listener sees a qualifying selection.
	setEnabled(false);

	AppSelection selection = application.getSelection();
	AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
	codesetListSelection.addSelectionListener(new AppListSelectionModel.Listener<Codeset>() {
	    @Override
	    public void selectionChanged(List<Codeset> newSelection, int totalCount) {
		// Any codeset that still has lanes disables the action at once. For example, with two
		// selected codesets where the second has three lanes, the loop ends here with the action
		// disabled.
		for (Codeset codeset : newSelection) {
		    boolean result = codeset.getLanes().isEmpty();
		    if (!result) {
			setEnabled(false);
			return;
		    }
		}
		// Reached only when no selected codeset has lanes, so an empty selection is the one case
		// left disabled here.
		setEnabled(!newSelection.isEmpty());
	    }
	});
    }

    /**
     * Executes the action (delete codeset)
     * @param e action event
     */
    @Override
    protected void execute(final ActionEvent e) {
	final Application application = getMainApplication();

	AppSelection selection = application.getSelection();
	AppSingleSelectionModel<Entity> rawTreeSelection = selection.getRawTreeSelection();
	AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
	Entity selected = rawTreeSelection.getSelected();
	// A Codeset in the tree is taken first; otherwise the first list codeset is taken, which only
	// serves to pass the check below.
	if (!(selected instanceof Codeset)) {
	    List<Codeset> codesets = selection.getCodesetListSelection().getSelected();
	    if (!codesets.isEmpty()) {
		// use first selected codeset for action
		selected = codesets.get(0);
	    }
	}
	if (selected instanceof Codeset) {
	    List<Codeset> codesetList;
	    // A non-empty list selection is deleted as a whole even when the tree holds a codeset;
	    // only with an empty list is the single tree codeset deleted.
	    if (codesetListSelection.getSelected().isEmpty()) {
		codesetList = Collections.singletonList((Codeset) selected);
	    } else {
		codesetList = codesetListSelection.getSelected();
	    }
	    String[] names = new String[codesetList.size()];
	    int i = 0;
	    for (Codeset codeset : codesetList) {
		names[i++] = codeset.getCodesetName();
	    }

	    final String text = "<html>Are you sure you want to delete RLF files? <br>Click \"Details\" button to see the list of files to be deleted ...";
	    Window parentWindow = getParentWindow(e, application);
	    boolean result = DialogUtil.showConfirmation(parentWindow, "Delete CodeSet", text, names, AppIconTheme.loadIcon(Icons.ACTION_DELETE_RLF_LARGE));
	    if (result) {
		RawDataService rawDataService = application.getServiceFactory().createRawDataService();
		Codeset[] codesetArray = new Codeset[codesetList.size()];
		codesetList.toArray(codesetArray);
		rawDataService.deleteCodeset(codesetArray);
		// The status message is set from the reload callback, after deleteCodeset has returned.
		application.getDataModel().scheduleReload(new Runnable() {
		    @Override
		    public void run() {
			application.setStatusMessage("CodeSet deleted");
		    }
		});
	    }
	}
    }

    /**
     * Returns action identifier
     * @return action identifier
     */
    @Override
    public String getActionId() {
	return ACTION_ID;
    }

    @Override
    public Icons getSmallIcon() {
	return Icons.ACTION_DELETE_RLF_SMALL;
    }

    @Override
    public Icons getLargeIcon() {
	return Icons.ACTION_DELETE_RLF_LARGE;
    }
}
