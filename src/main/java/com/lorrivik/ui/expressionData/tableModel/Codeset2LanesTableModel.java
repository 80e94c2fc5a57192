package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.ExpressionData;

/**
 * Codeset record based lanes table model.
 * 
 * @see Codeset
 * @see Lane
 * @see CodesetRecordExpressionDataTableModel
 */

public class Codeset2LanesTableModel extends CodesetRecordExpressionDataTableModel {
    private final Lane[] lanes;

    /**
     * Creates model.
     * 
     * @param lanes lanes
     * @param expressionData expression data
     */
    public Codeset2LanesTableModel(Lane[] lanes, ExpressionData[][] expressionData) {
        // Rows come from the codeset of the first lane, so all lanes are expected to share one
        // codeset; an empty lanes array fails here with an index error.
        super(lanes[0].getCodeset().getRecords(), expressionData);
        this.lanes = lanes;
    }

    @Override
    public int getDataColumnCount() {
        // One data column per lane, in array order, named by its RCC file.
        return lanes.length;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        return lanes[dataColumn].getRccFileName();
    }

    @Override
    public Lane getDataObject(int dataColumn) {
        return lanes[dataColumn];
    }

}
