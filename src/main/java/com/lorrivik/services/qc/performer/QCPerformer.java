/*
 * Declares the one operation that a lane quality check implements, recording its outcome on the
 * QCDetails.
 */
package com.lorrivik.services.qc.performer;

import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.QCDetails;
import com.lorrivik.services.helper.CodesetHelper;

public interface QCPerformer {

    void perform( Lane lane, QCDetails qcDetails, CodesetHelper codesetHelper, int[] codeSummary );
}
