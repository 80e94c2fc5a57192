/*
 * Shows annotation columns in a table whose model gathers the chosen variables, their types and
 * reference levels, and answers the result getters forwarded here. The first constructor always
 * uses a sortable table, and the second uses a grouped table with a sample model when asked.
 * Adding external annotations either rebuilds the model, keeping hidden columns hidden, or extends
 * the current one. The first ID given to setID is kept and decides whether later ID changes enable
 * the model.
 */
package com.lorrivik.ui.component;

import com.lanteno.common.utils.columnset.DataColumn;
import com.jidesoft.grid.DefaultGroupTableModel;
import com.jidesoft.grid.GroupTable;
import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.AnnotationInfo;
import com.lorrivik.model.AnnotationType;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableColumn;

public class AnnotationsEditor extends JPanel {

    private final SortableTable table;
    /**
     * Not final because addExternalAnnotations may replace the model.
     */
    private AnnotationsEditorTableModel tableModel;
    private String id;
    /**
     * After the first setID call, id is never overwritten, even when that call passed null.
     */
    private boolean idWasSet = false;
    /**
     * Passed to every model built later so a hidden type column stays consistent.
     */
    private boolean hideAnnotationTypeColumn = false;

    public AnnotationsEditor(List<DataColumn> annotations, List<AnnotationInfo> annotationInfoList,
                             String variablesKey, String variableTypesKey, String referenceLevelsKey) {
        super(new BorderLayout());
        // The flag is still false here, since nothing can set it before construction finishes.
        this.tableModel = new AnnotationsEditorTableModel(annotations, annotationInfoList, variablesKey, variableTypesKey, referenceLevelsKey, hideAnnotationTypeColumn);
        table = new SortableTable(tableModel);
        // Model and table refer to each other; setTable is called again whenever either is
        // replaced.
        tableModel.setTable(table);
        customizeTable();
        tableModel.setEnabledColumns(table, false);
        JScrollPane tableScrollPane = new JScrollPane(table);
        add(tableScrollPane, BorderLayout.CENTER);
    }

    public AnnotationsEditor(List<DataColumn> annotations, List<AnnotationInfo> annotationInfoList,
                             String variablesKey, String variableTypesKey, String referenceLevelsKey, Boolean sampleAnnotationModel) {
        super(new BorderLayout());
        // A null flag throws NullPointerException when unboxed.
        if (sampleAnnotationModel) {
            this.tableModel = new SampleAnnotationsEditorTableModel(annotations, annotationInfoList, variablesKey, variableTypesKey, referenceLevelsKey, hideAnnotationTypeColumn);
            table = new GroupTable(tableModel);
        } else {
            this.tableModel = new AnnotationsEditorTableModel(annotations, annotationInfoList, variablesKey, variableTypesKey, referenceLevelsKey, hideAnnotationTypeColumn);
            table = new SortableTable(tableModel);
        }
        tableModel.setTable(table);
        customizeTable();
        tableModel.setEnabledColumns(table, false);
        JScrollPane tableScrollPane = new JScrollPane(table);
        add(tableScrollPane, BorderLayout.CENTER);
    }

    private void hideColumns(int... cols) {
        for (int col : cols) {
            final TableColumn columnToHide = table.getColumnModel().getColumn(col);
            // Pinning min and max width to zero hides the column but leaves it in the column
            // model, and addExternalAnnotations later finds hidden columns by a max width of 0.
            columnToHide.setMinWidth(0);
            columnToHide.setMaxWidth(0);
        }
    }

    public void hideAnnotationTypeColumn() {
        hideAnnotationTypeColumn = true;
        // Column 3 is the annotation type column.
        hideColumns(3);
        final AnnotationType[] annotationTypes = tableModel.getAnnotationTypes();
        // Every entry of the array that getAnnotationTypes returns is overwritten with
        // Categorical.
        for (int i=0; i<annotationTypes.length; i++){
            annotationTypes[i] = AnnotationType.Categorical;
        }
        table.updateUI();
    }

