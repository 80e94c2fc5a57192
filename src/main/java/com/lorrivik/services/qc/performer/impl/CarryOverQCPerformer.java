/*
 * Sets the carry-over value and flag from the counts of the UDG control codes. The threshold comes
 * from QCHelper in UDG mode or straight from the NEG threshold parameter otherwise. Unlike the
 * amplification checks, the lane is flagged when the smallest UDG control count is above the
 * threshold, meaning every UDG control exceeded it. A NaN threshold clears the value and flags the
 * lane; a disabled check records NOT_PERFORMED.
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

public class CarryOverQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isCarryOverQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            if (qcParameter.isCarryOverUDG()) {
                double carryOverQC = QCHelper.calculateCarryOverUDGQC( analyteType, codesetHelper, codeSummary, qcParameter.getCarryOverUDGThreshold() );
                if (Double.isNaN( carryOverQC )) {
                    qcDetails.setCarryOverQC( null );
                    qcDetails.setCarryOverQCFlag( QCFlag.YES );
                } else {
                    qcDetails.setCarryOverQC( carryOverQC );
                    int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getUDGControlsIndexes( analyteType ) );
                    // min > threshold holds only when all UDG controls are above it; e.g. counts
                    // 12, 30 and 8 against a cut threshold of 10 give min 8, which is not flagged.
                    boolean flagged = min > QCHelper.cutToThreshold( carryOverQC );
                    qcDetails.setCarryOverQCFlag( QCFlag.getQCFlag( flagged ) );
                }
            } else {
                // NEG mode uses the configured threshold directly, skipping both QCHelper and
                // cutToThreshold.
                double carryOverQC = qcParameter.getCarryOverNEGThreshold();
                if (Double.isNaN( carryOverQC )) {
                    qcDetails.setCarryOverQC( null );
                    qcDetails.setCarryOverQCFlag( QCFlag.YES );
                } else {
                    qcDetails.setCarryOverQC( carryOverQC );
                    int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getUDGControlsIndexes( analyteType ) );
                    // Same direction as the UDG branch: flagged only when even the lowest control
                    // count is strictly above the raw threshold.
                    boolean flagged = min > carryOverQC;
                    qcDetails.setCarryOverQCFlag( QCFlag.getQCFlag( flagged ) );
                }
            }
        } else {
            qcDetails.setCarryOverQC( null );
            qcDetails.setCarryOverQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
