/*
 * Provides an int "Start Position" column taken from each record's probe. It is shown only for CNV
 * or SNV analyte types, the same pair passed to the superclass constructor.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.EnumSet;
import java.util.List;

public class StartPositionCodesetRecordAttribute extends CodesetRecordAttribute {

    public StartPositionCodesetRecordAttribute() {
        super("Start Position", int.class, EnumSet.of(AnalyteType.CNV,AnalyteType.SNV));
    }

    @Override
    public Object getValue(CodesetRecord record) {
        // The probe's start position is returned as reported, boxed by autoboxing.
        return record.getProbe().getStartPos();
    }

    @Override
    public boolean accept(List<AnalyteType> analyteTypes) {
        // The override does its own check instead of deferring, accepting when any CNV or SNV
        // entry is present.
        return AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV});
    }
}
