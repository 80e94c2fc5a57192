/*
 * Region-level variant of the combined export that keeps the parent's selection listener and data
 * retrieval. It registers under its own ID with region export labels and always exports the gene
 * combined kind.
 */
package com.lorrivik.ui.action;

import com.lorrivik.model.entity.Experiment;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

public class ExportGeneCombinedDataAction extends ExportCombinedDataAction {
    public static final String ACTION_ID = "actions.exportGeneCombinedData";    
    
    public ExportGeneCombinedDataAction(final Application application) {
        super(application, ACTION_ID, "Export");        
        putValue("ShortDescription", "Region Data Export");
        putValue("ShortName", "Region Export");
    }
    
    @Override
    protected ExpressionDataKind getDataKind(Experiment experiment) {
        return ExpressionDataKind.GENE_COMBINED;
    }
}
