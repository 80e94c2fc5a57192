/*
 * Shows the studies of the entity selected in the experiment tree in a sortable, row-numbered
 * table, and publishes the user's row selection to the application's shared studies list
 * selection. A tree selection change goes through setStudiesProvider, which clears the row
 * selection only when the provider object differs, then reloads the model and republishes. Row
 * selection changes and any change of the filterable model also republish through
 * fireSelectionChanged. That method does nothing while the panel is not visible or the table has
 * no rows.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.Entity;
import com.lorrivik.model.StudiesProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Study;
import com.lorrivik.services.util.ObjectUtil;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.StudiesTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Panel with the studies table
 * 
 */
public class StudiesTablePanel extends JPanel implements Texts, UIConstants {

    private final Application application;
    private final ComponentVisibilityIndicator visibilityIndicator;

    /**
     * Holds the studies themselves; rows selected in the view are mapped back to indices in this
     * model.
     */
    private StudiesTableModel tableModel;
    private SortableTable table;

    /**
     * Provider now shown, or null when the tree selection is not a StudiesProvider; it is compared
     * with the next one to decide whether to clear the row selection.
     */
    private StudiesProvider provider;

    /**
     * Creates panel
     * 
     * @param application
     * @param visibilityIndicator
     */
    public StudiesTablePanel(Application application, ComponentVisibilityIndicator visibilityIndicator) {
        this.application = application;
        this.visibilityIndicator = visibilityIndicator;

        setLayout(new BorderLayout(10, 10));
        add(createActionsPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);

        AppSingleSelectionModel<Entity> experimentTreeSelection = application.getSelection()
                .getExperimentTreeSelection();
        experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(final Entity newSelection) {
                // instanceof is false for null, so an empty tree selection also loads a null
                // provider.
                StudiesProvider provider = newSelection instanceof StudiesProvider
                        ? (StudiesProvider) newSelection : null;
                setStudiesProvider(provider);
            }
        });
    }

    /**
     * @return panel with the table
     */
    private JComponent createTablePanel() {
        tableModel = new StudiesTableModel();
        WithRowNumberTable withRowNumberTable = new WithRowNumberTable(application, tableModel);
        table = withRowNumberTable.getTable();
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(final ListSelectionEvent e) {
                fireSelectionChanged();
            }
        });
        // Filtering can change the visible rows without a selection event, so model changes also
        // republish the selection.
        FilterableTableModel filterableStudiesTableModel = withRowNumberTable.getFilterableTableModel();
        filterableStudiesTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(final TableModelEvent e) {
                fireSelectionChanged();
            }
        });
        return withRowNumberTable;
    }

    /**
     * @return panel with the study actions
     */
    private JPanel createActionsPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(1);
        ActionMap actionMap = application.getActionMap();

        CustomActionBarButton buttonNew = new CustomActionBarButton(actionMap.get("actions.createNewStudy"));
        buttonPanel.addButton(buttonNew, "HELP");

        CustomActionBarButton buttonDelete = new CustomActionBarButton(actionMap.get("actions.deleteStudy"));
        buttonPanel.addButton(buttonDelete, "HELP");
        return buttonPanel;
    }

    /**
     * @return selected studies
     */
    private List<Study> getSelectedStudies() {
        int[] selectedRows = table.getSelectedRows();
        // Maps view rows, which may be sorted or filtered, to rows of the underlying model; for
        // example, if view row 0 shows model row 4, the selection {0} becomes {4}.
        int[] actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        List<Study> result = new ArrayList<>(actualRows.length);
        for (int rowIndex : actualRows) {
            // Indices at or beyond the model's current row count are skipped, so the list can be
            // shorter than the selection.
            if (rowIndex < tableModel.getRowCount()) {
                Study study = tableModel.getStudy(rowIndex);
                result.add(study);
            }
        }
        return result;
    }

    private void fireSelectionChanged() {
        // On an early return the shared selection keeps whatever was last published.
        if (!visibilityIndicator.isCurrentlyVisible() || table.getRowCount() == 0) {
            return;
        }
        AppListSelectionModel<Study> studiesListSelection = application.getSelection().getStudiesListSelection();
        // The total row count is published alongside the chosen studies.
        studiesListSelection.setSelected(getSelectedStudies(), table.getRowCount());
    }

    /**
     * Clears the selection if the provider changed and reloads the table
     * 
     * @param provider
     */
    private void setStudiesProvider(StudiesProvider provider) {
        // Keeping the same provider keeps the row selection across the reload; a different
        // provider, including a change to or from null, clears it.
        if (!ObjectUtil.isSame(this.provider, provider)) {
            table.clearSelection();
        }
        this.provider = provider;
        // The reload comes before republishing so the published studies come from the new rows.
        tableModel.reload(provider);
        fireSelectionChanged();
    }
}
