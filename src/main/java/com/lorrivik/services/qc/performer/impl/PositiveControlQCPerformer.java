/*
 * Stores the positive control value that QCHelper computes from the code counts for the analyte
 * type, and flags the lane when its cut value is below the positive control threshold. A NaN
 * result clears the value and flags the lane; a disabled check stores null and NOT_PERFORMED.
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

public class PositiveControlQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isPosControlQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            double positiveControlQC = QCHelper.calculatePositiveControlQC( analyteType, codesetHelper, codeSummary );
            if (Double.isNaN( positiveControlQC )) {
                qcDetails.setPositiveControlQC( null );
                qcDetails.setPositiveControlQCFlag( QCFlag.YES );
            } else {
                qcDetails.setPositiveControlQC( positiveControlQC );
                // Only the comparison uses the cut value; the stored value is the one QCHelper
                // returned. E.g. a cut value of 0.8 against a threshold of 0.95 is flagged.
                boolean flagged = QCHelper.cutToThreshold( positiveControlQC ) < qcParameter.getPosControlThreshold();
                qcDetails.setPositiveControlQCFlag( QCFlag.getQCFlag( flagged ) );
            }
        } else {
            qcDetails.setPositiveControlQC( null );
            qcDetails.setPositiveControlQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
