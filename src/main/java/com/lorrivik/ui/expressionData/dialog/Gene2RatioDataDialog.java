/*
 * Shows gene ratio values as the GENE_RATIO data kind, using the RatioDataDialog base. The status
 * bar counts visible rows as genes and the supplied ratio-data objects as data columns.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

/**
 * Viewer on matrix of gene ratio values
 */

public class Gene2RatioDataDialog extends RatioDataDialog {

    private final RatioData[] ratioData;

    public Gene2RatioDataDialog(Application application, RatioData... ratioData) {
        super(application);
        // getData is first called only after the window opens, which happens after this
        // assignment.
        this.ratioData = ratioData;
    }

    @Override
    protected Object[] getData() {
        return ratioData;
    }

    /**
     * The column figure is the number of ratio objects passed in, not the number of table columns.
     */
    protected void tableDataChanged() {
        setRowCountLabel("Genes: " + getVisibleRowCount());
        setColumnCountLabel("Data Columns: " + ratioData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Ratio Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        return ExpressionDataKind.GENE_RATIO;
    }
}
