/*
 * ProgressMonitor that ignores every progress, message and visibility update, so code that
 * requires a monitor can run with none shown.
 */
package com.lorrivik.services.migration.impl;

import com.lorrivik.services.ProgressMonitor;

public class EmptyMigrationProgressMonitor implements ProgressMonitor {

    @Override
    public void setProgress(float value) {
    }

    @Override
    public void setMessage(String message) {
    }

    @Override
    public boolean isCancelled() {
        // Callers that poll this always continue.
        return false;
    }

    @Override
    public void setVisible(Boolean visible) {
    }

}
