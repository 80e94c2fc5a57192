/*
 * Supplies the lane sample and application that lane sample column properties read from.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample;

import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.ui.Application;

public interface LaneSampleProvider {
	LaneSample getLaneSample();

	Application getApplication();
}
