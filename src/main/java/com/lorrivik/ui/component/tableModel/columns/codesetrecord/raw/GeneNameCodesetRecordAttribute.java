/*
 * Column titled "Probe Name" that shows a record's gene name, or for CNV or SNV data a value
 * parsed from the probe name by the CNV probe-name renderer.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.CnvProbeNameTableCellRenderer;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class GeneNameCodesetRecordAttribute extends CodesetRecordAttribute {

    /**
     * Written by accept and read by getValue, so accept must run before cells are read; until then
     * it is false and the gene name is shown.
     */
    private boolean special = false;

    public GeneNameCodesetRecordAttribute () {
        super("Probe Name", String.class);
    }

    @Override
    public Object getValue (final CodesetRecord record) {
        if(special) {
            String probeName = record.getProbe().getProbeName();
            // Uses the shared renderer in UIConstants to parse the probe name; that constant must
            // be a CnvProbeNameTableCellRenderer or the cast throws ClassCastException.
            return ((CnvProbeNameTableCellRenderer)UIConstants.RENDERER_CNV_PROBE_NAME).parseProbeName(probeName);
        }
        return record.getGeneName();
    }

    @Override
    public boolean accept(final List<AnalyteType> analyteTypes) {
        // Records whether CNV or SNV is present before delegating, so the base class still decides
        // whether the column is included.
        special = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV});
        return super.accept(analyteTypes);
    }
}
