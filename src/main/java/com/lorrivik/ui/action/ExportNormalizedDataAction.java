/*
 * Export action for normalized data whose selection listener enables it only while the
 * normalized-data list is non-empty and the action isn't disabled in properties. The selected
 * items reach the base export action as an array, and the data kind is record or probe normalized
 * depending on the experiment type. Subclasses pass their own ID and name to the protected
 * constructor.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.PropertiesUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.Application;

import java.util.List;

public class ExportNormalizedDataAction extends ExportAction {
    public static final String ACTION_ID = "actions.exportNormalizedData";

    public ExportNormalizedDataAction(Application application) {
        this(application, ACTION_ID, "Export");
    }

    protected ExportNormalizedDataAction(final Application application, String actionId, String actionName) {
        super(application, actionId, actionName);

        AppListSelectionModel<NormalizedData> normalizedDataListSelection = application.getSelection().getNormalizedDataListSelection();
        normalizedDataListSelection.addSelectionListener(new AppListSelectionModel.Listener<NormalizedData>() {
			
			@Override
			public void selectionChanged(List<NormalizedData> newSelection, int totalCount) {
				// An empty selection, such as after the list is cleared, disables the action on
				// the next selection event.
				boolean enabled = !newSelection.isEmpty();
		        setEnabled(!PropertiesUtil.isActionDisabled(getName()) && enabled);
			}
		});
    }

    @Override
    protected NormalizedData[] getSelectedData() {
        List<NormalizedData> normalizedData = getMainApplication().getSelection().getNormalizedDataListSelection().getSelected();
        NormalizedData[] normalizedArray = new NormalizedData[normalizedData.size()];
        normalizedData.toArray(normalizedArray);
        return normalizedArray;
    }
    
    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        // A null experiment and a plain experiment both give record level, while multiplexed or
        // cross-RLF experiments give probe level.
        if (null == experiment)
            return ExpressionDataKind.RECORD_NORMALIZED;
        if (experiment.isMultiplexed() || experiment.isCrossRLF())
            return ExpressionDataKind.PROBE_NORMALIZED;
        return ExpressionDataKind.RECORD_NORMALIZED;
    }
}
