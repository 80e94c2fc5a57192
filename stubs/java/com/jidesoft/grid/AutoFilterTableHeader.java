// Stand-in for the commercial grid component's auto-filter header: a nested table header of the given
// table. No filter buttons are shown in the header here (the program turns them off); filtering goes
// through the filter editor and FilterableTableModel.
package com.jidesoft.grid;

import javax.swing.JTable;

public class AutoFilterTableHeader extends NestedTableHeader {

    public AutoFilterTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
    }

    /**
     * Ignored in this stub, unlike the library, where it turns the header's filter buttons on or
     * off.
     */
    public void setAutoFilterEnabled(boolean autoFilterEnabled) {
    }

    public void setShowFilterNameAsToolTip(boolean show) {
    }
}
