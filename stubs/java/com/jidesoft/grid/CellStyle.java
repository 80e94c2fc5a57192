// Stand-in for the commercial grid component's cell style: colours that a CellStyleTable applies to a cell.
package com.jidesoft.grid;

import java.awt.Color;

public class CellStyle {
    private Color background;
    private Color foreground;

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }
}
