/*
 * Adapts an ExpressedGenesContainer to a table with one row per gene name. Column 0 holds the gene
 * name and each further column holds one sample's value from the container's data matrix, rounded
 * to two decimals.
 */
package com.lorrivik.ui.experimentDesign.subcodenormalization;

import com.lorrivik.services.experiment.ExpressedGenesContainer;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

public class ExpressedGenesTableModel extends DataChangeSupportTableModelImpl {


    private final ExpressedGenesContainer container;

    public ExpressedGenesTableModel(ExpressedGenesContainer container) {
        this.container = container;
    }

    @Override
    public int getDataRowCount() {
        return container.getNameGene().size();
    }

    @Override
    public int getColumnCount() {
        // One extra column for the gene name ahead of the sample columns.
        return container.getNameSample().size() + 1;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) return container.getNameGene().get(rowIndex);
        // Column index is shifted by one because column 0 is the name; rounding example: 12.3456
        // becomes round(1234.56) = 1235, then 12.35.
        return Math.round(container.getData()[rowIndex][columnIndex-1] * 100f) / 100f;
    }

    @Override
    public String getColumnName(int column) {
        if (column == 0) return "Gene Name";
        return container.getNameSample().get(column - 1);
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return  columnIndex == 0 ? String.class : Number.class;
    }

    @Override
    public boolean isAttribute(int columnIndex) {
        return false;
    }
}
