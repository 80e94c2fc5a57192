/*
 * Callback for reporting a long task's progress and message, and for checking cancellation.
 */
package com.lorrivik.services;

public interface ProgressMonitor {

	void setProgress(float p);

	void setMessage(String message);

	boolean isCancelled();

	void setVisible(Boolean show);
}
