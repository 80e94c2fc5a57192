/*
 * Shows, in a Double-typed "% Samples above Threshold" column, the percentage stored on each
 * record as is, with no check or default applied here.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class PercentSamplesAboveThresholdCodesetRecordAttribute extends CodesetRecordAttribute {

    public PercentSamplesAboveThresholdCodesetRecordAttribute() {
        super("% Samples above Threshold", Double.class);
    }

    @Override
    public Object getValue(CodesetRecord record) {
        // The record's getter is returned unchanged.
        return record.getPercentSamplesAboveThreshold();
    }
}
