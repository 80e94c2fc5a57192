/*
 * Lets a long task report progress and a message, and poll for cancellation.
 */
package com.lorrivik.services;

/**
 * Simple progress monitor interface.
 * 
 */
public interface ProgressMonitor {
    void setProgress(float progress);

    void setMessage(String message);

    boolean isCancelled();

}
