/*
 * Column showing the preparer of each record's code class as a String.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class ClassPreparerCodesetRecordAttribute extends CodesetRecordAttribute {

    public ClassPreparerCodesetRecordAttribute () {
        super("Class Preparer", String.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // Reads through getCodeClass, so a record without a code class fails here with a
        // NullPointerException.
        return  record.getCodeClass().getPreparer();
    }

}
