/*
 * Shows normalized data from a list of experiments in a row-numbered sortable table, with a filter
 * editor above it. The table model is built once, but createTablePanel rebuilds the table, its
 * filterable wrapper and the filter editor each time setNormalizedDataProvider loads new data. Row
 * lookups start from view rows, which reflect sorting and filtering, and pass through the JIDE
 * wrappers to rows of the model. The filter editor's apply and clear actions rebuild the wrapper's
 * filter set and then call fireSelectionChanged, an overridable hook that is empty here.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableCustomFilterEditor;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.NormalizedDataProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.NormalizedDataTableModel;
import com.lorrivik.ui.experimentDesign.merged.NormalizedDataForMergedExperimentTableModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelListener;

public class NormalizedDataTablePanel extends JPanel implements Texts, UIConstants
{
  private final Application application;

  /**
   * The wrapper, the row-number table and the filter editor are reassigned on every
   * createTablePanel call, so they always belong to the table currently shown.
   */
  private FilterableTableModel filterableTableModel;
  private NormalizedDataTableModel tableModel;
  private WithRowNumberTable withRowNumberTable;
  private TableCustomFilterEditor filter;

  /**
   * contentPanel is swapped out inside resultPanel when new data arrives, while resultPanel stays
   * the fixed child of this panel.
   */
  private JPanel contentPanel;
  private JPanel resultPanel;

  public NormalizedDataTablePanel(final Application application, final List<Experiment> experiments)
  {
    super();
    this.application = application;
    setLayout(new BorderLayout());
    // The model has to exist before createTablePanel runs, because both the table and the filter
    // editor are built on it.
    tableModel = new NormalizedDataForMergedExperimentTableModel(application, experiments);

    resultPanel = new JPanel(new BorderLayout());
    contentPanel = createTablePanel();
    resultPanel.add(contentPanel, BorderLayout.CENTER);
    add(resultPanel, BorderLayout.CENTER);
  }

  /**
   * Hook for an extra row between the filter and the table; returning null, as here, leaves that
   * row out.
   */
  protected JPanel createActionsPanel()
  {
    return null;
  }

  /**
   * Called after selection changes, filter changes and data reloads; it does nothing unless
   * overridden.
   */
  protected void fireSelectionChanged()
  {

  }

  protected Application getApplication()
  {
    return application;
  }

  public NormalizedDataTableModel getTableModel()
  {
    return tableModel;
  }

  /**
   * Returns the current table. setNormalizedDataProvider replaces it, so a reference kept from an
   * earlier call can point at a discarded table.
   */
  public SortableTable getTable()
  {
    return withRowNumberTable.getTable();
  }

  private JPanel createTablePanel()
  {
    withRowNumberTable = new WithRowNumberTable(application, tableModel);
    final SortableTable table = withRowNumberTable.getTable();
    // Sorts once by the first column; with auto-resort off, later model changes do not re-sort the
    // rows.
    table.setAutoResort(false);
    table.sortColumn(0);
    table.getSelectionModel().addListSelectionListener(e -> fireSelectionChanged());
    filterableTableModel = withRowNumberTable.getFilterableTableModel();

    final JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new JideBoxLayout(tablePanel, BoxLayout.Y_AXIS, 10));

    filter = new TableFilter(application, tableModel, filterableTableModel);
    JPanel scrollPane = new JPanel(new BorderLayout());
    scrollPane.add(filter, BorderLayout.CENTER);
    TitledBorder titledBorder = new TitledBorder("Filter RCC Files");
    titledBorder.setTitleJustification(TitledBorder.LEFT);
    scrollPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));

    filter.setApplyFilterActionListener(e -> applyFilters());
    filter.setClearFilterActionListener(e -> clearFilters());

    // In JideBoxLayout, "fix" rows keep their preferred height and the "vary" table row takes the
    // remaining space.
    tablePanel.add(scrollPane, "fix");
    final JPanel actionsPanel = createActionsPanel();
    if (actionsPanel != null)
      tablePanel.add(actionsPanel, "fix");
    tableModel.showAll();
    tablePanel.add(withRowNumberTable, "vary");
    return tablePanel;
  }

  public List<NormalizedData> getNormalizedDataList()
  {
    // The count covers view rows only, so filtered-out rows are left out. With 3 visible rows the
    // array is [0, 1, 2], which getActualNormalizedDataList then maps to model rows.
    int[] allRows = new int[getNormalizedDataCount()];

    for (int i = 0; i < allRows.length; i++)
      allRows[i] = i;

    return getActualNormalizedDataList(allRows);
  }

  private List<NormalizedData> getActualNormalizedDataList(int[] selectedRows)
  {
    // Translates view indices through the sort and filter wrappers into indices of tableModel;
    // after sorting, view row 0 may be model row 7, for example.
    int[] actualRows = TableModelWrapperUtils.getActualRowsAt(withRowNumberTable.getTable().getModel(), selectedRows, false);
    return tableModel.getData(actualRows);
  }

  public int getNormalizedDataCount()
  {
    return withRowNumberTable.getTable().getRowCount();
  }

  protected List<NormalizedData> getSelectedNormalizedData()
  {
    return getActualNormalizedDataList(withRowNumberTable.getTable().getSelectedRows());
  }

  public void setNormalizedDataProvider(NormalizedDataProvider normalizedDataProvider)
  {
    // A null provider leaves the current table and data unchanged.
    if (normalizedDataProvider != null)
    {
      contentPanel.add(new JPanel(), BorderLayout.CENTER);
      tableModel.setData(normalizedDataProvider.getNormalizedDataList());
      resultPanel.remove(contentPanel);
      // The old table's wrappers listen to the model; they are dropped with the old table.
      for (TableModelListener listener : tableModel.getTableModelListeners())
      {
        tableModel.removeTableModelListener(listener);
      }
      // The listener removal has to come before this call; otherwise any listeners the new table
      // adds would be removed as well.
      contentPanel = createTablePanel();
      resultPanel.add(contentPanel, BorderLayout.CENTER);
      withRowNumberTable.getTable().clearSelection();
      resultPanel.revalidate();
      resultPanel.repaint();
      fireSelectionChanged();
      // Runs after the rebuild, which has already sorted by column 0, so Plex32 data then gets
      // sorted by cartridge id and lane number on top of that.
      if (normalizedDataProvider.isPlex32())
      {
        this.getTable().sortColumn("Cartridge Id");
        this.getTable().sortColumn("Lane Number", false);
      }
    }
  }

  protected boolean clearFilters()
  {
    // When no filter items exist, nothing is changed and false is returned.
    boolean filtersCleared = filterableTableModel.getFilterItems().size() > 0;
    if (filtersCleared)
    {
      filterableTableModel.clearFilters();
      filter.saveFilterItems();
      // setFiltersApplied(true) makes the wrapper filter again, now with an empty filter set, so
      // every row shows again.
      filterableTableModel.setFiltersApplied(true);
      fireSelectionChanged();
    }
    return filtersCleared;
  }

  protected boolean applyFilters()
  {
    // Clearing first keeps repeated applies from stacking filters on the wrapper.
    filterableTableModel.clearFilters();
    filter.saveFilterItems();
    IFilterableTableModel.FilterItem[] items = filter.getFilterItems();
    filterableTableModel.setAndMode(filter.isAnd());
    boolean filtersApplied = false;
    for (IFilterableTableModel.FilterItem item : items)
    {
      // Null items and items without a filter are skipped. If every item is skipped the method
      // returns false, but the earlier filters stay cleared.
      if (item != null && item.getFilter() != null)
      {
        filterableTableModel.addFilter(item);
        filtersApplied = true;
      }
    }
    filterableTableModel.setFiltersApplied(true);
    fireSelectionChanged();
    return filtersApplied;
  }

  /**
   * Exclusion state lives in the table model; this method and the two after it only delegate to
   * it.
   */
  public void excludeNormalizedData(List<NormalizedData> normalizedDataList)
  {
    tableModel.excludeNormalizedData(normalizedDataList);
  }

  public void keepNormalizedData(List<NormalizedData> normalizedDataList)
  {
    tableModel.keepNormalizedData(normalizedDataList);
  }

  public void clearExcludedList()
  {
    tableModel.clearExcludedList();
  }
}
