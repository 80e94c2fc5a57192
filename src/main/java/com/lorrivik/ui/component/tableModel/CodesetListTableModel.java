/*
 * Read-only table of codesets whose columns come from CodesetProperty definitions. Each cell is
 * read by calling the column property's getter on that row's codeset. reload refreshes the rows
 * from a CodesetListProvider and records whether the list shrank, which changes how getCodeset
 * treats indices that no longer exist.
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

public class CodesetListTableModel extends DataChangeSupportTableModelImpl implements UIConstants {

    /**
     * Built once with a null provider, so these properties serve only as column definitions and
     * value getters; their own getValue would return null.
     */
    private static final List<CodesetProperty> COLUMNS = new ArrayList<CodesetProperty>(CodesetProperty.createProperties(null));
    private final List<Codeset> codesetList = new ArrayList<Codeset>();
    
    private boolean isCodesetRemoving = false;

    public void customizeTable(SortableTable table) {
        TableColumnModel columnModel = table.getColumnModel();

        for (int i = 0; i < COLUMNS.size(); i++) {
            TableCellRenderer renderer = COLUMNS.get(i).getTableCellRenderer();
            // Renderers that are NumberAsTextTableCellRenderer instances are not installed, which
            // leaves those columns to the table's default renderer for their column class.
            if (renderer != null && !(renderer instanceof NumberAsTextTableCellRenderer)) {
                columnModel.getColumn(i).setCellRenderer(renderer);
            }
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public int getDataRowCount() {
        return codesetList.size();
    }

    public int getRowCount() {
        return getDataRowCount();
    }

    public int getColumnCount() {
        return COLUMNS.size();
    }

    public String getColumnName(int column) {
        return COLUMNS.get(column).getName();
    }

    public Class<?> getColumnClass(int columnIndex) {
        return COLUMNS.get(columnIndex).getType();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        Codeset codeset = codesetList.get(rowIndex);
        return COLUMNS.get(columnIndex).getCodesetProperty(codeset);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    }

    public void reload(CodesetListProvider codesetListProvider) {
        if (codesetListProvider != null) {
            
            // Compares the old and new sizes before the list is replaced. Going from 5 codesets to
            // 4 sets the flag, while going from 4 to 4 or more clears it. The flag keeps its value
            // until the next reload with a non-null provider.
            isCodesetRemoving = codesetList.size() > codesetListProvider.getCodesetList().size();
            
            codesetList.clear();
            codesetList.addAll(codesetListProvider.getCodesetList());
        }
        // Fires even when the provider is null and the rows were left unchanged.
        fireTableDataChanged();
    }

    /**
     * While the removal flag is set and index is out of range, the first codeset is returned, or
     * null when the list is empty.
     */
    public Codeset getCodeset(int index) {
        // after a codeset was removed, an index that no longer exists returns the first remaining one
        if(isCodesetRemoving){
            if(index >= 0 && index < codesetList.size()){
                return codesetList.get(index);
            }
            // For example, with 4 codesets left after a removal, index 4 returns the codeset at
            // position 0.
            if(codesetList.size() > 0){                
                return codesetList.get(0);
            }else {
                return null;
            }
        }else {
            return codesetList.get(index);
        }
    }
}
