/*
 * Presents CombinedData entries as the data columns of a gene table. The superclass supplies the
 * accession number column and reads each cell by expression row and column position. The
 * constructor requires one entry per column of the first expression row. The codeset type is taken
 * from the first entry's experiment.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Gene record based grouped data table model.
 * 
 * @see Gene
 * @see CombinedData
 * @see GeneExpressionDataTableModel
 */

public class Gene2CombinedDataTableModel extends GeneExpressionDataTableModel {

    private final CombinedData[] combinedData;

    /**
     * Creates model.
     * 
     * @param records gene record collection
     * @param combinedData grouped data
     * @param expressionData expression data
     */
    public Gene2CombinedDataTableModel(List<Gene> records, CombinedData[] combinedData,
            ExpressionData[][] expressionData) {
        // The superclass rejects a null or empty expression grid first, so expressionData[0] is
        // available for the count check below.
        super(records, expressionData);

        if (combinedData == null) {
            throw new NullPointerException("Grouped data is null.");
        } else if (combinedData.length == 0) {
            throw new IllegalArgumentException("Grouped data is empty.");
        } else if (combinedData.length != expressionData[0].length) {
            // Data column i is named from combinedData[i] and valued from expression column i, so
            // the counts must be equal.
            throw new IllegalStateException("Grouped data count = " + combinedData.length +
                    " but expression data column count = " + expressionData[0].length);
        }

        this.combinedData = combinedData;
    }

    @Override
    public int getDataColumnCount() {
        return combinedData.length;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        return combinedData[dataColumn].getCombinedDataName();
    }

    @Override
    public CombinedData getDataObject(int dataColumn) {
        return combinedData[dataColumn];
    }

    @Override
    public CodesetType getCodesetType() {
        // Index 0 exists because the constructor rejects an empty array; only the first entry's
        // experiment is consulted.
        return combinedData[0].getExperiment().getSingleCodeset().getCodesetType();
    }
}
