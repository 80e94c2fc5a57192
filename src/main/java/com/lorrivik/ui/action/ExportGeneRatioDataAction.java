/*
 * Region-level variant of the ratio export that keeps the parent's listener, data retrieval and
 * tuple data index of 1. It uses its own ID and region export labels, and always exports the gene
 * ratio kind.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

public class ExportGeneRatioDataAction extends ExportRatioDataAction {

    public static final String ACTION_ID = "actions.exportGeneRatioData";

    public ExportGeneRatioDataAction(final Application application) {
        super(application, ACTION_ID, "Export");
        putValue("ShortDescription", "Region Data Export");
        putValue("ShortName", "Region Export");
    }

    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        return ExpressionDataKind.GENE_RATIO;
    }
}
