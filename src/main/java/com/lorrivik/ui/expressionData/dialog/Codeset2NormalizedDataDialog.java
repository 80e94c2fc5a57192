/*
 * Shows normalized expression data. The constructor stores the NormalizedData array that the
 * parent reads through getData, and attaches the container when one is given. Table updates report
 * the visible rows and one data column per array element. getDataKind chooses a probe-level kind
 * for cross-RLF or multiplexed experiments and a record-level kind otherwise.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.NormalizedData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

public class Codeset2NormalizedDataDialog extends ExpressionDataDialog {

    private final NormalizedData[] normalizedData;

    /**
     * Constructor for normalized Data table.
     *
     * @param application    Parent Frame
     * @param normalizedData data to be shown at the dialog
     */
    public Codeset2NormalizedDataDialog(final Application application,
                                        ExperimentDataContainer experimentDataContainer,
                                        NormalizedData... normalizedData) {
        super(application);

        // may be null
        if (experimentDataContainer != null) {
            setExperimentDataContainer(experimentDataContainer);
        }
        this.normalizedData = normalizedData;
    }

    /**
     * Gets data for normalized data table.
     */
    @Override
    protected Object[] getData() {
        return normalizedData;
    }

    @Override
    protected void tableDataChanged() {
        setRowCountLabel("Records: " + getVisibleRowCount());
        // Two NormalizedData elements give Data Columns: 2, whatever the visible row count is.
        setColumnCountLabel("Data Columns: " + normalizedData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Normalized Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        // Only the experiment's cross-RLF and multiplexed flags decide between the two kinds.
        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            return ExpressionDataKind.PROBE_NORMALIZED;
        } else {
            return ExpressionDataKind.RECORD_NORMALIZED;
        }
    }
}
