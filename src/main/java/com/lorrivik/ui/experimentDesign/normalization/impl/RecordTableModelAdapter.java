/*
 * Describes table columns for a JIDE grid from a list of CodesetRecordAttribute: one column per
 * attribute, taking its name and property class. The only extra rule renames the Gene Name column
 * to Protein (CloneID) once setProteinSet(true) has been called; the flag starts false.
 */
package com.lorrivik.ui.experimentDesign.normalization.impl;

import com.jidesoft.grid.TableModelAdapter;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;

import java.util.List;

public class RecordTableModelAdapter implements TableModelAdapter {


    private List<CodesetRecordAttribute> attributes;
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
        if (name.equals("Gene Name")) {
            if (proteinSet) {
                return "Protein (CloneID)";
            }
        }
        return name;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return attributes.get(columnIndex).getPropertyClass();
    }

    public void setProteinSet(boolean proteinSet){
        this.proteinSet = proteinSet;
    }
}
