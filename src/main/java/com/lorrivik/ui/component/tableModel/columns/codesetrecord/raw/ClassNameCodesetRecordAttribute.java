/*
 * Column showing the name of each record's code class after two trailing parts are trimmed.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class ClassNameCodesetRecordAttribute extends CodesetRecordAttribute {

    public ClassNameCodesetRecordAttribute () {
        super("Class Name", String.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // The trims run in order: removeSFromStringEnd runs first, then
        // getStringWithoutEndingNumber works on its result, so swapping them changes which suffix
        // each step sees.
        return NumberUtil.getStringWithoutEndingNumber(NumberUtil.removeSFromStringEnd(record.getCodeClass().getName())) ;
    }

}
