/*
 * Stores the value that QCHelper.calculateInvQC returns from the code counts and flags the lane
 * when its cut value is below the invariant threshold.
 */
package com.lorrivik.services.qc.performer.impl;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.helper.CodesetHelper;
import com.lorrivik.services.qc.impl.QCHelper;
import com.lorrivik.services.qc.performer.QCPerformer;

public class InvariantQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isInvQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            // NaN is handled below by clearing the stored value and forcing the flag to YES, with
            // no threshold comparison.
            double invMean = QCHelper.calculateInvQC( analyteType, codesetHelper, codeSummary );
            if (Double.isNaN( invMean )) {
                qcDetails.setInvQC( null );
                qcDetails.setInvQCFlag( QCFlag.YES );
            } else {
                qcDetails.setInvQC( invMean );
                // A cut value equal to the threshold passes; only a strictly lower one raises the
                // flag.
                qcDetails.setInvQCFlag( QCFlag.getQCFlag( QCHelper.cutToThreshold( invMean ) < qcParameter.getInvThreshold() ) );
            }
        } else {
            qcDetails.setInvQC( null );
            qcDetails.setInvQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
