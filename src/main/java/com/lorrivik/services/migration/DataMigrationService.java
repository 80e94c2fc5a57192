/*
 * Declares one migration entry point taking a progress monitor, a temp directory, and transform
 * and parameter lists.
 */
package com.lorrivik.services.migration;

import com.lorrivik.services.ProgressMonitor;

import java.io.File;
import java.util.List;

public interface DataMigrationService {
    public  void migrateData(ProgressMonitor monitor, File tempDir, List<String> transform, List<String> params);
}
