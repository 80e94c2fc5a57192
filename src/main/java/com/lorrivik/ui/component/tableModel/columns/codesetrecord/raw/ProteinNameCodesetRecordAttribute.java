/*
 * Provides a "Protein Name" string column that takes the name from the record itself rather than
 * its probe. The column applies only when PROTEIN is among the analyte types and is never reported
 * as hidden.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class ProteinNameCodesetRecordAttribute extends CodesetRecordAttribute {

    public ProteinNameCodesetRecordAttribute() {
        super("Protein Name", String.class, true);
    }

    @Override
    public Object getValue(CodesetRecord record) {
        return record.getProteinName();
    }

    @Override
    public boolean accept(List<AnalyteType> analyteTypes) {
        // Replaces the superclass check entirely, so only the presence of PROTEIN in the list
        // matters.
        return AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.PROTEIN});
    }
    
    @Override
    public boolean isHidden() {
        // Returns false unconditionally, whatever the superclass would report.
        return false;
    }     
}
