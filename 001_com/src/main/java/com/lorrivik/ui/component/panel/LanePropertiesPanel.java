/*
 * Shows editable properties of the lane selected in the raw-data tree in a headerless, fully
 * expanded property table. The panel is the LaneProvider the properties were created with, so they
 * read the current lane through getLane; each selection change replaces that lane and hides
 * properties that do not accept its codeset.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.grid.PropertyTable;
import com.jidesoft.grid.PropertyTableModel;
import com.lorrivik.model.Entity;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.LaneProperty;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;

public class LanePropertiesPanel extends JPanel implements UIConstants, LaneProperty.LaneProvider
{
	private final PropertyTableModel<LaneProperty> tableModel;
	private final PropertyTable table;
	private final List<LaneProperty> properties;

	private Lane lane;

	public LanePropertiesPanel(final Application application)
	{
		super(new BorderLayout());

		properties = LaneProperty.createProperties(application, this, true);

		tableModel = new PropertyTableModel<LaneProperty>(properties);
		tableModel.setAutoExpand(true);
		table = new PropertyTable(tableModel);
		table.setTableHeader(null);
		table.setRowAutoResizes(true);
		table.expandAll();
		add(new JScrollPane(table), BorderLayout.CENTER);

		AppSingleSelectionModel<Entity> rawDataSelection = application.getSelection().getRawTreeSelection();
		rawDataSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>()
		{
			@Override
			public void selectionChanged(final Entity newSelection)
			{
				// Any non-lane selection clears the lane, which leaves a null codeset for the
				// property filter.
				Lane lane = newSelection instanceof Lane ? ((Lane) newSelection) : null;
				setLane(lane);
			}
		});
	}

	private void setLane(final Lane lane)
	{
		// Ends an active edit before the lane changes, so the edited value is applied while
		// getLane still returns the old lane.
		if (table.isEditing()) table.editingStopped(new ChangeEvent(this));

		this.lane = lane;

		Codeset codeset = lane != null ? lane.getCodeset() : null;
		for (LaneProperty property : properties)
		{
			property.setHidden(!property.acceptCodeset(codeset));
		}
		// Refresh, re-expansion and a full data-changed event rebuild the rows after the
		// visibility changes.
		tableModel.refresh();
		tableModel.expandAll();
		tableModel.fireTableDataChanged();
	}

	@Override
	public Lane getLane()
	{
		return lane;
	}
}
