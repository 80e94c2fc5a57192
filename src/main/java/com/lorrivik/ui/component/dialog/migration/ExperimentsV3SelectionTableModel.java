/*
 * Backs a table in which the user picks which version-3 experiments to migrate and which to build,
 * one row per experiment. Merged experiments (those with a non-empty list of merged experiments)
 * are sorted after the rest. Three parallel boolean arrays indexed by row hold each row's migrate,
 * build and enabled state. The constructor pre-marks build on the components of merged rows, and
 * customizeTable must then run to enable and pre-check eligible rows and to grey out the others.
 * Edits to Migrate or Build spread between a merged row and its components, and
 * getExperimentsToMigrate, buildAllExperiments and nothingToImport read the resulting arrays.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.lorrivik.model.migration.ExperimentWrapper;
import com.lorrivik.model.migration.ver3.CodesetType;
import com.lorrivik.model.migration.ver3.entity.CodesetV3;
import com.lorrivik.model.migration.ver3.entity.ExperimentV3;
import com.lorrivik.model.migration.ver3.entity.LaneV3;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

import java.awt.Component;
import java.beans.ConstructorProperties;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Row indexes in the arrays and in getValueAt all refer to the experiments list after it has been
 * sorted by the constructor.
 */
public class ExperimentsV3SelectionTableModel extends DataChangeSupportTableModelImpl implements ExperimentMigrationTableModel {
    private static final String STUDY_NAME = "Study Name";
    private static final String EXPERIMENT_NAME = "Experiment Name";
    private static final String CODESET_TYPES = "Codeset Types";
    private static final String MULTIPLEXED = "Multiplexed";
    private static final String CROSS_RLF = "Cross RLF";
    private static final String MULTI_RLF = "Multi RLF";
    private static final String MIGRATE = "Migrate";
    private static final String BUILD = "Build";
    /**
     * The order here sets the column indexes. getColumnClass, getValueAt and setValueAt switch on
     * the name, but customizeTable sizes column 0 by position, so moving Study Name changes which
     * column gets the 150-pixel cap.
     */
    private static final String[] COLUMNS = new String[]{
            STUDY_NAME,
            EXPERIMENT_NAME,
            CODESET_TYPES,
            MULTIPLEXED,
            CROSS_RLF,
            MULTI_RLF,
            MIGRATE,
            BUILD
    };
    /**
     * Each array holds one entry per row. The setters swap arrays without resizing them, so a
     * replacement must match the experiment count.
     */
    private boolean[] migrate;
    private boolean[] build;
    /**
     * Stays false for every row until customizeTable runs.
     */
    private boolean[] enabled;
    private List<ExperimentV3> experiments;
    /**
     * Stored and exposed through its getter and setter. Nothing else in this class reads it.
     */
    private Map<ExperimentV3, List<LaneV3>> experimentLanes;

    /**
     * The caller's list is sorted in place, so the caller sees the new order and shares the list
     * with the model.
     */
    public ExperimentsV3SelectionTableModel(List<ExperimentV3> experiments, Map<ExperimentV3, List<LaneV3>> experimentLanes) {
        // sort experiments so that one-RLF experiments are first
        sortExperiments(experiments);
        this.experiments = experiments;
        this.experimentLanes = experimentLanes;
        migrate = new boolean[experiments.size()];
        build = new boolean[experiments.size()];
        enabled = new boolean[experiments.size()];

        // mark the components of merged experiments for build
        for (int rowIndex = 0; rowIndex < experiments.size(); rowIndex++) {
            // For each component found in the list, build is set unless that component's codesets
            // include Other. Components not in the list (index -1) are skipped. Example: a merged
            // row at 3 lists rows 0 and 1, and row 1 has an Other codeset, so only build[0]
            // becomes true.
            if (isMerged(rowIndex)) {
                for (ExperimentV3 mergedExperiment : experiments.get(rowIndex).getMergedExperiments()) {
                    int index = experiments.indexOf(mergedExperiment);
                    if (index != -1 && !isOtherCodesetType(index)) {
                        build[index] = true;
                    }
                }
            }
        }
    }

