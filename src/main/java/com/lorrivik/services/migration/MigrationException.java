package com.lorrivik.services.migration;

/**
 * Raised when a migration step cannot bring the data of an earlier version over.
 */
public class MigrationException extends RuntimeException {

    public MigrationException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying cause for logs and stack traces.
     */
    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
