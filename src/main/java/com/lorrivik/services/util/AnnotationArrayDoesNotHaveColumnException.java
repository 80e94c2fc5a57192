/*
 * Unchecked exception for an annotations array that lacks a named column; it puts the given name
 * into a fixed message.
 */
package com.lorrivik.services.util;

import java.util.NoSuchElementException;

public class AnnotationArrayDoesNotHaveColumnException extends NoSuchElementException {

    public AnnotationArrayDoesNotHaveColumnException(String s) {
        super("Annotations array doesn't have column with name: " + s);
    }
}
