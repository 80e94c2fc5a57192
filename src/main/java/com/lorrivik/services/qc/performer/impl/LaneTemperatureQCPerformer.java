/*
 * Checks two lane temperature measures, one for POS_A and one for POS_D, each against its own
 * min–max window. Both are computed before any check, so a NaN in either one clears both stored
 * values and flags the lane. Otherwise both values are stored, and the lane is flagged when either
 * cut value lies outside its window; the bounds themselves pass.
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

public class LaneTemperatureQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isLaneTemperatureQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            double laneTemperaturePosAQC = QCHelper.calculateLaneTemperaturePosAQC( analyteType, codesetHelper, codeSummary );
            double laneTemperaturePosDQC = QCHelper.calculateLaneTemperaturePosDQC( analyteType, codesetHelper, codeSummary );
            // One NaN is enough to discard both results, so a valid POS_A value is not kept when
            // POS_D is NaN.
            if (Double.isNaN( laneTemperaturePosAQC ) || Double.isNaN( laneTemperaturePosDQC )) {
                qcDetails.setLaneTemperaturePosAQC( null );
                qcDetails.setLaneTemperaturePosDQC( null );
                qcDetails.setLaneTemperatureQCFlag( QCFlag.YES );
            } else {
                qcDetails.setLaneTemperaturePosAQC( laneTemperaturePosAQC );
                qcDetails.setLaneTemperaturePosDQC( laneTemperaturePosDQC );
                // cutToThreshold is applied on each side of the range test to the same input. E.g.
                // with a POS_A window of 10 to 20, a cut value of 21 sets posAFlag.
                boolean posAFlag = QCHelper.cutToThreshold( laneTemperaturePosAQC ) < qcParameter.getLaneTemperaturePosAMinThreshold() ||
                        QCHelper.cutToThreshold( laneTemperaturePosAQC ) > qcParameter.getLaneTemperaturePosAMaxThreshold();
                boolean posDFlag = QCHelper.cutToThreshold( laneTemperaturePosDQC ) < qcParameter.getLaneTemperaturePosDMinThreshold() ||
                        QCHelper.cutToThreshold( laneTemperaturePosDQC ) > qcParameter.getLaneTemperaturePosDMaxThreshold();
                // A single flag covers both measures; the stored values show which one was out of
                // range.
                qcDetails.setLaneTemperatureQCFlag( QCFlag.getQCFlag( posAFlag || posDFlag ) );
            }
        } else {
            // A disabled check clears both values, as the NaN path does, but records NOT_PERFORMED
            // instead of YES.
            qcDetails.setLaneTemperaturePosAQC( null );
            qcDetails.setLaneTemperaturePosDQC( null );
            qcDetails.setLaneTemperatureQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
