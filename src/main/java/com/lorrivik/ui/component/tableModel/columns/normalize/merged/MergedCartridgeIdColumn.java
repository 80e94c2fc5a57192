/*
 * Shows the cartridge ID of the row's own lane, or for merged rows the cartridge ID of the entry
 * whose experiment name sits in parentheses in this column's name; null without a match.
 */
package com.lorrivik.ui.component.tableModel.columns.normalize.merged;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.component.tableModel.columns.normalize.NormalizedDataColumn;

public class MergedCartridgeIdColumn extends NormalizedDataColumn {

	public MergedCartridgeIdColumn() {
		super("Cartridge ID", String.class);
	}

	@Override
	protected Object getValue(NormalizedData nd) {
		if(nd.getMergedNormalizedData().isEmpty())
			return nd.getLane().getLane().getCartridgeId();
		else{
			for(NormalizedData normalizedData: nd.getMergedNormalizedData()){
				if(getExperimentName(this).equals(normalizedData.getExperiment().getName())) {
					return normalizedData.getLane().getLane().getCartridgeId();
				}
			}
		}
		return null;
	}
}
