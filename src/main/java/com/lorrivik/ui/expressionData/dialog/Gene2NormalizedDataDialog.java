/*
 * Shows gene-level normalized values in the shared matrix viewer as the GENE_NORMALIZED data kind.
 * It counts visible rows as genes and the supplied normalized-data objects as data columns on the
 * status bar.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

/**
 *  Viewer on matrix of gene to normalized values
 */

public class Gene2NormalizedDataDialog extends ExpressionDataDialog {

    private final NormalizedData[] normalizedData;

    public Gene2NormalizedDataDialog(Application application, NormalizedData... normalizedData) {
        super(application);
        // getData is first called only after the window opens, which happens after this
        // assignment.
        this.normalizedData = normalizedData;
    }

    @Override
    protected Object[] getData() {
        return normalizedData;
    }

    /**
     * Runs after loading and after each filter apply or clear, so the gene count follows the
     * filtered view.
     */
    protected void tableDataChanged() {
        setRowCountLabel("Genes: " + getVisibleRowCount());
        setColumnCountLabel("Data Columns: " + normalizedData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Normalized Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        return ExpressionDataKind.GENE_NORMALIZED;
    }
}
