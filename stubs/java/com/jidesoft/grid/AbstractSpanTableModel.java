// Stand-in for the commercial grid component's cell-span table model base: a plain Swing
// AbstractTableModel here (cells are not merged).
package com.jidesoft.grid;

import javax.swing.table.AbstractTableModel;

/**
 * Empty in this stub, so no cells span; the library class also acts as a span model.
 */
public abstract class AbstractSpanTableModel extends AbstractTableModel {
}
