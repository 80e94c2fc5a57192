/*
 * Lays out a gene table for copy number data. Column 0 holds the accession number and column 1 the
 * chromosome of the gene's first probe. Each RatioData then takes three columns: the ratio value,
 * the rounded copy number call and its standard deviation. Names, values and kinds decode
 * positions by division and remainder by 3 after the two leading columns. Every value in a group
 * is read from the third expression column of that ratio's group.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.ui.expressionData.TableColumnDataKind;

import java.util.List;

/**
 * Gene record based ratio data table model.
 * 
 * @see Gene
 * @see RatioData
 * @see GeneExpressionDataTableModel
 */

public class Gene2RatioDataTableModel extends GeneExpressionDataTableModel {
    private final RatioData[] ratioData;

    /**
     * Creates model.
     * 
     * @param records gene record collection
     * @param ratioData ratio data
     * @param expressionData expression data
     */
    public Gene2RatioDataTableModel(List<Gene> records, RatioData[] ratioData, ExpressionData[][] expressionData) {
        super(records, expressionData);

        if (ratioData == null) {
            throw new NullPointerException("Ratio data is null.");
        } else if (ratioData.length == 0) {
            throw new IllegalArgumentException("Ratio data is empty.");
        } else if (ratioData.length * 3 != expressionData[0].length) {
            // Three expression columns are expected per ratio, so two ratios need six; this
            // message prints the ratio count itself.
            throw new IllegalStateException("Ratio data count = " + ratioData.length +
                    " but expression data column count = " + expressionData[0].length);
        }

        this.ratioData = ratioData;
        // Ratio cells show the second tuple element by default instead of the base default 0.
        setTupleDataIndex(1);
    }

    @Override
    public int getColumnCount() {
        // Two leading columns, accession number and chromosome, replace the single one the
        // superclass counts.
        return 2 + getDataColumnCount();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex > 1) {
            return Double.class;
        } else {
            return String.class;
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return super.getColumnName(columnIndex);
        } else if (columnIndex == 1) {
            return "Chromosome";
        } else {
            // Shifts by one because the superclass already subtracts one for its accession column;
            // column 5 maps to super column 4 and so to data column 3, the name of ratioData[1].
            return super.getColumnName(columnIndex - 1);
        }
    }

    @Override
    public int getDataColumnCount() {
        return ratioData.length * 3;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        int ratioNumber = dataColumn / 3;
        int columnType = dataColumn % 3;
        switch (columnType) {
        case 0:
            return ratioData[ratioNumber].getRatioName();
        case 1:
            return "Copy Number Call (" + ratioData[ratioNumber].getRatioName() + ")";
        case 2:
            return "Copy Number Standard Deviation (" + ratioData[ratioNumber].getRatioName() + ")";
        }

        return null;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return super.getValueAt(rowIndex, columnIndex);
        } else if (columnIndex == 1) {
            // The chromosome comes from whichever probe the gene's probe collection yields first.
            return getGene(rowIndex).getProbes().iterator().next().getChromosome();
        }

        // Column 9 gives tuple 2 and position 1, so its value is read from expression column 8 of
        // the row.
        int tupleNumber = (columnIndex - 2) / 3;
        int columnType = (columnIndex - 2) % 3;

        ExpressionData[] expressionDataRow = getExpressionDataRow(rowIndex);
        if (columnType == 1) {
            Number copyNumberEstimate = expressionDataRow[tupleNumber * 3 + 2].getSecond();
            // Math.round maps NaN to 0, so NaN is passed through separately. Mixing double and
            // long in the conditional widens the rounded value back to double, so 2.6 becomes 3.0,
            // matching the Double column class.
            return Double.isNaN(copyNumberEstimate.doubleValue()) ? Double.NaN : Math.round(copyNumberEstimate
                    .doubleValue());
        } else if (columnType == 2) {
            // The standard deviation comes from the same expression element as the call and the
            // ratio value.
            return expressionDataRow[tupleNumber * 3 + 2].getStdDev();
        } else {
            int tupleDataIndex = getTupleDataIndex();
            // The ratio column uses the tuple element chosen by the tuple data index, 1 unless
            // changed.
            return expressionDataRow[tupleNumber * 3 + 2].getValue(tupleDataIndex);
        }
    }

    @Override
    public RatioData getDataObject(int dataColumn) {
        int ratioNumber = dataColumn / 3;
        return ratioData[ratioNumber];
    }

    @Override
    public CodesetType getCodesetType() {
        return ratioData[0].getExperiment().getSingleCodeset().getCodesetType();
    }

    @Override
    public TableColumnDataKind getColumnDataKind(int dataColumn) {
        int columnType = dataColumn % 3;

        switch (columnType) {
        case 0:
            return TableColumnDataKind.RATIO;
        case 1:
            return TableColumnDataKind.COPY_NUMBER_CALL;
        case 2:
            return TableColumnDataKind.STD_DEV;
        }

        // Reached only for a negative data column index, whose remainder matches no case.
        return null;
    }
}
