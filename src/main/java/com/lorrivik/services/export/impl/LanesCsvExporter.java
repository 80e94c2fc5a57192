/*
 * Names a lane CSV export after the first lane's codeset, for example "MyCodeset.csv", or
 * "Default.csv" when that lane has no codeset; the layout comes from LaneBasedCsvExporter.
 */
package com.lorrivik.services.export.impl;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;

public class LanesCsvExporter extends LaneBasedCsvExporter {

    public LanesCsvExporter(LaneSample[] lanes, Object[][] expressionData) {
        super(lanes, expressionData);
    }

    public String getDefaultFileName() {
        Codeset codeset = getCodeset();
        if (codeset != null)
            return codeset.getCodesetName() + ".csv";
        return "Default.csv";
    }
}
