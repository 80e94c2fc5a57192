/*
 * Fills a gene table with one data column per NormalizedData entry, after the accession number
 * column supplied by the superclass. The superclass also returns cell values by position. This
 * class names columns after the entries and returns each entry as its column's data object. The
 * codeset type is read from the first entry's experiment.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.util.ExpressionData;

import java.util.List;

/**
 * Gene record based normalized data table model.
 * 
 * @see Gene
 * @see NormalizedData
 * @see GeneExpressionDataTableModel
 */

public class Gene2NormalizedDataTableModel extends GeneExpressionDataTableModel {

    private final NormalizedData[] normalizedData;

    /**
     * Creates model.
     * 
     * @param records gene record collection
     * @param normalizedData normalized data
     * @param expressionData expression data
     */
    public Gene2NormalizedDataTableModel(List<Gene> records, NormalizedData[] normalizedData,
            ExpressionData[][] expressionData) {
        // Runs the superclass check on the expression grid first, which guarantees a first row for
        // the comparison below.
        super(records, expressionData);

        if (normalizedData == null) {
            throw new NullPointerException("Normalized data is null.");
        } else if (normalizedData.length == 0) {
            throw new IllegalArgumentException("Normalized data is empty.");
        } else if (normalizedData.length != expressionData[0].length) {
            // Requires one normalized entry per expression column, so each header matches the
            // values shown under it; four entries against three columns fail.
            throw new IllegalStateException("Normalized data count = " + normalizedData.length +
                    " but expression data column count = " + expressionData[0].length);
        }

        this.normalizedData = normalizedData;
    }

    @Override
    public int getDataColumnCount() {
        return normalizedData.length;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        return normalizedData[dataColumn].getNormalizedDataName();
    }

    @Override
    public NormalizedData getDataObject(int dataColumn) {
        return normalizedData[dataColumn];
    }

    @Override
    public CodesetType getCodesetType() {
        // The constructor guarantees a non-empty array, so index 0 is safe; no other entry's
        // experiment is checked.
        return normalizedData[0].getExperiment().getSingleCodeset().getCodesetType();
    }
}
