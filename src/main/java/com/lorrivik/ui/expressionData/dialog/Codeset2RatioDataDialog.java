package com.lorrivik.ui.expressionData.dialog;

import com.lorrivik.model.entity.RatioData;
import com.lorrivik.services.experiment.ExperimentDataContainer;
import com.lorrivik.services.expression.ExpressionDataKind;
import com.lorrivik.ui.Application;

public class Codeset2RatioDataDialog extends RatioDataDialog {

    private final RatioData[] ratioData;

    /**
     * Constructor for ratio data table.
     *
     * @param application    reference to parent frame
     * @param ratioData      data to be shown at tabs
     */
    public Codeset2RatioDataDialog(final Application application,
                                   ExperimentDataContainer experimentDataContainer,
                                   RatioData... ratioData) {
        super(application);

        // may be null in case of cnv import
        if (experimentDataContainer != null) {
            setExperimentDataContainer(experimentDataContainer);
        }
        this.ratioData = ratioData;
    }

    /**
     * Gets data for ratio table.
     */
    @Override
    protected Object[] getData() {
        return ratioData;
    }

    @Override
    protected void tableDataChanged() {
        setRowCountLabel("Records: " + getVisibleRowCount());
        // One column per RatioData element; the row count covers visible rows only.
        setColumnCountLabel("Data Columns: " + ratioData.length);
    }

    @Override
    protected String getTitleCustomText() {
        return "Ratio Expression Data";
    }

    @Override
    public ExpressionDataKind getDataKind() {
        if (experiment.isCrossRLF() || experiment.isMultiplexed()) {
            return ExpressionDataKind.PROBE_RATIO;
        } else {
            return ExpressionDataKind.RECORD_RATIO;
        }
    }
}
