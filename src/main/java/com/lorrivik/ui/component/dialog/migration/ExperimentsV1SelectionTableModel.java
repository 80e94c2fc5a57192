/*
 * Table model for nSolver 1 experiments, with Migrate and Build checkbox columns held in two
 * boolean arrays indexed like the experiment list. Rows whose codeset type is Other ignore edits
 * and are drawn disabled by a wrapping renderer. customizeTable, run once the model is attached to
 * a table, sets column renderers and pre-ticks Migrate on every other row. getExperimentsToMigrate
 * turns ticked rows into ExperimentWrapper objects, and buildAllExperiments and nothingToImport
 * are derived from that selection.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.migration.ExperimentWrapper;
import com.lorrivik.model.migration.ver1.CodesetType;
import com.lorrivik.model.migration.ver1.entity.ExperimentV1;
import com.lorrivik.model.migration.ver1.entity.LaneV1;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.apache.commons.lang3.ArrayUtils;

@Getter
@NoArgsConstructor
@AllArgsConstructor
public class ExperimentsV1SelectionTableModel extends DataChangeSupportTableModelImpl implements ExperimentMigrationTableModel {

    private static final String STUDY_NAME = "Study Name";
    private static final String EXPERIMENT_NAME = "Experiment Name";
    private static final String CODESET_TYPE = "Codeset Type";
    private static final String MIGRATE = "Migrate";
    private static final String BUILD = "Build";
    /**
     * Column indexes come from this order and the switches match by name, so reordering changes
     * indexes that ExperimentsSelectionPage hard-codes, such as 3 for Migrate.
     */
    private static final String[] COLUMNS = {
            STUDY_NAME,
            EXPERIMENT_NAME,
            CODESET_TYPE,
            MIGRATE,
            BUILD};

    /**
     * migrate[i] and build[i] belong to experiments.get(i); a setter can replace either array with
     * one of another length.
     */
    @Setter
    private boolean[] migrate;
    @Setter
    private boolean[] build;
    private List<ExperimentV1> experiments;
    @Setter
    private Map<ExperimentV1, List<LaneV1>> experimentLanes;

    public ExperimentsV1SelectionTableModel(List<ExperimentV1> experiments, Map<ExperimentV1, List<LaneV1>> experimentLanes) {
        this.experiments = experiments;
        this.experimentLanes = experimentLanes;
        // Both arrays start all false with one slot per experiment, so an empty list gives zero
        // rows and empty arrays.
        this.migrate = new boolean[experiments.size()];
        this.build = new boolean[experiments.size()];
    }

    @Override
    public int getDataRowCount() {
        return experiments.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Switching on the column name keeps the type tied to COLUMNS rather than to a numeric
        // index.
        switch (COLUMNS[columnIndex]) {
            case STUDY_NAME:
            case EXPERIMENT_NAME:
                return String.class;
            case CODESET_TYPE:
                return CodesetType.class;
            case MIGRATE:
            case BUILD:
                return boolean.class;
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ExperimentV1 experimentV1 = experiments.get(rowIndex);
        switch (COLUMNS[columnIndex]) {
            case STUDY_NAME:
                return experimentV1.getStudy().getStudyName();
            case EXPERIMENT_NAME:
                return experimentV1.getExperimentName();
            case CODESET_TYPE:
                return experimentV1.getCodeset().getCodesetType();
            case MIGRATE:
                return migrate[rowIndex];
            case BUILD:
                return build[rowIndex];
            default:
                return null;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Rows of codeset type Other silently drop edits even though isCellEditable reports
        // Migrate and Build editable; a null value would fail when unboxed.
        if (!isOtherCodesetType(rowIndex)) {
            if (COLUMNS[columnIndex].equals(MIGRATE)) {
                migrate[rowIndex] = (Boolean) aValue;
            } else if (COLUMNS[columnIndex].equals(BUILD)) {
                build[rowIndex] = (Boolean) aValue;
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return COLUMNS[columnIndex].equals(MIGRATE) || COLUMNS[columnIndex].equals(BUILD);
    }

    @Override
    protected void customizeTable(SortableTable table) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        TableColumnModel columnModel = table.getColumnModel();
        TableColumn column = columnModel.getColumn(0);
        column.setPreferredWidth(150);
        column.setMaxWidth(150);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);

        // Columns are looked up by their position in COLUMNS, which assumes the table's columns
        // were created from this model in the same order.
        TableColumn migrateColumn = columnModel.getColumn(ArrayUtils.indexOf(COLUMNS, MIGRATE));
        migrateColumn.setCellRenderer(UIConstants.RENDERER_BOOLEAN_CHECKBOX);
        migrateColumn.setCellEditor(UIConstants.EDITOR_BOOLEAN_CHECKBOX);

        TableColumn buildColumn = columnModel.getColumn(ArrayUtils.indexOf(COLUMNS, BUILD));
        buildColumn.setCellRenderer(UIConstants.RENDERER_BOOLEAN_CHECKBOX);
        buildColumn.setCellEditor(UIConstants.EDITOR_BOOLEAN_CHECKBOX);

        // Rows of type Other are collected by model index as disabled and all others get Migrate
        // ticked, so calling this again re-ticks Migrate on those rows.
        List<Integer> disabledRows = new ArrayList<>();
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            if (isOtherCodesetType(rowIndex)) {
                disabledRows.add(rowIndex);
            } else {
                migrate[rowIndex] = true;
            }
        }
        // Each column's current renderer is wrapped, including the checkbox renderers just set, so
        // this loop must come after them.
        for (int colIndex = 0; colIndex < columnModel.getColumnCount(); colIndex++) {
            TableColumn tableColumn = columnModel.getColumn(colIndex);
            tableColumn.setCellRenderer(new CustomTableCellRenderer(tableColumn.getCellRenderer(), disabledRows));
        }
    }

    private boolean isOtherCodesetType(int rowIndex) {
        // Enum constants are compared by identity.
        return getValueAt(rowIndex, ArrayUtils.indexOf(COLUMNS, CODESET_TYPE)) == CodesetType.Other;
    }


    /**
     * Delegates to the wrapped renderer, or to the default one when a column has none, then
     * disables the component for rows in the disabled list.
     */
    private class CustomTableCellRenderer extends DefaultTableCellRenderer {
        private TableCellRenderer renderer;
        private List<Integer> disabledRows;

        public CustomTableCellRenderer(TableCellRenderer renderer, List<Integer> disabledRows) {
            this.renderer = renderer;
            this.disabledRows = disabledRows;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c;
            if (renderer != null) {
                c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            } else {
                c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            // getActualRowAt maps the view row back to the model row through sorting wrappers; for
            // example, if sorted view row 0 shows model row 2 of type Other, row 0 is drawn
            // disabled.
            c.setEnabled(!disabledRows.contains(TableModelWrapperUtils.getActualRowAt(table.getModel(), row)));
            return c;
        }
    }

    @Override
    public List<ExperimentWrapper> getExperimentsToMigrate() {
        List<ExperimentWrapper> lanesToMigrate = new ArrayList<>();
        for (int i = 0; i < migrate.length; i++) {
            if (migrate[i]) {
                ExperimentV1 experimentV1 = experiments.get(i);
                // Each ticked row is wrapped with its own build flag from the same index.
                lanesToMigrate.add(new ExperimentWrapper(experimentV1, null, build[i], false));
            }
        }
        return lanesToMigrate;
    }

    @Override
    public boolean buildAllExperiments() {
        // For example migrate {true, true, false} with build {true, false, false} returns false at
        // index 1; with no migrated rows at all it returns true.
        for (int i = 0; i < migrate.length; i++) {
            if (migrate[i] && !build[i]) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean nothingToImport() {
        // True when no row has Migrate ticked.
        return getExperimentsToMigrate().isEmpty();
    }
}
