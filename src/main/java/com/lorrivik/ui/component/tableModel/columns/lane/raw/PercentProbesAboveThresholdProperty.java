/*
 * Defines a Float-typed, non-editable lane column that shows the percent of probes above threshold
 * for the experiment currently selected in the application. The value is found in
 * experiment-dependent info taken from the lane's first sample, so it changes with the selection.
 * The cell is blank when no experiment is selected or none matches.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Experiment;
import com.lorrivik.model.entity.ExperimentDependentInfo;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.services.util.LaneSampleUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.UIConstants;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.Optional;

import javax.swing.table.TableCellRenderer;

public class PercentProbesAboveThresholdProperty extends LaneProperty
{
    /**
     * Kept here because each read needs the current experiment selection from it.
     */
    private final Application application;

    public PercentProbesAboveThresholdProperty(Application application, LaneProvider laneProvider)
    {
        super(ColumnName.PERCENT_PROBES_ABOVE_THRESHOLD.getLabel(), Float.class, "RCC File", application, laneProvider, AREA_ALL);

        this.application = application;
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        // The selection is read on each call, not cached, so the column follows whichever
        // experiment is selected at render time.
        Optional<Experiment> selectedExperiment = application.getSelection().getExperiment();

        if (selectedExperiment.isPresent())
        {
            for (ExperimentDependentInfo experimentDependentInfo : LaneSampleUtil.getExperimentDependentInfo(lane.getLaneSamples().get(0)))
            {
                if (experimentDependentInfo.getExperiment().equals(selectedExperiment.get()))
                    {
                        // -1 is turned into null so the cell stays blank instead of showing -1.
                        // Any other value, such as 42.5, is returned as is.
                        if (experimentDependentInfo.getPercentProbesAboveThreshold() == -1)
                            return null;
                        else
                            return experimentDependentInfo.getPercentProbesAboveThreshold();
                    }
            }
        }

        return null;
    }

    @Override
    public boolean isEditable()
    {
        return false;
    }

    @Override
    public TableCellRenderer getTableCellRenderer()
    {
        return UIConstants.RENDERER_NUMBER_2;
    }
}
