/*
 * Binds the codeset-record base to combined data as samples and codeset records as features. The
 * annotation step is inherited unchanged, so it returns the given cube without running either
 * query.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;

public class RecordCombinedAnnotationDataService extends CodesetRecordAnnotationService<CombinedData, CodesetRecord> {


    public RecordCombinedAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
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
