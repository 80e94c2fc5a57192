/*
 * Base panel for one kind of experiment data, with a filter box, a bar of action buttons and a
 * row-numbered, sortable table stacked vertically. When the experiment tree selects an
 * ExperimentData node whose kind matches getKind, and this panel is visible, it clears the table
 * selection, then refreshes the experiment and rebuilds the buttons inside one transaction, then
 * asks the subclass to load rows. Filter changes and row selection changes both end in the
 * subclass's fireTableSelectionChanged, which publishes the chosen entities. Subclasses supply the
 * model, the loading, the kind and the action ids.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableCustomFilterEditor;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.JideBoxLayout;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentDataKind;
import com.lorrivik.model.Texts;
import com.lorrivik.services.DBService;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.CustomSplitActionBarButton;
import com.lorrivik.ui.component.table.TableFilter;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;
import com.lorrivik.ui.view.treeView.treeNode.ExperimentData;

import java.awt.BorderLayout;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.hibernate.Session;

/**
 * The basic class for the study data panel.
 *
 */
public abstract class BasicExperimentDataPanel extends JPanel implements Texts, UIConstants {
    private final Application application;
    private final FilterableTableModel filterableTableModel;
    private final TableCustomFilterEditor filter;
    private final WithRowNumberTable withRowNumberTable;
    private ButtonPanel actionPanel;

