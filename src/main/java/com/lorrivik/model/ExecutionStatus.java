/*
 * Mutable record of how an operation ended: completion and failure flags, a title and message for
 * display, and any exception caught.
 */
package com.lorrivik.model;

import java.beans.ConstructorProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ExecutionStatus {

	@Getter
	@Setter
	private boolean completed;

	@Getter
	@Setter
	private boolean failed;

	@Getter
	@Setter
	private String title;

	@Getter
	@Setter
	private String message;

	@Getter
	@Setter
	private Exception exception;

	/**
	 * Names the constructor arguments so java.beans tools can map each one to its matching
	 * property.
	 */
	@ConstructorProperties({"completed", "failed", "title", "message", "exception"})
	public ExecutionStatus(boolean completed, boolean failed, String title, String message, Exception exception) {
		this.completed = completed;
		this.failed = failed;
		this.title = title;
		this.message = message;
		this.exception = exception;
	}
}