    private void sortExperiments(List<ExperimentV3> experiments) {
        // merged experiments are moved to the very end
        experiments.sort((experiment1, experiment2) -> {
            if (isMerged(experiment1)) {
                return isMerged(experiment2) ? 0 : 1;
            } else {
                return isMerged(experiment2) ? -1 : 0;
            }
        });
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
        switch (COLUMNS[columnIndex]) {
            case STUDY_NAME:
            case EXPERIMENT_NAME:
                return String.class;
            case CODESET_TYPES:
                return Object.class;
            case MULTIPLEXED:
            case CROSS_RLF:
            case MULTI_RLF:
            case MIGRATE:
            case BUILD:
                return boolean.class;
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ExperimentV3 experimentV3 = experiments.get(rowIndex);

        switch (COLUMNS[columnIndex]) {
            case STUDY_NAME:
                return experimentV3.getStudy().getStudyName();
            case EXPERIMENT_NAME:
                return experimentV3.getExperimentName();
            case CODESET_TYPES:
                // For a merged row the list is built from its components' codesets, not the merged
                // experiment's own. isOtherCodesetType on a merged row therefore reports whether
                // any component has an Other codeset. Duplicate types are kept.
                List<CodesetType> codesetTypes = new ArrayList<>();
                if (isMerged(rowIndex)) {
                    for (ExperimentV3 mergedExperiment : experiments.get(rowIndex).getMergedExperiments()) {
                        for (CodesetV3 codeset : mergedExperiment.getCodeset()) {
                            codesetTypes.add(codeset.getCodesetType());
                        }
                    }
                } else {
                    for (CodesetV3 codeset : experimentV3.getCodeset()) {
                        codesetTypes.add(codeset.getCodesetType());
                    }
                }
                return codesetTypes;
            case MULTIPLEXED:
                // Non-merged rows need at least one codeset, since get(0) on an empty list throws
                // IndexOutOfBoundsException.
                return !isMerged(rowIndex) && experimentV3.getCodeset().get(0).getMultiplexedFlag();
            case CROSS_RLF:
                // Taken from the experiment's own codeset count, so a row with two codesets reads
                // true here.
                return experimentV3.getCodeset().size() > 1;
            case MULTI_RLF:
                return isMerged(rowIndex);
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
        // Disabled rows drop edits silently even though isCellEditable allows them. Because
        // enabled is only set in customizeTable, every edit made before that call is ignored.
        if (!enabled[rowIndex]) {
            return;
        }
        if (COLUMNS[columnIndex].equals(MIGRATE)) {
            // aValue must be a non-null Boolean, since unboxing null throws NullPointerException.
            migrate[rowIndex] = (Boolean) aValue;
            if (!migrate[rowIndex]) {
                build[rowIndex] = false;
            }

            // Checking Migrate on a merged row also checks Migrate and Build on each listed
            // component found in the list. Unchecking it leaves the components as they are.
            if (isMerged(rowIndex)) { // cross RLF / multi RLF
                if (migrate[rowIndex]) {
                    for (ExperimentV3 mergedExperiment : experiments.get(rowIndex).getMergedExperiments()) {
                        int index = experiments.indexOf(mergedExperiment);
                        if (index != -1) {
                            migrate[index] = true;
                            build[index] = true; // rebuild one-RLF experiments
                        }
                    }
                }
            } else { // one RLF
                // Unchecking a component clears Migrate and Build on every merged row that lists
                // it, matching hasAllRequiredExperiments. Checking the component again does not
                // restore them.
                for (int i = 0; i < experiments.size(); i++) {
                    if (isMerged(i) && experiments.get(i).getMergedExperiments().contains(experiments.get(rowIndex))
                            && !migrate[rowIndex]) {
                        migrate[i] = false;
                        build[i] = false;
                    }
                }
            }
        } else if (COLUMNS[columnIndex].equals(BUILD)) {
            // Checking Build forces Migrate on, while unchecking Build leaves Migrate unchanged.
            build[rowIndex] = (Boolean) aValue;
            if (build[rowIndex]) {
                migrate[rowIndex] = true;
            }

            // Here the components are set to migrate and build whichever value the merged row's
            // Build takes.
            if (isMerged(rowIndex)) { // cross RLF / multi RLF
                for (ExperimentV3 mergedExperiment : experiments.get(rowIndex).getMergedExperiments()) {
                    int index = experiments.indexOf(mergedExperiment);
                    if (index != -1) {
                        migrate[index] = true;
                        build[index] = true; // rebuild one-RLF experiments
                    }
                }
            } else { // one RLF
                // Unchecking Build on a component clears both flags on each merged row that lists
                // it, so the merged row is dropped once one of its components is no longer
                // rebuilt.
                for (int i = 0; i < experiments.size(); i++) {
                    if (isMerged(i) && experiments.get(i).getMergedExperiments().contains(experiments.get(rowIndex))
                            && !build[rowIndex]) {
                        migrate[i] = false;
                        build[i] = false;
                    }
                }
            }
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only Migrate and Build are editable. Disabled rows still report editable, and setValueAt
        // discards their changes.
        return COLUMNS[columnIndex].equals(MIGRATE) || COLUMNS[columnIndex].equals(BUILD);
    }

    @Override
    protected void customizeTable(SortableTable table) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        TableColumnModel columnModel = table.getColumnModel();

        // Column 0 is chosen by position and is Study Name with the current COLUMNS order.
        TableColumn column = columnModel.getColumn(0);
        column.setPreferredWidth(150);
        column.setMaxWidth(150);

        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);

        // Looked up by name, so these two keep their checkbox renderer and editor if COLUMNS is
        // reordered.
        TableColumn migrateColumn = columnModel.getColumn(ArrayUtils.indexOf(COLUMNS, MIGRATE));
        migrateColumn.setCellRenderer(UIConstants.RENDERER_BOOLEAN_CHECKBOX);
        migrateColumn.setCellEditor(UIConstants.EDITOR_BOOLEAN_CHECKBOX);
        TableColumn buildColumn = columnModel.getColumn(ArrayUtils.indexOf(COLUMNS, BUILD));
        buildColumn.setCellRenderer(UIConstants.RENDERER_BOOLEAN_CHECKBOX);
        buildColumn.setCellEditor(UIConstants.EDITOR_BOOLEAN_CHECKBOX);

        List<Integer> disabledRows = new ArrayList<>();
        // Merged rows come last, so when hasAllRequiredExperiments runs, their components' migrate
        // flags are already set by earlier iterations. Example: components at rows 0 and 1, merged
        // row at 2, and row 1 has an Other codeset. Row 1 is disabled with migrate[1] false, so
        // row 2 is disabled too.
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            if (isOtherCodesetType(rowIndex) || (isMerged(rowIndex) && !hasAllRequiredExperiments(rowIndex))) {
                // 1) if the experiment has an Other codeset, don't migrate
                // 2) don't migrate merged experiment if not all components are selected
                disabledRows.add(rowIndex);
            } else {
                // Eligible rows start checked for Migrate. Their build flags stay as the
                // constructor set them.
                migrate[rowIndex] = true;
                enabled[rowIndex] = true;
            }
        }

        // This runs after the checkbox renderers are installed, so those are wrapped as well.
        for (int colIndex = 0; colIndex < columnModel.getColumnCount(); colIndex++) {
            TableColumn tableColumn = columnModel.getColumn(colIndex);
            // Each existing renderer is wrapped so that disabled rows draw greyed out. The
            // disabled list holds model row indexes, and the renderer maps each view row to its model row.
            tableColumn.setCellRenderer(new CustomTableCellRenderer(tableColumn.getCellRenderer(), disabledRows));
        }
    }

