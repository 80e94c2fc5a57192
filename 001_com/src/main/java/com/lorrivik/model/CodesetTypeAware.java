/*
 * Lets an object report its codeset type, system type and multiplexing flags.
 */
package com.lorrivik.model;

public interface CodesetTypeAware {

    CodesetType getCodesetType();

    SystemType getSystemType();

    boolean isMultiplexing();

    boolean isMultiplexing32();

}
