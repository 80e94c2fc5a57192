/*
 * Provides a "Target Sequence" string column filled from the sequence of each record's probe, with
 * no trimming or default.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class TargetSequenceCodesetRecordAttribute extends CodesetRecordAttribute {

    public TargetSequenceCodesetRecordAttribute() {
        super("Target Sequence", String.class, true);
    }

    @Override
    public Object getValue(CodesetRecord record) {
        // A null probe would make this line throw.
        return record.getProbe().getSequence();
    }
}
