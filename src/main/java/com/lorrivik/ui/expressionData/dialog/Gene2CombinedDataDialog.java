/*
 * Shows gene-level combined measurements in the shared matrix viewer as the GENE_COMBINED data
 * kind, titled as grouped expression data. The status bar counts visible rows as genes and the
 * supplied arrays as data columns.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

/**
 * Viewer on matrix of gene-to-gene combined measurements
 */

public class Gene2CombinedDataDialog extends ExpressionDataDialog {

    private final CombinedData[] combinedData;

    public Gene2CombinedDataDialog(Application application, CombinedData... combinedData) {
        super(application);
        // getData is first called only after the window opens, which happens after this
        // assignment.
        this.combinedData = combinedData;
    }

    @Override
    protected Object[] getData() {
        return combinedData;
    }

    /**
     * The column figure is the number of data objects passed in, not the table's own column count.
     */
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
        return ExpressionDataKind.GENE_COMBINED;
    }
}
