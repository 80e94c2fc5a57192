/*
 * Provides a "Species Name" string column read from each record's probe. A record without a probe
 * would fail here with a NullPointerException.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class SpeciesNameCodesetRecordAttribute extends CodesetRecordAttribute {

    public SpeciesNameCodesetRecordAttribute() {
        super("Species Name", String.class, true);
    }

    @Override
    public Object getValue(CodesetRecord record) {
        // Reads through getProbe.
        return record.getProbe().getSpeciesName();
    }
}
