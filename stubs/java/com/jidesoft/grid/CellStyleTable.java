// Stand-in for the commercial grid component's styled table: a JideTable whose unselected cells take
// the background and foreground given by a style provider.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CellStyleTable extends JideTable {
    private CellStyleProvider styleProvider;

    public CellStyleTable() {
    }

    public CellStyleTable(TableModel model) {
        super(model);
    }

    public void setTableStyleProvider(CellStyleProvider provider) {
        styleProvider = provider;
        repaint();
    }

    public void setCellStyleProvider(CellStyleProvider provider) {
        setTableStyleProvider(provider);
    }

    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Only the style's background and foreground are applied here; the library's styled table
        // also applies other CellStyle settings, such as font.
        Component c = super.prepareRenderer(renderer, row, column);
        if (styleProvider != null && !isCellSelected(row, column)) {
            CellStyle style = styleProvider.getCellStyleAt(getModel(), row, column);
            if (style != null && style.getBackground() != null) {
                c.setBackground(style.getBackground());
            }
            if (style != null && style.getForeground() != null) {
                c.setForeground(style.getForeground());
            }
        }
        return c;
    }
}
