/*
 * Checked exception declared by RccImportService.importFiles, with a message and optional cause.
 */
package com.lorrivik.services.importing;

public class RccFormatException extends Exception {

    public RccFormatException(String message) {
        super(message);
    }

    public RccFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
