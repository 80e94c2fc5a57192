/*
 * Orders lane samples by cartridge id, then by lane number, then by codeset sample set index, and
 * a later key is used only when the earlier ones are equal.
 */
package com.lorrivik.ui.component.tableModel;

import com.lorrivik.model.entity.LaneSample;

import java.util.Comparator;

public class LaneSampleComparator implements Comparator<LaneSample> {

	@Override
	public int compare(LaneSample o1, LaneSample o2) {
		int status = o1.getLane().getCartridgeId().compareTo(o2.getLane().getCartridgeId());
		if (status != 0) {
			return status;
		}
		status = Integer.valueOf(o1.getLane().getLaneNumber()).compareTo(Integer.valueOf(o2.getLane().getLaneNumber()));
		if (status != 0) {
			return status;
		}
		// Adding 1 to both indexes leaves their order unchanged.
		return Integer.valueOf(o1.getCodesetSample().getSetIndex() + 1).compareTo(Integer.valueOf(o2.getCodesetSample().getSetIndex() + 1));
	}

}
