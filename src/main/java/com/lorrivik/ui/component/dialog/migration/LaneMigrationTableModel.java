package com.lorrivik.ui.component.dialog.migration;

import com.lorrivik.model.migration.LaneWrapper;

import java.util.List;

/**
 * Common interface for table models listing lanes to migrate.
 */
public interface LaneMigrationTableModel extends MigrationTableModel {
    /**
     * Returns the lanes the user chose to migrate. This is a fresh list each time.
     */
    List<LaneWrapper> getLanesToMigrate();
}
