/*
 * Shows grouped expression data in the expression data table. The constructor keeps the
 * CombinedData array, which the parent reads through getData. The table-change hook reports the
 * visible row count and uses the array length as the column count. The reported data kind depends
 * on whether the experiment is cross-RLF or multiplexed.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.CombinedData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

public class Codeset2CombinedDataDialog extends ExpressionDataDialog {

    private final CombinedData[] combinedData;

    /**
     * Constructor for Combined/Grouped Data table
     *
     * @param application         Parent Frame
     * @param combinedData        array with data to print
     */
    public Codeset2CombinedDataDialog(Application application,
                                      ExperimentDataContainer experimentDataContainer,
                                      CombinedData... combinedData) {
        super(application);

        // may be null
        if (experimentDataContainer != null) {
            // A null container is skipped, so the dialog is built from the data array alone.
            setExperimentDataContainer(experimentDataContainer);
        }
        this.combinedData = combinedData;
    }

    /**
     * Gets data for combined data table.
     */
    @Override
    protected Object[] getData() {
        return combinedData;
    }

    @Override
    protected void tableDataChanged() {
        setRowCountLabel("Records: " + getVisibleRowCount());
        // There is one column per CombinedData element, so three elements give Data Columns: 3.
        setColumnCountLabel("Data Columns: " + combinedData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Grouped Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        // Cross-RLF or multiplexed experiments report the probe-level kind, and all others report
        // the record-level kind.
        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            return ExpressionDataKind.PROBE_COMBINED;
        } else {
            return ExpressionDataKind.RECORD_COMBINED;
        }
    }
}
