/*
 * Shows a provider's lane samples in a sortable table with row numbers and, for the experiment and
 * raw-data areas only, a filter box. setLaneSamplesProvider resets the selection and filters and
 * reloads the table model; the filter's apply and clear buttons rebuild the filterable model's
 * filters. fireSelectionChanged is an empty hook for subclasses, called on each table selection
 * change, each change of the filterable model, after each reload and after each filter change.
 * getLaneSamples reads the visible rows back as LaneSample objects in display order.
 */
package com.lorrivik.ui.component.panel;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableCustomFilterEditor;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.LaneSamplesProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.LaneSamplesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class LaneSamplesTablePanel extends JPanel implements Texts, UIConstants
{
	private final Application application;
	private final LanesViewArea area;

	private LaneSamplesTableModel tableModel;
	private FilterableTableModel filterableTableModel;
	private SortableTable table;
	/**
	 * Created only for the EXPERIMENT and RAW areas and null otherwise; clearFilters and
	 * applyFilters use it whenever they change filters.
	 */
	private TableCustomFilterEditor filter;
	/**
	 * Last provider loaded; compared with the next one to decide whether the selection is cleared.
	 */
	private LaneSamplesProvider provider;

	public LaneSamplesTablePanel(final Application application, final LanesViewArea area)
	{
		this.application = application;
		this.area = area;

		setLayout(new BorderLayout());

		add(createTablePanel(), BorderLayout.CENTER);
	}

	/**
	 * Subclasses may return an actions panel; this default returns null, and then nothing is added to
	 * the filter area.
	 */
	protected JPanel createActionsPanel()
	{
		return null;
	}

	/**
	 * Hook for subclasses; it also fires on filter and model changes that leave the selection as
	 * it was, so overrides must cope with repeated calls.
	 */
	protected void fireSelectionChanged()
	{
	}

	protected Application getApplication()
	{
		return application;
	}

	public LaneSamplesTableModel getTableModel()
	{
		return tableModel;
	}

	public SortableTable getTable()
	{
		return table;
	}

	private JComponent createTablePanel()
	{
		tableModel = new LaneSamplesTableModel(application, area);

		WithRowNumberTable withRowNumberTable = new WithRowNumberTable(application, tableModel);
		table = withRowNumberTable.getTable();
		// The table starts sorted by its first column.
		table.sortColumn(0);
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(final ListSelectionEvent e)
			{
				fireSelectionChanged();
			}
		});
		filterableTableModel = withRowNumberTable.getFilterableTableModel();
		filterableTableModel.addTableModelListener(new TableModelListener()
		{
			@Override
			public void tableChanged(final TableModelEvent e)
			{
				fireSelectionChanged();
			}
		});
		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new JideBoxLayout(tablePanel, JideBoxLayout.Y_AXIS, 10));
		// Other areas get only the table, with no filter and no actions panel.
		if (area == LanesViewArea.EXPERIMENT || area == LanesViewArea.RAW)
		{
			filter = new TableFilter(this.application, tableModel, this.filterableTableModel);
			TitledBorder titledBorder = new TitledBorder("Filter RCC Files");
			titledBorder.setTitleJustification(TitledBorder.LEFT);
			Font titleFont = titledBorder.getTitleFont();
			// The title keeps its font but is enlarged by two points.
			titledBorder.setTitleFont(new Font(titleFont.getName(), titleFont.getStyle(), titleFont.getSize() + 2));
			filter.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));
			filter.setApplyFilterActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					applyFilters();
				}
			});
			filter.setClearFilterActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(final ActionEvent e)
				{
					clearFilters();
				}
			});
			tablePanel.add(filter, JideBoxLayout.FIX);
			JPanel actionsPanel = createActionsPanel();
			if (actionsPanel != null)
			{
				tablePanel.add(actionsPanel, JideBoxLayout.FIX);
			}
		}
		tablePanel.add(withRowNumberTable, JideBoxLayout.VARY);
		return tablePanel;
	}

	/**
	 * Builds view indices 0 to rowCount minus one, so the result covers only rows that pass the
	 * current filters, in the current sort order. Example: three visible rows sorted so that model
	 * rows 2, 0, 1 are shown give those three samples in that order.
	 */
	public List<LaneSample> getLaneSamples()
	{
		int[] allRows = new int[getLaneSamplesCount()];
		for (int i = 0; i < allRows.length; i++)
		{
			allRows[i] = i;
		}
		return getActualLaneSamplesList(allRows);
	}

	private List<LaneSample> getActualLaneSamplesList(final int[] selectedRows)
	{
		// Translates view rows through the sorting and filtering wrappers to rows of the
		// LaneSamplesTableModel, which is what getLaneSample indexes.
		int[] actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
		List<LaneSample> result = new ArrayList<>(actualRows.length);
		for (int i : actualRows)
		{
			LaneSample lane = tableModel.getLaneSample(i);
			result.add(lane);
		}
		return result;
	}

	public int getLaneSamplesCount()
	{
		return table.getRowCount();
	}

	public void setLaneSamplesProvider(final LaneSamplesProvider provider, Experiment experiment,
	                                   List<Factor> factorColumns, List<Object[]> factorValues)
	{
		// The selection is cleared when the provider or its lane-sample list differs; reloading
		// the same provider with the same list keeps it.
		if (!ObjectUtil.isSame(this.provider, provider) || !ObjectUtil.isSame(safeGetLanes(this.provider), safeGetLanes(provider)))
		{
			table.clearSelection();
		}

		// Filters are always dropped and the filter editor emptied, so every load starts
		// unfiltered.
		if (filter != null)
		{
			clearFilters();
			filter.setFilterItems(new IFilterableTableModel.FilterItem[0]);
		}

		this.provider = provider;

		tableModel.reload(this.provider, experiment, factorColumns, factorValues);

		// The hook is called after the reload, so subclasses see the new rows.
		fireSelectionChanged();
	}

	public void setExternalColumns(List<DataColumn> externalColumns)
	{
		// Replaces the contents of the model's own external-column list instead of assigning a new
		// list.
		tableModel.getExternalColumns().clear();
		tableModel.getExternalColumns().addAll(externalColumns);
	}

	private static List<LaneSample> safeGetLanes(final LaneSamplesProvider provider)
	{
		return provider == null ? null : provider.getLaneSamples();
	}

	/**
	 * Returns true only when filters were present; with none, nothing is touched and the hook is
	 * not called. Marking the filters applied after clearing makes the empty set take effect.
	 */
	protected boolean clearFilters()
	{
		boolean filtersCleared = filterableTableModel.getFilterItems().size() > 0;
		if (filtersCleared)
		{
			filterableTableModel.clearFilters();
			filter.saveFilterItems();
			filterableTableModel.setFiltersApplied(true);
			fireSelectionChanged();
		}
		return filtersCleared;
	}

	/**
	 * Rebuilds the filters from scratch out of the filter editor's items, skipping null items and
	 * items without a filter, and combines them with the editor's AND setting. Returns whether any
	 * filter was added; the filters are marked applied either way, so an editor with no usable
	 * items leaves the table unfiltered.
	 */
	protected boolean applyFilters()
	{
		// Clear the previous filters
		filterableTableModel.clearFilters();

		filter.saveFilterItems();
		IFilterableTableModel.FilterItem[] items = filter.getFilterItems();
		filterableTableModel.setAndMode(filter.isAnd());
		boolean filtersApplied = false;
		for (IFilterableTableModel.FilterItem item : items)
		{
			if (item == null || item.getFilter() == null)
			{
				continue;
			}
			filterableTableModel.addFilter(item);
			filtersApplied = true;
		}

		filterableTableModel.setFiltersApplied(true);

		fireSelectionChanged();
		return filtersApplied;
	}

}
