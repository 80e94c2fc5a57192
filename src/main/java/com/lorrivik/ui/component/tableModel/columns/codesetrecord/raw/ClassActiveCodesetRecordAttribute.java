/*
 * Column showing the active value of each record's code class, declared as Integer.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class ClassActiveCodesetRecordAttribute extends CodesetRecordAttribute {

    public ClassActiveCodesetRecordAttribute () {
        super("Class Active", Integer.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // Reads through getCodeClass, so a record without a code class fails here with a
        // NullPointerException.
        return  record.getCodeClass().getActive();
    }

}
