/*
 * Picks a system type by case-insensitive substring match on a name, checking NONE first. A null,
 * empty or unmatched name gives NONE.
 */
package com.lorrivik.model;

public enum  SystemType {
    NONE,
    GEN3,
    ;


    public static SystemType getSystemType( String name ) {
        if ( name == null || name.isEmpty() ) return NONE;
        for (SystemType systemType : values()) {
            if ( name.toLowerCase().contains( systemType.name().toLowerCase() ) ) return systemType;
        }
        return NONE;
    }
}
