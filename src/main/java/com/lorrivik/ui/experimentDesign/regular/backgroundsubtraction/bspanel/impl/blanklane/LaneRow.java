/*
 * Wraps one Lane as a read-only table row whose cells are produced by the shared list of lane
 * properties, with column i read through the property at index i.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.blanklane;

import com.jidesoft.grid.DefaultExpandableRow;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;

import java.util.List;

public class LaneRow extends DefaultExpandableRow
{
	private Lane lane;
	private List<LaneProperty> properties;

	public LaneRow(Lane lane, List<LaneProperty> properties)
	{
		this.lane = lane;
		this.properties = properties;
	}

	@Override
	public Object getValueAt(int columnIndex)
	{
		// The column index must lie inside the same property list that LanesTableModelAdapter
		// reports as columns.
		return properties.get(columnIndex).getLaneProperty(lane);
	}

	@Override
	public boolean isCellEditable(int columnIndex)
	{
		return false;
	}

	public Lane getLane()
	{
		return lane;
	}

}
