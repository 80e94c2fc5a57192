/*
 * Records the fragmentation value that QCHelper derives from the lane's code counts, and flags the
 * lane when that value, after cutToThreshold, is below the configured fragmentation threshold. A
 * NaN value clears the stored result and flags the lane; a disabled check stores null and
 * NOT_PERFORMED.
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

public class FragmentationQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isFragmentationQC()) {
            AnalyteType analyteType = qcDetails.getAnalyteType();
            double fragmentationQC = QCHelper.calculateFragmentationQC( analyteType, codesetHelper, codeSummary );
            if (Double.isNaN( fragmentationQC )) {
                qcDetails.setFragmentationQC( null );
                qcDetails.setFragmentationQCFlag( QCFlag.YES );
            } else {
                qcDetails.setFragmentationQC( fragmentationQC );
                // Strictly less than, so a cut value equal to the threshold passes; e.g. a cut
                // value of 0.9 against 1.0 is flagged.
                qcDetails.setFragmentationQCFlag( QCFlag.getQCFlag( QCHelper.cutToThreshold( fragmentationQC ) < qcParameter.getFragmentationThreshold() ) );
            }
        } else {
            qcDetails.setFragmentationQC( null );
            qcDetails.setFragmentationQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
