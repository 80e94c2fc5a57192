/*
 * Serializable bean holding six integer row values, with Lombok generating the getters, setters
 * and the no-argument constructor.
 */
package com.lorrivik.services.util;

import java.beans.ConstructorProperties;
import java.io.Serializable;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ControlsContainer implements Serializable {
    private int aRow;
    private int bRow;
    private int cRow;
    private int dRow;
    private int eRow;
    private int fRow;

    /**
     * The annotation gives java.beans tools the property name for each constructor argument, in
     * this order.
     */
    @ConstructorProperties({"aRow", "bRow", "cRow", "dRow", "eRow", "fRow"})
    public ControlsContainer(int aRow, int bRow, int cRow, int dRow, int eRow, int fRow) {
        this.aRow = aRow;
        this.bRow = bRow;
        this.cRow = cRow;
        this.dRow = dRow;
        this.eRow = eRow;
        this.fRow = fRow;
    }
}
