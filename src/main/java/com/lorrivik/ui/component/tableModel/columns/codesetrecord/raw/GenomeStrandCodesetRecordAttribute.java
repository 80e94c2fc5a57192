/*
 * Column showing the genome strand of each record's probe, offered only for CNV or SNV data.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.EnumSet;
import java.util.List;

public class GenomeStrandCodesetRecordAttribute extends CodesetRecordAttribute {

    public GenomeStrandCodesetRecordAttribute () {
        // The CNV and SNV set goes to the base constructor, while the inclusion check below names
        // the same pair.
        super("Genome Strand", String.class, EnumSet.of(AnalyteType.CNV, AnalyteType.SNV));
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        return record.getProbe().getGenomeStrand();
    }

    @Override
    public boolean accept(final List<AnalyteType> analyteTypes) {
        // Bypasses the base accept: the column is included when at least one of CNV or SNV is
        // present, so [CNV] includes it and an empty list does not.
        return AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV});
    }
}
