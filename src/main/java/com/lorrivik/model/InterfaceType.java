/*
 * Two interface modes; getRevertedValues lists them in reverse order, ADVANCED first.
 */
package com.lorrivik.model;

public enum InterfaceType {

    REGULAR, ADVANCED;

    public static InterfaceType[] getRevertedValues() {
        return new InterfaceType[]{ADVANCED, REGULAR};
    }

}
