/*
 * Table column listing a lane's analyte types other than SYSTEM as one string built from the
 * lane's codeset, computed once per codeset id and cached.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.AnalyteType;
import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.AnalyteTypeDetailsUtil;
import com.lorrivik.services.util.CodesetUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.HashMap;
import java.util.Map;

public class AnalyteTypesProperty extends LaneProperty {

    /**
     * Keyed by codeset id. Entries are only ever added, so a codeset's string is computed once for
     * the life of this column object, even if the codeset's details change later.
     */
    private Map<Long, String> codesetIdToAnalyteTypesCache = new HashMap<>();

    public AnalyteTypesProperty(Application application, LaneProvider provider) {
        super(ColumnName.ANALYTE_TYPES.getLabel(), AnalyteType.class, "RCC File", application, provider, AREA_RAW_EXPERIMENT_DESIGN);
    }

    @Override
    public Object getLaneProperty(Lane lane) {
        // The lane must have a codeset, since its id is read directly.
        Codeset codeset = lane.getCodeset();
        long codesetId = codeset.getId();
        // Lanes that share a codeset reuse the first computed string. Example: two lanes on
        // codeset 7 build the string only once.
        if (!codesetIdToAnalyteTypesCache.containsKey(codesetId)) {
            codesetIdToAnalyteTypesCache.put(
                codesetId,
                AnalyteTypeDetailsUtil.getAnalyteTypesAsString(CodesetUtil.getAnalyteTypeDetailsListExceptSystem(codeset)));
        }
        return codesetIdToAnalyteTypesCache.get(codesetId);
    }

}
