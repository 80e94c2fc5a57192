/*
 * Hands the application and ratio data unchanged to the gene ratio dialog and replaces only its
 * title text with Region Table.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.RatioData;
import com.lorrivik.ui.Application;

public class CnvGene2RatioDataDialog extends Gene2RatioDataDialog {

    public CnvGene2RatioDataDialog(Application application, RatioData... ratioData) {
        super(application, ratioData);
    }

    @Override
    protected String getTitleCustomText() {
        return "Region Table";
    }
}
