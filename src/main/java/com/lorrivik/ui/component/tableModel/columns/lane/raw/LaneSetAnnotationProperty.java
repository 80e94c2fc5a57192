/*
 * Defines an editable text column that shows the name of the lane sample at setIndex, for lanes
 * whose codeset is multiplexed. An edit renames that sample inside the data model's executeUpdate,
 * then persists it through a newly created RawDataService.
 */
package com.lorrivik.ui.component.tableModel.columns.lane.raw;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;
import com.lorrivik.services.rawData.RawDataService;
import com.lorrivik.services.util.NameUtil;
import com.lorrivik.ui.Application;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProperty;
import com.lorrivik.ui.component.tableModel.columns.lane.LaneProvider;

import java.util.List;

public class LaneSetAnnotationProperty extends LaneProperty
{
    /**
     * A zero-based position into both the codeset's sets and the lane's sample list. For example,
     * setIndex 1 needs at least two of each.
     */
    private final int setIndex;

    public LaneSetAnnotationProperty(int setsCount, int setIndex, Application application, LaneProvider laneProvider)
    {
        super(NameUtil.getSampleColumnName(setsCount, setIndex, true), String.class, "Subcode Name", application, laneProvider, AREA_ALL);

        this.setIndex = setIndex;

        setEditable(true);
    }

    @Override
    public void setLaneProperty(Application application, Lane lane, Object value)
    {
        application.getDataModel().executeUpdate(application.getFrame(), "Update Sample Description", () ->
        {
            LaneSample annotation = lane.getLaneSamples().get(setIndex);
            annotation.setName((String) value);

            RawDataService rawDataService = application.getServiceFactory().createRawDataService();
            rawDataService.updateLaneSetAnnotation(annotation);
        });
    }

    @Override
    public Object getLaneProperty(Lane lane)
    {
        if (isValidRequest(lane))
        {
            List<LaneSample> laneSamples = lane.getLaneSamples();
            if (laneSamples.size() > setIndex)
                return laneSamples.get(setIndex).getName();
        }

        return null;
    }

    private boolean isValidRequest(Lane lane)
    {
        // acceptCodeset rejects a null codeset first, so getSetCount is reached only for a
        // non-null one. With setIndex 2, a multiplexed codeset with 2 sets gives false.
        boolean result = acceptCodeset(lane.getCodeset()) && lane.getCodeset().getSetCount() > setIndex;
        // Editability is reset on each read, so it follows the last lane asked for rather than the
        // true set in the constructor.
        setEditable(result);
        return result;
    }

    @Override
    public boolean acceptCodeset(Codeset codeset)
    {
        return codeset != null && codeset.isMultiplexedFlag();
    }
}
