/*
 * Shows the numeric imaging QC value from getFovQC on the QC details that LaneUtil.findQCDetails
 * returns for a lane sample's lane and the analyte type fixed at construction, drawn as number
 * text.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.LaneUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import javax.swing.table.TableCellRenderer;

public class ImagingQCProperty extends LaneSampleProperty {

	private final AnalyteType analyteType;

	public ImagingQCProperty(LaneSampleProvider provider, AnalyteType analyteType) {
		super(ColumnName.IMAGINE_QC.getLabel(), double.class, "QC", provider, AREA_NONE);
		this.analyteType = analyteType;
	}

	@Override
	public Object getLaneProperty(LaneSample laneSample) {
		Lane lane = laneSample.getLane();
		// A missing lane returns null before the lookup, giving null for that row.
		if (lane == null) {
			return null;
		}
		return LaneUtil.findQCDetails(lane, analyteType).getFovQC();
	}

	@Override
	public TableCellRenderer getTableCellRenderer() {
		return RENDERER_NUMBER_AS_TEXT;
	}
}
