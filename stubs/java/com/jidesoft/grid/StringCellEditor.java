// Stand-in for the commercial grid component's string cell editor: a text-field editor; JideTable
// uses it for String columns.
package com.jidesoft.grid;

public class StringCellEditor extends TextFieldCellEditor {
}
