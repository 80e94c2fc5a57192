/*
 * Column showing the date of each record's code class, declared as Date.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.Date;

public class ClassDateCodesetRecordAttribute extends CodesetRecordAttribute {

    public ClassDateCodesetRecordAttribute () {
        super("Class Date", Date.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // Reads through getCodeClass, so a record without a code class fails here with a
        // NullPointerException.
        return  record.getCodeClass().getDate();
    }

}
