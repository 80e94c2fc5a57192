// Stand-in for the commercial grid component's cell-editor listener adapter: empty callbacks for
// editing started, stopped and cancelled (JideTable calls editingStarted).
package com.jidesoft.grid;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

public class JideCellEditorAdapter implements CellEditorListener {
    public void editingStarted(ChangeEvent e) {
    }

    public void editingStopped(ChangeEvent e) {
    }

    public void editingCanceled(ChangeEvent e) {
    }
}
