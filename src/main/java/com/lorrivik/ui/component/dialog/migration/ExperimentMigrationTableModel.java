/*
 * Adds to a migration table model the list of experiments chosen for migration and a check of
 * whether every chosen experiment is also marked for build.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.lorrivik.model.migration.ExperimentWrapper;

import java.util.List;

public interface ExperimentMigrationTableModel extends MigrationTableModel {

    List<ExperimentWrapper> getExperimentsToMigrate();
    
    boolean buildAllExperiments();
}
