/*
 * Describes the table's columns from the list of lane properties: the count, and for each index
 * the name and value class of the property at that index, matching what LaneRow returns.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.blanklane;

import com.jidesoft.grid.TableModelAdapter;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;

import java.util.List;

public class LanesTableModelAdapter implements TableModelAdapter
{
	private List<LaneProperty> properties;

	public LanesTableModelAdapter(List<LaneProperty> properties)
	{
		this.properties = properties;
	}

	@Override
	public int getColumnCount()
	{
		return properties.size();
	}

	@Override
	public String getColumnName(int columnIndex)
	{
		return properties.get(columnIndex).getName();
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return properties.get(columnIndex).getType();
	}
}
