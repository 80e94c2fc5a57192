/*
 * Binds the persistence annotation base to normalized data as samples and genes as features. The
 * annotation step is inherited unchanged, so it returns the given cube without running either
 * query.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.Gene;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public class GeneNormalizedAnnotationDataService extends GeneAnnotationService<NormalizedData, Gene> {

    public GeneNormalizedAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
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
