/*
 * Table model contract with one added query: whether nothing is importable.
 */
package com.lorrivik.ui.component.dialog.migration;

import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModel;

public interface MigrationTableModel extends DataChangeSupportTableModel {

    boolean nothingToImport();

}