    protected BasicExperimentDataPanel(Application application, ComponentVisibilityIndicator visibilityIndicator) {
        this.application = application;

        // This runs before any subclass constructor body or field initializer, so implementations
        // may only build and store their model and must not rely on subclass state.
        DataChangeSupportTableModel tableModel = createModel();
        withRowNumberTable = new WithRowNumberTable(application, tableModel);
        filterableTableModel = withRowNumberTable.getFilterableTableModel();
        filter = new TableFilter(application, tableModel, filterableTableModel);
        
        JPanel scrollPane = new JPanel(new BorderLayout());
        scrollPane.add(filter, BorderLayout.CENTER);
        TitledBorder titledBorder = new TitledBorder("Data Filtering");
        titledBorder.setTitleJustification(TitledBorder.LEFT);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(6, 6, 6, 6)));
        filter.setApplyFilterActionListener(e->applyFilters());
        filter.setClearFilterActionListener(e->clearFilters());

        final AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
        experimentTreeSelection.addSelectionListener(newSelection -> {
            if (!visibilityIndicator.isCurrentlyVisible()) {
                return;
            }
            if (newSelection instanceof ExperimentData &&
                    ((ExperimentData) newSelection).getKind() == getKind()) {

                // Clearing the selection first makes the selection listener publish an empty
                // choice before the new rows are loaded.
                withRowNumberTable.getTable().clearSelection();
                final DBService dbService = new DBService();
                final ExperimentData experimentData = (ExperimentData) newSelection;
                // The refresh and getActions share one session, because getActions may query
                // through it (for example, to read analyte types). loadData runs after this
                // transaction has ended.
                dbService.wrapWithTransaction((session) -> {
                    experimentData.refreshExperiment(session);
                    setupActionPanel(experimentData, session);
                });
                loadData(experimentData);
            }
        });

        // Any model change, including filtering and reloading, republishes the selection, because
        // the visible row count and the mapped rows may have changed.
        filterableTableModel.addTableModelListener(e -> fireTableSelectionChanged());
        withRowNumberTable.getTable().getSelectionModel().addListSelectionListener(e -> fireTableSelectionChanged());

        this.setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 10));
        add(scrollPane, JideBoxLayout.FIX);
        add(createActionsPanel(), JideBoxLayout.FIX);
        add(withRowNumberTable, JideBoxLayout.VARY);
    }


    /**
     * Returns true only when at least one filter was in place. With none, nothing is touched and
     * no selection event fires. The emptied list is saved back to the filter box and marked
     * applied, so all rows show again.
     */
    protected boolean clearFilters() {

         boolean filtersCleared = filterableTableModel.getFilterItems().size() > 0;
        if (filtersCleared) {
            filterableTableModel.clearFilters();
            filter.saveFilterItems();
            filterableTableModel.setFiltersApplied(true);
            fireTableSelectionChanged();
        }
        return filtersCleared;
    }

    /**
     * Rebuilds the filters from scratch: old filters are cleared, the editor's items are saved,
     * and the AND/OR mode is copied from the editor. Items that are null or carry no filter are
     * skipped, so an editor holding only blank rows returns false and fires no selection event.
     */
    protected boolean applyFilters() {
            filterableTableModel.clearFilters();
            filter.saveFilterItems();
            IFilterableTableModel.FilterItem[] items = filter.getFilterItems();
            filterableTableModel.setAndMode(filter.isAnd());
            boolean filtersApplied = false;
            for (IFilterableTableModel.FilterItem item : items) {
                if (item != null && item.getFilter() != null) {
                    filterableTableModel.addFilter(item);
                    filtersApplied = true;
                }
            }
            filterableTableModel.setFiltersApplied(true);
            if (filtersApplied) {
                fireTableSelectionChanged();
            }
            return filtersApplied;
    }
    

    public Application getApplication() {
        return application;
    }

    protected int getRowCount() {
        return withRowNumberTable.getTable().getRowCount();
    }

    /**
     * Maps the selected view rows to indexes in the subclass model. When filters are present, each
     * row is first converted through the sorting table and then through the filter wrapper.
     * Without filters, the table's model chain does the whole mapping.
     */
    protected int[] getActualSelectedRows() {
        SortableTable table = withRowNumberTable.getTable();
        int[] selectedRows = table.getSelectedRows();
        int[] actualRows;
        if (filterableTableModel.getFilterItems().size() > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                selectedRows[i] = table.getActualRowAt(selectedRows[i]);
            }
            actualRows = TableModelWrapperUtils.getActualRowsAt(filterableTableModel, selectedRows, false);
        } else {
            actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        }
        return actualRows;
    }

    private ButtonPanel createActionsPanel() {
        actionPanel = new ButtonPanel();
        actionPanel.setSizeConstraint(1);
        return actionPanel;
    }

    private void setupActionPanel(ExperimentData experimentData) {
        final Session session = ServiceFactory.getInstance().openSession();
        try {
            setupActionPanel(experimentData, session);
        } finally {
            session.flush();
            session.clear();
            session.close();
        }
    }

    /**
     * Replaces every button with ones for the ids returned by getActions, then revalidates so the
     * bar lays itself out again. An id made of a first id, a newline and a second id becomes a
     * split button with the first as main action and the second as extra action. Any tokens after
     * the second are ignored.
     */
    private void setupActionPanel(ExperimentData experimentData, Session session) {
        actionPanel.removeAll();
        ActionMap actionMap = getApplication().getActionMap();
        for (String actionId : getActions(experimentData, session)) {
            if (actionId.contains("\n")){
                StringTokenizer stringTokenizer = new StringTokenizer(actionId, "\n");
                String mainActionId = stringTokenizer.nextToken();
                String additionalActionId = stringTokenizer.nextToken();
                Action mainAction = actionMap.get(mainActionId);
                Action additionalAction = actionMap.get(additionalActionId);
                CustomSplitActionBarButton actionButton = new CustomSplitActionBarButton(mainAction, additionalAction);
                actionPanel.addButton(actionButton, "HELP");
            } else {
                Action action = actionMap.get(actionId);
                CustomActionBarButton actionButton = new CustomActionBarButton(action);
                actionPanel.addButton(actionButton, "HELP");
            }
        }
        actionPanel.revalidate();
        actionPanel.repaint();
    }

    protected abstract void fireTableSelectionChanged();
    
    protected abstract DataChangeSupportTableModel createModel();

    protected abstract void loadData(ExperimentData experimentData);

    protected abstract ExperimentDataKind getKind();

    protected abstract String[] getActions(ExperimentData experimentData, Session session);
}
