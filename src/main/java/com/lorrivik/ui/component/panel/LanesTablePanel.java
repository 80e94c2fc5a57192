/*
 * Shows lanes in a sortable, row-numbered table. For the experiment, raw and design areas it adds
 * a filter editor above the table. The constructor builds the table panel once. setLanesProvider
 * reloads the model, detaches the model's listeners and builds a fresh table panel, so
 * withRowNumberTable, filterableTableModel and filter refer to the newest table afterwards. Lane
 * lists are read by mapping view rows back to model rows through the table wrapper. Subclasses
 * hook in through createActionsPanel and fireSelectionChanged; the latter runs on selection
 * changes, filter changes and reloads.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableCustomFilterEditor;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class LanesTablePanel extends JPanel implements Texts, UIConstants {

    private final static Logger LOGGER = Logger.getLogger(LanesTablePanel.class);

    private Application application;
    private LanesViewArea area;
    private LanesTableModel tableModel;
    private FilterableTableModel filterableTableModel;

    private WithRowNumberTable withRowNumberTable;
    /**
     * Created only for the experiment, raw and design areas; the buttons that call applyFilters
     * and clearFilters exist only with it.
     */
    private TableCustomFilterEditor filter;

    private JPanel contentPanel;
    private JPanel resultPanel;

    public LanesTablePanel(Application application, LanesViewArea area) {
        this.application = application;
        this.area = area;

        setLayout(new BorderLayout());

        // The model must exist before createTablePanel, which wraps it in the row-numbered table.
        tableModel = new LanesTableModel(application, area);

        resultPanel = new JPanel(new BorderLayout());
        contentPanel = createTablePanel();
        resultPanel.add(contentPanel, BorderLayout.CENTER);

        add(resultPanel, BorderLayout.CENTER);
    }

    protected JPanel createActionsPanel() {
        return null;
    }

    /**
     * Hook called after a selection change, a filter apply or clear, and each reload.
     */
    protected void fireSelectionChanged() {
        // empty implementation
    }

    protected Application getApplication() {
        return application;
    }

    public LanesTableModel getTableModel() {
        return tableModel;
    }

    public SortableTable getTable() {
        return withRowNumberTable.getTable();
    }

    private JPanel createTablePanel() {
        withRowNumberTable = new WithRowNumberTable(application, tableModel);
        SortableTable table = withRowNumberTable.getTable();
        // Turns off automatic re-sorting after data changes, then starts with an ascending sort on
        // column 0.
        table.setAutoResort(false);
        table.sortColumn(0);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                LanesTablePanel.this.fireSelectionChanged();
            }
        });

        filterableTableModel = withRowNumberTable.getFilterableTableModel();

        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new JideBoxLayout(tablePanel, JideBoxLayout.Y_AXIS, 10));

        if (area == LanesViewArea.EXPERIMENT || area == LanesViewArea.RAW || area == LanesViewArea.DESIGN) {
            filter = new TableFilter(application, tableModel, filterableTableModel);

            JPanel scrollPane = new JPanel(new BorderLayout());
            scrollPane.add(filter, BorderLayout.CENTER);
            TitledBorder titledBorder = new TitledBorder("Filter RCC Files");
            titledBorder.setTitleJustification(TitledBorder.LEFT);
            scrollPane.setBorder(BorderFactory.createCompoundBorder(titledBorder,
                    BorderFactory.createEmptyBorder(6, 6, 6, 6)));
            filter.setApplyFilterActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    LanesTablePanel.this.applyFilters();
                }
            });
            filter.setClearFilterActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    LanesTablePanel.this.clearFilters();
                }
            });
            tablePanel.add(scrollPane, JideBoxLayout.FIX);
            // The default actions panel hook returns null, and then nothing is added.
            JPanel actionsPanel = createActionsPanel();
            if (actionsPanel != null) {
                tablePanel.add(actionsPanel, JideBoxLayout.FIX);
            }
            tableModel.showAll();
        }

        // The table takes the remaining height, while the filter and actions panels keep their
        // fixed size.
        tablePanel.add(withRowNumberTable, JideBoxLayout.VARY);
        return tablePanel;
    }

    /**
     * Lists every visible row in view order. For 3 visible rows, view indices [0,1,2] are built,
     * mapped to model rows such as [2,0,1], and the lanes are fetched in that order.
     */
    public List<Lane> getLanes() {
        long start = System.currentTimeMillis();
        int[] allRows = new int[getLanesCount()];
        for (int i = 0; i < allRows.length; i++) {
            allRows[i] = i;
        }

        List<Lane> actualLanesList = getActualLanesList(allRows);
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getLanes()", start));
        return actualLanesList;
    }

    /**
     * Indices are view positions. They are converted to model indices before lookup, so sorting
     * and filtering do not change which lane is returned. An empty array gives an empty list.
     */
    private List<Lane> getActualLanesList(int[] selectedRows) {
        long start = System.currentTimeMillis();
        int[] actualRows = withRowNumberTable.getActualSelectedRows(selectedRows);
        List<Lane> result = new ArrayList<Lane>(actualRows.length);
        for (int i : actualRows) {
            Lane lane = tableModel.getLane(i);
            result.add(lane);
        }

        LOGGER.info(TimeMeasuringUtil.measureAndGet("getActualLanesList(int[] selectedRows)", start));
        return result;
    }

    /**
     * Counts rows in the view, so rows hidden by a filter are not included.
     */
    public int getLanesCount() {
        return withRowNumberTable.getTable().getRowCount();
    }

    protected List<Lane> getSelectedLanes() {
        return getActualLanesList(withRowNumberTable.getTable().getSelectedRows());
    }

    public void setLanesProvider(LanesProvider provider) {
        setLanesProvider(provider, Collections.<Factor>emptyList(), Collections.<Object[]>emptyList());
    }

    /**
     * The model is reloaded before the new table panel is built, so the new table starts on the
     * new data.
     */
    public void setLanesProvider(LanesProvider provider, List<Factor> factors, List<Object[]> factorValues) {
        contentPanel.add(new JPanel(), BorderLayout.CENTER);
        tableModel.reload(provider, factors, factorValues);
        resultPanel.remove(contentPanel);
        // The old table's wrappers listen to the model; they are dropped with the old table.
        for (TableModelListener listener : tableModel.getTableModelListeners()) {
            tableModel.removeTableModelListener(listener);
        }
        contentPanel = createTablePanel();
        resultPanel.add(contentPanel, BorderLayout.CENTER);
        // The fresh table starts with no selection, and listeners are then told that the selection
        // changed.
        withRowNumberTable.getTable().clearSelection();
        resultPanel.revalidate();
        resultPanel.repaint();
        fireSelectionChanged();
        // Plex32 providers get the cartridge id and lane number columns sorted after the rebuild;
        // a null provider skips this.
        if (provider != null && provider.isPlex32()) {
            getTable().sortColumn("Cartridge Id");
            getTable().sortColumn("Lane Number", false);
        }
    }

    /**
     * Returns true only when filter items existed. Otherwise nothing changes and no selection
     * event fires.
     */
    protected boolean clearFilters() {
        boolean filtersCleared = filterableTableModel.getFilterItems().size() > 0;
        if (filtersCleared) {
            filterableTableModel.clearFilters();
            filter.saveFilterItems();
            // Applies the now-empty filter set so every row shows again.
            filterableTableModel.setFiltersApplied(true);
            fireSelectionChanged();
        }
        return filtersCleared;
    }

    /**
     * Rebuilds the filter set from scratch: it clears the old filters, saves the editor's items
     * and sets AND or OR mode. It then adds each item that is not null and has a filter. With
     * items [a, null, b without a filter], only a is added and the result is true.
     */
    protected boolean applyFilters() {
        filterableTableModel.clearFilters();
        filter.saveFilterItems();
        IFilterableTableModel.FilterItem[] items = filter.getFilterItems();
        filterableTableModel.setAndMode(filter.isAnd());
        boolean filtersApplied = false;
        for (IFilterableTableModel.FilterItem item : items) {
            if (item == null || item.getFilter() == null) {
                continue;
            }
            filterableTableModel.addFilter(item);
            filtersApplied = true;
        }
        // Runs even when no item was added, so the cleared state still takes effect.
        filterableTableModel.setFiltersApplied(true);
        LanesTablePanel.this.fireSelectionChanged();
        return filtersApplied;
    }


}
