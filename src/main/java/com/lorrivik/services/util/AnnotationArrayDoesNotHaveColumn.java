/*
 * Unchecked exception for a missing column; its message contains the requested name.
 */
package com.lorrivik.services.util;

import java.util.NoSuchElementException;

public class AnnotationArrayDoesNotHaveColumn extends NoSuchElementException {
    public AnnotationArrayDoesNotHaveColumn(String name){
        super("Annotations array doesn't have column with name: " + name);
    }
}
