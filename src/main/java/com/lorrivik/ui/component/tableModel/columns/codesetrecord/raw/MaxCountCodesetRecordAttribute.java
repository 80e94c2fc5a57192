/*
 * Column showing each record's max count, whose declared class depends on the expression data kind
 * last passed to accept. The value itself is always computed the same way.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class MaxCountCodesetRecordAttribute extends CodesetRecordAttribute {

    /**
     * Null until accept(ExpressionDataKind) runs; after that it holds the class for that kind, and
     * getPropertyClass falls back to the base class (Integer) while it is null.
     */
    private Class columnClass;
    public MaxCountCodesetRecordAttribute () {
        super("Max Count", Integer.class);
    }

    @Override
    public boolean accept(final ExpressionDataKind expressionDataKind) {
        // RECORD_LANES gives the primitive int class, and any other kind gives Double; a later
        // accept call overwrites the earlier choice.
        columnClass = expressionDataKind != ExpressionDataKind.RECORD_LANES ? Double.class : int.class;
        return super.accept(expressionDataKind);
    }

    @Override
    public Class getPropertyClass() {
        return columnClass != null ? columnClass : super.getPropertyClass();
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        double maxCount = record.getMaxCount();
        // Both branches of the conditional are double, so the cell value is boxed as a Double
        // whatever columnClass holds; values rejected by NumberUtil.isValuable at float precision
        // show as 0.0.
        return NumberUtil.isValuable(Float.valueOf((float) maxCount)) ? maxCount : 0.0D;
    }
}
