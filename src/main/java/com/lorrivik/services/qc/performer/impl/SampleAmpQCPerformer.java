/*
 * Sets the sample amplification value and flag from the INPUT control counts. In INPUT mode,
 * QCHelper derives the threshold from the configured INPUT threshold; otherwise the NEG threshold
 * parameter is used directly. The lowest INPUT control count is compared with the threshold, and a
 * count below it flags the lane. NaN clears the stored value and flags the lane; a disabled check
 * records NOT_PERFORMED.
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

public class SampleAmpQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isSampleAmpQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            if (qcParameter.isSampleAmpINPUT()) {
                double sampleAmpQC = QCHelper.calculateSampleAmpINPUTQC( analyteType, codesetHelper, codeSummary, qcParameter.getSampleAmpINPUTThreshold() );
                // A NaN threshold cannot be compared, so the lane is flagged and the value left
                // null.
                if (Double.isNaN( sampleAmpQC )) {
                    qcDetails.setSampleAmpQC( null );
                    qcDetails.setSampleAmpQCFlag( QCFlag.YES );
                } else {
                    qcDetails.setSampleAmpQC( sampleAmpQC );
                    // This holds the lowest INPUT control count; any control below the threshold
                    // flags the lane.
                    int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getINPUTControlsIndexes( analyteType ) );
                    // Only the computed threshold goes through cutToThreshold; the stored value
                    // stays uncut. E.g. a minimum of 90 against a cut threshold of 100 flags the
                    // lane.
                    boolean flagged = min < QCHelper.cutToThreshold( sampleAmpQC );
                    qcDetails.setSampleAmpQCFlag( QCFlag.getQCFlag( flagged ) );
                }
            } else {
                // The NEG path skips QCHelper and compares the minimum count with this raw
                // parameter.
                double sampleAmpQC = qcParameter.getSampleAmpNEGThreshold();
                if (Double.isNaN( sampleAmpQC )) {
                    qcDetails.setSampleAmpQC( null );
                    qcDetails.setSampleAmpQCFlag( QCFlag.YES );
                } else {
                    qcDetails.setSampleAmpQC( sampleAmpQC );
                    int min = codesetHelper.getMinValue( codeSummary, codesetHelper.getINPUTControlsIndexes( analyteType ) );
                    // E.g. with a threshold of 20.5, a minimum count of 20 is flagged and 21 is
                    // not.
                    boolean flagged = min < sampleAmpQC;
                    qcDetails.setSampleAmpQCFlag( QCFlag.getQCFlag( flagged ) );
                }
            }
        } else {
            qcDetails.setSampleAmpQC( null );
            qcDetails.setSampleAmpQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
