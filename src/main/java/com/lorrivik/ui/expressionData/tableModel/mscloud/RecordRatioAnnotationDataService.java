/*
 * Binds the codeset-record base to ratio data as samples and codeset records as features. The
 * annotation step is inherited unchanged, so it returns the given cube without running either
 * query.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public class RecordRatioAnnotationDataService extends CodesetRecordAnnotationService<RatioData, CodesetRecord> {


    public RecordRatioAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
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
