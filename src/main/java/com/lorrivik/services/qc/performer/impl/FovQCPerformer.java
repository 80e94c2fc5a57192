/*
 * Flags a lane when the fraction of fields of view counted, fovCounted over fovCount, falls below
 * the configured threshold after cutToThreshold.
 */
package com.lorrivik.services.qc.performer.impl;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.helper.CodesetHelper;
import com.lorrivik.services.qc.impl.QCHelper;
import com.lorrivik.services.qc.performer.QCPerformer;

public class FovQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isFovQC()) {
            // The cast makes this a floating-point division: 0 over 0 gives NaN, handled below,
            // while a nonzero count over 0 gives Infinity, not NaN.
            double fovQC = (double) lane.getFovCounted() / lane.getFovCount();
            if (Double.isNaN( fovQC )) {
                qcDetails.setFovQC( null );
                qcDetails.setFovQCFlag( QCFlag.YES );
            } else {
                qcDetails.setFovQC( fovQC );
                // The uncut ratio is stored; e.g. 270 of 280 fields gives about 0.964, which is
                // compared after cutting.
                boolean flagged = QCHelper.cutToThreshold( fovQC ) < qcParameter.getFovThreshold();
                qcDetails.setFovQCFlag( QCFlag.getQCFlag( flagged ) );
            }
        } else {
            qcDetails.setFovQC( null );
            qcDetails.setFovQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
