/*
 * Read-only column showing the label of each record's analyte type, with the full set of analyte
 * types passed to the base constructor.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.EnumSet;

public class AnalyteTypeCodesetRecordAttribute extends CodesetRecordAttribute {

    public AnalyteTypeCodesetRecordAttribute () {
        super("Analyte Type", String.class, EnumSet.allOf(AnalyteType.class));
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // Returns the label text rather than the enum constant, which matches the String column
        // class.
        return record.getAnalyteType().getLabel();
    }

    @Override
    public boolean isEditable() {
        return false;
    }
}
