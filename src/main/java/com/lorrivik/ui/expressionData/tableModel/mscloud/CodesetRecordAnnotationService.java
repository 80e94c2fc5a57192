/*
 * Groups the annotation services whose features are codeset records under one abstract base,
 * adding no behavior and passing all three constructor arguments to the persistence base.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public abstract class CodesetRecordAnnotationService<S, F> extends PersistenceAnnotationDataService<S, F> {
    protected CodesetRecordAnnotationService(ServiceFactory serviceFactory, ExpressionDataKind dataKind, CodesetType codesetType) {
        super(serviceFactory, dataKind, codesetType);
    }
}
