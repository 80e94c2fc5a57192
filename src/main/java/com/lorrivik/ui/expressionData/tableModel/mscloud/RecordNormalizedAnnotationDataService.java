/*
 * Binds the codeset-record base to normalized data as samples and codeset records as features. The
 * annotation step is inherited unchanged, so it returns the given cube without running either
 * query.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public class RecordNormalizedAnnotationDataService extends CodesetRecordAnnotationService<NormalizedData, CodesetRecord> {


    public RecordNormalizedAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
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
