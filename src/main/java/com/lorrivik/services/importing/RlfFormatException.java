/*
 * Unchecked exception for RLF content errors, so it can propagate without throws clauses.
 */
package com.lorrivik.services.importing;

public class RlfFormatException extends RuntimeException {

    public RlfFormatException(String message) {
        super(message);
    }

    public RlfFormatException(String message, Throwable cause) {
        super(message, cause);
    }

}
