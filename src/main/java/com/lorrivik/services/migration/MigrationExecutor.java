/*
 * Runs every migration service chosen for the model's data source in order, showing the progress
 * monitor for the duration and recording completion in a static flag.
 */
package com.lorrivik.services.migration;

import com.lorrivik.model.migration.MigrationModel;
import com.lorrivik.services.ProgressMonitor;

import java.util.List;

public class MigrationExecutor {
    private static Boolean migrationDone = false;

    public static void execute(MigrationModel model, ProgressMonitor monitor) throws MigrationException {
        List<MigrationService> services = MigrationServiceFactory.factory().getServices(model, monitor);

        monitor.setVisible(true);

        for (MigrationService service : services) {
            service.migrate(model);
        }

        // Reached only when no service throws; otherwise the flag stays false and the monitor
        // stays visible.
        migrationDone = true;
        monitor.setVisible(false);
    }

    public static Boolean isMigrationDone() {
        return migrationDone;
    }
}
