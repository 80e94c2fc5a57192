/*
 * Checked exception for a failed initialization, carrying only a message.
 */
package com.lorrivik.model;

public class InitializationException extends Exception {
    public InitializationException(String message) {
        super(message);
    }
}
