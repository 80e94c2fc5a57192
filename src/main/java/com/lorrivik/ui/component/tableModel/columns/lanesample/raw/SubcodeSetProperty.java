/*
 * Supplies a table column, grouped under "RCC File", that gives the 1-based subcode set number of
 * a sample's code set pattern, offered only for code sets flagged as multiplexed.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetSamplePattern;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class SubcodeSetProperty extends LaneSampleProperty {

	public SubcodeSetProperty(LaneSampleProvider provider) {
		super(ColumnName.SUBCODE_SET.getLabel(), String.class, "RCC File", provider, AREA_ALL);
	}

	@Override
	public Object getLaneProperty(final LaneSample sample) {
		CodesetSamplePattern codesetSample = sample.getCodesetSample();
		if(codesetSample == null) return null;

		// The stored set index is zero-based, so index 0 shows as 1 and index 2 as 3.
		return codesetSample.getSetIndex() + 1;
	}
	
	@Override
	public boolean acceptCodeset(final Codeset codeset){
		// A null code set is refused before its flag is read.
		return codeset != null && codeset.isMultiplexedFlag();
	}

}