    private boolean isOtherCodesetType(int rowIndex) {
        // The unchecked cast relies on getValueAt returning a List for the Codeset Types column.
        return ((List<CodesetType>) getValueAt(rowIndex, ArrayUtils.indexOf(COLUMNS, CODESET_TYPES))).contains(CodesetType.Other);
    }

    private boolean hasAllRequiredExperiments(int rowIndex) {
        // Components absent from the list are skipped, so a merged row whose components are all
        // absent counts as complete.
        for (ExperimentV3 mergedExperiment : experiments.get(rowIndex).getMergedExperiments()) {
            int index = experiments.indexOf(mergedExperiment);
            if (index != -1 && !migrate[index]) {
                return false;
            }
        }
        return true;
    }

    private boolean isMerged(int rowIndex) {
        // A null list and an empty list both mean the row is not merged.
        return experiments.get(rowIndex).getMergedExperiments() != null && !experiments.get(rowIndex).getMergedExperiments().isEmpty();
    }

    private boolean isMerged(ExperimentV3 experiment) {
        return experiment.getMergedExperiments() != null && !experiment.getMergedExperiments().isEmpty();
    }

    @Override
    public List<ExperimentWrapper> getExperimentsToMigrate() {
        List<ExperimentWrapper> experimentsToMigrate = new ArrayList<>();
        for (int i = 0; i < migrate.length; i++) {
            if (migrate[i]) {
                ExperimentV3 experimentV3 = experiments.get(i);
                // Rows are returned in sorted order. The first argument is always null, and each
                // wrapper carries the row's build and merged flags.
                experimentsToMigrate.add(new ExperimentWrapper(null, experimentV3, build[i], isMerged(i)));
            }
        }
        return experimentsToMigrate;
    }

