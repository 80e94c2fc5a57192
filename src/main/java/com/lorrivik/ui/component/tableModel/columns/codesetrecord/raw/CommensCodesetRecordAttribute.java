/*
 * Column titled "Comments" that shows each record's comments and is always hidden.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class CommensCodesetRecordAttribute extends CodesetRecordAttribute {

    public CommensCodesetRecordAttribute () {
        super("Comments", String.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        // Returns the comments string unchanged, so a null comment reaches the table as null.
        return  record.getComments();
    }

    @Override
    public boolean isHidden() {
        return true;
    }
}
