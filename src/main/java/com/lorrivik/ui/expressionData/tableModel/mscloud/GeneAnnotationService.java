/*
 * Common abstract base for the gene-feature annotation services; it adds no behavior and passes
 * service factory, data kind and codeset type unchanged to the persistence base.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public abstract class GeneAnnotationService<S, F>  extends PersistenceAnnotationDataService<S, F> {

    public GeneAnnotationService(ServiceFactory serviceFactory, ExpressionDataKind dataKind, CodesetType codesetType) {
        super(serviceFactory, dataKind, codesetType);
    }


}
