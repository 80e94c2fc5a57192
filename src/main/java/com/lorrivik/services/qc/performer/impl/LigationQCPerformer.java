/*
 * Derives a ligation threshold from the configured one and flags the lane when any ligation
 * positive control count is below it. NaN clears the value and flags the lane; a disabled check
 * stores null with NOT_PERFORMED.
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

public class LigationQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isLigationQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            // Unlike the other calculations, this one takes no analyte type; the type read above
            // is used only for the control index lookup.
            double ligationQC = QCHelper.calculateLigationQC( codesetHelper, codeSummary, qcParameter.getLigationThreshold() );
            if (Double.isNaN( ligationQC )) {
                qcDetails.setLigationQC( null );
                qcDetails.setLigationQCFlag( QCFlag.YES );
            } else {
                qcDetails.setLigationQC( ligationQC );
                int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getLigPosControlsIndexes( analyteType ) );
                // A minimum below the cut threshold means at least one control is under it; e.g.
                // counts of 300 and 120 against a threshold of 150 flag the lane.
                boolean flagged = min < QCHelper.cutToThreshold( ligationQC );
                qcDetails.setLigationQCFlag( QCFlag.getQCFlag( flagged ) );
            }
        } else {
            qcDetails.setLigationQC( null );
            qcDetails.setLigationQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
