// Stand-in for the commercial grid component's striped-rows style: rows take the given background
// colours in turn.
package com.jidesoft.grid;

import java.awt.Color;

import javax.swing.table.TableModel;

public class RowStripeTableStyleProvider implements CellStyleProvider {
    private final Color[] colors;

    public RowStripeTableStyleProvider(Color[] colors) {
        this.colors = colors;
    }

    public CellStyle getCellStyleAt(TableModel model, int rowIndex, int columnIndex) {
        CellStyle style = new CellStyle();
        style.setBackground(colors[rowIndex % colors.length]);
        return style;
    }
}
