/*
 * Shows ratio data in the codeset ratio table with no experiment data container attached, and
 * titles it as a probe table.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.RatioData;
import com.lorrivik.ui.Application;

public class CnvCodeset2RatioDataDialog extends Codeset2RatioDataDialog {

    public CnvCodeset2RatioDataDialog(Application app, RatioData... ratioData) {
        super(app, null, ratioData);
    }

    @Override
    protected String getTitleCustomText() {
        return "Probe Table";
    }
}
