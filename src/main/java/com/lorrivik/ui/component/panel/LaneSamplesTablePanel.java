/*
 * Wraps a sortable, row-numbered table of lane samples; in the EXPERIMENT and RAW areas it also
 * puts a filter editor above the table. Data arrives through setLaneSamplesProvider, which resets
 * filters, may clear the selection and reloads the model. getLaneSamples reads the rows the user
 * sees and maps them back through the sort and filter wrappers to model rows. Selection changes,
 * model events, reloads and filter changes all call the fireSelectionChanged hook, which does
 * nothing here; createActionsPanel is a second hook whose panel, when not null, sits under the
 * filter.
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
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

@SuppressWarnings("serial")
public class LaneSamplesTablePanel extends JPanel implements Texts, UIConstants {

    private Application application;
    private LanesViewArea area;
    private LaneSamplesTableModel tableModel;
    private FilterableTableModel filterableTableModel;

    private SortableTable table;
    /**
     * Stays null outside the EXPERIMENT and RAW areas, which is why setLaneSamplesProvider checks
     * it before clearing filters.
     */
    private TableCustomFilterEditor filter;

    /**
     * The provider passed last, kept so the next call can tell whether the data source or its lane
     * list has changed.
     */
    private LaneSamplesProvider provider;

    public LaneSamplesTablePanel(Application application, LanesViewArea area) {
        this.application = application;
        this.area = area;

        setLayout(new BorderLayout());
        add(createTablePanel(), BorderLayout.CENTER);
    }

    protected JPanel createActionsPanel() {
        return null;
    }

    protected void fireSelectionChanged() {
        // empty implementation
    }

    protected Application getApplication() {
        return application;
    }

    public LaneSamplesTableModel getTableModel() {
        return tableModel;
    }

    public SortableTable getTable() {
        return table;
    }

    private JComponent createTablePanel() {
        tableModel = new LaneSamplesTableModel(application, area);
        WithRowNumberTable withRowNumberTable = new WithRowNumberTable(application, tableModel);
        table = withRowNumberTable.getTable();
        // The table starts sorted by column 0.
        table.sortColumn(0);
        table.getSelectionModel().addListSelectionListener(e -> fireSelectionChanged());
        filterableTableModel = withRowNumberTable.getFilterableTableModel();
        // Filtering and reloading raise model events, so subclasses hear about changes to the
        // visible rows as well as to the selection.
        filterableTableModel.addTableModelListener(e -> fireSelectionChanged());

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new JideBoxLayout(tablePanel, JideBoxLayout.Y_AXIS, 10));

        if (area == LanesViewArea.EXPERIMENT || area == LanesViewArea.RAW) {
            filter = new TableFilter(application, tableModel, filterableTableModel);
            TitledBorder titledBorder = new TitledBorder("Filter RCC Files");
            titledBorder.setTitleJustification(TitledBorder.LEFT);
            Font titleFont = titledBorder.getTitleFont();
            // The title font keeps its name and style but is two points larger than the default.
            titledBorder.setTitleFont(new Font(titleFont.getName(), titleFont.getStyle(), titleFont.getSize() + 2));
            filter.setBorder(BorderFactory.createCompoundBorder(titledBorder,
                    BorderFactory.createEmptyBorder(6, 6, 6, 6)));
            filter.setApplyFilterActionListener(e -> applyFilters());
            filter.setClearFilterActionListener(e -> clearFilters());
            tablePanel.add(filter, JideBoxLayout.FIX);
            // The default actions panel hook returns null, and then nothing is added.
            JPanel actionsPanel = createActionsPanel();
            if (actionsPanel != null) {
                tablePanel.add(actionsPanel, JideBoxLayout.FIX);
            }
        }

        tablePanel.add(withRowNumberTable, JideBoxLayout.VARY);
        return tablePanel;
    }

    public List<LaneSample> getLaneSamples() {
        // Row indices 0..n-1 cover only the rows that pass the current filter, in their sorted
        // order; with 5 samples and a filter keeping 3, allRows is {0,1,2} and three samples come
        // back.
        int[] allRows = new int[getLaneSamplesCount()];
        for (int i = 0; i < allRows.length; i++) {
            allRows[i] = i;
        }

        return getActualLaneSamplesList(allRows);
    }

    private List<LaneSample> getActualLaneSamplesList(int[] selectedRows) {
        // Converts view indices through the sort and filter wrappers into indices of tableModel,
        // the only model that knows the LaneSample objects.
        int[] actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        List<LaneSample> result = new ArrayList<LaneSample>(actualRows.length);
        for (int i : actualRows) {
            LaneSample lane = tableModel.getLaneSample(i);
            result.add(lane);
        }

        return result;
    }

    public int getLaneSamplesCount() {
        return table.getRowCount();
    }

    public void setLaneSamplesProvider(LaneSamplesProvider provider, Experiment experiment, List<Factor> factors, List<Object[]> factorValues) {
        // The selection is cleared only when the provider or its lane list differs; safeGetLanes
        // turns a null provider into a null list so both checks can run without a provider.
        if (!ObjectUtil.isSame(this.provider, provider) || !ObjectUtil.isSame(safeGetLanes(this.provider), safeGetLanes(provider))) {
            table.clearSelection();
        }
        if (filter != null) {
            // Filters and the editor's items are reset before the reload, so new data always
            // appears unfiltered.
            clearFilters();
            filter.setFilterItems(new IFilterableTableModel.FilterItem[0]);
        }

        this.provider = provider;
        tableModel.reload(this.provider, experiment, factors, factorValues);
        fireSelectionChanged();
    }

    public void setExternalColumns(List<DataColumn> externalColumns) {
        // The list is replaced in place and nothing is reloaded or fired here.
        tableModel.getExternalColumns().clear();
        tableModel.getExternalColumns().addAll(externalColumns);
    }

    private static List<LaneSample> safeGetLanes(LaneSamplesProvider provider) {
        return provider == null ? null : provider.getLaneSamples();
    }

    protected boolean clearFilters() {
        // True only when at least one filter existed; with none, nothing is changed and no event
        // fires.
        boolean filtersCleared = filterableTableModel.getFilterItems().size() > 0;
        if (filtersCleared) {
            filterableTableModel.clearFilters();
            filter.saveFilterItems();
            // Marking filters applied makes the model show every row again after the clear.
            filterableTableModel.setFiltersApplied(true);
            fireSelectionChanged();
        }
        return filtersCleared;
    }

    protected boolean applyFilters() {
        // Filters are rebuilt from scratch on each apply: old ones are dropped and the editor's
        // current items are saved first.
        filterableTableModel.clearFilters();
        filter.saveFilterItems();
        IFilterableTableModel.FilterItem[] items = filter.getFilterItems();
        filterableTableModel.setAndMode(filter.isAnd());
        boolean filtersApplied = false;
        for (IFilterableTableModel.FilterItem item : items) {
            // Empty editor rows, or rows without a filter, are skipped and do not count as
            // applied.
            if (item == null || item.getFilter() == null) {
                continue;
            }
            filterableTableModel.addFilter(item);
            filtersApplied = true;
        }
        // Applied even when no item was added, so an empty editor shows all rows; the return value
        // reports whether any filter was added.
        filterableTableModel.setFiltersApplied(true);
        fireSelectionChanged();
        return filtersApplied;
    }
}
