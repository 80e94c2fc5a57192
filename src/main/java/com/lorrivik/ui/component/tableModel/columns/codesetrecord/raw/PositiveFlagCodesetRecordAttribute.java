/*
 * Provides a Boolean "Positive Flag" column whose cell is the record's positive flag, read
 * straight from the record with no conversion.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class PositiveFlagCodesetRecordAttribute extends CodesetRecordAttribute {

    public PositiveFlagCodesetRecordAttribute() {
        super("Positive Flag", Boolean.class);
    }

    @Override
    public Object getValue(CodesetRecord record) {
        return record.isPositiveFlag();
    }

}
