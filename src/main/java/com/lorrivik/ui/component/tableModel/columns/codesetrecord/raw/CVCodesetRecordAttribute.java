/*
 * Column showing each record's CV as a percentage, declared as Double.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class CVCodesetRecordAttribute extends CodesetRecordAttribute {

    public CVCodesetRecordAttribute () {
        super("%CV", Double.class);
    }

    @Override
    public Object getValue(final CodesetRecord record) {
        double cv = record.getCv();
        // Multiplies by 100 for display, so a stored cv of 0.125 shows as 12.5; values that
        // NumberUtil.isValuable rejects at float precision show as 0.0.
        return NumberUtil.isValuable(Float.valueOf((float) cv)) ? cv * 100 : 0.0D;
    }
}
