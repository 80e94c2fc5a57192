/*
 * Chooses how DataTableConverter orders the value columns of each sheet.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

public enum ConvertionType {

    /**
     * Column index outer, sheets inner: sheets A and B with two columns give A 0, B 0, A 1, B 1.
     */
    INTERLACE,
    /**
     * All columns of one sheet before the next sheet: A 0, A 1, B 0, B 1.
     */
    APPEND

}
