/*
 * Provides the lane sample name column, offered only for multiplexed codesets. Unlike its sibling
 * columns, it matches merged members by checking whether the column's own name contains the
 * member's experiment name. Writes are wrapped in the data model's executeUpdate and then saved
 * through RawDataService. The constructor marks the column non-editable. For plain rows, the
 * constructor flag decides whether the lane's RCC file name or the sample's name is shown.
 */
package com.lorrivik.ui.component.tableModel.columns.lanesample.merged;

import com.lorrivik.model.ColumnName;
import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProperty;
import com.lorrivik.ui.component.tableModel.columns.lanesample.LaneSampleProvider;

public class MergedLaneSampleNameProperty extends LaneSampleProperty {
    /**
     * When true, plain rows show the lane's RCC file name instead of the lane sample's name.
     * Merged rows ignore this flag.
     */
    private boolean nPlex32;

    public MergedLaneSampleNameProperty(LaneSampleProvider provider, boolean nPlex32) {
        super(ColumnName.LANE_SAMPLE_NAME.getLabel(), String.class, "RCC File", provider, AREA_ALL);
        setEditable(false);
        this.nPlex32 = nPlex32;
    }

    @Override
    public Object getLaneProperty(LaneSample laneSample) {

        if(laneSample.getMergedLaneSamples().isEmpty()) {
            if(nPlex32) {
                // A missing lane is shown as an empty cell, like the other columns.
                return laneSample.getLane() == null ? null : laneSample.getLane().getRccFileName();
            } else {
                return laneSample.getName();
            }
        } else{
            for(LaneSample mergedLaneSample : laneSample.getMergedLaneSamples()){
                // This is a substring test rather than equality. For example, a member from
                // experiment "Run1" matches a column whose name contains "Run1", and so does any
                // experiment whose name appears anywhere in that column name.
                if(getName().contains(mergedLaneSample.getExperiment().getName())){
                    // A match returns the member's name, not the merged row's own.
                    return mergedLaneSample.getName();
                }
            }
        }
        return null;
    }

    @Override
    public void setLaneProperty(final Application application, final LaneSample laneSample, final Object value) {
        // A plain row is renamed inside one executeUpdate labelled "Update Sample Description".
        // Inside that update the name is set first, and then updateLaneSetAnnotation stores the
        // changed lane sample.
        if(laneSample.getMergedLaneSamples().isEmpty()) {
            application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
                @Override
                public void run() {
                    laneSample.setName((String) value);
                    RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                    rawDataService.updateLaneSetAnnotation(laneSample);
                }
            });
        } else {
            // Each member whose experiment name appears in the column name gets its own
            // executeUpdate, so several matches produce several separate updates.
            for(final LaneSample mergedLaneSample: laneSample.getMergedLaneSamples()){
                if(getName().contains(mergedLaneSample.getExperiment().getName())){
                    application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", new Runnable() {
                        @Override
                        public void run() {
                            mergedLaneSample.setName((String) value);
                            RawDataService rawDataService = application.getServiceFactory().createRawDataService();
                            rawDataService.updateLaneSetAnnotation(mergedLaneSample);
                        }
                    });
                }
            }
        }
    }

    @Override
    public boolean acceptCodeset(Codeset codeset) {
        // A null codeset gives false, and so does any codeset whose multiplexed flag is off.
        return codeset != null && codeset.isMultiplexedFlag();
    }
}
