/*
 * Shows each record's accession in a hidden column whose title becomes "Region Name" after accept
 * sees CNV or SNV among the analyte types.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class AccessionNumberCodesetRecordAttribute extends CodesetRecordAttribute {

    /**
     * Written by accept and read by getName, so the title follows the most recent accept call;
     * before any call it is false and the default title is used.
     */
    private boolean special = false;

    public AccessionNumberCodesetRecordAttribute () {
        super("Accession #", String.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        return record.getAccession();
    }

    @Override
    public boolean accept(final List<AnalyteType> analyteTypes) {
        // Records whether CNV or SNV is present before delegating, so the decision to include the
        // column still comes from the base class.
        special = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV});
        return super.accept(analyteTypes);
    }

    @Override
    public String getName() {
        return special ? "Region Name" : super.getName();
    }

    @Override
    public boolean isHidden() {
        return true;
    }
}