    @Override
    public boolean buildAllExperiments() {
        // Returns true when every migrating row is also built. This is also true when nothing
        // migrates.
        for (int i = 0; i < migrate.length; i++) {
            if (migrate[i] && !build[i]) {
                // return false if at least one experiment is not built
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean nothingToImport() {
        // Builds the full list only to test whether it is empty.
        return getExperimentsToMigrate().isEmpty();
    }

    /**
     * Delegates painting to the wrapped renderer and then greys out components for rows in
     * disabledRows.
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
            // TableColumn.getCellRenderer returns null unless a renderer was set. Columns other
            // than Migrate and Build therefore fall back to DefaultTableCellRenderer's label
            // rendering.
            if (renderer != null) {
                c = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            } else {
                c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
            // Renderer components are reused across cells, so the enabled state is reset on every
            // call. Otherwise a grey state would carry over to enabled rows.
            c.setEnabled(!disabledRows.contains(TableModelWrapperUtils.getActualRowAt(table.getModel(), row)));
            return c;
        }
    }

    /**
     * These getters return the live arrays and list, not copies. Changes made through them bypass
     * setValueAt's propagation.
     */
    public boolean[] getMigrate() {
        return migrate;
    }

    public boolean[] getBuild() {
        return build;
    }

    public boolean[] getEnabled() {
        return enabled;
    }

    public List<ExperimentV3> getExperiments() {
        return experiments;
    }

    public Map<ExperimentV3, List<LaneV3>> getExperimentLanes() {
        return experimentLanes;
    }

    /**
     * Replaces the array with no length check against the experiment count.
     */
    public void setMigrate(boolean[] migrate) {
        this.migrate = migrate;
    }

    public void setBuild(boolean[] build) {
        this.build = build;
    }

    public void setEnabled(boolean[] enabled) {
        this.enabled = enabled;
    }

    public void setExperimentLanes(Map<ExperimentV3, List<LaneV3>> experimentLanes) {
        this.experimentLanes = experimentLanes;
    }

    /**
     * Leaves every field null, so the model is usable only after the fields are filled.
     */
    public ExperimentsV3SelectionTableModel() {}

    /**
     * ConstructorProperties lets java.beans map property names to these parameters. The values are
     * stored as given, without sorting or computing build flags.
     */
    @ConstructorProperties({"migrate", "build", "enabled", "experiments", "experimentLanes"})
    public ExperimentsV3SelectionTableModel(boolean[] migrate, boolean[] build, boolean[] enabled,
            List<ExperimentV3> experiments, Map<ExperimentV3, List<LaneV3>> experimentLanes) {
        this.migrate = migrate;
        this.build = build;
        this.enabled = enabled;
        this.experiments = experiments;
        this.experimentLanes = experimentLanes;
    }
}
