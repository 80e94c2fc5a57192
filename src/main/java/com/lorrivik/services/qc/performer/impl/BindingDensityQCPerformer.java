/*
 * Flags a lane whose binding density, after cutToThreshold, lies outside the configured min–max
 * range, with both bounds counting as passing. Unlike the other checks it stores no value, only
 * the spot density flag.
 */
package com.lorrivik.services.qc.performer.impl;

import com.lorrivik.model.QCFlag;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.model.entity.QCParameter;
import com.lorrivik.services.helper.CodesetHelper;
import com.lorrivik.services.qc.impl.QCHelper;
import com.lorrivik.services.qc.performer.QCPerformer;

public class BindingDensityQCPerformer implements QCPerformer {

    @Override
    public void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary ) {
        QCParameter qcParameter = qcDetails.getQcParameter();
        if (qcParameter.isDensityQC()) {
            Double density = lane.getBindingDensity();
            // A missing density is not flagged (NO), whereas a NaN density on the next branch is
            // flagged.
            if (density == null) {
                qcDetails.setSpotDensityQCFlag( QCFlag.NO );
            } else if (Double.isNaN( density.doubleValue() )) {
                qcDetails.setSpotDensityQCFlag( QCFlag.YES );
            } else {
                // E.g. with a range of 0.1 to 2.25, a cut density of 2.3 is above the max and
                // flags the lane, while exactly 2.25 passes.
                double compareDensity = QCHelper.cutToThreshold( density );
                boolean flagged = compareDensity < qcParameter.getMinDensityRange() ||
                        compareDensity > qcParameter.getMaxDensityRange();
                qcDetails.setSpotDensityQCFlag( QCFlag.getQCFlag( flagged ) );
            }
        } else {
            qcDetails.setSpotDensityQCFlag( QCFlag.NOT_PERFORMED );
        }
    }

}
