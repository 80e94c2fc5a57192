/*
 * Sets the amplification-control value and flag on QCDetails from the lane's code counts. When the
 * check is enabled, the threshold is either computed by QCHelper in PCR mode or taken directly
 * from the configured NEG threshold. Either way, the lowest count among the PCR control codes is
 * compared with it, and the lane is flagged when that count is lower. A NaN threshold clears the
 * stored value and flags the lane; a disabled check clears it and records NOT_PERFORMED.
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

public class AmpControlQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isAmpControlQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            if (qcParameter.isAmpControlPCR()) {
                double ampControlQC = QCHelper.calculateAmpControlPCRQC( analyteType, codesetHelper, codeSummary, qcParameter.getAmpControlPCRThreshold());
                // A NaN result is treated as a failed check: the value is cleared and the flag
                // forced to YES.
                if (Double.isNaN( ampControlQC )) {
                    qcDetails.setAmpControlQC( null );
                    qcDetails.setAmpControlQCFlag( QCFlag.YES );
                } else {
                    qcDetails.setAmpControlQC( ampControlQC );
                    // This holds the smallest PCR control count; the lane is flagged when even one
                    // control falls below the threshold.
                    int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getPCRControlsIndexes( analyteType ) );
                    // Only the comparison uses the cut threshold; the stored value stays uncut.
                    // E.g. a minimum count of 40 against a cut threshold of 45 flags the lane.
                    boolean flagged = min < QCHelper.cutToThreshold( ampControlQC );
                    qcDetails.setAmpControlQCFlag( QCFlag.getQCFlag( flagged ) );
                }
            } else {
                // In NEG mode the configured threshold is used as-is, with no QCHelper computation
                // and no cutToThreshold.
                double ampControlQC = qcParameter.getAmpControlNEGThreshold();
                if (Double.isNaN( ampControlQC )) {
                    qcDetails.setAmpControlQC( null );
                    qcDetails.setAmpControlQCFlag( QCFlag.YES );
                } else {
                    qcDetails.setAmpControlQC( ampControlQC );
                    // Same PCR control indexes as PCR mode, so only the source of the threshold
                    // differs between the two branches.
                    int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getPCRControlsIndexes( analyteType ) );
                    boolean flagged = min < ampControlQC;
                    qcDetails.setAmpControlQCFlag( QCFlag.getQCFlag( flagged ) );
                }
            }
        } else {
            qcDetails.setAmpControlQC( null );
            qcDetails.setAmpControlQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
