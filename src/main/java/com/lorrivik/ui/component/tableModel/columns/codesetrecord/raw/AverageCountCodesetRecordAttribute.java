/*
 * Numeric column showing each record's average count, declared as Double.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class AverageCountCodesetRecordAttribute extends CodesetRecordAttribute {

    public AverageCountCodesetRecordAttribute () {
        super("Avg Count", Double.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        double averageCount = record.getAverageCount();
        // The value is narrowed to float only for the NumberUtil.isValuable check; the full double
        // is returned when it passes, and any rejected value shows as 0.0.
        return NumberUtil.isValuable(Float.valueOf((float) averageCount)) ? averageCount : 0.0D;
    }
}
