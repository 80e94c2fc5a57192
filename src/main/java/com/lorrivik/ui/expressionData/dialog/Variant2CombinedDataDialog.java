/*
 * Shows variant-level combined measurements in the shared matrix viewer as the VARIANT_COMBINED
 * data kind, under the same grouped-expression title that the gene variant uses. The status bar
 * counts visible rows as genes and the supplied arrays as data columns.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

/**
 * Viewer on matrix of variant combined measurements
 */

public class Variant2CombinedDataDialog extends ExpressionDataDialog {


    private CombinedData combinedData[];

    public Variant2CombinedDataDialog(Application application, CombinedData... combinedData) {
        super(application);
        // getData is first called only after the window opens, which happens after this
        // assignment.
        this.combinedData = combinedData;
    }

    @Override
    protected Object[] getData() {
        return combinedData;
    }

    @Override
    protected void tableDataChanged() {
        setRowCountLabel("Genes: " + getVisibleRowCount());
        setColumnCountLabel("Data Columns: " + combinedData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Grouped Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        return ExpressionDataKind.VARIANT_COMBINED;
    }
}
