/*
 * Describes table columns from a list of codeset record attributes. The column count is the list
 * size, and each column's name and class come from the attribute at that index, matching the cells
 * CodesetRecordRow reads by the same index.
 */
package com.lorrivik.ui.experimentDesign.regular.normalization.impl;

import com.jidesoft.grid.TableModelAdapter;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class RecordTableModelAdapter implements TableModelAdapter {

    private List<CodesetRecordAttribute> attributes;
    /**
     * When true, the "Gene Name" column is titled "Protein (CloneID)". It starts false, so the
     * attribute's own name is shown.
     */
    private boolean proteinSet = false;

    public RecordTableModelAdapter(List<CodesetRecordAttribute> attributes) {
        this.attributes = attributes;
    }

    @Override
    public int getColumnCount() {
        return attributes.size();
    }

    @Override
    public String getColumnName(int columnIndex) {
        String name = attributes.get(columnIndex).getName();
        if (name.equals("Gene Name") && proteinSet) {
            return "Protein (CloneID)";
        }
        return name;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return attributes.get(columnIndex).getPropertyClass();
    }

    public void setProteinSet(boolean proteinSet) {
        this.proteinSet = proteinSet;
    }
}
