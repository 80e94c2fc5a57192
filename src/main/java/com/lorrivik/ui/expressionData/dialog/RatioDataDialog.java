/*
 * Abstract base for ratio viewers; it only passes the application to the shared dialog.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.ui.Application;

public abstract class RatioDataDialog extends ExpressionDataDialog {
    protected RatioDataDialog(Application application) {
        super(application);
    }
}
