/*
 * A migration page that lists experiments found in the source database with per-row Migrate and
 * Build checkboxes, plus a checkbox that sets Build on every row. The table starts with an empty
 * V1 model; pageOpened swaps in a V1 or V3 model loaded from the temporary database folder
 * according to the source version. isPanelValid rejects an empty selection and asks for
 * confirmation when every migrated row is also to be built, and updateModel then copies the chosen
 * experiments into the MigrationModel. Before pageOpened runs, the empty model makes isPanelValid
 * report nothing to migrate.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.migration.DataSourceVersion;
import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.services.migration.impl.migartionServices.ver1.ExperimentMigrationServiceV1;
import com.lorrivik.services.migration.impl.migartionServices.ver3.ExperimentMigrationServiceV3;
import com.lorrivik.ui.AppIconTheme;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.Icons;
import com.lorrivik.ui.component.custom.CustomComponent;
import com.lorrivik.ui.component.dialog.DialogUtil;
import com.lorrivik.ui.component.table.WithRowNumberTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ExperimentsSelectionPage extends CustomComponent {

    /**
     * Migrate column index in the V1 model, where COLUMNS is Study Name, Experiment Name, Codeset
     * Type, Migrate, Build; the V3 value must match the V3 model's column order.
     */
    private static final int VER1_MIGRATE_COLUMN_INDEX = 3;
    private static final int VER3_MIGRATE_COLUMN_INDEX = 6;
    private final JCheckBox buildAllCheckbox = new JCheckBox("Build All migrated experiments");
    private ExperimentMigrationTableModel tableModel;
    private WithRowNumberTable withRowNumberTable;
    private SortableTable table;
    private Application application;
    private Window parent;
    private MigrationModel model;

    public ExperimentsSelectionPage(Application application, Window parent, MigrationModel model) {
        this.application = application;
        this.parent = parent;
        this.model = model;
        add(createContent(), BorderLayout.CENTER);
    }

    @Override
    public JComponent createContent() {
        JPanel mainPanel = new JPanel(new BorderLayout(10, 0));
        buildAllCheckbox.setHorizontalTextPosition(SwingConstants.LEFT);
        buildAllCheckbox.addActionListener(e -> setBuildAll());

        // An empty placeholder model lets the table be built before the source version is known;
        // pageOpened replaces it.
        tableModel = new ExperimentsV1SelectionTableModel(new ArrayList<>(), new HashMap<>());
        withRowNumberTable = new WithRowNumberTable(application, tableModel);
        // The row number column is capped at 25 pixels.
        withRowNumberTable.getNumberTable().getColumnModel().getColumn(0).setMaxWidth(25);
        table = withRowNumberTable.getTable();

        JPanel upperPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 0, 0));
        upperPanel.add(buildAllCheckbox);
        JPanel tablePanel = new JPanel(new BorderLayout(10, 6));
        tablePanel.add(withRowNumberTable, BorderLayout.CENTER);

        mainPanel.add(upperPanel, BorderLayout.NORTH);
        mainPanel.add(tablePanel, BorderLayout.CENTER);
        return mainPanel;
    }

    public void pageOpened() {
        File sourceDBFolder = model.getTempDBFolder();
        // Any version other than NSOLVER_1 takes the V3 path.
        if (model.getVersion() == DataSourceVersion.NSOLVER_1) {
            ExperimentMigrationServiceV1 experimentMigrationService = new ExperimentMigrationServiceV1();
            tableModel = new ExperimentsV1SelectionTableModel(experimentMigrationService.findAllExperiments(sourceDBFolder),
                    experimentMigrationService.getExperimentLanes(sourceDBFolder));
            // The new model goes to both the wrapper and its inner table, columns are rebuilt so
            // their count matches the model, and customizeTable then sets widths and renderers and
            // pre-ticks Migrate on eligible rows.
            withRowNumberTable.setModel(tableModel);
            table.setModel(tableModel);
            table.createDefaultColumnsFromModel();
            ((ExperimentsV1SelectionTableModel) tableModel).customizeTable(table);
        } else {
            ExperimentMigrationServiceV3 experimentMigrationService = new ExperimentMigrationServiceV3();
            tableModel = new ExperimentsV3SelectionTableModel(experimentMigrationService.findAllExperiments(sourceDBFolder),
                    experimentMigrationService.getExperimentLanes(sourceDBFolder));
            withRowNumberTable.setModel(tableModel);
            table.setModel(tableModel);
            table.createDefaultColumnsFromModel();
            ((ExperimentsV3SelectionTableModel) tableModel).customizeTable(table);
        }
        tableModel.fireTableDataChanged();
    }

    public boolean isPanelValid() {
        // True when no row has Migrate ticked; a warning keeps the user on the page.
        if (tableModel.nothingToImport()) {
            DialogUtil.showWarning(this, "No Experiments To Migrate", "There is no Experiments To Migrate");
            return false;
        }
        // For example migrate {true, false} with build {true, false} counts as building all, since
        // only migrated rows are checked, so the long-running build must be confirmed.
        if (tableModel.buildAllExperiments()) {
            boolean res = DialogUtil.showConfirmation(this,
                    "Build all migrated experiments",
                    "Are you sure you want to build all migrated experiments?\n" +
                            "This may take minutes to a few hours depending on the size of the data to be reconstituted.\n" +
                            "Experiments created in nSolver 3.0 can be migrated now and re-built in nSolver 4.0\n" +
                            "individually to regenerate Normalized, Grouped, Ratio data.\n" +
                            "However experiments re-built after migration will lack Analysis data created in nSolver 3.0.\n" +
                            "Parent experiments for MultiRLF Merge experiments must be selected for Migrate and Build in order for\n" +
                            "associated MultiRLF Merge experiments to be migrated.",
                    AppIconTheme.loadIcon(Icons.APP_ICON_LARGE));
            // Declining the confirmation keeps the user on the page so Build choices can be
            // changed.
            if (!res) {
                return false;
            }
        }
        return true;
    }

    public boolean updateModel() {
        // The chosen experiments are stored in the shared MigrationModel; this step always reports
        // success.
        model.setExperimentsToMigrate(tableModel.getExperimentsToMigrate());
        return true;
    }

    private void setBuildAll() {
        if (model.getVersion() == DataSourceVersion.NSOLVER_1) {
            // getBuild returns the model's own array, so these writes change the model directly
            // and set every row's Build to the checkbox state; the migrate values are cloned first
            // and written back through setValueAt at the Migrate column.
            boolean[] build = ((ExperimentsV1SelectionTableModel) tableModel).getBuild();
            boolean[] migrate = ((ExperimentsV1SelectionTableModel) tableModel).getMigrate().clone();
            for (int i = 0; i < build.length; i++) {
                build[i] = buildAllCheckbox.isSelected();
                tableModel.setValueAt(migrate[i], i, VER1_MIGRATE_COLUMN_INDEX);
            }
        } else {
            boolean[] build = ((ExperimentsV3SelectionTableModel) tableModel).getBuild();
            boolean[] migrate = ((ExperimentsV3SelectionTableModel) tableModel).getMigrate().clone();
            for (int i = 0; i < build.length; i++) {
                build[i] = buildAllCheckbox.isSelected();
                tableModel.setValueAt(migrate[i], i, VER3_MIGRATE_COLUMN_INDEX);
            }
        }
        // Repaints the table so the changed Build checkboxes show.
        tableModel.fireTableDataChanged();
    }
}
