/*
 * Declares an empty class with no members or behavior.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

public class DataTableFactory {

}
