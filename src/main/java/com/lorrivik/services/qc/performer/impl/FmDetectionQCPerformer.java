/*
 * Computes a detection threshold for the lane and flags the lane when the POS_E control count does
 * not exceed it. The threshold comes from QCHelper using the configured detect threshold, and a
 * NaN result clears the value and flags the lane. Unlike the other checks, this one also records
 * the configured threshold, but only on the non-NaN path.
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

public class FmDetectionQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isDetectFmQC()) {
            Double detectFmThreshold = qcParameter.getDetectFmThreshold();
            AnalyteType analyteType = qcDetails.getAnalyteType();
            double fmDetection = QCHelper.calculateDetectFmQC( analyteType, codesetHelper, codeSummary, detectFmThreshold );
            if (Double.isNaN( fmDetection )) {
                qcDetails.setFmDetectionQC( null );
                qcDetails.setFmDetectionFlag( QCFlag.YES );
            } else {
                int posEIndex = codesetHelper.getPosE( analyteType );
                if(posEIndex == -1) { //no POS_E for this analyte type, use the system one
                    posEIndex = codesetHelper.getPosE( AnalyteType.SYSTEM );
                }
                // If the SYSTEM lookup also returns -1, this indexing throws
                // ArrayIndexOutOfBoundsException.
                int posECount = codeSummary[posEIndex];
                // Flagged when the cut threshold is at least the POS_E count, so a tie fails too;
                // e.g. a threshold of 50 with POS_E 50 is flagged, and with 51 it passes.
                boolean flagged = QCHelper.cutToThreshold( fmDetection ) >= posECount;
                qcDetails.setFmDetectionThreshold( detectFmThreshold );
                qcDetails.setFmDetectionQC( fmDetection );
                qcDetails.setFmDetectionFlag( QCFlag.getQCFlag( flagged ) );
            }
        } else {
            qcDetails.setFmDetectionQC( null );
            qcDetails.setFmDetectionFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
