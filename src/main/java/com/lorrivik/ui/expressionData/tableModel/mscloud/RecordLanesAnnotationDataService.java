/*
 * Overrides the annotation step to run both id-based lookups from the persistence base and then
 * walk the codeset record attributes. It returns the same cube instance it received. The two query
 * names below select which named queries those lookups run.
 */
package com.lorrivik.ui.expressionData.tableModel.mscloud;

import com.lanteno.common.utils.datacube.DataCube;
import com.lorrivik.model.CodesetType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.ServiceFactory;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.component.tableModel.CodesetRecordAttribute;

/**
 * Annotates lanes with codeset records. It loads lane samples and codeset records by the cube's
 * row ids, and uses only attributes that match the codeset type.
 */
public class RecordLanesAnnotationDataService extends CodesetRecordAnnotationService<LaneSample, CodesetRecord> {



    public RecordLanesAnnotationDataService(ServiceFactory serviceFactory, ExpressionDataKind dataKind,
                                            CodesetType codesetType) {
        super(serviceFactory, dataKind, codesetType);
    }

    @Override
    public DataCube prepareAnnotationData(DataCube dataCube) {
        // Each call opens and closes its own session and binds the cube's row-info ids to the
        // "ids" parameter.
        getSamples(dataCube);
        getFeatures(dataCube);
        // Only attributes whose accept check passes for this service's codeset type reach the loop
        // body.
        for (CodesetRecordAttribute attribute : CodesetRecordAttribute.ALL.values()) {
            if (attribute.accept(codesetType)) {


            }
        }

        return dataCube;
    }

    @Override
    protected String getSampleQueryName() {
        // Named query used by getSamples to load lane samples.
        return "findLaneSamplesByIds";
    }

    @Override
    protected String getFeatureQueryName() {
        // Named query used by getFeatures to load codeset records.
        return "findCodesetRecordsByIds";
    }
}
