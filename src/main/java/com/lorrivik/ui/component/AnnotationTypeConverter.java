/*
 * Uses the same string array from AnnotationType both as the converter's values and as its
 * displayed names.
 */
package com.lorrivik.ui.component;

import com.jidesoft.converter.EnumConverter;
import com.lorrivik.model.AnnotationType;

public class AnnotationTypeConverter extends EnumConverter {
    public AnnotationTypeConverter () {
        super("Annotation Type", AnnotationType.getStringValues(), AnnotationType.getStringValues());
    }
}
