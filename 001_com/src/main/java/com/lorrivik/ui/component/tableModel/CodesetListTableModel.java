/*
 * Lists codesets in a read-only table whose columns come from CodesetProperty definitions, built
 * once with no provider; each definition turns a Codeset into one cell value. reload copies the
 * provider's current list and records whether the list shrank. getCodeset uses that record to fall
 * back to the first codeset when an index no longer fits after a removal.
 */
package com.lorrivik.ui.component.tableModel;

import com.jidesoft.grid.SortableTable;
import com.lorrivik.model.CodesetListProvider;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.NumberAsTextTableCellRenderer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Table model listing Codesets.
 *
 * @see Codeset
 */
public class CodesetListTableModel extends DataChangeSupportTableModelImpl implements UIConstants {
    /**
     * Shared by all instances and built with a null provider, because this model always passes an
     * explicit Codeset to getCodesetProperty.
     */
    private static final List<CodesetProperty> COLUMNS = new ArrayList<>(CodesetProperty.createProperties(null));
    private final List<Codeset> codesetList = new ArrayList<>();
    /**
     * True when the latest reload with a non-null provider returned fewer codesets than before; it
     * keeps that value until the next such reload.
     */
    private boolean isCodesetRemoving = false;

    @Override
    public void customizeTable(final SortableTable table) {
        final TableColumnModel columnModel = table.getColumnModel();
        // number-as-text renderers are not applied to the table columns
        for (int i = 0; i < COLUMNS.size(); i++) {
            final TableCellRenderer renderer = COLUMNS.get(i).getTableCellRenderer();
            // With the current definitions this installs only the date renderer on the two date
            // columns; every other column keeps the table's default for its class.
            if (renderer != null && !(renderer instanceof NumberAsTextTableCellRenderer)) {
                columnModel.getColumn(i).setCellRenderer(renderer);
            }
        }
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        return false; // We always read only the Codeset
    }

    @Override
    public int getDataRowCount() {
        return codesetList.size();
    }

    @Override
    public int getRowCount() {
        return getDataRowCount();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.size();
    }

    @Override
    public String getColumnName(final int column) {
        return COLUMNS.get(column).getName();
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return COLUMNS.get(columnIndex).getType();
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        Codeset codeset = codesetList.get(rowIndex);
        return COLUMNS.get(columnIndex).getCodesetProperty(codeset);
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        /*we don't want to set value*/
    }

    public void reload(final CodesetListProvider codesetListProvider) {
        if (codesetListProvider != null) {
            // Compared before clearing: for example, 5 rows before and 4 from the provider sets
            // the flag. A null provider leaves the rows and the flag unchanged but still fires a
            // refresh.
            isCodesetRemoving = codesetList.size() > codesetListProvider.getCodesetList().size();
            codesetList.clear();
            codesetList.addAll(codesetListProvider.getCodesetList());
        }
        fireTableDataChanged();
    }

    public Codeset getCodeset(int index) {
        if (isCodesetRemoving) { // the list shrank on the last reload
            // After a shrinking reload, an index that no longer exists returns the first codeset,
            // or null when the list is empty.
            if (index >= 0 && index < codesetList.size()) {
                return codesetList.get(index);
            }
            return codesetList.size() > 0 ? codesetList.get(0) : null;
        } else {
            // Without a recent shrink the index is used as given and must be in range, or get
            // throws.
            return codesetList.get(index);
        }
    }
}
