/*
 * Declares the operations on raw data: loading and reloading codesets and lanes, checking a lane
 * for experiments, updating lanes, codeset records and lane samples, deleting lanes and codesets,
 * and opening a raw file as a stream.
 */
package com.lorrivik.services.rawData;

import com.lorrivik.model.entity.Codeset;
import com.lorrivik.model.entity.CodesetRecord;
import com.lorrivik.model.entity.Lane;
import com.lorrivik.model.entity.LaneSample;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface RawDataService {

	List<Codeset> loadCodesetListWithLanes();

	InputStream getRawFileInputStream(String fileName) throws IOException;

	boolean hasExperiment(Lane lane);

	void deleteLanes(Lane... lanes);

	void deleteCodeset(Codeset... codesetList);

	void updateLane(Lane lane);

	void updateCodesetRecord(CodesetRecord codesetRecord);

	void updateLaneSetAnnotation(LaneSample laneSetAnnotation);

	Codeset reload(Codeset codeset);

	Lane reload(Lane lane);
}
