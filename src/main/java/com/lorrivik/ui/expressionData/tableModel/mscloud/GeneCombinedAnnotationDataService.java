/*
 * Binds the persistence annotation base to combined data as samples and genes as features. The
 * annotation step is inherited unchanged, so it returns the given cube without running either
 * query.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public class GeneCombinedAnnotationDataService extends GeneAnnotationService<CombinedData, Gene> {

    public GeneCombinedAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
                                       CodesetType codesetType) {
        super(serviceFactory, dataKind, codesetType);
    }

    @Override
    protected String getSampleQueryName() {
        return null;
    }

    @Override
    protected String getFeatureQueryName() {
        return null;
    }
}
