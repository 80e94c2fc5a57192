/*
 * Supplies the analyte types of a lane's codeset as one string for a lane sample's row. The string
 * is cached per codeset id, so each codeset's analyte type details are converted only once.
 * Samples without a lane, and lanes without a codeset, yield null.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

import java.util.HashMap;
import java.util.Map;

public class AnalyteTypesProperty extends LaneSampleProperty {

    /**
     * Keyed by codeset id. An entry is added on the first request and never removed, so later
     * changes to a codeset's analyte types are not reflected. All lanes that share a codeset read
     * the same entry.
     */
    private Map<Long, String> codesetIdToAnalyteTypesCache = new HashMap<>();

    public AnalyteTypesProperty(LaneSampleProvider laneSampleProvider) {
        super(ColumnName.ANALYTE_TYPES.getLabel(), AnalyteType.class, "RCC File", laneSampleProvider, AREA_RAW_EXPERIMENT);
    }

    @Override
    public Object getLaneProperty(final LaneSample laneSample) {
        Lane lane = laneSample.getLane();
        if (lane == null) {
            return null;
        }
        Codeset codeset = lane.getCodeset();
        if (codeset != null) {
            long codesetId = codeset.getId();
            // The check uses containsKey rather than a null test on get. So if the conversion
            // returns null, that null is cached and reused instead of being recomputed.
            if (!codesetIdToAnalyteTypesCache.containsKey(codesetId)) {
                codesetIdToAnalyteTypesCache.put(codesetId,
                        AnalyteTypeDetailsUtil.getAnalyteTypesAsString(CodesetUtil.getAnalyteTypeDetailsListExceptSystem(codeset)));
            }
            return codesetIdToAnalyteTypesCache.get(codesetId);
        } else {
            return null;
        }
    }
}
