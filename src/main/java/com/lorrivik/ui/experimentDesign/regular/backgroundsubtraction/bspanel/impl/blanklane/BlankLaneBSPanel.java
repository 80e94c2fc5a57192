/*
 * Lets the user pick blank lanes for each codeset from a two-sided table of experiment lanes.
 * createContent only creates an empty vertical container; initialize fills it with one dual table
 * per codeset, registers each table in a map keyed by codeset id, and in edit mode preselects
 * lanes from the existing blank-lane parameters. updateModel and isPanelValid read the same map,
 * so initialize must have run for the current codesets before either is called. The lane rows and
 * column definitions come from LaneRow and LanesTableModelAdapter, which both read the one shared
 * list of lane properties.
 */
package com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.impl.blanklane;

import com.jidesoft.grid.DualTable;
import com.jidesoft.grid.NestedTableHeader;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableColumnGroup;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideTabbedPane;
import com.lorrivik.model.BackgroundType;
import com.lorrivik.model.entity.BackgroundParameter;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.PreferencesUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CustomDualTable;
import com.lorrivik.ui.component.TabbedPane;
import com.lorrivik.ui.component.renderer.DualTableHeaderRenderer;
import com.lorrivik.ui.component.renderer.DualTableRenderer;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.experimentDesign.regular.ExperimentDesignModel;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.PreferenceBackgroundProperties;
import com.lorrivik.ui.experimentDesign.regular.backgroundsubtraction.bspanel.BaseBSPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class BlankLaneBSPanel extends BaseBSPanel
{

	// every tab represents one codeset and it contains lanes
	private Map<Long, DualTable> laneTablesMap = new HashMap<Long, DualTable>();
	/**
	 * Created empty by createContent and cleared and refilled on every call to initialize.
	 */
	private JPanel mainPanel;

	public BlankLaneBSPanel(ExperimentDesignModel model, List<BackgroundParameter> parameters,
			PreferenceBackgroundProperties preferenceBackgroundProperties)
	{
		super(model, parameters, preferenceBackgroundProperties, "Blank lane background subtraction", false);
		add(createContent(), BorderLayout.CENTER);
	}

	@Override
	public JComponent createContent()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new JideBoxLayout(mainPanel, JideBoxLayout.Y_AXIS));
		return mainPanel;
	}

	@Override
	public void initialize()
	{
		// Create LaneProperty object to make columns
		List<LaneProperty> columns = LaneProperty.createProperties(model.getApplication(), null, false);
		List<Lane> lanes = model.getLanes();
		// Only blank-lane entries are collected, so parameters of other types in the shared list
		// do not shift the pairing by index further down.
		List<BackgroundParameter> blankLaneParameters = new ArrayList<BackgroundParameter>();
		for (BackgroundParameter parameter : parameters)
			if (parameter.getType() == BackgroundType.BlankLine)
				blankLaneParameters.add(parameter);
		// Clearing both the container and the map first lets initialize run again without
		// duplicate tabs or tables left over from codesets that are gone.
		mainPanel.removeAll();
		laneTablesMap.clear();

		// The tabbed pane is always built but is added to the panel only when there is more than
		// one codeset.
		JideTabbedPane tabbedPane = new TabbedPane();

		// Loop through codesets and collect the lanes belonging to each codeset
		for (int i = 0; i < model.getCodesets().size(); i++)
		{
			Codeset codeset = model.getCodesets().get(i);
			long codesetId = codeset.getId();

			// Rows and lanes are appended together, so a lane's position in laneList is also its
			// row index in the table, which the edit-mode preselection depends on.
			List<LaneRow> laneRows = new ArrayList<LaneRow>();
			List<Lane> laneList = new ArrayList<Lane>();

			// All lanes are scanned once per codeset, and a lane whose codeset matches none of the
			// model's codesets gets no row.
			for (Lane lane : lanes)
			{
				if (lane.getCodeset().getId() == codesetId)
				{
					laneList.add(lane);
					laneRows.add(new LaneRow(lane, columns));
				}
			}

			DualTable dualTable = new CustomDualTable(laneRows, new LanesTableModelAdapter(columns));
			dualTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			dualTable.setButtonVisible("moveUp", false);
			dualTable.setButtonVisible("moveDown", false);
			dualTable.setButtonVisible("moveToTop", false);
			dualTable.setButtonVisible("moveToBottom", false);
			// Keyed by codeset id; updateModel and isPanelValid fetch tables from here, so a
			// codeset that was not present at initialize yields null.
			laneTablesMap.put(codesetId, dualTable);

			SortableTable originalTable = (SortableTable) dualTable.getOriginalTable();
			// Both sides get the same setup and differ only in the title of the column group above
			// them.
			customizeLaneTable(dualTable, originalTable, columns, "Experiment lanes", codeset);

			SortableTable selectedTable = (SortableTable) dualTable.getSelectedTable();
			customizeLaneTable(dualTable, selectedTable, columns, "Blank lanes", codeset);

			// selects lanes if it is panel in edit mode; only blank-lane parameters are paired
			if (blankLaneParameters.size() == model.getCodesets().size())
				for (Lane lane : blankLaneParameters.get(i).getLanes())
				{
					// The lane is found by equals on Lane, and its row is selected.
					int index = laneList.indexOf(lane);
					dualTable.getModel().addSelectionInterval(index, index);
				}

			// move dual table buttons down
			JComponent component = (JComponent) dualTable.getComponent(1);
			component.setBorder(new EmptyBorder(100, 0, 0, 0));

			tabbedPane.addTab(codeset.getCodesetName(), dualTable);
		}

		// At least one codeset is required, since the single-codeset branch reads the first
		// codeset.
		if (model.getCodesets().size() > 1)
			mainPanel.add(tabbedPane, com.jidesoft.swing.JideBoxLayout.VARY);
		else
			// if there is only one codeset no need to create tab
			mainPanel.add(laneTablesMap.get(model.getCodesets().get(0).getId()), com.jidesoft.swing.JideBoxLayout.VARY);
		
		enableRightComponent(BackgroundType.BlankLine);
	}

	@Override
	public void updateModel()
	{
		// only a selected panel contributes parameters
		if (isSelected())
			// loop through tabs
			for (Codeset codeset : model.getCodesets())
			{
				// One parameter per codeset, written in codeset order, which is the same order
				// that initialize uses to pair parameters with tabs.
				DualTable dualTable = laneTablesMap.get(codeset.getId());
				// One parameter is added per codeset table, in the order of the codesets.
				BackgroundParameter backgroundParameter = new BackgroundParameter();

				List<Lane> selectedLanes = new ArrayList<Lane>();

				// The selected values are the LaneRow objects built in initialize, so the cast
				// recovers their lanes.
				for (Object selectedValue : dualTable.getSelectedValues())
				{
					LaneRow rowValue = (LaneRow) selectedValue;
					selectedLanes.add(rowValue.getLane());
				}

				backgroundParameter.setLanes(selectedLanes);
				backgroundParameter.setEnabled(this.isEnabled());
				backgroundParameter.setType(BackgroundType.BlankLine);

				// Unlike the user-defined panels, only the type is stored in these properties,
				// with no calculation type copied.
				PreferenceBackgroundProperties properties = new PreferenceBackgroundProperties(
						backgroundParameter.getType());
				PreferencesUtil.put(model.getApplication().getPreferences(), "BackgroundSubtractionProperties",
						properties);

				// The parameter is appended even when a table has no selected lanes; isPanelValid
				// is what catches that case.
				parameters.add(backgroundParameter);
			}
	}

	// validation
	@Override
	public boolean isPanelValid()
	{
		// A panel that is not selected is always valid. Otherwise the check stops at the first
		// codeset whose table has no selected lane, warns and returns false.
		if (isSelected())
			for (Codeset codeset : model.getCodesets())
			{
				DualTable dualTable = laneTablesMap.get(codeset.getId());

				if (dualTable.getSelectedIndices().length == 0)
				{
					// The codeset is put into the message through its toString.
					model.getWizard().showWarning(
							"Blank Lane Not Selected",
							"Blank lane from " + codeset
									+ " CodeSet has not been selected. Please select the tab for this CodeSet and assign a blank lane.");
					return false;
				}
			}

		return true;
	}

	/**
	 * Applies sorting, striped rows, a column chooser and dual-table renderers to one side of a
	 * dual table, then groups all its columns under one titled header.
	 */
	private void customizeLaneTable(final DualTable dualTable, final SortableTable table, List<LaneProperty> properties,
			String columnGroupName, Codeset codeset)
	{
		// The cast to NestedTableHeader further down relies on the nested header being switched on
		// here.
		table.setNestedTableHeader(true);
		table.setTableStyleProvider(UIConstants.ROW_STRIPE_TABLE_STYLE_PROVIDER);
		TableHeaderPopupMenuInstaller installer = new TableHeaderPopupMenuInstaller(table);
		TableColumnChooserPopupMenuCustomizer selectColumnMenu = new TableColumnChooserPopupMenuCustomizer();
		selectColumnMenu.setFavoriteColumns(new int[] {});
		installer.addTableHeaderPopupMenuCustomizer(selectColumnMenu);
		table.setSortable(true);

		LanesTableModel.installRenderers(table, properties, new ArrayList<>(), false, false);

		final DualTableRenderer renderer = new DualTableRenderer(dualTable);
		final DualTableHeaderRenderer headerRenderer = new DualTableHeaderRenderer(dualTable);

		// Existing column renderers, such as those installed just above, are wrapped rather than
		// replaced, so their formatting is kept; columns without one share a single renderer.
		for (int i = 0; i < table.getColumnCount(); i++)
		{
			TableColumn column = table.getColumnModel().getColumn(i);

			TableCellRenderer columnRenderer = column.getCellRenderer();

			if (columnRenderer != null)
				column.setCellRenderer(new DualTableRenderer(dualTable, columnRenderer));
			else
				column.setCellRenderer(renderer);

			TableCellRenderer columnHeaderRenderer = column.getHeaderRenderer();

			if (columnHeaderRenderer != null)
				column.setHeaderRenderer(new DualTableHeaderRenderer(dualTable, columnHeaderRenderer));
			else
				column.setHeaderRenderer(headerRenderer);
		}

		// The group takes the columns present at this moment, so its title spans every column the
		// table has here.
		final TableColumnGroup columnGroup = new TableColumnGroup(columnGroupName);
		columnGroup.setHeaderRenderer(headerRenderer);

		for (int i = 0; i < table.getColumnModel().getColumnCount(); i++)
		{
			columnGroup.add(table.getColumnModel().getColumn(i));
		}

		NestedTableHeader header = (NestedTableHeader) table.getTableHeader();
		header.addColumnGroup(columnGroup);

		setupColumnsWidth(table);

		// The column chooser can add or remove columns, so widths are recomputed after either
		// change, while moves and margin changes are ignored.
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener()
		{
			@Override
			public void columnAdded(TableColumnModelEvent e)
			{
				setupColumnsWidth(table);
			}

			@Override
			public void columnMoved(TableColumnModelEvent e)
			{

			}

			@Override
			public void columnRemoved(TableColumnModelEvent e)
			{
				setupColumnsWidth(table);
			}

			@Override
			public void columnMarginChanged(ChangeEvent e)
			{
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e)
			{
			}
		});
	}

	/**
	 * With fewer than 5 columns the columns are stretched to fill the width; with 5 or more,
	 * auto-resize is turned off and each column is sized to its content, so 4 columns share the
	 * width while 6 keep their own widths.
	 */
	private void setupColumnsWidth(SortableTable table)
	{
		if (table.getColumnCount() < 5)
			table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		else
		{
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			TableUtils.autoResizeAllColumns(table, true);
		}

	}
}
