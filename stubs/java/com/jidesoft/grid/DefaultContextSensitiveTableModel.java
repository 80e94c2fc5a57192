// Stand-in for the commercial grid component's context-sensitive table model base: a plain Swing
// AbstractTableModel here.
package com.jidesoft.grid;

import javax.swing.table.AbstractTableModel;

/**
 * Empty in this stub; the library class also gives each cell its own converter and editor context.
 */
public abstract class DefaultContextSensitiveTableModel extends AbstractTableModel {
}
