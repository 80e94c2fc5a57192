/*
 * Shows each RatioData as three consecutive data columns in a codeset-record table, headed by the
 * condition name, the baseline condition name and the ratio name. Naming, data objects and column
 * kinds all decode a data column by division and remainder by 3. Cell values come from the
 * superclass using tuple index 1.
 */
package com.lorrivik.ui.expressionData.tableModel;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.util.ExpressionData;
import com.lorrivik.ui.expressionData.TableColumnDataKind;

import java.util.List;

/**
 * Codeset record based ratio data table model.
 * 
 * @see Codeset
 * @see RatioData
 * @see CodesetRecordExpressionDataTableModel
 */

public class Codeset2RatioDataTableModel extends CodesetRecordExpressionDataTableModel {
    private final RatioData[] ratioData;

    /**
     * Creates model.
     * 
     * @param records codeset record collection
     * @param ratioData ratio data
     * @param expressionData expression data
     */
    public Codeset2RatioDataTableModel(List<CodesetRecord> records, RatioData[] ratioData,
            ExpressionData[][] expressionData) {

        super(records, expressionData);

        if (ratioData == null) {
            throw new NullPointerException("Ratio data is null.");
        } else if (ratioData.length == 0) {
            throw new IllegalArgumentException("Ratio data is empty.");
        } else if (ratioData.length * 3 != expressionData[0].length) {
            // Each ratio needs exactly three expression columns, so two ratios require six; the
            // message reports that expected total rather than the ratio count.
            throw new IllegalStateException("Ratio data count = " + ratioData.length * 3 +
                    " but expression data column count = " + expressionData[0].length);
        }

        this.ratioData = ratioData;
        // Makes every data cell from the superclass show the second tuple element instead of the
        // base default 0; since the index changes, a table data change is fired.
        setTupleDataIndex(1);
    }

    @Override
    public int getDataColumnCount() {
        return ratioData.length * 3;
    }

    @Override
    public String getDataColumnName(int dataColumn) {
        // Column 7, for example, gives ratio 2 and position 1, so its header is the baseline
        // condition name of ratioData[2].
        int ratioNumber = dataColumn / 3;
        int columnType = dataColumn % 3;
        switch (columnType) {
        case 0:
            return ratioData[ratioNumber].getCondition().getConditionName();
        case 1:
            return ratioData[ratioNumber].getBaselineCondition().getConditionName();
        case 2:
            return ratioData[ratioNumber].getRatioName();
        }

        return null;
    }

    @Override
    public RatioData getDataObject(int dataColumn) {
        // All three columns of a group share one RatioData, so columns 6, 7 and 8 all return
        // ratioData[2].
        int ratioNumber = dataColumn / 3;
        return ratioData[ratioNumber];
    }

    @Override
    public TableColumnDataKind getColumnDataKind(int dataColumn) {
        int columnType = dataColumn % 3;

        switch (columnType) {
        case 0:
            return TableColumnDataKind.NUMERATOR;
        case 1:
            return TableColumnDataKind.DENOMINATOR;
        case 2:
            return TableColumnDataKind.RATIO;
        }

        // Reached only for a negative index, where the Java remainder is negative and matches no
        // case.
        return null;
    }
}
