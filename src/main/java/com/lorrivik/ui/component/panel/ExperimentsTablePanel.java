/*
 * Lists experiments in a sortable, filterable table and keeps the application's experiment list
 * selection in step with it. A tree selection that is an ExperimentsProvider reloads the table. An
 * Experiment is shown within its study's list, with its own row selected. Both row selection
 * events and changes from the filterable model republish the selected experiments with the visible
 * row count. The action bar binds seven buttons to application actions.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.Entity;
import com.lorrivik.model.ExperimentsProvider;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.ExperimentsTableModel;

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

public class ExperimentsTablePanel extends JPanel implements Texts, UIConstants
{
    private final Application application;

    /**
     * This is the underlying model. The table shown is wrapped around it, so view rows must be
     * mapped back before indexing it.
     */
    private ExperimentsTableModel tableModel;
    private SortableTable table;

    public ExperimentsTablePanel(Application application)
    {
        this.application = application;

        setLayout(new BorderLayout(10, 10));

        add(createActionsPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);

        AppSingleSelectionModel<Entity> experimentTreeSelection =
                application.getSelection().getExperimentTreeSelection();

        experimentTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>()
        {
            @Override
            public void selectionChanged(Entity newSelection)
            {
                // Any selection that is not an ExperimentsProvider is passed on as null.
                ExperimentsProvider provider = newSelection instanceof ExperimentsProvider ?
                        (ExperimentsProvider) newSelection : null;

                setExperimentsProvider(provider);
            }
        });
    }

    private JComponent createTablePanel()
    {
        tableModel = new ExperimentsTableModel();
        WithRowNumberTable withRowNumberTable = new WithRowNumberTable(application, tableModel);
        table = withRowNumberTable.getTable();

        // Every selection event republishes, including intermediate events while a drag is still
        // adjusting.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                fireSelectionChanged();
            }
        });

        FilterableTableModel filterableExperimentsTableModel = withRowNumberTable.getFilterableTableModel();
        // Model changes, such as a reload or a new filter, also republish, so the row count and
        // selection stay current after the table's contents change.
        filterableExperimentsTableModel.addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                fireSelectionChanged();
            }
        });

        return withRowNumberTable;
    }

    private JPanel createActionsPanel()
    {
        final ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(1);
        ActionMap actionMap = application.getActionMap();

        CustomActionBarButton createExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.createNewExperiment"));
        // The seven buttons are added in this order, all with the same constraint.
        buttonPanel.addButton(createExperimentButton, "HELP");

        CustomActionBarButton createMergedExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.createNewMergedExperiment"));
        buttonPanel.addButton(createMergedExperimentButton, "HELP");

        CustomActionBarButton editExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.editExperiment"));
        buttonPanel.addButton(editExperimentButton, "HELP");

        CustomActionBarButton reportExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.reportExperiment"));
        buttonPanel.addButton(reportExperimentButton, "HELP");

        CustomActionBarButton copyExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.copyExperiment"));
        buttonPanel.addButton(copyExperimentButton, "HELP");

        CustomActionBarButton deleteExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.deleteExperiment"));
        buttonPanel.addButton(deleteExperimentButton, "HELP");

        CustomActionBarButton buildExperimentButton = new CustomActionBarButton(
                actionMap.get("actions.buildExperiment"));
        buttonPanel.addButton(buildExperimentButton, "HELP");

        return buttonPanel;
    }

    private List<Experiment> getSelectedExperiments()
    {
        int[] selectedRows = table.getSelectedRows();

        // The selected view rows are mapped to model rows, so sorting and filtering do not matter.
        // For example, if view row 0 shows model row 3 after a sort, getExperiment(3) is returned.
        int[] actualRows = TableModelWrapperUtils.getActualRowsAt(
                table.getModel(), selectedRows, false);

        List<Experiment> result = new ArrayList<>(actualRows.length);
        for (int i : actualRows) {
            Experiment experiment = tableModel.getExperiment(i);
            result.add(experiment);
        }

        return result;
    }

    private void fireSelectionChanged()
    {
        AppListSelectionModel<Experiment> experimentsListSelection =
                application.getSelection().getExperimentsListSelection();

        // table.getRowCount() counts the rows currently shown, after filtering.
        experimentsListSelection.setSelected(getSelectedExperiments(), table.getRowCount());
    }

    private void setExperimentsProvider(ExperimentsProvider provider)
    {
        // The old selection is dropped before the contents change. This fires the selection
        // listener and publishes an empty selection.
        table.clearSelection();

        // An Experiment is itself a provider. It is swapped for its study so the table lists its
        // sibling experiments, and its position in that list is remembered. For a study [A, B, C],
        // selecting B gives index 1, and -1 means it is absent.
        boolean isExperiment = provider instanceof Experiment;
        int index = -1;
        if (isExperiment) {
            Experiment experiment = (Experiment) provider;
            provider = experiment.getStudy();

            index = provider.getExperiments().indexOf(experiment);
        }

        // The reload must come before mapping, because the view row depends on the newly loaded
        // and sorted contents.
        tableModel.reload(provider);

        if (isExperiment) {
            // The index comes from the study's list and is mapped to a view row; -1 means the
            // experiment is not in its study's list or is filtered out of the table.
            index = index > -1 ? TableModelWrapperUtils.getRowAt(table.getModel(), index) : -1;
            // This selects every column of the row. The row selection fires the listener, which
            // publishes the selection, so this branch needs no explicit call.
            if (index > -1) {
                table.addRowSelectionInterval(index, index);
                table.addColumnSelectionInterval(0, table.getColumnCount() - 1);
            }
        } else {
            // Nothing gets selected in this branch, so the selection is published explicitly to
            // report the new row count.
            fireSelectionChanged();
        }
    }
}
