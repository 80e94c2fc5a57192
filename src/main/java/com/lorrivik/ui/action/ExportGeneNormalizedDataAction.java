/*
 * Region-level variant of the normalized export that keeps the parent's listener and selection
 * handling. Its own ID, its region export labels and a fixed gene normalized kind replace the
 * experiment-based choice.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

public class ExportGeneNormalizedDataAction extends ExportNormalizedDataAction {
    public static final String ACTION_ID = "actions.exportGeneNormalizedData";
    
    public ExportGeneNormalizedDataAction(final Application application) {
        super(application, ACTION_ID, "Export");
        putValue("ShortDescription", "Region Data Export");
        putValue("ShortName", "Region Export");
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        return ExpressionDataKind.GENE_NORMALIZED;
    }
}
