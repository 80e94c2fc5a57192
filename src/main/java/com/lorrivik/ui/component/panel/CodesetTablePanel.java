/*
 * Lists the codesets under the chosen raw tree node, and publishes the ones picked in the list to
 * the application's codeset list selection. A tree selection reloads the model from the node when
 * the node provides codesets. When the node is itself a Codeset, that single codeset is published
 * right away. Table selection changes, model changes and reloads all call fireSelectionChanged,
 * which publishes only while the panel is visible.
 */
package com.lorrivik.ui.component.panel;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.grid.FilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.CodesetListProvider;
import com.lorrivik.model.Entity;
import com.lorrivik.model.Texts;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.ui.AppListSelectionModel;
import com.lorrivik.ui.AppSingleSelectionModel;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.ComponentVisibilityIndicator;
import com.lorrivik.ui.component.CustomActionBarButton;
import com.lorrivik.ui.component.table.WithRowNumberTable;
import com.lorrivik.ui.component.tableModel.CodesetListTableModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * The panel to display rlf list with filtering.
 */
public class CodesetTablePanel extends JPanel implements Texts, UIConstants {
    /**
     * Holds the last published choice. It is reset on each tree selection and replaced when table
     * rows are selected.
     */
    private List<Codeset> selectedCodesets = new ArrayList<>();
    private final Application application;
    private final ComponentVisibilityIndicator visibilityIndicator;
    private CodesetListTableModel tableModel;
    private SortableTable table;

    public CodesetTablePanel(Application application, ComponentVisibilityIndicator visibilityIndicator) {
        this.application = application;
        this.visibilityIndicator = visibilityIndicator;
        setLayout(new BorderLayout(10, 10));

        add(createActionsPanel(), BorderLayout.NORTH);
        add(createTablePanel(), BorderLayout.CENTER);

        AppSingleSelectionModel<Entity> rawTreeSelection = application.getSelection().getRawTreeSelection();
        rawTreeSelection.addSelectionListener(new AppSingleSelectionModel.Listener<Entity>() {
            @Override
            public void selectionChanged(Entity newSelection) {
                // A node that provides no codesets is passed to reload as null.
                CodesetListProvider provider = newSelection instanceof CodesetListProvider ? (CodesetListProvider) newSelection : null;
                selectedCodesets = new ArrayList<>();
                if(newSelection instanceof Codeset){
                    selectedCodesets.add((Codeset) newSelection);
                    // This single codeset is published with a row count of 0, and it skips the
                    // visibility check that fireSelectionChanged applies.
                    application.getSelection().getCodesetListSelection().setSelected(Arrays.asList((Codeset)newSelection), 0);
                }
                setCodesetListProvider(provider);
           
            }
        });
    }

    private JComponent createTablePanel() {
        tableModel = new CodesetListTableModel();
        WithRowNumberTable withRowNumberTable = new WithRowNumberTable(application, tableModel);
        table = withRowNumberTable.getTable();
        // Both row selection changes and model changes, such as reloads and filtering, republish
        // the selection.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                fireSelectionChanged();
            }
        });
        FilterableTableModel filterableStudiesTableModel = withRowNumberTable.getFilterableTableModel();
        filterableStudiesTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                fireSelectionChanged();
            }
        });
        return withRowNumberTable;
    }
    
  

    /**
     * Unlike the experiment data panels, this bar has three fixed buttons built once, not rebuilt
     * per selection.
     */
    private JPanel createActionsPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setSizeConstraint(1);
        ActionMap actionMap = application.getActionMap();
        CustomActionBarButton importCodesetButton = new CustomActionBarButton(actionMap.get("actions.importRLF"));
        buttonPanel.addButton(importCodesetButton, "HELP");
        CustomActionBarButton deleteCodesetButton = new CustomActionBarButton(actionMap.get("actions.deleteRLF"));
        buttonPanel.addButton(deleteCodesetButton, "HELP");
        CustomActionBarButton viewGenesAction = new CustomActionBarButton(actionMap.get("actions.viewGenes"));
        buttonPanel.addButton(viewGenesAction, "HELP");
        return buttonPanel;
    }

    /**
     * Converts the selected view rows to model rows through the table's wrapper models, then reads
     * each codeset and skips null ones. With no rows selected, the field is returned unchanged. It
     * then still holds what was stored last: the Codeset node chosen in the tree, an empty list,
     * or the codesets from the previous table selection.
     */
    private List<Codeset> getSelectedCodesetList() {
        int[] selectedRows = table.getSelectedRows();
        int[] actualRows = TableModelWrapperUtils.getActualRowsAt(table.getModel(), selectedRows, false);
        if (selectedRows.length > 0) {
            selectedCodesets = new ArrayList<Codeset>(actualRows.length);
            for (int i : actualRows) {
                Codeset rlf = tableModel.getCodeset(i);
                if (rlf != null) {
                    selectedCodesets.add(rlf);
                }
            }
        }
        return selectedCodesets;
    }

    private void fireSelectionChanged() {
        // Hidden panels publish nothing. The row count passed along is the number of visible,
        // filtered rows.
        if (!visibilityIndicator.isCurrentlyVisible()) {
            return;
        }
        final AppListSelectionModel<Codeset> codesetListSelection = application.getSelection().getCodesetListSelection();
        codesetListSelection.setSelected(getSelectedCodesetList(), table.getRowCount());
    }

 

    /**
     * The reload comes first, so the published row count and selection reflect the new rows.
     */
    private void setCodesetListProvider(CodesetListProvider provider) {
        tableModel.reload(provider);
        fireSelectionChanged();
    }

}
