/*
 * Column showing each record's clone name, offered only when PROTEIN is among the analyte types
 * and never hidden.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class CloneNameCodesetRecordAttribute extends CodesetRecordAttribute {

    public CloneNameCodesetRecordAttribute () {
        super("Clone Name", String.class, true);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        return  record.getCloneName();
    }


    @Override
    public boolean accept(final List<AnalyteType> analyteTypes) {
        // Replaces the base decision instead of delegating: [PROTEIN, SNV] includes the column,
        // while [SNV] or an empty list leaves it out.
        return AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.PROTEIN});
    }

    @Override
    public boolean isHidden() {
        return false;
    }

}
