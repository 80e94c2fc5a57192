/*
 * Abstract base for probe annotation services; it declares only a constructor that passes service
 * factory, data kind and codeset type to the persistence base.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public abstract class ProbeAnnotationService<S, F> extends PersistenceAnnotationDataService<S, F> {

    public ProbeAnnotationService(ServiceFactory serviceFactory, ExpressionDataKind dataKind, CodesetType codesetType) {
        super(serviceFactory, dataKind, codesetType);
    }
}
