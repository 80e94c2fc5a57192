package com.lorrivik.services.rawData;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSetAnnotation;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface RawDataService {

    /** Returns uncompressed InputStream from raw file. {@code fileName} must be relative to data files root folder. */
    InputStream getRawFileInputStream(String fileName) throws IOException;

    /**
     * Loads all the {@link Codeset} entities. Those codesets contain {@link Codeset#getLanes() lanes collections} that
     * are loaded as well.
     *
     * @return List of codesets.
     */
    List<Codeset> loadCodesetListWithLanes();

    /**
     * True when at least one condition is found for the lane by the "findConditionsByLane" query.
     */
    boolean hasExperiment(Lane lane);

    void deleteLanes(Lane... lane);

    void deleteCodeset(Codeset... codeset);

    void updateLane(Lane lane);

    void updateLaneSetAnnotation(LaneSetAnnotation laneSetAnnotation);

    /**
     * Returns a fresh copy read by id in its own session, with lanes loaded so they stay usable
     * after the session closes.
     */
    Codeset reload(Codeset codeset);

    /**
     * Returns a fresh copy read by id; lazy collections on the result are not initialized here.
     */
    Lane reload(Lane line);
}
