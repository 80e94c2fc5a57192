/*
 * Column showing the chromosome of each record's probe, offered only for CNV or SNV data.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.EnumSet;
import java.util.List;

public class ChromosomeCodesetRecordAttribute extends CodesetRecordAttribute {

    public ChromosomeCodesetRecordAttribute () {
        // The CNV and SNV set goes to the base constructor, while the inclusion check below names
        // the same pair.
        super("Chromosome", String.class, EnumSet.of(AnalyteType.CNV, AnalyteType.SNV));
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        return record.getProbe().getChromosome();
    }

    @Override
    public boolean accept(final List<AnalyteType> analyteTypes) {
        // Bypasses the base accept: the column is included when at least one of CNV or SNV is
        // present, so [PROTEIN, SNV] includes it and [PROTEIN] does not.
        return AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV});
    }

}
