/*
 * Supplies a "Min Count" column for codeset-record tables showing each record's minimum count as a
 * double. Its column class depends on the last data kind passed to accept: int for RECORD_LANES,
 * Double otherwise, and the superclass's Integer-based class before any accept call.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.services.util.NumberUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

public class MinCountCodesetRecordAttribute extends CodesetRecordAttribute {

    /**
     * Null before accept; once set, it overrides the class given to the constructor.
     */
    private Class columnClass;

    public MinCountCodesetRecordAttribute() {
        super("Min Count", Integer.class);
    }

    @Override
    public boolean accept(ExpressionDataKind expressionDataKind) {
        columnClass = (expressionDataKind == ExpressionDataKind.RECORD_LANES) ? int.class : Double.class;
        return super.accept(expressionDataKind);
    }

    @Override
    public Class getPropertyClass() {
        return (columnClass == null) ? super.getPropertyClass() : columnClass;
    }

    @Override
    public Object getValue(CodesetRecord record) {
        double value = record.getMinCount();
        // The isValuable test sees a float copy of the count, while the caller gets the double
        // itself or 0.0 if the test fails.
        return NumberUtil.isValuable(Float.valueOf((float) value)) ? value : 0.0d;
    }
}
