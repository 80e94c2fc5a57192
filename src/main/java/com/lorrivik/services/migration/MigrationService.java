/*
 * Contract for one migration step run against a MigrationModel, failing with MigrationException.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.Entity;
import com.lorrivik.model.migration.MigrationModel;

public interface MigrationService<E extends Entity> {
    void migrate(MigrationModel model) throws
            MigrationException;
}
