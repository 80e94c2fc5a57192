/*
 * Deletes the selected codesets after confirmation. The list listener enables the action only when
 * the selection is non-empty and none of the selected codesets has lanes. Execution takes the
 * target from the raw tree and falls back to the first list entry. It then confirms, deletes
 * through the raw data service, removes the codesets from the codeset caches and schedules a
 * reload.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.services.util.PropertiesUtil;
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

import javax.swing.ActionMap;

public class DeleteRlfFileAction extends AppAction {
	
	public static final String ACTION_ID = "actions.deleteRLF";
	
	public DeleteRlfFileAction(Application application) {
		super("Delete CodeSet");
		putValue(SHORT_DESCRIPTION, "Delete CodeSet");
		putValue("ShortName", "Delete");
		ActionMap actionMap = application.getActionMap();
		actionMap.put(ACTION_ID, this);
		
		AppSelection selection = application.getSelection();
		AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
		codesetListSelection.addSelectionListener((List<Codeset> newSelection, int totalCount) -> {
			// A codeset that still has lanes cannot be deleted
			for (Codeset codeset : newSelection) {
				boolean result = CodesetUtil.getLanes(codeset).isEmpty();
				if (!result) {
					setEnabled(false);
					return;
				}
			}
			
			setEnabled(!PropertiesUtil.isActionDisabled(getName()) && !newSelection.isEmpty());
		});

		setEnabled(false);
	}
	
	@Override
	protected void execute(ActionEvent e) {
		Application application = getMainApplication();
		AppSelection selection = application.getSelection();
		AppSingleSelectionModel<Entity> rawTreeSelection = selection.getRawTreeSelection();
		AppListSelectionModel<Codeset> codesetListSelection = selection.getCodesetListSelection();
		
		// Example: with the tree on a lane and the list holding codesets X and Y, treeSelection
		// becomes X and the block below runs.
		Entity treeSelection = rawTreeSelection.getSelected();
		if (!(treeSelection instanceof Codeset)) {
			List<Codeset> codesets = selection.getCodesetListSelection().getSelected();
			if (!codesets.isEmpty()) {
				treeSelection = codesets.get(0);
			}
		}
		
		if (treeSelection instanceof Codeset) {
			// A non-empty list selection overrides the tree and is used in full; only an empty
			// list falls back to the single tree codeset.
			List<Codeset> codesetList = codesetListSelection.getSelected().isEmpty() ? Collections.singletonList((Codeset) treeSelection) : codesetListSelection.getSelected();

			String[] names = new String[codesetList.size()];
			int i = 0;
			for (Codeset codeset : codesetList) {
	            names[i++] = codeset.getCodesetName();
	        }

			String text = "<html>Are you sure you want to delete RLF files? <br>Click \"Details\" button to see the list of files to be deleted ...";
			Window parentWindow = getParentWindow(e, application);
			boolean result = DialogUtil.showConfirmation(
					parentWindow,
					"Delete CodeSet", 
					text, 
					names, 
					AppIconTheme.loadIcon(Icons.ACTION_DELETE_RLF_LARGE));

			if (result) {
				RawDataService rawDataService = application.getServiceFactory().createRawDataService();
				Codeset[] codesetArray = new Codeset[codesetList.size()];
				codesetList.toArray(codesetArray);
				
				// Cache removal follows the service deletion and, like it, runs only when the user
				// confirmed.
				rawDataService.deleteCodeset(codesetArray);
				
				CodesetUtil.removeFromCaches(codesetArray);
				
				application.getDataModel().scheduleReload(() -> application.setStatusMessage("CodeSet deleted"));
			}
		}
	}
	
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