    public void hideCategoricalReferenceColumn() {
        // Column 4 is the categorical reference column.
        hideColumns(4);
    }

    public void addExternalAnnotations(List<DataColumn> externalAnnotations) {
        // When view row 0 does not map to model row 0, for example after sorting, a new model is
        // built from only the external list plus the old model's info list and keys; otherwise the
        // current model is extended in place.
        if (table.getActualRowAt(0)!=0) {
            final List<AnnotationInfo> annotationInfoList = tableModel.getAnnotationInfoList();
            final String variablesKey = tableModel.getVariablesKey();
            final String variableTypesKey = tableModel.getVariableTypesKey();
            final String referenceLevelsKey = tableModel.getReferenceLevelsKey();

            if (table instanceof GroupTable) {
                tableModel = new SampleAnnotationsEditorTableModel(externalAnnotations, annotationInfoList, variablesKey, variableTypesKey, referenceLevelsKey, hideAnnotationTypeColumn);
            } else {
                tableModel = new AnnotationsEditorTableModel(externalAnnotations, annotationInfoList, variablesKey, variableTypesKey, referenceLevelsKey, hideAnnotationTypeColumn);
            }
            // setModel recreates the columns, so the hidden (zero-width) ones are hidden again.
            final List<Integer> hiddenColumns = new ArrayList<Integer>();
            // Model indices of zero-width columns are collected before setModel replaces the
            // columns.
            for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
                final TableColumn column = table.getColumnModel().getColumn(i);
                if (column.getMaxWidth() == 0) {
                    hiddenColumns.add(column.getModelIndex());
                }
            }
            table.setModel(tableModel);
            for (final int index : hiddenColumns) {
                hideColumns(index);
            }
            tableModel.setTable(table);
            tableModel.setEnabledColumns(table, false);
            // The rebuilt model gets the ID stored here, never enabled.
            tableModel.setId(id, false);
        } else {
            tableModel.addAnnotations(externalAnnotations, hideAnnotationTypeColumn);
            final String currentId = tableModel.getId();
            boolean enabled = false;
            // Enabled only when no ID is stored here yet but the model already has one.
            if (id == null && currentId != null) {
                enabled = true;
            }
            tableModel.setId(currentId, enabled);
        }
        // Grouped rows are regrouped after the data changed, and the table is then handed to the
        // model again.
        if (table instanceof GroupTable) {
            ((DefaultGroupTableModel) table.getModel()).groupAndRefresh();
            tableModel.setTable(table);
        }
        customizeTable();
        table.updateUI();
    }

    private void customizeTable() {
        table.getTableHeader().setVisible(true);
        table.setNestedTableHeader(true);
    }

    public Map<String, Set<String>> getAnnotationsForBaseline () {
        return tableModel.getAnnotationsForBaseline();
    }

    public List<AnnotationInfo> getSelectedAnnotations () {
        return tableModel.getSelectedAnnotations();
    }

    public Map<String, String> getReferenceLevels() {
        return tableModel.getReferenceLevels();
    }

    public Map<String, String> getResult () {
        return tableModel.getResult();
    }

    public String getID() {
        return tableModel.getId();
    }

    public void setID (final String id) {
        boolean enabled = false;
        // Trace: a first setID("a") stores "a" and forces enabled to false. If the first call was
        // setID(null), a later setID("b") sees a null stored id and a non-null new one, so it
        // passes enabled true while the stored id stays null.
        if (this.id == null && id != null) {
            enabled = true;
        }
        if (!idWasSet) {
            this.id = id;
            idWasSet = true;
            enabled = false;
        }
        tableModel.setId(id, enabled);
    }

    public void stopEditing () {
        // Commits any cell still being edited so the model holds the typed value before results
        // are read.
        if (table.isEditing()) {
            table.editingStopped(new ChangeEvent(this));
        }
        tableModel.fireTableDataChanged();
    }
}
