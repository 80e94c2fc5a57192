/*
 * Shows each record's probe identifier under "NS Probe ID". When the last accept call saw CNV or
 * SNV among the analyte types, the identifier is first passed through the CNV probe-name
 * renderer's parseProbeName. accept therefore has to run before getValue for that form to apply.
 */
package com.lorrivik.ui.component.tableModel.columns.codesetrecord.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.services.util.AnalyteTypeUtil;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.renderer.CnvProbeNameTableCellRenderer;
import com.lorrivik.ui.component.tableModel.columns.codesetrecord.CodesetRecordAttribute;

import java.util.List;

public class ProbeNameCodesetRecordAttribute extends CodesetRecordAttribute {

    /**
     * Rewritten on every accept call; while false, the raw identifier is shown.
     */
    private boolean special = false;

    public ProbeNameCodesetRecordAttribute() {
        super("NS Probe ID", String.class, true);
    }

    @Override
    public Object getValue(CodesetRecord record) {
        if (special) {
            String value = record.getProbe().getProbeIdentifier();
            // The shared renderer constant is cast to CnvProbeNameTableCellRenderer, so any other
            // renderer type there would throw ClassCastException.
            return ((CnvProbeNameTableCellRenderer) UIConstants.RENDERER_CNV_PROBE_NAME).parseProbeName(value);
        }
        return record.getProbe().getProbeIdentifier();
    }

    @Override
    public boolean accept(List<AnalyteType> analyteTypes) {
        // The flag is updated first, but whether the column is accepted is still decided by the
        // superclass.
        special = AnalyteTypeUtil.containsAnyAnalyteType(analyteTypes, new AnalyteType[]{AnalyteType.CNV, AnalyteType.SNV});
        return super.accept(analyteTypes);
    }
}
