/*
 * Shows the low-count data as a table: column 0 holds the gene name, and each further column holds
 * one group's average, rounded to two decimals.
 */
package com.lorrivik.ui.experimentDesign.regular.calibration;

import com.lorrivik.services.experiment.ExpressedGenesContainer;
import com.lorrivik.ui.component.tableModel.DataChangeSupportTableModelImpl;

/**
 * Table model of the table that lists low count genes and their average count values.
 */
public class ExpressedGenesTableModel extends DataChangeSupportTableModelImpl {
    private final ExpressedGenesContainer container;

    public ExpressedGenesTableModel(final ExpressedGenesContainer container) {
        super();
        this.container = container;
    }

    @Override
    public int getDataRowCount() {
        return this.container.getNameGene().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getColumnCount() {
        // The extra column is the gene name column in front of the group columns.
        return this.container.getNameSample().size() + 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            return this.container.getNameGene().get(rowIndex);
        } else {
            // Column index shifts by one past the name column; rounding example: 12.3456 × 100 =
            // 1234.56, rounded to 1235, then divided by 100 to give 12.35.
            return (java.lang.Math.round((this.container.getData()[rowIndex][columnIndex - 1]) * 100f)) / 100f;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getColumnName(int column) {
        if (column == 0) {
            return "Gene Name";
        }
        // Header for column c is the group name at c − 1.
        return this.container.getNameSample().get(column - 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return columnIndex == 0 ? String.class : Number.class;
    }

    @Override
    public boolean isAttribute(int columnIndex) {
        return false;
    }
}
