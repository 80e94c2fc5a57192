package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.LanesProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Factor;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.TimeMeasuringUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.LanesTableModel;
import com.lorrivik.ui.component.tableModel.LanesViewArea;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

/**
 * Provides panel that contains lanes table.
 */
class LanesTablePanel extends JPanel implements Texts, UIConstants {
    private static final Logger LOGGER = Logger.getLogger(LanesTablePanel.class);
    private Application application;
    private LanesViewArea area;
    private LanesTableModel tableModel;
    private WithRowNumberTable withRowNumberTable;
    private JPanel contentPanel;
    private JPanel resultPanel;

    /**
     * Panel constructor. Populates panel with new lanes table.
     *
     * @param application Application
     * @param area        Area for lanes table.
     */
    LanesTablePanel(Application application, LanesViewArea area) {
        this.application = application;
        this.area = area;
        setLayout(new BorderLayout());
        tableModel = new LanesTableModel(application, area);
        resultPanel = new JPanel(new BorderLayout());
        contentPanel = createTablePanel();
        resultPanel.add(contentPanel, BorderLayout.CENTER);
        add(resultPanel, BorderLayout.CENTER);
    }

    /**
     * Provides current application.
     *
     * @return Current application.
     */
    protected Application getApplication() {
        return application;
    }

    /**
     * Provides current table model.
     *
     * @return Current table model.
     */
    public LanesTableModel getTableModel() {
        return tableModel;
    }

    public SortableTable getTable() {
        return withRowNumberTable.getTable();
    }

    /**
     * This method is rerun on every reload, replacing withRowNumberTable; callers must fetch the
     * table through getTable afterwards, not keep the old one.
     */
    private JPanel createTablePanel() {
        final JPanel result;
        withRowNumberTable = new WithRowNumberTable(application, tableModel);
        SortableTable table = withRowNumberTable.getTable();
        // Auto-resort is turned off so data changes do not reorder rows, and the initial sort is
        // set explicitly on column 0.
        table.setAutoResort(false);
        table.sortColumn(0);
        result = new JPanel();
        result.setLayout(new JideBoxLayout(result, JideBoxLayout.Y_AXIS, 10));
        // Only these areas add a fixed placeholder panel and call showAll; in other areas rows are
        // not shown here.
        if (area == LanesViewArea.EXPERIMENT || area == LanesViewArea.RAW || area == LanesViewArea.DESIGN) {
            final JPanel scrollPane = new JPanel(new BorderLayout());
            result.add(scrollPane, JideBoxLayout.FIX);
            tableModel.showAll();
        }
        result.add(withRowNumberTable, JideBoxLayout.VARY);
        return result;
    }

    public List<Lane> getLanes() {
        // Indices 0..n-1 are view rows; getActualLanesList maps them to model rows.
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
     * Gets lanes for the given rows of the lanes table.
     *
     * @param selectedRows selected rows
     * @return list of selected lanes
     */
    private List<Lane> getActualLanesList(int[] selectedRows) {
        long start = System.currentTimeMillis();
        // View rows are converted to model rows so sorting does not return the wrong lanes.
        int[] actualRows = withRowNumberTable.getActualSelectedRows(selectedRows);
        List<Lane> result = new ArrayList<>(actualRows.length);
        for (int i : actualRows) {
            Lane lane = tableModel.getLane(i);
            result.add(lane);
        }
        LOGGER.info(TimeMeasuringUtil.measureAndGet("getActualLanesList(int[] selectedRows)", start));
        return result;
    }

    /**
     * Gets lanes count in current lanes table.
     *
     * @return lanes count in current lanes table.
     */
    public int getLanesCount() {
        return withRowNumberTable.getTable().getRowCount();
    }

    /**
     * Gets selected lanes in current lanes table.
     *
     * @return selected lanes in current lanes table.
     */
    protected List<Lane> getSelectedLanes() {
        return getActualLanesList(withRowNumberTable.getTable().getSelectedRows());
    }

    /**
     * Populates table with lanes got from lanes provider. Factors are not set to lanes.
     *
     * @param provider lanes provider.
     */
    public void setLanesProvider(LanesProvider provider) {
        // The lanes are shown with no factor columns.
        setLanesProvider(provider, Collections.<Factor>emptyList(), Collections.<Object[]>emptyList());
    }

    /**
     * Populates table with lanes got from lanes provider.
     *
     * @param provider      lanes provider.
     * @param factors       list of factors.
     * @param factorValues  list of factor values.
     */
    public void setLanesProvider(LanesProvider provider, List<Factor> factors, List<Object[]> factorValues) {
        // The old content is cleared before reload, and then the whole table panel is rebuilt
        // against the reloaded model.
        contentPanel.add(new JPanel(), BorderLayout.CENTER);
        tableModel.reload(provider, factors, factorValues);
        resultPanel.remove(contentPanel);
        // The old table's wrappers listen to the model; they are dropped with the old table.
        for (TableModelListener listener : tableModel.getTableModelListeners()) {
            tableModel.removeTableModelListener(listener);
        }
        contentPanel = createTablePanel();
        resultPanel.add(contentPanel, BorderLayout.CENTER);
        // The selection is cleared so no stale indices carry over to the new rows.
        withRowNumberTable.getTable().clearSelection();
        resultPanel.revalidate();
        resultPanel.repaint();
        // A 32-plex provider is re-sorted by cartridge and then lane number, overriding the
        // column-0 sort.
        if (provider != null && provider.isPlex32()) {
            getTable().sortColumn("Cartridge Id");
            getTable().sortColumn("Lane Number", false);
        }
    }
}
