/*
 * Declares one method that builds a column chooser dialog for a given owner window, title and
 * table; Codeset2RatioTableModel implements it.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.jidesoft.grid.TableColumnChooserDialog;

import java.awt.Window;

import javax.swing.JTable;

public interface ColumnChooserDialogProvider {
    public TableColumnChooserDialog getColumnChooserDialog(Window owner, String title, JTable table);
}
