/*
 * Converts CodesetType values to and from their constant names, registered under the name "Lane
 * Type".
 */
package com.lorrivik.ui.component;

import com.jidesoft.converter.EnumConverter;
import com.lorrivik.model.CodesetType;

/**
 * Represents converter for the CodesetType enum.
 */
public class CodesetTypeEnumConverter extends EnumConverter {

    /**
     * Filled in declaration order, so each name lines up with the matching entry of values().
     */
    private static final String[] NAMES = new String[CodesetType.values().length];

    static {
        int i = 0;
        for (CodesetType codesetType : CodesetType.values()) {
            NAMES[i++] = codesetType.name();
        }
    }

    public CodesetTypeEnumConverter() {
        super("Lane Type", CodesetType.values(), NAMES);
    }
}
