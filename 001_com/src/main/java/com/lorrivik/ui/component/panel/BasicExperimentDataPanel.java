/*
 * Lays out a filter editor, a row of action buttons and a row-numbered table, and drives them from
 * the experiment tree selection. When the tree selects an ExperimentData node of the subclass's
 * kind while the panel is visible, the panel clears the table selection. It then refreshes the
 * experiment in a short-lived Hibernate session, rebuilds the action buttons, and asks the
 * subclass to load the data. Subclasses supply the table model, the kind, the action ids, the
 * loader, and fireTableSelectionChanged. The panel calls fireTableSelectionChanged whenever the
 * filtered model changes, the table selection changes, or filters are applied or cleared.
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.hibernate.Session;

/**
 * This class is a basic panel for displaying experiment data.
 */
public abstract class BasicExperimentDataPanel extends JPanel implements Texts, UIConstants {

    private final Application application;

    /**
     * Main table model.
     */
    private final FilterableTableModel filterableTableModel;

    /**
     * Main table.
     */
    private final WithRowNumberTable withRowNumberTable;

    /**
     * Table filter component.
     */
    private final TableCustomFilterEditor filter;

    /**
     * Panel with action buttons.
     */
    private ButtonPanel actionPanel;

    protected BasicExperimentDataPanel(final Application application, final ComponentVisibilityIndicator visibilityIndicator) {
        this.application = application;

        // createModel is the first subclass hook, and it runs while this constructor executes,
        // before any subclass fields are initialised. It must therefore not depend on state that a
        // subclass constructor sets up.
        DataChangeSupportTableModel tableModel = createModel();
        withRowNumberTable = new WithRowNumberTable(application, tableModel);
        // The filterable model wraps the subclass model inside the table, and every filter
        // operation below acts on this wrapper.
        filterableTableModel = withRowNumberTable.getFilterableTableModel();
        filter = new TableFilter(application, tableModel, filterableTableModel);
        JPanel scrollPane = new JPanel(new BorderLayout());
        scrollPane.add(filter, BorderLayout.CENTER);

        // The filter editor sits in a panel with a "Data Filtering" title and 6 pixels of padding
        // on every side.
        final TitledBorder titledBorder = new TitledBorder("Data Filtering");
        titledBorder.setTitleJustification(TitledBorder.LEFT);
        scrollPane.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory
                .createEmptyBorder(6, 6, 6, 6)));

        filter.setApplyFilterActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        applyFilters();
                    }
                });
        filter.setClearFilterActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        clearFilters();
                    }
                });


        AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection().getExperimentTreeSelection();
        experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {

            @Override
            public void selectionChanged(Entity newSelection) {
                // Panels of different kinds all listen to the same tree selection, so a hidden
                // panel returns before doing any work.
                if (!visibilityIndicator.isCurrentlyVisible()) {
                    // Only handle selection in the currently visible panel.
                    return;
                }
                // Any other selection, or a node of a different kind, leaves the table and the
                // buttons exactly as they are.
                if (newSelection instanceof ExperimentData && ((ExperimentData) newSelection).getKind() == getKind()) {
                    // The old selection is dropped before the data for the new node is loaded.
                    withRowNumberTable.getTable().clearSelection();

                    // The session is used only for the refresh and for building the buttons, and
                    // the finally block closes it even if the refresh throws. loadData runs after
                    // the session has closed and goes through the application's service factory.
                    Session session = ServiceFactory.getInstance().openSession();
                    ExperimentData experimentData = (ExperimentData) newSelection;
                    try {
                        experimentData.refreshExperiment(session);
                        setupActionPanel(experimentData);
                    } finally {
                        session.close();
                    }

                    loadData(experimentData);
                }
            }
        });


        // Any change to the filtered rows, such as newly loaded data or a changed filter,
        // republishes the selection. Because of this and the listener below,
        // fireTableSelectionChanged can run more than once for a single reload.
        filterableTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireTableSelectionChanged();
            }
        });

        withRowNumberTable.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                fireTableSelectionChanged();
            }
        });


        // Vertical layout with 10-pixel gaps between children: the filter box and the button row
        // keep a fixed size, and the table takes the remaining height.
        setLayout(new JideBoxLayout(this, JideBoxLayout.Y_AXIS, 10));
        add(scrollPane, JideBoxLayout.FIX);
        // createActionsPanel also stores the button panel in actionPanel, which setupActionPanel
        // needs later when a tree selection arrives.
        add(createActionsPanel(), JideBoxLayout.FIX);
        add(withRowNumberTable, JideBoxLayout.VARY);
    }

    protected abstract void fireTableSelectionChanged();

    protected abstract DataChangeSupportTableModel createModel();

    /**
     * Does nothing and returns false when no filters are set, and in that case the selection is
     * not republished. Otherwise it removes the filters, saves the editor state, marks the filters
     * as applied, and republishes the selection.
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
     * The existing filters are always removed first, so each apply replaces the whole filter set.
     * Null items and items without a filter are skipped. For example, three editor items with one
     * null give two filters and return true. If no item is usable, the model is left with no
     * filters and is still marked applied, but the selection is not republished.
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

    protected abstract void loadData(final ExperimentData experimentData);

    protected abstract ExperimentDataKind getKind();

    protected abstract String[] getActions(ExperimentData experimentData);

    public Application getApplication() {
        return application;
    }

    /**
     * Counts rows as the table currently shows them, after sorting and filtering.
     */
    protected int getRowCount() {
        return withRowNumberTable.getTable().getRowCount();
    }

    /**
     * Converts the selected view rows into row indexes of the subclass model, so that getData
     * returns the right entities. With filters set, each row is first mapped through
     * table.getActualRowAt, overwriting the selectedRows array in place, and then through the
     * filterable model. Without filters, the rows go through the table's own model chain. For
     * instance, if a filter hides the first three rows, a selected view row 0 comes back as model
     * row 3.
     */
    protected int[] getActualSelectedRows() {
        final SortableTable table = withRowNumberTable.getTable();
        final int[] selectedRows = table.getSelectedRows();
        final int[] actualRows;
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

    /**
     * Starts empty and is filled by setupActionPanel once a matching tree node is selected.
     */
    private ButtonPanel createActionsPanel() {
        actionPanel = new ButtonPanel();
        actionPanel.setSizeConstraint(ButtonPanel.NO_LESS_THAN);
        return actionPanel;
    }

    /**
     * Replaces all buttons with one button per action id. An id containing a newline, such as
     * "a\nb", becomes a split button whose main action is a and whose additional action is b; only
     * the first two tokens are read. Every button is added in the HELP_BUTTON slot. Because the
     * buttons change after layout, the panel is revalidated and repainted at the end.
     */
    private void setupActionPanel(final ExperimentData experimentData) {
        actionPanel.removeAll();
        final ActionMap actionMap = getApplication().getActionMap();
        for (String actionId : getActions(experimentData)) {
            if (actionId.contains("\n")) {
                StringTokenizer stringTokenizer = new StringTokenizer(actionId, "\n");
                String mainActionId = stringTokenizer.nextToken();
                String additionalActionId = stringTokenizer.nextToken();
                final Action mainAction = actionMap.get(mainActionId);
                final Action additionalAction = actionMap.get(additionalActionId);
                final CustomSplitActionBarButton actionButton = new CustomSplitActionBarButton(mainAction, additionalAction);
                actionPanel.addButton(actionButton, ButtonPanel.HELP_BUTTON);
            } else {
                final Action action = actionMap.get(actionId);
                final CustomActionBarButton actionButton = new CustomActionBarButton(action);
                actionPanel.addButton(actionButton, ButtonPanel.HELP_BUTTON);
            }
        }
        actionPanel.revalidate();
        actionPanel.repaint();
    }
}
