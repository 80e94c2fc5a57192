/*
 * Analysis action for combined data. It follows the combined-data list selection so that it stays
 * enabled only while something is selected. It gives AnalysisAction the COMBINED data kind and the
 * sorted IDs of the selected items.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.Collections;
import java.util.List;

import org.joda.primitives.list.impl.ArrayLongList;

public class CombinedAnalysisAction extends AnalysisAction {

	public static final String ACTION_ID = "actions.combinedAnalysis";


	public CombinedAnalysisAction(final Application application) {
		application.getActionMap().put(CombinedAnalysisAction.ACTION_ID, this);
		
		AppListSelectionModel<CombinedData> selectionModel = application.getSelection().getCombinedDataListSelection();
		
		// Re-evaluated on each selection change: the action is enabled when at least one combined
		// item is selected and its name is not disabled in the properties.
		selectionModel.addSelectionListener((newSelection, totalCount) -> setEnabled(
				!PropertiesUtil.isActionDisabled(getName()) && newSelection.size() > 0));
	}

	@Override
	public String getActionId() {
		return ACTION_ID;
	}

	@Override
	protected ExperimentDataKind getDataKind() {
		return ExperimentDataKind.COMBINED;
	}

	@Override
	protected ArrayLongList getSelectedIDs() {
		List<CombinedData> selectedCombinedDatas = getMainApplication().getSelection().getCombinedDataListSelection().getSelected();

		ArrayLongList selectedIDs = new ArrayLongList();

		for(CombinedData combinedData : selectedCombinedDatas) {
			selectedIDs.add(combinedData.getId());
		}

		// IDs are sorted ascending, so selected IDs 7, 3, 5 become 3, 5, 7. Duplicates are kept,
		// and an empty selection yields an empty list.
		Collections.sort(selectedIDs);

		return selectedIDs;
	}

}
