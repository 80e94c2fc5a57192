/*
 * Checked exception that carries only a message and adds no other state.
 */
package com.lorrivik.services.analysis.impl;

public class UseKeyWordException extends Exception{

    public UseKeyWordException(String message) {
        super(message);
    }
}
