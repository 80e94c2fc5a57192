/*
 * Unchecked exception that carries only a message.
 */
package com.lorrivik.services.analysis.impl;

public class UnsupportedDOMElementsCountException extends RuntimeException {

    public UnsupportedDOMElementsCountException(String message) {
        super(message);
    }
}
