/*
 * Shows raw per-lane expression counts. The lanes array backs the table through getData, and its
 * length gives the Lanes column count. getDataKind picks the raw, probe or record lanes kind from
 * the experiment.
 */
package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

import java.util.List;

public class Codeset2LanesDataDialog extends ExpressionDataDialog {

    private final Lane[] lanes;

    /**
     * Constructor for Raw Data (Lanes) table.
     *
     * @param application Parent Frame
     * @param lanes       lanes to show
     */
    public Codeset2LanesDataDialog(final Application application,
                                   ExperimentDataContainer experimentDataContainer,
                                   List<CodesetRecord> codesetRecords,
                                   Lane... lanes) {
        super(application);
        this.lanes = lanes;

        // The container is attached only when a codeset record list is given, and the list itself
        // is not kept.
        if (codesetRecords != null) {
            setExperimentDataContainer(experimentDataContainer);
        }
    }

    /**
     * Gets data for Lanes (raw data) table.
     */
    @Override
    protected Object[] getData() {
        return lanes;
    }

    @Override
    protected void tableDataChanged() {
        setRowCountLabel("Records: " + getVisibleRowCount());
        // This counts lanes, not records, so four lanes give Lanes: 4 however many rows are
        // visible.
        setColumnCountLabel("Lanes: " + lanes.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Raw Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        // Without an experiment the lanes are reported as RAW_LANES, which keeps the flag checks
        // below from reading a null experiment.
        if (experiment == null) {
            return ExpressionDataKind.RAW_LANES;
        }

        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            return ExpressionDataKind.PROBE_LANES;
        } else {
            return ExpressionDataKind.RECORD_LANES;
        }
    }
}
