/*
 * Numeric column titled "Avg Ratio" that shows the record's average count, declared as Double.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class AverageRatioCodesetRecordAttribute extends CodesetRecordAttribute {

    public AverageRatioCodesetRecordAttribute() {
        super("Avg Ratio", Double.class);
    }

    @Override
    public Object getValue(final CodesetRecord record) {

        double averageCount = record.getAverageCount();
        // The float narrowing is only for NumberUtil.isValuable; a passing value is returned at
        // double precision, a rejected one as 0.0.
        return NumberUtil.isValuable(Float.valueOf((float) averageCount)) ? averageCount : 0.0D;
    }
}
